package theme_engine.model.theme3d;

import theme_engine.model.ModelNode;
import theme_engine.model.scene.ModelArgs;

/**
 * Builds the 3-D theme model: the script-only node types get their own classes, any other tag
 * (a sprite) a plain ModelNode; the nodes' scripts are added to the ScriptTarget.
 */
public class Theme3dArgs extends ModelArgs {
    @Override
    public ModelNode createNode(String tag, String name) {
        switch (tag) {
            case "ValueInterpolator": return new ValueInterpolator(name);
            case "DValueInterpolator": return new DValueInterpolator(name);
            case "WaveInterpolator": return new WaveInterpolator(name);
            case "TimingAnimation": return new TimingAnimation(name);
            case "Timer": return new Timer(name);
            default: return super.createNode(tag, name);
        }
    }

    @Override
    public boolean loadsScripts() {
        return true;
    }
}
