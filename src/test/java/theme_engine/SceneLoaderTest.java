/*
 * Tests SceneLoader on one scene file written to a temporary folder. With Theme3dArgs, known tags
 * become typed nodes and CDATA text becomes script functions registered in the ScriptTarget under
 * the name of the node that holds it. With ModelArgs, every node stays a plain ModelNode and no
 * scripts are registered. The first test also binds three typed nodes into the target by name and
 * runs a script that steps them, checking the sum of their values. A missing scene file yields
 * null.
 */
package theme_engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalravik.scene.SceneComponentFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import theme_engine.model.ModelNode;
import theme_engine.model.SceneModel;
import theme_engine.model.scene.ModelArgs;
import theme_engine.model.theme3d.DValueInterpolator;
import theme_engine.model.theme3d.Theme3dArgs;
import theme_engine.model.theme3d.Timer;
import theme_engine.model.theme3d.TimingAnimation;
import theme_engine.model.theme3d.WaveInterpolator;
import theme_engine.script.ScriptTarget;

@RunWith(RobolectricTestRunner.class)
public class SceneLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * primary holds four typed nodes and a plain "ball" node carrying a script; overlay holds a
     * non-script child "ray" with plain text, followed by its own script.
     */
    private static final String MODEL = "<scene version=\"2\" autoSleep=\"TRUE\">\n"
            + " <primary>\n"
            + "  <Timer delay=\"100\" period=\"50\"/>\n"
            + "  <DValueInterpolator speed=\"0.5\" limitRange=\"-30,30\"/>\n"
            + "  <WaveInterpolator frequency=\"500\" amplitude=\"2\"/>\n"
            + "  <TimingAnimation name=\"fade\" Alpha=\"0 0.5 1\" Repeat=\"1\"/>\n"
            + "  <ball x=\"12\"><![CDATA[\n"
            + "   function init() {\n"
            + "   DValueInterpolator.setTargetValue(0);\n"
            + "   DValueInterpolator.setTargetValue(10);\n"
            + "   DValueInterpolator.step();\n"
            + "   WaveInterpolator.step();\n"
            + "   WaveInterpolator.step();\n"
            + "   fade.step();\n"
            + "   var a = DValueInterpolator.getValue();\n"
            + "   var b = WaveInterpolator.getValue();\n"
            + "   var c = fade.getValue('Alpha');\n"
            + "   return a + b + c;\n"
            + "   }\n"
            + "  ]]></ball>\n"
            + " </primary>\n"
            + " <overlay><ray>bogus line</ray><![CDATA[\n"
            + "  function onDraw() {\n"
            + "  }\n"
            + " ]]></overlay>\n"
            + "</scene>\n";

    /**
     * Writes theme/scene.xml under the folder root and returns the root; the tests load with a
     * null file name, so the loader finds theme/scene.xml by itself.
     */
    private String themeDir() throws Exception {
        File theme = new File(folder.getRoot(), "theme");
        theme.mkdirs();
        Files.write(new File(theme, "scene.xml").toPath(), MODEL.getBytes("UTF-8"));
        return folder.getRoot().getPath();
    }

    @Test
    public void loadsTheModelTreeWithItsTypesAndScripts() throws Exception {
        ScriptTarget target = new ScriptTarget();
        SceneModel model = new SceneLoader(target, new Theme3dArgs()).load(themeDir(), null);

        // Attributes are kept as strings, so version="2" reads back as "2".
        assertEquals("2", model.getAttrs().get("version"));
        // The root has two children, primary and overlay, in file order; children keep document
        // order, which the index lookups below rely on.
        assertEquals(2, model.getChildren().size());
        ModelNode primary = model.getChildren().get(0);
        assertTrue(primary.getChildren().get(0) instanceof Timer);
        assertTrue(primary.getChildren().get(1) instanceof DValueInterpolator);
        assertTrue(primary.getChildren().get(2) instanceof WaveInterpolator);
        assertTrue(primary.getChildren().get(3) instanceof TimingAnimation);
        assertEquals("fade", primary.getChildren().get(3).getName());
        ModelNode ball = primary.getChildren().get(4);
        // assertSame, not instanceof, proves an unknown tag gives exactly ModelNode and not a
        // subclass.
        assertSame(ModelNode.class, ball.getClass());
        assertEquals("ball", ball.getName());
        assertEquals("12", ball.getAttrs().get("x"));
        // Functions are looked up by owning node plus function name; the text inside ray is not
        // parsed as a script.
        assertTrue(target.hasFunction("ball", "init"));
        assertTrue(target.hasFunction("overlay", "onDraw"));
        assertFalse(target.hasFunction("ray", "onDraw"));

        // bound by node name, as the theme scene binds its script-only nodes
        target.getBindings().put("DValueInterpolator", SceneComponentFactory.forDValueInterpolator(primary.getChildren().get(1)));
        target.getBindings().put("WaveInterpolator", SceneComponentFactory.forWaveInterpolator(primary.getChildren().get(2)));
        target.getBindings().put("fade", SceneComponentFactory.forTimingAnimation(primary.getChildren().get(3)));
        // Sum a + b + c as the script returns it: a is 5, the interpolator after one step at speed
        // 0.5 from 0 toward 10 (as in the ease test); b is the wave term with amplitude 2; c is
        // 0.5.
        float expected = 5f + (float) (2 * Math.sin(0.20943951)) + 0.5f;
        // A fresh context id keeps this call's variables apart; the float tolerance allows for
        // rounding in the sine.
        assertEquals(expected, target.callFunction(target.createContextId(), "ball", "init").mFValue, 1e-5f);
    }

    @Test
    public void plainModelAndMissingFile() throws Exception {
        ScriptTarget target = new ScriptTarget();
        // ModelArgs gives no typed nodes, so the first child of primary, the Timer tag, is a plain
        // ModelNode.
        ModelNode node = new SceneLoader(target, new ModelArgs()).load(themeDir(), null)
                .getChildren().get(0).getChildren().get(0);
        assertSame(ModelNode.class, node.getClass());
        // ModelArgs also registers no scripts, even though the same file carries them.
        assertFalse(target.hasFunction("ball", "init"));
        // A file name that does not exist under the root gives null rather than an exception.
        assertNull(new SceneLoader(new ScriptTarget(), new ModelArgs()).load(folder.getRoot().getPath(), "theme/none.xml"));
    }
}
