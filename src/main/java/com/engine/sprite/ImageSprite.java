package com.engine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.Shape2;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.sprite.SpriteUtils;

/** A flat picture of the given size, drawn with a theme image. */
public class ImageSprite extends BaseSprite {
    private String texture;
    private int textureId;

    public ImageSprite(ThemeScene host, float width, float height) {
        super(host);
        setNode(new Shape2(width, height) {
            @Override
            public void onBindShader() {
                super.onBindShader();
                SpriteUtils.bind(textureId, 0);
            }
        });
    }

    /** The theme image to draw; it is loaded when the sprite is prepared. */
    public void setTexture(String name) {
        texture = name;
        textureId = 0;
    }

    @Override
    public void prepare(com.cmcm.gl.engine.c3dengine.objects.RenderContext context) {
        super.prepare(context);
        if (texture != null && textureId == 0) {
            textureId = SpriteUtils.texture(host, texture);
        }
    }
}
