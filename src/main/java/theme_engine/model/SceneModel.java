package theme_engine.model;

/**
 * The root of a scene model: attributes version, forceClip and autoSleep; child 0 is the primary
 * layer and child 1 the overlay.
 */
public class SceneModel extends ModelNode {
    public SceneModel(String name) {
        super(name);
    }
}
