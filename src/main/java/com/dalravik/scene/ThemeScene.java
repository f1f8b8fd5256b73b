/*
 * Wires a theme's script environment and scene layers together and drives them through pause,
 * resume and release. The constructor creates the renderer, event manager, camera, variables and
 * sound plugin and publishes them in the script bindings under fixed names. After setModel,
 * initialize reads the root attributes, builds the primary scene from the first child and an
 * overlay from a second child, binds interpolators, animations and timers by name and turns other
 * nodes into sprites. With no model and defLoad set, it installs the built-in light scenes
 * instead. Layer start, stop and release run on the GL thread when one exists.
 */
package com.dalravik.scene;

import android.content.Context;

import com.cmcm.gl.engine.c3dengine.C3DEngine;
import com.elbelix.engine.scene.layer.Overlay;
import com.elbelix.engine.scene.layer.SceneLayer;
import com.dalravik.scene.engine.theme.Scene;
import com.dalravik.scene.engine.themes.light.DockScene;
import com.dalravik.scene.engine.themes.light.SpinningLightScene;
import com.elbelix.engine.scene.render.SceneRenderer;
import com.elbelix.engine.scene.resource.ScreenMetrics;
import com.elbelix.animation.DpConverter;
import com.elbelix.animation.ScriptObjectFactory;
import com.elbelix.animation.ScriptTimer;
import com.engine.sprite.BaseSprite;
import com.elbelix.engine.scene.sprite.SpriteContainer;
import com.engine.sprite.SpriteGroup;
import com.elbelix.engine.scene.sprite.SpriteUtils;

import java.util.HashMap;
import java.util.Map;

import theme_engine.model.ModelNode;
import theme_engine.model.theme3d.DValueInterpolator;
import theme_engine.model.theme3d.Timer;
import theme_engine.model.theme3d.TimingAnimation;
import theme_engine.model.theme3d.ValueInterpolator;
import theme_engine.model.theme3d.WaveInterpolator;
import theme_engine.script.PathDataParser;
import theme_engine.script.ScriptRuntime;
import theme_engine.script.ScriptTarget;

/**
 * Builds the script sessions of a theme model and drives their lifecycle.
 */
public class ThemeScene {
    /**
     * Parsed from the model's "version" attribute; it is 1 when the attribute is missing or not a
     * number, and it chooses the loader's file mode.
     */
    private int version;
    private boolean autoSleep;
    private boolean forceClip;
    /**
     * Last screen state seen by onStateChanged; because it starts at 0, a first state of 0
     * triggers no update.
     */
    private int lastState = 0;

    private Map<String, String> attributes;
    private CameraController camera;
    private Context context;
    private ResourceLoader resourceLoader;
    private ScriptTarget scriptEngine;
    private SceneManager eventManager;
    private ModelNode themeModel;
    private Scene primaryScript;
    private Overlay secondaryLayer;
    private SoundPlugin soundManager;
    private SceneRenderer renderer;
    private ThemeVariables variables;
    /**
     * Returned by both getScreen and getScroller, so both callers share this one instance.
     */
    private final ScreenMetrics screen = new ScreenMetrics();

    public ThemeScene(Context context, SceneSession.ResourceLoader resourceLoader){
        this.context = context;
        DpConverter.setResources(context.getResources());
        renderer = new SceneRenderer(context);
        eventManager = new SceneManager(renderer);
        this.resourceLoader = new ResourceLoader(resourceLoader);
        camera = new CameraController();

        variables = new ThemeVariables();
        scriptEngine = new ScriptTarget();
        // Scripts reach these objects by these exact names; registerNode later adds model nodes to
        // the same bindings under their own names.
        scriptEngine.getBindings().put("ThemeVariable", variables);
        scriptEngine.getBindings().put("ThemeEvent", eventManager);
        scriptEngine.getBindings().put("ObjectFactory", new ScriptObjectFactory(this));
        scriptEngine.getBindings().put("Camera", camera);
        soundManager = new SoundPlugin(context);
        scriptEngine.getBindings().put("SoundManager", soundManager);
        scriptEngine.getBindings().put("Math", new ThemeVariables.MathFunctions());
    }

    private Scene buildScript(ModelNode node){
        Scene script = null;

        // Returns null when the node or its child list is null, so loadModel can end up with no
        // primary scene.
        if(node != null && node.getChildren() != null){
            script = new Scene(this);
            script.setModel(node);

            for(ModelNode n : node.getChildren()){
                // Each child is either bound as a script object or built into a sprite under this
                // scene, never both.
                if(!registerNode(n)){
                    BaseSprite sprite = createComponent(n, script);

                    // Containers are also registered as listeners of the scene.
                    if(sprite instanceof SpriteContainer) {
                        script.addListener((SpriteGroup)sprite);
                    }
                }
            }
        }

        return script;
    }

    // Script-only nodes (interpolators, animations, timers) are bound by name; other nodes return false.
    private boolean registerNode(ModelNode node) {
        PathDataParser spriteElement;

        if(node instanceof ValueInterpolator){
            spriteElement = SceneComponentFactory.forValueInterpolator(node);
        }else if(node instanceof DValueInterpolator){
            spriteElement = SceneComponentFactory.forDValueInterpolator(node);
        }else if(node instanceof TimingAnimation){
            spriteElement = SceneComponentFactory.forTimingAnimation(node);
        }else if(node instanceof WaveInterpolator){
            spriteElement = SceneComponentFactory.forWaveInterpolator(node);
        }else if(node instanceof Timer){
            // Timers also get the script engine and this scene, which the other element kinds do
            // not.
            ScriptTimer timer = SceneComponentFactory.forTimer(node);
            spriteElement = timer;
            timer.setTarget(scriptEngine);
            timer.setHost(this);
        }else{
            return false;
        }

        // Binding under the node's name is what lets scripts address the element.
        scriptEngine.getBindings().put(node.getName(), spriteElement);

        return true;
    }

    private BaseSprite createComponent(ModelNode node, SceneLayer parent) {
        return SceneComponentFactory.build(this, node, parent);
    }

    /**
     * Repeats buildScript's child loop with the overlay as the parent layer, but always returns an
     * overlay; loadModel passes it only a non-null node.
     */
    private Overlay buildOverlay(ModelNode node){

        Overlay root = new Overlay(this);
        root.setModel(node);
        BaseSprite sprite;
        for(ModelNode n : node.getChildren()){
            if(!registerNode(n)){
                sprite = createComponent(n, root);

                if (sprite instanceof SpriteContainer) {
                    root.addListener((SpriteGroup) sprite);
                }
            }
        }

        return root;
    }

    private boolean loadModel(ModelNode model) {
        if(model != null) {
            Map<String, String> attrs = model.getAttrs();
            // The version must be set before forceClip is parsed, because forceClip's default
            // depends on it: version 1 defaults to true and version 2 to false.
            setVersion(attrs.get("version"));
            attributes = model.getAttrs();
            forceClip = parseFlag(model.getAttrs().get("forceClip"), version <= 1);
            autoSleep = parseFlag(model.getAttrs().get("autoSleep"), false);

            // The first child is the primary scene; if the script runtime is enabled it builds the
            // scene, otherwise buildScript does.
            ModelNode primaryNode = model.getChildren().get(0);
            if(ScriptRuntime.getInstance().isEnabled()){
                primaryScript = ScriptRuntime.getInstance().createScene(primaryNode, this);
            }else if(primaryNode != null){
                primaryScript = buildScript(primaryNode);
            }

            // An overlay is built only when there are exactly two children; one or three children
            // give no overlay.
            if(model.getChildren().size() == 2){
                ModelNode overlayNode = model.getChildren().get(1);
                if(overlayNode != null){
                    secondaryLayer = buildOverlay(overlayNode);
                }
            }
        }

        // True if at least one layer exists; a null model gives false unless a layer was already
        // set.
        return primaryScript != null || secondaryLayer != null;
    }

    /**
     * get sound source manager
     * @return SoundManager
     */
    public SoundPlugin getSoundManager() {
        return soundManager;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public SceneManager getEventManager() {
        return eventManager;
    }

    public Scene getPrimaryScript() {
        return primaryScript;
    }

    public String getThemeName(){
        // After release has detached the provider, this gives "default".
        if(resourceLoader.getOwner() != null){
            return resourceLoader.getOwner().getPackageName();
        }else{
            return "default";
        }
    }

    /**
     * release resource
     */
    public void release() {
        resourceLoader.release();
        renderer.release();
        eventManager.clear();

        // Both layers are captured and the fields cleared first, so getters return null at once
        // while the captured objects are still released later.
        final Scene script = primaryScript;
        final Overlay overlay = secondaryLayer;
        secondaryLayer = null;
        primaryScript = null;
        Runnable releaseTask = new Runnable() {
            public void run(){
                if(script != null) {
                    script.release();
                }

                if(overlay != null){
                    overlay.release();
                }
            }
        };

        // Layer teardown is queued onto the GL thread; if there is no GL thread, it runs right
        // here and synchronously.
        if(C3DEngine.getGLThread() != null) {
            C3DEngine.getGLThread().queueEvent(releaseTask);
        }else{
            releaseTask.run();
        }

        // The script engine, the sound plugin and the shared sprite utilities are released
        // immediately and do not wait for the queued layer release.
        scriptEngine.release();
        soundManager.release();
        SpriteUtils.clear();
    }

    public void onStateChanged(){
        int screenState = C3DEngine.getScreenState();

        // Only a change since the last call refreshes events and the view matrix; states 0, 0, 2,
        // 2 cause a single update, on the first 2.
        if(screenState != lastState){
            lastState = screenState;
            eventManager.update();
            camera.updateViewMatrix();
        }
    }

    /**
     * pause playing
     */
    public void pause() {
        // Without a GL thread only the renderer pauses, and the layers keep running.
        if(C3DEngine.getGLThread() != null) {
            final Scene script = primaryScript;
            final Overlay overlay = secondaryLayer;
            C3DEngine.getGLThread().queueEvent(new Runnable() {
                public void run() {
                    if(script != null){
                        script.stop();
                    }

                    if(overlay != null){
                        overlay.stop();
                    }

                    // Listeners are detached after the layers stop; resume reattaches them after
                    // starting the layers, so events arrive only while the layers run.
                    eventManager.detachListeners();
                }
            });
        }

        renderer.pause();
    }

    public void setVariables(HashMap<String, Object> variables) {
        // The map goes straight to the loader, which uses it for asset keys in map mode.
        resourceLoader.setResourceMap(variables);
    }

    private void setVersion(String versionString){
        try{
            // Integer.parseInt throws on null or non-numeric text, which falls back to 1; "2"
            // gives 2 and file mode, "abc" gives 1.
            version = Integer.parseInt(versionString);
        }catch(Exception e){
            version = 1;
        }

        resourceLoader.setFileMode(version);
    }

    private boolean parseFlag(String attr, boolean defValue){
        if(attr == null){
            return defValue;
        }
        try {
            // Boolean.parseBoolean does not throw and gives true only for "true" in any letter
            // case, so "yes" gives false even when the default is true.
            return Boolean.parseBoolean(attr);
        } catch (Exception e) {
            return defValue;
        }
    }

    public void setModel(ModelNode themeModel) {
        // Only stores the model; nothing is built until initialize.
        this.themeModel = themeModel;
    }

    public boolean isForceClip(){
        return forceClip;
    }

    public boolean initialize(boolean defLoad){
        // The built-in scenes are used only when no model was set and defLoad is true; otherwise
        // loadModel decides.
        if(themeModel == null && defLoad){
            secondaryLayer = new SpinningLightScene(this);
            primaryScript = new DockScene(this);
            return true;
        }else {
            return loadModel(themeModel);
        }
    }

    public ScriptTarget getScriptEngine(){
        return scriptEngine;
    }

    public ThemeVariables getVariables() {
        return variables;
    }

    /**
     * resume playing
     */
    public void resume() {
        // Mirrors pause: layers start on the GL thread before listeners attach, and without a GL
        // thread only the renderer resumes.
        if(C3DEngine.getGLThread() != null) {
            final Scene script = primaryScript;
            final Overlay overlay = secondaryLayer;
            C3DEngine.getGLThread().queueEvent(new Runnable() {
                public void run() {
                    if (script != null) {
                        script.start();
                    }

                    if(overlay != null){
                        overlay.start();
                    }
                    eventManager.attachListeners();
                }
            });
        }
        renderer.resume();
    }

    public Overlay getOverlay(){
        return secondaryLayer;
    }

    public CameraController getCamera(){
        return camera;
    }

    public boolean isAutoSleep() {
        return autoSleep;
    }

    public ScreenMetrics getScreen() {
        return screen;
    }

    public ScreenMetrics getScroller() {
        return screen;
    }
}
