package com.engine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.SphereObject;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.sprite.SpriteUtils;

/** A textured ball; its texture and blend mode may change between two draws of one frame. */
public class ShadedModel extends BaseSprite {
    private int textureId;
    private int blendMode;

    public ShadedModel(ThemeScene host, float radius, int slices, int stacks) {
        super(host);
        setNode(new SphereObject(radius, slices, stacks) {
            @Override
            public void onBindShader() {
                super.onBindShader();
                SpriteUtils.bind(textureId, blendMode);
            }
        });
    }

    public void setTexture(String name) {
        textureId = SpriteUtils.texture(host, name);
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }
}
