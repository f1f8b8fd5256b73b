package theme_engine.model.scene;

import theme_engine.model.ModelNode;

/**
 * Tells SceneLoader what to build: this plain model is a ModelNode for each tag, and its scripts
 * are left to the 3-D theme model's load, so that they are added once.
 */
public class ModelArgs {
    public ModelNode createNode(String tag, String name) {
        return new ModelNode(name);
    }

    public boolean loadsScripts() {
        return false;
    }
}
