/*
 * Turns scene model nodes into runtime objects. build walks a node and its children recursively
 * and picks a sprite kind by which attribute is present. Every sprite it makes, nested ones
 * included, is added to the same layer. The for* methods turn script-only nodes into timers,
 * interpolators and frame tables, which scripts then drive through PathDataParser.execute. Numeric
 * attributes go through Float.parseFloat, so a malformed number throws NumberFormatException
 * instead of falling back to a default.
 */
package com.dalravik.scene;

import com.elbelix.animation.ScriptTimer;
import com.elbelix.animation.SineWaveGenerator;
import com.elbelix.animation.SpeedInterpolator;
import com.elbelix.animation.TimingAnimationData;
import com.elbelix.animation.ValueInterpolator;
import com.elbelix.engine.scene.layer.SceneLayer;
import com.engine.sprite.BaseSprite;
import com.engine.sprite.ImageSprite;
import com.engine.sprite.Model3D;
import com.engine.sprite.ParticleEmitter;
import com.engine.sprite.ShadedModel;
import com.engine.sprite.SpriteGroup;

import java.util.ArrayList;
import java.util.Map;

import theme_engine.model.ModelNode;
import theme_engine.script.PathDataParser;

/**
 * Builds the script objects of a scene model's script-only nodes from their attributes, and the
 * sprites of its other nodes. A sprite's kind follows its attributes: model="file" a Model3D,
 * radius (slices, stacks) a ShadedModel ball, particles="count" a ParticleEmitter, child elements a
 * SpriteGroup of those children, else an ImageSprite of width by height; texture names its image.
 */
public class SceneComponentFactory {

    /**
     * The node's attributes are applied by ScriptTimer.applyAttributes to a fresh timer, and
     * whatever that call returns is handed back.
     */
    public static ScriptTimer forTimer(ModelNode node) {
        return ScriptTimer.applyAttributes(new ScriptTimer(), node);
    }

    /** The node's sprite, with its attributes and script, added to the layer. */
    public static BaseSprite build(ThemeScene theme, ModelNode node, SceneLayer parent) {
        Map<String, String> attrs = node.getAttrs();
        BaseSprite sprite;
        // The order of these tests decides the kind when attributes coexist: model beats radius,
        // radius beats particles, and child elements count only when none of these is set. For
        // example, a node with radius and children becomes a ball, and its children are never
        // built.
        if (attrs.containsKey("model")) {
            Model3D model = new Model3D(theme, attrs.get("model"));
            model.setTexture(attrs.get("texture"));
            sprite = model;
        } else if (attrs.containsKey("radius")) {
            // Missing radius, slices or stacks fall back to 100, 20 and 20. Slices and stacks are
            // parsed as floats and then truncated, so "12.9" gives 12.
            ShadedModel ball = new ShadedModel(theme, number(attrs, "radius", 100), (int) number(attrs, "slices", 20),
                    (int) number(attrs, "stacks", 20));
            if (attrs.containsKey("texture")) {
                ball.setTexture(attrs.get("texture"));
            }
            sprite = ball;
        } else if (attrs.containsKey("particles")) {
            // This branch runs only when particles is present, so the default of 0 applies just to
            // the lookup. The texture passed in may be null.
            ParticleEmitter emitter = new ParticleEmitter(theme, attrs.get("texture"), (int) number(attrs, "particles", 0));
            emitter.init();
            sprite = emitter;
        } else if (!node.getChildren().isEmpty()) {
            SpriteGroup group = new SpriteGroup(theme);
            for (ModelNode child : node.getChildren()) {
                // Each child is built against the same parent layer, so it lands in the layer's
                // list as well as in the group. Recursion goes as deep as the model nests.
                group.addChild(build(theme, child, parent));
            }
            sprite = group;
        } else {
            // Fallback for a leaf with none of the attributes above: width and height default to
            // 100 each.
            ImageSprite image = new ImageSprite(theme, number(attrs, "width", 100), number(attrs, "height", 100));
            image.setTexture(attrs.get("texture"));
            sprite = image;
        }
        // Common attributes are applied after the kind-specific setup, then init gets the node
        // name, and only then is the sprite added. A group's children therefore enter the layer
        // before the group itself.
        BaseSprite.applyAttributes(attrs, sprite);
        sprite.init(node.getName());
        parent.addSprite(sprite);
        return sprite;
    }

    /**
     * Returns defValue only when the key is absent; an empty or malformed value throws
     * NumberFormatException.
     */
    private static float number(Map<String, String> attrs, String name, float defValue) {
        String value = attrs.get(name);
        return value != null ? Float.parseFloat(value) : defValue;
    }

    /** Attributes start and end. */
    public static PathDataParser forValueInterpolator(ModelNode node) {
        // Only the attributes that are present override the interpolator's defaults of 0 and 1.
        ValueInterpolator interpolator = new ValueInterpolator();
        String start = node.getAttrs().get("start");
        if (start != null) {
            interpolator.setStartValue(Float.parseFloat(start));
        }
        String end = node.getAttrs().get("end");
        if (end != null) {
            interpolator.setEndValue(Float.parseFloat(end));
        }
        return interpolator;
    }

    public static PathDataParser forDValueInterpolator(ModelNode node) {
        return SpeedInterpolator.applyAttributes(new SpeedInterpolator(), node);
    }

    public static PathDataParser forWaveInterpolator(ModelNode node) {
        return SineWaveGenerator.applyAttributes(new SineWaveGenerator(), node);
    }

    /** Each attribute but name is a key with its frame values separated by spaces; Repeat is the count. */
    public static PathDataParser forTimingAnimation(ModelNode node) {
        // keys and values stay index-aligned: the i-th value string belongs to the i-th key, as
        // setKeyFrames expects.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Without a Repeat attribute the table plays once. The match is case-sensitive, so
        // "repeat" would be taken as a frame key.
        int repeat = 0;
        for (Map.Entry<String, String> e : node.getAttrs().entrySet()) {
            if (e.getKey().equals("Repeat")) {
                repeat = Integer.parseInt(e.getValue().trim());
            } else if (!e.getKey().equals("name")) {
                keys.add(e.getKey());
                // Runs of whitespace become single commas, so "0  0.5\t1" turns into "0,0.5,1",
                // the form setKeyFrames splits. Key order follows the attribute map's iteration.
                values.add(e.getValue().trim().replaceAll("\\s+", ","));
            }
        }
        TimingAnimationData data = new TimingAnimationData();
        data.setKeyFrames(keys, values, repeat);
        return data;
    }
}
