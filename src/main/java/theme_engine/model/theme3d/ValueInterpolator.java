package theme_engine.model.theme3d;

import theme_engine.model.ModelNode;

/** Model node of a value between start and end (attributes start, end). */
public class ValueInterpolator extends ModelNode {
    public ValueInterpolator(String name) {
        super(name);
    }
}
