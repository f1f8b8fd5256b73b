package theme_engine.model.theme3d;

import theme_engine.model.ModelNode;

/** Model node of a frame table: each attribute a key with its values, Repeat a count. */
public class TimingAnimation extends ModelNode {
    public TimingAnimation(String name) {
        super(name);
    }
}
