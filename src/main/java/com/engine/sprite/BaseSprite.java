/*
 * Wraps a scene-graph node as a scriptable sprite. Setters and getters forward to the node, a
 * per-frame dispatchDraw drives update hooks, animators and drawing, and a string-keyed execute
 * entry lets theme scripts read and change the sprite. init binds the sprite to the host's script
 * engine under a name and gives it a script context id. It then turns each script function it
 * finds (update, draw, drag, effect lifecycle, touch) into a callback kept here or registered with
 * the host's event manager. Animator removal is queued and applied after drawing, and most members
 * dereference node, so setNode or the two-argument constructor must run first and destroy ends
 * that use.
 */
package com.engine.sprite;

import android.text.TextUtils;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.c3dengine.objects.RenderContext;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.math.Vector3;
import com.dalravik.scene.SceneManager;
import com.dalravik.scene.ThemeScene;
import com.dalravik.scene.engine.theme.FeatureFlags;
import com.elbelix.engine.core.sprite.animation.AnimationBase;
import com.elbelix.engine.core.sprite.animation.RepeatAnimator;
import com.elbelix.animation.DpConverter;

import java.util.ArrayList;
import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;
import theme_engine.script.ScriptTarget;

/**
 * 常用Sprite封装
 */
public class BaseSprite extends SceneManager.Attachable implements PathDataParser {

    /**
     * Object every transform, alpha, depth and shader call is forwarded to; null until setNode and
     * again after destroy.
     */
    protected BaseScene node;

    /**
     * Updated in index order by updateAnimators; addAnimator keeps entries unique.
     */
    private ArrayList<AnimationBase> animators;
    /**
     * Animators queued by removeAnimator; they stay in animators, and are still updated, until
     * removePendingAnimators runs after the draw step.
     */
    private ArrayList<AnimationBase> pendingRemoval;
    protected ThemeScene host;
    protected SpriteGroup parent;
    /**
     * Command strings last given through execute("setTouchListener"); together with upHandler they
     * are passed to setTouchHandlers.
     */
    private String downHandler;
    private String moveHandler;
    /**
     * Taken from the host in init and null before it; every script-driven handler in this class
     * reads it.
     */
    protected ScriptTarget scriptEngine;

    protected DrawCallback drawCallback;
    protected UpdateCallback updateCallback;
    /**
     * Current receiver of touch events; the TouchForwarder registered with the host reads this
     * field on each event.
     */
    protected SceneManager.ScreenItem touchListener;
    private String upHandler;
    protected String name;
    /**
     * Context id from createContextId in init; every setVariable and callFunction for this sprite
     * passes it.
     */
    protected int scriptId = 0;
    /**
     * baseScale is the requested scale, and scale is what the node gets, baseScale times the
     * current unit: base 2 with unit 0.5 gives 1.0.
     */
    private float baseScale = 1.0f;
    protected float scale = 1.0f;
    /**
     * When false, dispatchDraw returns at once, so updates, animators and pending removals all
     * wait as well.
     */
    protected boolean visible = true;
    /**
     * Shader sources held until the next prepare builds them; a non-null shaderVertex marks a
     * build as pending.
     */
    private String shaderVertex;
    private String shaderPixel;

    /**
     * Leaves node null; setNode must be called before any member that touches the node.
     */
    public BaseSprite(ThemeScene host) {
        animators = new ArrayList<AnimationBase>();
        pendingRemoval = new ArrayList<AnimationBase>();
        this.host = host;
    }

    public BaseSprite(ThemeScene host, BaseScene node) {
        animators = new ArrayList<AnimationBase>();
        pendingRemoval = new ArrayList<AnimationBase>();
        this.host = host;
        setNode(node);
    }

    /**
     * Applies layout attributes from a string map and returns the same sprite; a null sprite or
     * null map comes back unchanged. Numbers go through Float.parseFloat or Integer.parseInt, so a
     * malformed value throws NumberFormatException and keys handled after it stay unapplied;
     * booleans use Boolean.parseBoolean, which gives false for anything but "true" in any case.
     */
    public static BaseSprite applyAttributes(Map<String, String> attributes, BaseSprite sprite) {
        if (sprite != null) {
            if (attributes == null) {
                return sprite;
            } else {
                if (attributes.containsKey("scale")) {
                    // setScale resets the scale unit to 1, so scale="2" gives node scale 2.
                    sprite.setScale(Float.parseFloat(attributes.get("scale")));
                }

                if (attributes.containsKey("alpha")) {
                    sprite.setAlpha(Float.parseFloat(attributes.get("alpha")));
                }

                // Rotation and position keys write one component into the vector returned by the
                // getter; the other components keep their values.
                if (attributes.containsKey("rotationx")) {
                    sprite.getRotation().x = Float.parseFloat(attributes.get("rotationx"));
                }

                if (attributes.containsKey("rotationy")) {
                    sprite.getRotation().y = Float.parseFloat(attributes.get("rotationy"));
                }

                if (attributes.containsKey("depthTestEnabled")) {
                    sprite.setDepthTestEnabled(Boolean.parseBoolean(attributes.get("depthTestEnabled")));
                }

                if (attributes.containsKey("x")) {
                    sprite.getPosition().x = Float.parseFloat(attributes.get("x"));
                }

                if (attributes.containsKey("y")) {
                    sprite.getPosition().y = Float.parseFloat(attributes.get("y"));
                }

                if (attributes.containsKey("z")) {
                    sprite.getPosition().z = Float.parseFloat(attributes.get("z"));
                }

                // Parsed as an integer, so a value such as "1.5" throws instead of truncating.
                if (attributes.containsKey("facetype")) {
                    sprite.setRenderFaceType(Integer.parseInt(attributes.get("facetype")));
                }

                // cullface is the inverse of double-sided: "true" turns double-sided rendering
                // off, anything else turns it on.
                if (attributes.containsKey("cullface")) {
                    sprite.setDoubleSided(!Boolean.parseBoolean(attributes.get("cullface")));
                }

                // Both sources are required and one alone is ignored; the shader is only recorded
                // here and built on the next prepare.
                if (attributes.containsKey("shader_v") && attributes.containsKey("shader_f")) {
                    sprite.setCustomShader(attributes.get("shader_v"), attributes.get("shader_f"));
                }

                return sprite;
            }
        } else {
            return sprite;
        }
    }

    /**
     * Installs a listener that runs script command strings rather than named functions; a null or
     * empty command makes that event do nothing. Before each command it sets raw screen
     * coordinates and GL ones centred on the screen with y flipped: with centre (540, 960), a
     * touch at (600, 900) gives _x_GL 60 and _y_GL 60.
     */
    private void setTouchHandlers(final String downCommand, final String moveCommand, final String upCommand) {
        this.setTouchListener(new SceneManager.ScreenItem() {
            @Override
            public void onTouchDown(float x, float y) {

                if (TextUtils.isEmpty(downCommand)) {
                    return;
                }
                scriptEngine.setVariable(scriptId, "onTouchDown_x", new ParameterObject(x));
                scriptEngine.setVariable(scriptId, "onTouchDown_y", new ParameterObject(y));
                scriptEngine.setVariable(scriptId, "onTouchDown_x_GL", new ParameterObject(x - SceneConstants.centerX));
                scriptEngine.setVariable(scriptId, "onTouchDown_y_GL", new ParameterObject(SceneConstants.centerY - y));
                scriptEngine.execute(scriptId, downCommand);
            }

            @Override
            public void onTouchMove(float x, float y) {
                if (TextUtils.isEmpty(moveCommand)) {
                    return;
                }
                scriptEngine.setVariable(scriptId, "onTouchMove_x", new ParameterObject(x));
                scriptEngine.setVariable(scriptId, "onTouchMove_y", new ParameterObject(y));
                scriptEngine.setVariable(scriptId, "onTouchMove_x_GL", new ParameterObject(x - SceneConstants.centerX));
                scriptEngine.setVariable(scriptId, "onTouchMove_y_GL", new ParameterObject(SceneConstants.centerY - y));
                scriptEngine.execute(scriptId, moveCommand);

            }

            @Override
            public void onTouchUp(float x, float y) {
                if (TextUtils.isEmpty(upCommand)) {
                    return;
                }

                scriptEngine.setVariable(scriptId, "onTouchUp_x", new ParameterObject(x));
                scriptEngine.setVariable(scriptId, "onTouchUp_y", new ParameterObject(y));
                scriptEngine.setVariable(scriptId, "onTouchUp_x_GL", new ParameterObject(x - SceneConstants.centerX));
                scriptEngine.setVariable(scriptId, "onTouchUp_y_GL", new ParameterObject(SceneConstants.centerY - y));
                scriptEngine.execute(scriptId, upCommand);
            }
        });
        // Recomputes the node's bounding box so hitTest works on current geometry once touches are
        // live.
        updateBounds();
    }

    /**
     * Skips drawing only when alpha is exactly 0, so a tiny nonzero alpha still draws; visible is
     * not checked here, so execute("draw") reaches the node even on a hidden sprite.
     */
    public void draw() {
        if (node.alpha() == 0) {
            return;
        }
        node.dispatchDraw();
    }

    /**
     * Empty hook for subclasses.
     */
    public void onAttach() {
    }

    public int getAnimatorCount() {
        return animators.size();
    }

    public void setDepthTestEnabled(boolean enabled) {
        node.depthTestEnabled(enabled);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 是否有深度测试的对象
     */
    public boolean hasDepthTest() {
        if (node.depthTestEnabled()) {
            return true;
        }

        // Checks direct children only, not their descendants; with no children the result is
        // false.
        if (node.numChildren() > 0) {
            for (int i = 0; i < node.numChildren(); i++) {
                if (node.getChildAt(i).depthTestEnabled()) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Returns the field itself, so changes made through it skip the uniqueness check in
     * addAnimator and the deferred removal.
     */
    public ArrayList<AnimationBase> getAnimators() {
        return animators;
    }

    /**
     * Callers set components on the returned vector directly, as applyAttributes and execute do.
     */
    public Vector3 getPosition() {
        return node.position();
    }

    public void setDoubleSided(boolean doubleSided) {
        node.doubleSidedEnabled(doubleSided);
    }

    /**
     * Per-frame entry. It runs subclass onUpdate, then animators (or the update callback when
     * there are none), then drawCallback or draw, then queued removals, then onAfterDraw. A
     * drawCallback replaces draw entirely, so a script onDraw must request drawing itself, for
     * example via execute("draw").
     */
    public void dispatchDraw() {
        if (!visible) {
            return;
        }
        onUpdate();
        updateAnimators();

        if (drawCallback != null) {
            drawCallback.onDraw();
        } else {
            draw();
        }

        // Removals come after drawing, so animators removed during this frame's updates drop out
        // without the list shrinking under the update loop.
        removePendingAnimators();
        onAfterDraw();
    }

    public SceneManager.ScreenItem getTouchListener() {
        return touchListener;
    }

    /**
     * Empty hook; destroy calls it first, while node is still set.
     */
    public void onDetach() {
    }

    /**
     * Reports this sprite only when it has a touch listener and the node finds a hit at the local
     * point; otherwise null, so sprites without listeners never capture a hit.
     */
    public BaseSprite hitTest(float localX, float localY) {
        SceneManager.ScreenItem listener = getTouchListener();

        if (listener != null) {
            if (node.getHittingTarget(localX, localY, false) != null) {
                return this;
            }
        }
        return null;
    }

    /**
     * 脚本调用入口，按方法名设置或读取属性、操作动画和触摸监听.
     *
     * @param method     脚本调用的方法名
     * @param parameters 调用参数
     */
    @Override
    public ParameterObject execute(String method, ParameterObject... parameters) {

        // Dispatch is by exact method name. Setters read parameters[0] or more without checking
        // the array length, so scripts must pass enough arguments; setters, dispatchDraw, draw,
        // animator changes and unknown names all return null.
        if ("setX".equals(method)) {
            this.getPosition().x = (parameters[0].mFValue);
        } else if ("setY".equals(method)) {
            this.getPosition().y = (parameters[0].mFValue);
        } else if ("setZ".equals(method)) {
            this.getPosition().z = (parameters[0].mFValue);
        } else if ("setXdp".equals(method)) {
            // The dp variants convert the value to pixels through DpConverter before storing it.
            this.getPosition().x = (DpConverter.toPx(parameters[0].mFValue));
        } else if ("setYdp".equals(method)) {
            this.getPosition().y = (DpConverter.toPx(parameters[0].mFValue));
        } else if ("setZdp".equals(method)) {
            this.getPosition().z = (DpConverter.toPx(parameters[0].mFValue));
        } else if ("setRotationX".equals(method)) {
            this.getRotation().x = (parameters[0].mFValue);
        } else if ("setRotationY".equals(method)) {
            this.getRotation().y = (parameters[0].mFValue);
        } else if ("setRotationZ".equals(method)) {
            this.getRotation().z = (parameters[0].mFValue);
        } else if ("setScale".equals(method)) {
            // setScale resets the unit to 1, while setScaleX/Y/Z and setScaleAll write the node's
            // scale vector directly and leave baseScale and scale as they were.
            this.setScale(parameters[0].mFValue);
        } else if ("setScaleX".equals(method)) {
            this.getScale().x = (parameters[0].mFValue);
        } else if ("setScaleY".equals(method)) {
            this.getScale().y = (parameters[0].mFValue);
        } else if ("setScaleZ".equals(method)) {
            this.getScale().z = (parameters[0].mFValue);
        } else if ("setScaleAll".equals(method)) {
            this.getScale().set(parameters[0].mFValue, parameters[1].mFValue, parameters[2].mFValue);
        } else if ("setAlpha".equals(method)) {
            this.setAlpha(parameters[0].mFValue);
        } else if ("setVisible".equals(method)) {
            this.setVisible(parameters[0].mBValue);
        } else if ("setScaleUnit".equals(method)) {
            // Multiplies the stored baseScale by the unit: after setScale 2, setScaleUnit 0.5
            // gives node scale 1.
            this.setScaleUnit(parameters[0].mFValue);
        } else if ("setDepthTestEnabled".equals(method)) {
            this.setDepthTestEnabled(parameters[0].mBValue);
        } else if ("setRenderFaceType".equals(method)) {
            // The float argument is truncated toward zero: 2.9 becomes face type 2.
            this.setRenderFaceType((int) parameters[0].mFValue);
        } else if ("setLightPosition".equals(method)) {
            this.setLightPosition(parameters[0].mFValue, parameters[1].mFValue, parameters[2].mFValue);
        }
        // 用于获取变换矩阵属性
        else if ("getX".equals(method)) {
            return new ParameterObject(this.getPosition().x);
        } else if ("getY".equals(method)) {
            return new ParameterObject(this.getPosition().y);
        } else if ("getZ".equals(method)) {
            return new ParameterObject(this.getPosition().z);
        } else if ("getRotationX".equals(method)) {
            return new ParameterObject(this.getRotation().x);
        } else if ("getRotationY".equals(method)) {
            return new ParameterObject(this.getRotation().y);
        } else if ("getRotationZ".equals(method)) {
            return new ParameterObject(this.getRotation().z);
        } else if ("getScaleX".equals(method)) {
            return new ParameterObject(this.getScale().x);
        } else if ("getScaleY".equals(method)) {
            return new ParameterObject(this.getScale().y);
        } else if ("getScaleZ".equals(method)) {
            return new ParameterObject(this.getScale().z);
        } else if ("getAlpha".equals(method)) {
            return new ParameterObject(this.getAlpha());
        } else if ("getVisible".equals(method)) {
            return new ParameterObject(this.isVisible());
        } else if ("dispatchDraw".equals(method)) {
            this.dispatchDraw();
        }
        // 增加手动操作渲染
        else if ("draw".equals(method)) {
            this.draw();
        } else if ("addAnimator".equals(method)) {
            addAnimator((AnimationBase) parameters[0].mOValue);
        } else if ("removeAnimator".equals(method)) {
            removeAnimator((AnimationBase) parameters[0].mOValue);
        } else if ("removeAllAnimators".equals(method)) {
            removeAllAnimators();
        } else if ("addRepeatAnimator".equals(method)) {
            // A value that is not a RepeatAnimator is ignored without error; otherwise the second
            // argument, truncated to int, becomes its repeat count before it is added.
            if (!(parameters[0].mOValue instanceof RepeatAnimator)) {

            } else {
                RepeatAnimator animator = (RepeatAnimator) parameters[0].mOValue;
                animator.setRepeatCount((int) parameters[1].mFValue);
                addAnimator(animator);
            }
        } else if ("hasAnimator".equals(method)) {
            if (animators.isEmpty()) {
                return new ParameterObject(false);
            } else {
                return new ParameterObject(true);
            }
        } else if ("getAnimatorNum".equals(method)) {
            return new ParameterObject(getAnimatorCount());
        } else if ("setTouchListener".equals(method)) {
            // Any of the three command strings may be null or empty to disable that event.
            downHandler = parameters[0].mSValue;
            moveHandler = parameters[1].mSValue;
            upHandler = parameters[2].mSValue;
            setTouchHandlers(downHandler, moveHandler, upHandler);
        }

        return null;
    }

    public void onUpdate() {
    }

    public void setLightPosition(float x, float y, float z) {
        node.setLightPosition(x, y, z);
    }

    /**
     * Only replaces the reference; the previous node is not destroyed here.
     */
    public void setNode(BaseScene node) {
        this.node = node;
    }

    /** Builds a custom shader that was set since the last prepare, on the GL thread. */
    public void prepare(RenderContext context) {
        // Clearing shaderVertex makes the program build once per setCustomShader; shaderPixel
        // stays set but is only read alongside a new vertex source.
        if (shaderVertex != null) {
            node.setCustomShader(ShaderFactory.create(host, shaderVertex, shaderPixel).getProgram());
            shaderVertex = null;
        }
        // Runs on every call, after any shader swap.
        node.prepare(context);
    }

    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.updateCallback = callback;
    }

    /**
     * Sets the target to this sprite before adding; an animator already in the list is ignored, so
     * adding twice neither duplicates nor retargets it. Null must not be passed, since setTarget
     * is called on it.
     */
    public void addAnimator(AnimationBase animator) {
        if (!animators.contains(animator)) {
            animator.setTarget(this);
            animators.add(animator);
        }
    }

    public void setParent(SpriteGroup parent) {
        this.parent = parent;
    }

    /**
     * The host gets one TouchForwarder the first time a listener is set; later calls only replace
     * touchListener, which the forwarder reads on each event.
     */
    public void setTouchListener(SceneManager.ScreenItem listener) {
        if (touchListener == null) {
            host.getEventManager().addItem(new TouchForwarder());
        }
        touchListener = listener;
    }

    /** Hands the scene's touches to the sprite's current touch listener. */
    private class TouchForwarder extends SceneManager.ScreenItem {
        @Override
        public void onTouchUp(float x, float y) {
            touchListener.onTouchUp(x, y);
        }

        @Override
        public void onTouchDown(float x, float y) {
            touchListener.onTouchDown(x, y);
        }

        @Override
        public void onTouchMove(float x, float y) {
            touchListener.onTouchMove(x, y);
        }
    }

    /**
     * Stores the base without touching the node; it takes effect at the next setScaleUnit.
     */
    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    /**
     * Only the flag changes and the node is not told; hiding works through dispatchDraw returning
     * early.
     */
    public void setVisible(Boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
        }
    }

    /**
     * 绑定脚本对象,并按脚本中定义的函数注册回调
     *
     * @param objectName 脚本中的对象名
     */
    public void init(String objectName) {
        // The sprite is registered under its name and given a context id before the script's init
        // runs, so init can already reach this sprite.
        scriptEngine = host.getScriptEngine();
        name = objectName;
        scriptEngine.getObjectRegistry().register(objectName, this);
        scriptId = scriptEngine.createContextId();
        scriptEngine.callFunction(this.scriptId, name, "init");
        // onDrawStart wins over onUpdate, so when both exist only onDrawStart is called. Either
        // one runs from updateAnimators, and only on frames with no animators.
        if (scriptEngine.hasFunction(name, "onDrawStart")) {
            UpdateCallback callback = new UpdateCallback() {
                @Override
                public void onUpdate() {
                    scriptEngine.callFunction(scriptId, name, "onDrawStart");
                }
            };
            setUpdateCallback(callback);
        } else if (scriptEngine.hasFunction(name, "onUpdate")) {
            UpdateCallback callback = new UpdateCallback() {
                @Override
                public void onUpdate() {

                    scriptEngine.callFunction(scriptId, name, "onUpdate");
                }
            };
            setUpdateCallback(callback);
        }

        // Registered only when onIconStartDrag exists; exit then calls onIconEndDrag by name
        // without checking that the script defines it.
        if (scriptEngine.hasFunction(name, "onIconStartDrag")) {
            host.getEventManager().addStage(new SceneManager.Stage() {
                @Override
                public void enter() {
                    scriptEngine.callFunction(scriptId, name, "onIconStartDrag");
                }

                @Override
                public void exit() {
                    scriptEngine.callFunction(scriptId, name, "onIconEndDrag");
                }
            });
        }

        // Registered only when onDesktopEffectStart exists; stop calls onDesktopEffectEnd by name
        // without checking it.
        if (scriptEngine.hasFunction(name, "onDesktopEffectStart")) {
            host.getEventManager().addLifecycle(new SceneManager.Lifecycle() {
                @Override
                public void start() {
                    scriptEngine.callFunction(scriptId, name, "onDesktopEffectStart");
                }

                @Override
                public void stop() {
                    scriptEngine.callFunction(scriptId, name, "onDesktopEffectEnd");
                }
            });
        }

        // A script onDraw replaces the default draw on every frame.
        if (scriptEngine.hasFunction(name, "onDraw")) {
            DrawCallback draw = new DrawCallback() {
                @Override
                public void onDraw() {
                    scriptEngine.callFunction(scriptId, name, "onDraw");
                }
            };

            setDrawCallback(draw);
        }
        // Any of the three touch functions installs the listener. It calls the script functions by
        // name with raw screen coordinates only, unlike setTouchHandlers, which also sets GL ones.
        if (scriptEngine.hasFunction(name, "onTouchMove") || scriptEngine.hasFunction(name, "onTouchDown") || scriptEngine.hasFunction(name, "onTouchUp")) {
            if (scriptEngine.hasFunction(name, "onTouchMove")) {
                // Sets a static flag shared by all sprites whenever a script handles move events.
                FeatureFlags.Toggles.enabled = true;
            }
            this.setTouchListener(new SceneManager.ScreenItem() {
                @Override
                public void onTouchUp(float x, float y) {
                    scriptEngine.setVariable(scriptId, "onTouchUp_x", new ParameterObject(x));
                    scriptEngine.setVariable(scriptId, "onTouchUp_y", new ParameterObject(y));
                    scriptEngine.callFunction(scriptId, name, "onTouchUp");
                }

                @Override
                public void onTouchDown(float x, float y) {
                    scriptEngine.setVariable(scriptId, "onTouchDown_x", new ParameterObject(x));
                    scriptEngine.setVariable(scriptId, "onTouchDown_y", new ParameterObject(y));
                    scriptEngine.callFunction(scriptId, name, "onTouchDown");
                }

                @Override
                public void onTouchMove(float x, float y) {
                    scriptEngine.setVariable(scriptId, "onTouchMove_x", new ParameterObject(x));
                    scriptEngine.setVariable(scriptId, "onTouchMove_y", new ParameterObject(y));
                    scriptEngine.callFunction(scriptId, name, "onTouchMove");
                }
            });
            updateBounds();
        }

    }

    /**
     * Only records the sources; the program is built in the next prepare.
     */
    public void setCustomShader(String vertex, String pixel) {
        shaderVertex = vertex;
        shaderPixel = pixel;
    }

    public Vector3 getRotation() {
        return node.rotation();
    }

    public void removeAllAnimators() {
        clearAnimators();
    }

    /**
     * Final so subclasses clean up in onDetach, which runs while node is still present. The node
     * is destroyed once and set to null, so node-backed calls must not follow.
     */
    final public void destroy() {
        onDetach();
        if (node != null) {
            node.destroy();
            node = null;
        }
        updateCallback = null;
    }

    public void setScale(float scale) {
        setScaleWithUnit(scale, 1);
    }


    /**
     * Updates animators in index order; the update callback runs only when the list is empty, so a
     * script onUpdate and animators never run in the same frame.
     */
    public void updateAnimators() {
        if (!animators.isEmpty()) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).update();
            }
        } else {
            if (updateCallback != null) {
                updateCallback.onUpdate();
            }
        }
    }

    /**
     * scale is recomputed from baseScale each time, so repeated calls do not compound: unit 2
     * applied twice on base 1.5 gives 3 both times.
     */
    public void setScaleUnit(float unit) {
        scale = baseScale * unit;
        node.setScaleUnit(this.scale);

    }

    public BaseScene getNode() {
        return node;
    }

    public void setRenderFaceType(int renderFaceType) {
        node.setRenderFaceType(renderFaceType);
    }

    /**
     * Sets both parts at once; setScale passes unit 1.
     */
    public void setScaleWithUnit(float scale, float unit) {
        this.baseScale = scale;
        setScaleUnit(unit);

    }

    /**
     * Removes each queued animator by first occurrence; an animator queued twice is harmless
     * because the later remove finds nothing.
     */
    public void removePendingAnimators() {
        if (!pendingRemoval.isEmpty()) {
            for (int i = 0; i < pendingRemoval.size(); i++) {
                animators.remove(pendingRemoval.get(i));
            }
            pendingRemoval.clear();
        }
    }

    public void setAlpha(float alpha) {
        node.alpha(alpha);
    }

    public void onReset() {
    }

    public BaseSprite getParent() {
        return parent;
    }

    public float getAlpha() {
        return node.alpha();
    }

    public void updateBounds() {
        node.calAABB();
    }

    /**
     * Stops the animator now but leaves taking it out of the list to removePendingAnimators.
     */
    public void removeAnimator(AnimationBase animator) {
        animator.stop();
        pendingRemoval.add(animator);
    }

    /**
     * Stops and queues every animator, then empties the queue at once, so the list is cleared now
     * rather than after the next draw. The loop only adds to pendingRemoval, so animators does not
     * change while it is walked.
     */
    public void clearAnimators() {
        if (!animators.isEmpty()) {
            for (int i = 0; i < animators.size(); i++) {
                removeAnimator(animators.get(i));
            }
        }
        removePendingAnimators();
    }

    public void onAfterDraw() {
    }

    public Vector3 getScale() {
        return node.scale();
    }

    /**
     * When set, replaces draw in dispatchDraw; init installs one for a script onDraw.
     */
    public abstract static class DrawCallback {
        public abstract void onDraw();
    }

    /**
     * Runs from updateAnimators on frames without animators.
     */
    public abstract static class UpdateCallback {
        public abstract void onUpdate();
    }

}
