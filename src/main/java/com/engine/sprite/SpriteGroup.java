package com.engine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.math.MatrixUtils;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.sprite.SpriteContainer;

import java.util.ArrayList;

/** A sprite that draws its children inside its own position, rotation and scale. */
public class SpriteGroup extends BaseSprite implements SpriteContainer {
    private final ArrayList<BaseSprite> children = new ArrayList<>();

    public SpriteGroup(ThemeScene host) {
        super(host, new BaseScene());
    }

    public void addChild(BaseSprite child) {
        children.add(child);
        child.setParent(this);
    }

    @Override
    public void draw() {
        MatrixUtils.pushMatrix();
        node.drawMVPMatrix();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).dispatchDraw();
        }
        MatrixUtils.popMatrix();
    }

    @Override
    public void onAttach() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).onAttach();
        }
    }

    @Override
    public void onDetach() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).onDetach();
        }
    }
}
