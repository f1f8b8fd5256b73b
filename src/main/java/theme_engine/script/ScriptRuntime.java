/*
 * Holds one shared instance that always reports itself disabled and, when asked, builds a Scene
 * whose model is the given node. Each child node is passed to SceneComponentFactory together with
 * the theme and the new scene.
 */
package theme_engine.script;

import com.dalravik.scene.SceneComponentFactory;
import com.dalravik.scene.ThemeScene;
import com.dalravik.scene.engine.theme.Scene;

import theme_engine.model.ModelNode;

/**
 * The alternative script engine. It is switched off: themes run on ScriptTarget.
 */
public class ScriptRuntime {
    private static final ScriptRuntime instance = new ScriptRuntime();

    public static ScriptRuntime getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return false;
    }

    /** The primary layer of a model node: one sprite for each child. */
    public Scene createScene(ModelNode node, ThemeScene theme) {
        Scene scene = new Scene(theme);
        scene.setModel(node);
        // An empty child list leaves the scene with only its model set.
        for (ModelNode child : node.getChildren()) {
            SceneComponentFactory.build(theme, child, scene);
        }
        return scene;
    }
}
