/*
 * Tests ScriptTranslator.translateLine, which turns one script line into one or more XML command
 * lines. ScriptState is a shared singleton that holds the open function and if blocks and the last
 * error, so the lines within each test depend on the lines translated before them, and resetState
 * clears it before every test. A line that cannot be translated gives null and leaves its message
 * in getLastError.
 */
package theme_engine.script.binscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import theme_engine.script.ScriptState;

public class ScriptTranslatorTest {

    @Before
    public void resetState() {
        ScriptState.getInstance().reset();
    }

    private static String t(String line) {
        String out = ScriptTranslator.translateLine(line, 13);
        return out == null ? null : out.trim();
    }

    @Test
    public void translatesTheSampleLines() {
        // Outside any function, var gives a GlobalVar; after the function line opens one, the same
        // form gives an ExperimentVar.
        assertEquals("<GlobalVar name=\"count\" type=\"float\" value=\"0\"/>", t("var count = 0;"));
        assertEquals("<ExperimentCallMethod target=\"t\" model=\"ObjectFactory\" method=\"Timer\"/>", t("var t = new Timer();"));
        assertEquals("<ExperimentCallMethod target=\"v\" model=\"ObjectFactory\" method=\"ValueInterpolator\" args=\"0, 1\"/>",
                t("var v = new ValueInterpolator(0, 1);"));
        assertEquals("<Function action=\"f\" args=\"a, b\">", t("function f(a, b) {"));
        assertEquals("<ExperimentVar name=\"local\" type=\"float\" value=\"3\"/>", t("var local = 3;"));
        // An assignment's value is written without spaces, and exp() is unwrapped to its argument.
        assertEquals("<Command target=\"count\" value=\"count+1\" />", t("count = count + 1;"));
        assertEquals("<Command target=\"x\" value=\"2*3\" />", t("x = exp(2*3);"));
        assertEquals("<ExperimentCallMethod modelRef=\"t\" method=\"start\" args=\"'tick'\"/>", t("t.start('tick');"));
        // A call whose argument is an expression is split in two: the expression goes into
        // tempMethodVar_<method>_<line>_<index>, and the call then passes that name.
        assertEquals("<Command target=\"tempMethodVar_setX_13_0\" value=\"count + 10\" />\n"
                + "<ExperimentCallMethod model=\"img\" method=\"setX\" args=\"tempMethodVar_setX_13_0\"/>", t("img.setX(count + 10);"));
        assertEquals("<ExperimentCallMethod target=\"b\" model=\"Camera\" method=\"getCameraX\"/>", t("var b = Camera.getCameraX();"));
        assertEquals("<ExperimentCallMethod model=\"SoundManager\" method=\"play\" args=\"'click'\"/>", t("SoundManager.play('click');"));
        assertEquals("<CallFunc target=\"r\" method=\"foo\" args=\"1, 2\"/>", t("var r = foo(1, 2);"));
        // Comparison operators are XML-escaped inside the attribute.
        assertEquals("<IF judge=\"a&gt;10\" />", t("if (a > 10) {"));
        assertEquals("<ELSEIF judge=\"a==5\" />", t("else if (a == 5) {"));
        assertEquals("<ELSE/>", t("else {"));
        // The first "}" closes the open if and gives ENDIF; the second closes the function.
        assertEquals("<ENDIF/>", t("}"));
        assertEquals("<Return target=\"count\"/>", t("return count;"));
        assertEquals("</Function>", t("}"));
    }

    @Test
    public void badLinesReportTheirError() {
        // A chained assignment is rejected, with the error text ending in "unrecognized equation."
        assertNull(t("a = b = c;"));
        assertTrue(ScriptState.getInstance().getLastError().endsWith("unrecognized equation."));
        assertNull(t("bogus line"));
        assertTrue(ScriptState.getInstance().getLastError().contains("should be ended with"));
        // A function opened while another is still open is refused.
        t("function f() {");
        assertNull(t("function g() {"));
        assertTrue(ScriptState.getInstance().getLastError().contains("function declared before"));
        // A comment line gives an empty string, not null.
        assertEquals("", t("// a comment"));
    }

    @Test
    public void attributesAreEscapedAndNamesKept() {
        t("function f() {");
        // & and < are escaped as well as >.
        assertEquals("<IF judge=\"a&gt;1&amp;&amp;b&lt;=2\" />", t("if (a > 1 && b <= 2) {"));
        assertEquals("<ExperimentCallMethod model=\"SoundManager\" method=\"play\" args=\"&quot;click&quot;\"/>",
                t("SoundManager.play(\"click\");"));
        assertEquals("<Command target=\"x\" value=\"expected+(a-1)\" />", t("x = exp(expected+(a-1));"));
        // A var without a value gives an empty type and an empty value.
        assertEquals("<ExperimentVar name=\"variance\" type=\"\" value=\"\"/>", t("var variance;"));
        // Names that begin with keywords (returned, variance, variant, expected) are kept whole
        // and are not read as those keywords.
        assertEquals("<Return target=\"returned\"/>", t("return returned;"));
        assertEquals("<CallFunc target=\"r\" method=\"foo\" args=\"\"/>", t("var r = foo();"));
        assertEquals("<IF judge=\"name != &quot;x&quot;\" />", t("if (name != \"x\") {"));
        // gvar with an expression gives a Command, not a GlobalVar.
        assertEquals("<Command target=\"total\" value=\"count+1\" />", t("gvar total = count + 1;"));
        assertEquals("<Command target=\"variant\" value=\"2\" />", t("variant = 2;"));
    }
}
