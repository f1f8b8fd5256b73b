/*
 * Tests the script language end to end: scene files are written to a temporary folder and loaded
 * through SceneLoader into one ScriptTarget, then functions are called and their results checked.
 * bind() runs before each test and registers two Java objects: Recorder logs every call it
 * receives into calls, and ObjectFactory builds a SpeedInterpolator for each "new" in a script.
 * Global variables keep their values between calls on the same target, and variables set in a
 * context id stay visible to later calls with that id. The last test checks CommandParser's
 * expression rules directly, without a scene.
 */
package theme_engine.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elbelix.animation.SpeedInterpolator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import theme_engine.SceneLoader;
import theme_engine.model.theme3d.Theme3dArgs;
import theme_engine.script.CommandParser.ParameterObject;

public class ScriptTargetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty target and an
     * empty call log.
     */
    private final ScriptTarget target = new ScriptTarget();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void bind() {
        // Records each call as the method name followed by each argument's string value; a call
        // with no arguments arrives as a null array and is recorded as "name null", as in "ping
        // null".
        target.getBindings().put("Recorder", new PathDataParser() {
            @Override
            public ParameterObject execute(String name, ParameterObject... args) {
                StringBuilder call = new StringBuilder(name);
                if (args == null) {
                    call.append(" null");
                } else {
                    for (ParameterObject a : args) call.append(' ').append(a.mSValue);
                }
                calls.add(call.toString());
                return null;
            }
        });
        // as ScriptObjectFactory does: register the new object, hand back a ref to its key
        target.getBindings().put("ObjectFactory", new PathDataParser() {
            @Override
            public ParameterObject execute(String name, ParameterObject... args) {
                SpeedInterpolator si = new SpeedInterpolator();
                // Reads args[0] unchecked, so a "new" without arguments would throw here.
                si.setSpeed(args[0].mFValue);
                target.getObjectRegistry().register("1" + name, si);
                return new ParameterObject("ref", "1" + name);
            }
        });
    }

    private void load(String scene) throws Exception {
        File theme = new File(folder.getRoot(), "theme");
        theme.mkdirs();
        Files.write(new File(theme, "scene.xml").toPath(), scene.getBytes("UTF-8"));
        new SceneLoader(target, new Theme3dArgs()).load(folder.getRoot().getPath(), null);
    }

    @Test
    public void runsAScript() throws Exception {
        // if and else if branches are not closed with "}" before the next else; the else line ends
        // the branch, and each "}" closes one open if or function.
        load("<scene><![CDATA[\n"
                + "var count = 0;\n"
                + "var speed = new DValueInterpolator(0.5);\n"
                + "function tick(n) {\n"
                + "count = count + n;\n"
                + "if (count > 10 && n < 100) {\n"
                + "Recorder.log('big');\n"
                + "else if (count == 5) {\n"
                + "Recorder.log(\"five\", n);\n"
                + "else {\n"
                + "Recorder.log(count * 2);\n"
                + "}\n"
                + "return count;\n"
                + "}\n"
                + "function run() {\n"
                + "var r = tick(5);\n"
                + "Recorder.ping();\n"
                + "return r * 10;\n"
                + "}\n"
                + "function nested(a) {\n"
                + "if (a > 0) {\n"
                + "if (a > 5) {\n"
                + "return 'big';\n"
                + "else {\n"
                + "return 'small';\n"
                + "}\n"
                + "else {\n"
                + "if (a > -5) {\n"
                + "return 'near';\n"
                + "}\n"
                + "}\n"
                + "return 'far';\n"
                + "}\n"
                + "function result() {\n"
                + "return r;\n"
                + "}\n"
                + "function ease() {\n"
                + "speed.setTargetValue(0);\n"
                + "speed.setTargetValue(10);\n"
                + "speed.step();\n"
                + "var v = speed.getValue();\n"
                + "return v;\n"
                + "}\n"
                + "]]></scene>");
        // count is global and grows by 5 per run: first 5 logs "five" and returns 50; then 10 is
        // neither over 10 nor 5, so it logs 20 and returns 100; then 15 logs "big" and returns
        // 150.
        assertEquals(50f, target.callFunction(0, "run").mFValue, 0f);
        assertEquals(100f, target.callFunction(0, "run").mFValue, 0f);
        assertEquals(150f, target.callFunction(0, "run").mFValue, 0f);
        assertEquals(List.of("log five 5", "ping null", "log 20", "ping null", "log big", "ping null"), calls);
        // One step at speed 0.5 from 0 toward 10 gives 5.
        assertEquals(5f, target.callFunction(0, "ease").mFValue, 0f);
        StringBuilder branches = new StringBuilder();
        for (int a : new int[]{9, 1, -1, -9}) {
            // A raw CallFunc line stores nested(a) in r, which result() then returns: 9 gives big,
            // 1 small, -1 near, and -9 passes the inner if without returning, so it gives far.
            target.addScript("", "<CallFunc target=\"r\" method=\"nested\" args=\"" + a + "\"/>");
            branches.append(target.callFunction(0, "result").mSValue).append(' ');
        }
        assertEquals("big small near far ", branches.toString());
    }

    @Test
    public void objectScriptsRunInTheirContext() throws Exception {
        // gvar in init makes hits survive between onDown calls; onTouchDown_x is not declared in
        // the script and must be set in the context before onDown runs.
        load("<scene><layer><ball><![CDATA[\n"
                + "function init() {\n"
                + "gvar hits = 0;\n"
                + "}\n"
                + "function onDown() {\n"
                + "hits = hits + 1;\n"
                + "Recorder.log(onTouchDown_x + hits);\n"
                + "}\n"
                + "]]></ball></layer></scene>");
        assertTrue(target.hasFunction("ball", "onDown"));
        // The function is registered under the node "ball" only, not as a top-level function.
        assertFalse(target.hasFunction(null, "onDown"));
        // The same context id must be used for init, setVariable and both onDown calls, or hits
        // and onTouchDown_x would not be found.
        int ctx = target.createContextId();
        target.callFunction(ctx, "ball", "init");
        target.setVariable(ctx, "onTouchDown_x", new ParameterObject(4f));
        target.execute(ctx, "onDown");
        target.execute(ctx, "onDown");
        // 4 + 1 and then 4 + 2, so hits kept its value between the two calls.
        assertEquals(List.of("log 5", "log 6"), calls);
    }

    @Test
    public void groupingParenthesesAreKept() throws Exception {
        load("<scene><![CDATA[\n"
                + "function g() {\n"
                + "var a = 2;\n"
                + "var b = 3;\n"
                + "if ((a + 1) * 2 == 6) {\n"
                + "Recorder.log((a + 1) * 2);\n"
                + "Recorder.log(exp(a+b));\n"
                + "}\n"
                + "}\n"
                + "]]></scene>");
        // (a + 1) * 2 is 6 in both the if test and the call; exp(a+b) passes its inner sum, 5.
        target.callFunction(0, "g");
        assertEquals(List.of("log 6", "log 5"), calls);
    }

    @Test
    public void expressionRules() {
        // * binds tighter than +, giving 7 rather than 9.
        assertEquals(7f, eval("1 + 2 * 3").mFValue, 0f);
        assertEquals(9f, eval("(1 + 2) * 3").mFValue, 0f);
        // % and - both work left to right here: 7 % 4 is 3, and 3 - 4 is -1.
        assertEquals(-1f, eval("7 % 4 - 4").mFValue, 0f);
        // A string plus a number concatenates.
        assertEquals("a1", eval("'a' + 1").mSValue);
        // Single and double quotes give equal strings.
        assertTrue(eval("!(1 > 2) && 'b' == \"b\" || 1 == 2").mBValue);
        assertFalse(eval("2 <= 1 || 1 != 1").mBValue);
        // An operator with no right operand throws IllegalArgumentException; reaching the next
        // line means no exception was thrown.
        try {
            eval("1 +");
            throw new AssertionError("an operand is missing");
        } catch (IllegalArgumentException expected) {
        }
        // Calling an unknown function returns null, not an exception.
        assertNull(target.execute(0, "missing"));
        // Splits only on top-level commas; commas inside quotes or parentheses stay part of the
        // argument.
        assertEquals(List.of("a", "'b,c'", "f(1, 2)"), CommandParser.splitArguments("a, 'b,c', f(1, 2)"));
    }

    /** An expression without names, so no name lookup is given. */
    private ParameterObject eval(String expression) {
        return CommandParser.evaluate(expression, null);
    }
}
