package com.engine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.RenderContext;
import com.cmcm.gl.engine.c3dengine.objects.SphereObject;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.sprite.SpriteUtils;

/** A textured ball; its texture and blend mode may change between two draws of one frame. */
public class ShadedModel extends BaseSprite {
    private String texture;
    private int blendMode;

    public ShadedModel(ThemeScene host, float radius, int slices, int stacks) {
        super(host);
        setNode(new SphereObject(radius, slices, stacks) {
            @Override
            public void onBindShader() {
                super.onBindShader();
                SpriteUtils.bind(texture != null ? SpriteUtils.texture(host, texture) : 0, blendMode);
            }
        });
    }

    /** The theme image to draw; it is loaded on the GL thread, when the sprite is prepared or drawn. */
    public void setTexture(String name) {
        texture = name;
    }

    @Override
    public void prepare(RenderContext context) {
        super.prepare(context);
        if (texture != null) {
            SpriteUtils.texture(host, texture);
        }
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }
}
