package theme_engine.script;

/**
 * The alternative script engine. It is switched off: themes run on ScriptTarget.
 */
public class ScriptRuntime {
    private static final ScriptRuntime instance = new ScriptRuntime();

    public static ScriptRuntime getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return false;
    }
}
