/*
 * Turns a theme layer's JSON object into an EffectConfig. parse strips the keys with special forms
 * from a copy and lets Gson bind the rest by field name. It then fills the special fields by hand
 * and recurses into children, so a group's whole tree is built at once. The constructor runs parse
 * eagerly and keeps the result, getType maps layer type names to ids through two parallel tables,
 * and getValue converts dimension strings.
 */
package com.android.inputmethod.theme;

import android.graphics.Color;

import com.android.inputmethod.keyboard.glEffect.EffectParser;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.cmcm.gl.engine.c3dengine.physics.scene.DimensionUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One effect layer of a theme: a JSON object whose keys are EffectConfig's field names. A few
 * keys take a friendlier form and go through EffectParser: "gravity" ("center_horizontal|bottom"),
 * "trigger" ({"actions": "ACTION_DOWN|ACTION_MOVE", "source": "keyboard"}), "colorsSource"
 * ("#AARRGGBB" strings, which also fill colors), "type" (a number or a name for getType), and
 * "children" (layer objects of a group).
 */
public class Layer {
    private static final Gson GSON = new Gson();
    /**
     * TYPE_NAMES and TYPE_IDS are parallel: the name at index i maps to the id at index i, so the
     * two must be edited together.
     */
    private static final String[] TYPE_NAMES = {"Anchor", "Texture", "Particle", "Overlay", "Falling",
            "Sprite", "Group", "Text", "Physics", "Listener", "Video", "Frames"};
    private static final int[] TYPE_IDS = {1, 3, 4, 5, 6, 7, 8, 20, 21, 22, 23, 28};

    private final EffectConfig effectConfig;

    public Layer(JsonObject json) {
        effectConfig = parse(json);
    }

    public EffectConfig getEffectConfig() {
        return effectConfig;
    }

    public static EffectConfig parse(JsonObject json) {
        // A copy is edited so the caller's object, kept whole in config.json, still holds the
        // special keys; they are removed because their JSON form does not match the fields Gson
        // would bind them to.
        JsonObject plain = json.deepCopy();
        for (String key : new String[] {"type", "gravity", "trigger", "colorsSource", "children"}) {
            plain.remove(key);
        }
        EffectConfig config = GSON.fromJson(plain, EffectConfig.class);
        config.json = json;
        if (json.has("type")) {
            String type = json.get("type").getAsString();
            // getAsString also accepts a JSON number, so both 4 and "4" become 4 here; a
            // non-numeric string such as "particle" goes through the case-insensitive name lookup
            // and gives -1 when unknown.
            config.type = type.matches("-?\\d+") ? Integer.parseInt(type) : getType(type);
        }
        if (json.has("gravity")) {
            config.gravity = EffectParser.parseGravity(json.get("gravity").getAsString());
        }
        if (json.has("trigger")) {
            JsonObject trigger = json.getAsJsonObject("trigger");
            config.trigger = EffectParser.createTrigger(string(trigger, "actions"), string(trigger, "source"));
        }
        if (json.has("colorsSource")) {
            JsonArray colors = json.getAsJsonArray("colorsSource");
            config.colorsSource = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                config.colorsSource[i] = Color.parseColor(colors.get(i).getAsString());
            }
            // colorsSource keeps the parsed ARGB ints in list order, and colors is derived from
            // them, so the two always describe the same list.
            config.colors = EffectParser.toColorArray(config.colorsSource);
        }
        if (json.has("children")) {
            for (JsonElement child : json.getAsJsonArray("children")) {
                // Each child is parsed with the same rules, including its own children, so nesting
                // depth is limited only by the JSON.
                config.children.add(parse(child.getAsJsonObject()));
            }
        }
        return config;
    }

    private static String string(JsonObject object, String key) {
        // An absent key gives null rather than an exception, so a trigger without actions or
        // source passes null for it.
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    /**
     * A dimension such as "5dp", "12px" or "12", in pixels.
     */
    public static float getValue(String value) {
        return DimensionUtil.parseDimension(value);
    }

    /**
     * The effect type id of a layer type name, such as "Particle"; -1 (no effect) when unknown.
     */
    public static int getType(String name) {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equalsIgnoreCase(name)) {
                return TYPE_IDS[i];
            }
        }
        return -1;
    }
}
