/*
 * Names the four value type tags and classifies literal text. Quoted text is a string, the two
 * boolean words are bool, and anything Float.parseFloat accepts is a float; anything else gives
 * "".
 */
package theme_engine.script.binscript;

/**
 * Type tags of script values, as the translator writes them and the interpreter keeps them.
 */
public class ValueTypes {
    public static final String FLOAT = "float";
    public static final String STRING = "string";
    public static final String BOOL = "bool";
    public static final String REF = "ref";

    /** The type tag of a literal, or "" when the text is not a literal (a name or an expression). */
    public static String literalType(String literal) {
        String s = literal.trim();
        // Both ends must carry the same quote mark, and at least two characters are needed, so 'a'
        // is a string but a lone quote is not.
        if (s.length() > 1 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0)) {
            return STRING;
        }
        if (s.equals("true") || s.equals("false")) {
            return BOOL;
        }
        try {
            // Float.parseFloat also accepts forms such as 2f, 1e3 and NaN, so these count as
            // floats.
            Float.parseFloat(s);
            return FLOAT;
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
