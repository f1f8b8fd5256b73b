package theme_engine.model.scene;

import theme_engine.model.ModelNode;

/**
 * Tells SceneLoader which node to build for a tag: this plain model builds a ModelNode for each.
 */
public class ModelArgs {
    public ModelNode createNode(String tag) {
        return new ModelNode(tag);
    }
}
