/*
 * Keeps one shared record of the translator's state: a counter of open if blocks, a flag for an
 * open function and the last formatted error. Callers pair enterIf with exitIf and enterFunction
 * with exitFunction; reset clears both but leaves the last error in place.
 */
package theme_engine.script;

/**
 * The translator's state between lines: whether an if or a function is open, and the last error.
 */
public class ScriptState {
    private static final ScriptState instance = new ScriptState();

    private int ifDepth;
    private boolean inFunction;
    private String lastError;

    public static ScriptState getInstance() {
        return instance;
    }

    public void reportError(String tag, String kind, int line, String code, String message) {
        lastError = tag + " " + kind + " at line " + line + ": " + code + ": " + message;
    }

    public String getLastError() {
        return lastError;
    }

    public void reset() {
        ifDepth = 0;
        inFunction = false;
    }

    public void enterIf(int line) {
        ifDepth++;
    }

    public void exitIf() {
        ifDepth--;
    }

    public boolean isInIf() {
        // Being a counter, nested ifs stay open until each has exited; more exits than enters make
        // it negative, which also reads as false.
        return ifDepth > 0;
    }

    public void enterFunction(int line) {
        inFunction = true;
    }

    public void exitFunction() {
        inFunction = false;
    }

    public boolean isInFunction() {
        return inFunction;
    }
}
