package theme_engine.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a scene model: its name attribute, else its tag, is its name, its attributes are
 * strings, and its child elements are its children.
 */
public class ModelNode {
    private final String name;
    private final Map<String, String> attrs = new HashMap<>();
    private final List<ModelNode> children = new ArrayList<>();

    public ModelNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }

    public List<ModelNode> getChildren() {
        return children;
    }
}
