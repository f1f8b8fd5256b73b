/*
 * Builds one touch-handling effect from an EffectConfig. The type id picks the concrete class, and
 * then the effect's view is set up with an optional custom shader, up to two theme textures with
 * optional wrap modes, the position with y inverted, the rotation and the render type. Only an
 * anchor effect also copies the configured scale. A null result means the type was not recognised
 * or the effect has no view, and EffectContext.addHandler skips it.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import com.android.inputmethod.keyboard.glEffect.base.effect.AnchorEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.EffectGroup;
import com.android.inputmethod.keyboard.glEffect.base.effect.FileTextureEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ImageEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ListenerEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ParticleEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ShaderEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.TextLabel;
import com.android.inputmethod.keyboard.glEffect.base.effect.TextSprite;
import com.android.inputmethod.keyboard.glEffect.base.effect.TextureEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ThemeSprite;
import com.android.inputmethod.keyboard.glEffect.base.effect.ThemeTextureEffect;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.texture.Texture;
import com.cmcm.gl.engine.types.RenderType;

public class LayerEffectFactory {

    public static TouchHandler create(EffectContext context, Theme theme,
            EffectConfig info) {
        TouchHandler effect = null;
        // Effect type ids as given in the layer configuration
        switch (info.type) {
            case 3:
                effect = new TextureEffect(context, info);
                break;
            case 4:
                effect = new ThemeTextureEffect(theme, context, info);
                break;
            case 1:
                AnchorEffect anchor = new AnchorEffect(context, info);
                // This is the only branch that applies info.scale; the other effect types do not
                // get the configured scale here.
                anchor.getView().scale().copyFrom(info.scale);
                effect = anchor;
                break;
            case 5:
                effect = new ShaderEffect(context, info);
                break;
            case 6:
                effect = new ParticleEffect(context, info);
                break;
            case 7:
                effect = new ThemeSprite(theme, context, info);
                break;
            case 8:
                effect = new EffectGroup(context, info);
                break;
            case 20:
                effect = new TextLabel(context, info);
                break;
            case 21:
                effect = new ImageEffect(context, info);
                break;
            case 22:
                effect = new ListenerEffect(context, info);
                break;
            case 23:
                effect = new FileTextureEffect(context, info);
                break;
            case 28:
                effect = new TextSprite(context, info);
                break;
            default:
                break;
        }
        // A null view also gives a null result, even when the type was recognised.
        if (null != effect && null != effect.getView()) {
            HitTarget view = effect.getView();
            // No shader is set unless both shader names are non-empty, so the view keeps whatever
            // shader it had.
            UniformShader shader = createShader(theme, info);
            if (null != shader) {
                view.setCustomShader(shader);
            }

            // Each texture is optional; a missing name leaves that texture slot untouched.
            Texture texture, texture1;
            texture = loadTexture(theme, info.textureName);
            if (null != texture) {
                // Wrap modes are changed on the Texture object that the theme returns.
                if (info.useTextureWrap) {
                    texture.setWrapS(info.textureWrapS);
                    texture.setWrapT(info.textureWrapT);
                }
                view.texture(texture);
            }
            texture1 = loadTexture(theme, info.texture1Name);
            if (null != texture1) {
                if (info.useTexture1Wrap) {
                    texture1.setWrapS(info.texture1WrapS);
                    texture1.setWrapT(info.texture1WrapT);
                }
                view.texture1(texture1);
            }

            view.position().copyFrom(info.position);
            // The y component of the configured position is inverted
            view.position().y = -view.position().y;
            view.rotation().copyFrom(info.rotation);

            view.renderType(toDrawMode(info));
            effect.setView(view);

            return effect;
        }

        return null;
    }

    public static UniformShader createShader(Theme theme, EffectConfig info) {

        // A null or empty name on either side means no shader.
        if (null != info.vertexShaderName
                && info.vertexShaderName.length() > 0
                && null != info.fragmentShaderName
                && info.fragmentShaderName.length() > 0) {
            String[] sources = theme.getShaderSources(info.vertexShaderName,
                    info.fragmentShaderName);
            // The first source from the theme goes to the constructor first and the second source
            // goes second, in the order the names were passed.
            return new UniformShader(sources[0], sources[1]);
        }
        return null;
    }

    public static RenderType toDrawMode(EffectConfig info) {
        // Only the exact string "POINTS" selects points; any other value, including lowercase,
        // gives triangles.
        switch (info.drawMode) {
            case "POINTS":
                return RenderType.POINTS;
            default:
                return RenderType.TRIANGLES;
        }
    }

    public static Texture loadTexture(Theme theme, String textureName) {
        // A null or empty name returns null without asking the theme.
        if (null != textureName && textureName.length() > 0) {
            return theme.getTexture(textureName);
        }
        return null;

    }

}
