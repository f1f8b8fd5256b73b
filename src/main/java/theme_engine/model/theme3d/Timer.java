package theme_engine.model.theme3d;

import theme_engine.model.ModelNode;

/** Model node of a script timer (attributes delay, period). */
public class Timer extends ModelNode {
    public Timer(String name) {
        super(name);
    }
}
