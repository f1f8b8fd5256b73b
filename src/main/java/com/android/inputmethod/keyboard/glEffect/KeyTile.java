/*
 * Holds one key's drawn quads and moves them as a group. addEffect and addEffectLast record each
 * quad together with a snapshot of its position, size and alpha at that moment. update rebuilds
 * every quad from that snapshot plus the tile's current home position, offset, scale and alpha, so
 * repeated updates never compound. LabelView swaps the texture shown on the label quads and can
 * restore the tile's own label from slot 0, and tweens drive the tile through its TweenTarget
 * methods.
 */
package com.android.inputmethod.keyboard.glEffect;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.key.label.texture.LabelTexture;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.EffectState;
import com.cmcm.gl.engine.c3dengine.tween.core.TweenChild;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;
import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.engine.texture.atlas.Quad;

import java.util.ArrayList;
import java.util.List;

/**
 * One key as the renderer drew it: the quads (EffectStates) of its label and body in the keys'
 * atlas. update() places them from where they were drawn (home) by the tile's offset, scale
 * (about the tile's top-left corner) and alpha, so effects can move, tint and fade the key. A
 * tile is finished while its key is not held.
 */
public class KeyTile implements TweenTarget {
    /**
     * states and homes stay index-aligned, because both always add at the front or both at the
     * back.
     */
    private final ArrayList<EffectState> states = new ArrayList<EffectState>();
    private final ArrayList<float[]> homes = new ArrayList<float[]>();
    /**
     * Only quads added through addEffect count as label quads for LabelView.
     */
    private final ArrayList<EffectState> labelStates = new ArrayList<EffectState>();
    private final Vector3 homePosition = new Vector3();
    private final Vector3 offset = new Vector3();
    /**
     * Scale and alpha both start at 1, so an update on a fresh tile puts each quad back where it
     * was recorded.
     */
    private final Vector3 scale = new Vector3(1, 1, 1);
    private final LabelView labelView = new LabelView();
    private final Quad[] slots = new Quad[4];
    private String text = "";
    private Key key;
    private float alpha = 1f;
    private boolean active;
    /**
     * True by default, so a key that has never been touched reads as not held.
     */
    private boolean finished = true;
    private TweenChild tweenChild;

    /** The label's quads, which can show another key's label texture for a while. */
    public class LabelView {
        private LabelTexture texture;
        private LabelTexture shown;

        public LabelTexture getTexture() {
            return texture;
        }

        public void setTexture(LabelTexture texture) {
            // Every label quad shows the given frame at once. A null texture throws here, which
            // restoreTexture avoids by checking first.
            shown = texture;
            for (EffectState state : labelStates) {
                state.setRelative(false);
                state.applyQuad(texture.getFrame());
            }
        }

        public void restoreTexture() {
            if (texture != null) {
                // Slot 0's texture is the tile's own label, so this undoes any borrowed texture.
                setTexture(texture);
            }
        }
    }

    /** A label quad: the front of the list, drawn first. */
    public void addEffect(EffectState state) {
        // Inserting at index 0 puts label quads ahead of the body quads in states.
        states.add(0, state);
        homes.add(0, home(state));
        labelStates.add(state);
    }

    public void addEffectLast(EffectState state) {
        states.add(state);
        homes.add(home(state));
    }

    private static float[] home(EffectState state) {
        // The snapshot order is x, y, width, height, alpha, and update reads it by these indexes.
        return new float[] {state.position.x, state.position.y, state.getWidth(), state.getHeight(), state.getAlpha()};
    }

    public void update() {
        for (int i = 0; i < states.size(); i++) {
            EffectState state = states.get(i);
            float[] home = homes.get(i);
            // Position scales about homePosition and then shifts by offset: with home position
            // 100, recorded x 120, scale 2 and offset 5, x becomes 100 + 20 × 2 + 5 = 145.
            state.setX(homePosition.x + (home[0] - homePosition.x) * scale.x + offset.x);
            state.setY(homePosition.y + (home[1] - homePosition.y) * scale.y + offset.y);
            // Sizes scale but take no offset: a quad 40 px wide at scale 0.5 becomes 20.
            state.setWidth(home[2] * scale.x);
            state.setHeight(home[3] * scale.y);
            // Tile alpha multiplies the recorded alpha, so a quad recorded at 0.8 shows at 0.4
            // when the tile alpha is 0.5.
            state.setAlpha(home[4] * alpha);
            state.reset();
        }
    }

    public List<EffectState> getStates() {
        return states;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSlot0(Quad frame) {
        slots[0] = frame;
        // Each call wraps the frame in a new LabelTexture, which becomes what restoreTexture
        // returns to.
        labelView.texture = new LabelTexture(frame);
    }

    public void setSlot1(Quad frame) {
        slots[1] = frame;
    }

    public void setSlot2(Quad frame) {
        slots[2] = frame;
    }

    public Quad getSlot2() {
        return slots[2];
    }

    public void setSlot3(Quad frame) {
        slots[3] = frame;
    }

    public void setX(float x) {
        // Sets only the pivot that update uses; nothing moves until update runs.
        homePosition.x = x;
    }

    public void setY(float y) {
        homePosition.y = y;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    /** The key's label, or the text drawn on it; "" for neither. */
    public String getLabel() {
        // A key with a null label falls back to text.
        return key != null && key.getLabel() != null ? key.getLabel() : text;
    }

    public LabelView getLabelView() {
        return labelView;
    }

    public Vector3 getHomePosition() {
        return homePosition;
    }

    public Vector3 getOffset() {
        return offset;
    }

    public Vector3 getScale() {
        return scale;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public TweenTarget getTweenTarget() {
        return this;
    }

    @Override
    public TweenChild getTweenChild() {
        return tweenChild;
    }

    @Override
    public void setTweenChild(TweenChild child) {
        tweenChild = child;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
