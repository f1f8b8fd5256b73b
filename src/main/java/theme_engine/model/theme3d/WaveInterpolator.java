package theme_engine.model.theme3d;

import theme_engine.model.ModelNode;

/** Model node of a sine wave (attributes frequency, amplitude, reverse). */
public class WaveInterpolator extends ModelNode {
    public WaveInterpolator(String name) {
        super(name);
    }
}
