/*
 * Builds engine objects for scripts. execute picks a builder by method name, the builder creates
 * and configures the object from positional arguments, and register stores it in the scene's
 * script object registry under a fresh key. Scripts get back only that key, wrapped as a "ref"
 * parameter, and reach the object through the registry afterwards. Unknown names return null and
 * create nothing.
 */
package com.elbelix.animation;

import java.util.ArrayList;

import com.dalravik.scene.ThemeScene;
import com.engine.sprite.ImageSprite;
import com.engine.sprite.ParticleEmitter;
import com.elbelix.engine.core.sprite.animator.ObjectAnimator;
import com.elbelix.engine.core.sprite.animator.ObjectAnimatorGroup;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class ScriptObjectFactory implements PathDataParser {
    private ThemeScene theme;
    /**
     * Keeps keys made in the same millisecond apart; register wraps it to 0 after 99999999.
     */
    private long idCounter = 0;

    public ScriptObjectFactory(ThemeScene theme) {
        this.theme = theme;
    }

    private ParameterObject createTimer(String name, ParameterObject... args) {
        ScriptTimer scriptTimer = new ScriptTimer();
        scriptTimer.setHost(this.theme);
        scriptTimer.setTarget(this.theme.getScriptEngine());
        // The timer is bound to this scene and to its script engine as the target whose functions
        // it calls.
        return new ParameterObject("ref", register(name, scriptTimer));
    }

    private ParameterObject createParticle(String name, ParameterObject... args) {
        // The first argument is read as a string and the second is truncated from float to int;
        // init runs before registration.
        ParticleEmitter particle = new ParticleEmitter(this.theme, args[0].mSValue, (int) args[1].mFValue);
        particle.init();
        return new ParameterObject("ref", register(name, particle));
    }

    private ParameterObject createObjectAnimatorGroup(String name, ParameterObject... args) {
        return new ParameterObject("ref", register(name, new ObjectAnimatorGroup(this.theme)));
    }

    private ParameterObject createValueInterpolator(String name, ParameterObject... args) {
        ValueInterpolator valueInterpolator = new ValueInterpolator();
        // A null argument array keeps the interpolator's own defaults; otherwise two float
        // arguments become the start and end values.
        if (args != null) {
            valueInterpolator.setStartValue(args[0].mFValue);
            valueInterpolator.setEndValue(args[1].mFValue);
        }
        return new ParameterObject("ref", register(name, valueInterpolator));
    }

    private ParameterObject createImage(String name, ParameterObject... args) {
        return new ParameterObject("ref", register(name, new ImageSprite(this.theme, args[0].mFValue, args[1].mFValue)));
    }

    // Builds a unique key from the current time, a wrapping counter and the type name
    private String register(String sceneName, PathDataParser object) {
        // The parts are joined as text, not added: millis 1000, counter 5 and "Timer" give
        // "10005Timer".
        String key = String.valueOf(System.currentTimeMillis()) + this.idCounter + sceneName;
        this.idCounter++;
        if (this.idCounter > 99999999) {
            this.idCounter = 0;
        }
        this.theme.getScriptEngine().getObjectRegistry().register(key, object);
        return key;
    }

    private ParameterObject createTimingAnimation(String name, ParameterObject... args) {
        TimingAnimationData data = new TimingAnimationData();
        if (args != null) {
            int len = args.length;
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            int repeat = 0;
            for (int i = 0; i < len; i++) {
                String arg = args[i].mSValue;
                // Each argument reads "Key v1 v2...", with the key before the first space; an
                // argument with no space makes substring throw StringIndexOutOfBoundsException.
                int idx = arg.indexOf(' ');
                String key = arg.substring(0, idx);
                String value = arg.substring(idx + 1);
                // A "Repeat" entry sets the repeat count instead of adding a key frame, and a
                // later one overrides an earlier one. Other values get commas between numbers, so
                // "Alpha 0 1" becomes key "Alpha" with "0,1".
                if (key.equals("Repeat")) {
                    repeat = Integer.parseInt(value);
                } else {
                    keys.add(key);
                    values.add(value.replace(' ', ','));
                }
            }
            data.setKeyFrames(keys, values, repeat);
        }
        return new ParameterObject("ref", register(name, data));
    }

    private ParameterObject createObjectAnimator(String name, ParameterObject... args) {
        // The first argument must carry an object that is a PathDataParser, or the cast throws
        // ClassCastException.
        return new ParameterObject("ref", register(name, new ObjectAnimator(this.theme, (PathDataParser) args[0].mOValue)));
    }

    private ParameterObject createDValueInterpolator(String name, ParameterObject... args) {
        SpeedInterpolator si = new SpeedInterpolator();
        if (args != null) {
            // Reads the speed, then the low and high bounds of the limit range, from three float
            // arguments.
            si.setSpeed(args[0].mFValue);
            si.setLimitRange(args[1].mFValue, args[2].mFValue);
        }
        return new ParameterObject("ref", register(name, si));
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        // Each builder is passed the method name, so every generated key ends with the type name.
        if ("DValueInterpolator".equals(method)) {
            return createDValueInterpolator(method, args);
        }
        if ("ValueInterpolator".equals(method)) {
            return createValueInterpolator(method, args);
        }
        if ("ObjectAnimator".equals(method)) {
            return createObjectAnimator(method, args);
        }
        if ("Image".equals(method)) {
            return createImage(method, args);
        }
        if ("ObjectAnimatorContainer".equals(method)) {
            return createObjectAnimatorGroup(method, args);
        }
        if ("Timer".equals(method)) {
            return createTimer(method, args);
        }
        if ("TimingAnimation".equals(method)) {
            return createTimingAnimation(method, args);
        }
        if ("Particle2D".equals(method)) {
            return createParticle(method, args);
        }
        return null;
    }
}
