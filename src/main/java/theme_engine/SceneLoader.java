package theme_engine;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import theme_engine.model.ModelNode;
import theme_engine.model.SceneModel;
import theme_engine.model.scene.ModelArgs;
import theme_engine.script.ScriptState;
import theme_engine.script.ScriptTarget;
import theme_engine.script.binscript.ScriptTranslator;

/**
 * Reads a theme's scene model: an XML file in which each element is a ModelNode (the tag is its
 * type, its name attribute, else the tag, its name, the attributes its string attributes). The
 * text inside an element is that node's script, one statement a line (CDATA keeps "<" and "&" as
 * they are); it is translated and added to the ScriptTarget under the node's name, the root's
 * text as the global script (when the args say so).
 */
public class SceneLoader {
    private static final String TAG = "SceneLoader";
    /** The model file under the theme directory, when load is given no other. */
    public static final String MODEL_FILE = "theme/scene.xml";

    private final ScriptTarget target;
    private final ModelArgs args;

    public SceneLoader(ScriptTarget target, ModelArgs args) {
        this.target = target;
        this.args = args;
    }

    /** Null when the theme has no model file or it cannot be read. */
    public SceneModel load(String themeDir, String modelFile) {
        File file = new File(themeDir, modelFile != null ? modelFile : MODEL_FILE);
        if (!file.isFile()) {
            return null;
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + file, e);
            return null;
        }
        SceneModel model = new SceneModel(root.getTagName());
        fill(model, root, "");
        return model;
    }

    private void fill(ModelNode node, Element element, String scriptOwner) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            node.getAttrs().put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder script = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                String name = child.hasAttribute("name") ? child.getAttribute("name") : child.getTagName();
                ModelNode childNode = args.createNode(child.getTagName(), name);
                node.getChildren().add(childNode);
                fill(childNode, child, name);
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                script.append(n.getNodeValue());
            }
        }
        String instructions = args.loadsScripts() ? translate(script.toString()) : "";
        if (instructions == null) {
            Log.e(TAG, "script of " + node.getName() + " skipped: " + ScriptState.getInstance().getLastError());
        } else if (!instructions.isEmpty()) {
            target.addScript(scriptOwner, instructions);
        }
    }

    /** The instructions of a script's lines, or null when a line has an error. */
    private static String translate(String script) {
        ScriptState.getInstance().reset();
        StringBuilder out = new StringBuilder();
        String[] lines = script.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String instruction = ScriptTranslator.translateLine(lines[i].trim(), i + 1);
            if (instruction == null) {
                return null;
            }
            out.append(instruction).append('\n');
        }
        return out.toString().trim();
    }
}
