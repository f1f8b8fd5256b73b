package theme_engine.model.theme3d;

import theme_engine.model.ModelNode;

/** Model node of a value easing toward a target (attributes speed, limitRange). */
public class DValueInterpolator extends ModelNode {
    public DValueInterpolator(String name) {
        super(name);
    }
}
