/*
 * Interprets translated script instructions held as XML elements. addScript parses a script, files
 * its Function elements by name under the owning object, and runs its other statements at once.
 * call binds positional arguments into fresh locals, switches the current context id and hands the
 * function body to run. run walks a flat list, tracks IF chains on a stack, and sends each active
 * statement to assignment, a method call on a bound object, a nested function call or Return.
 * Names resolve through lookup and assign in this order: locals, the context's map, globals, then
 * bound or registered objects.
 */
package theme_engine.script;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.binscript.ValueTypes;

/**
 * The script interpreter. It runs the instruction XML that ScriptTranslator writes: each script
 * belongs to a named object (or to no object, "", for the global script), whose functions are
 * called by name. Objects that scripts call are bound by name (getBindings) or registered under a
 * key (getObjectRegistry). Variables are looked up in the running function, then in its context
 * (a sprite's touch values), then among the globals.
 */
public class ScriptTarget {

    /** Objects that scripts create or that name themselves, reached by key or name. */
    public static class ObjectRegistry {
        /**
         * Keyed by the string an object is registered under; registering again with the same key
         * replaces the earlier object.
         */
        private final Map<String, PathDataParser> objects = new HashMap<>();

        public void register(String key, PathDataParser object) {
            objects.put(key, object);
        }

        public PathDataParser get(String key) {
            return objects.get(key);
        }
    }

    /** One running function: its locals, its context and the object whose script it is. */
    private static class Frame {
        /**
         * For top-level statements run by addScript this is the globals map itself, so new
         * variables made there become globals.
         */
        final Map<String, ParameterObject> locals;
        /**
         * Key into contexts, consulted between the locals and the globals; 0 for top-level
         * statements.
         */
        final int context;
        /**
         * The owning object, whose functions CallFunc tries before those of the global script.
         */
        final String owner;

        Frame(Map<String, ParameterObject> locals, int context, String owner) {
            this.locals = locals;
            this.context = context;
            this.owner = owner;
        }
    }

    /**
     * States of one IF chain on run's stack. RUN executes the current branch. SEEK is still
     * waiting for a true branch. DONE skips the rest of the chain, because a branch already ran or
     * the enclosing block is inactive.
     */
    private static final int RUN = 0, SEEK = 1, DONE = 2;

    /**
     * findObject prefers these over registry entries of the same name.
     */
    private final Map<String, PathDataParser> bindings = new HashMap<>();
    private final ObjectRegistry registry = new ObjectRegistry();
    private final Map<String, ParameterObject> globals = new HashMap<>();
    /**
     * Owner name ("" for the global script) to function name to its Function element.
     */
    private final Map<String, Map<String, Element>> functions = new HashMap<>();
    /**
     * Context id to its variables; id 0 always exists, since it is made here and made again in
     * release.
     */
    private final Map<Integer, Map<String, ParameterObject>> contexts = new HashMap<>();
    /**
     * Context id to the object named by its first callObjectFunction; execute uses it to choose
     * which script to search.
     */
    private final Map<Integer, String> contextOwners = new HashMap<>();
    /**
     * Highest id handed out so far; new ids count up from 1, so they never collide with the
     * default context 0.
     */
    private int lastContextId = 0;
    /**
     * Context of the innermost running call; call sets it and restores the previous value
     * afterwards.
     */
    private int contextId = 0;

    public ScriptTarget() {
        contexts.put(0, new HashMap<String, ParameterObject>());
    }

    public Map<String, PathDataParser> getBindings() {
        return bindings;
    }

    public ObjectRegistry getObjectRegistry() {
        return registry;
    }

    /**
     * Each call adds a fresh, empty variable map; for example, the first call returns 1 and the
     * second returns 2.
     */
    public int createContextId() {
        contexts.put(++lastContextId, new HashMap<String, ParameterObject>());
        return lastContextId;
    }

    /** The context of the function running now, or 0 outside any. */
    public int getContextId() {
        return contextId;
    }

    /**
     * The context must exist: an id never made by createContextId, or dropped by release, gives a
     * null map and a NullPointerException.
     */
    public void setVariable(int context, String name, ParameterObject value) {
        contexts.get(context).put(name, value);
    }

    /**
     * Adds a script of translated instructions for an object ("" or null: the global script). Its
     * functions replace those of the same names, and its other statements run now.
     */
    public void addScript(String object, String instructions) {
        Element root;
        try {
            // Wrapping the text in a Script root lets it hold several top-level elements and still
            // parse as one XML document. Any parser failure becomes an IllegalArgumentException
            // that names the object.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader("<Script>" + instructions + "</Script>")))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad script instructions of " + object, e);
        }
        String owner = object == null ? "" : object;
        Map<String, Element> own = functions.get(owner);
        if (own == null) {
            functions.put(owner, own = new HashMap<>());
        }
        List<Element> statements = new ArrayList<>();
        // Every function is filed before any statement runs, so top-level statements can call
        // functions that appear later in the same text.
        for (Element e : children(root)) {
            if (e.getTagName().equals("Function")) {
                // Keyed by the action attribute, so a same-named function from an earlier script
                // of this owner is replaced.
                own.put(e.getAttribute("action"), e);
            } else {
                statements.add(e);
            }
        }
        // Top-level statements run with the globals as their locals, context 0 and this owner. A
        // Return among them stops the remaining statements, and its value is dropped.
        run(statements, new Frame(globals, 0, owner));
    }

    /**
     * A null object is read as the global script "".
     */
    public boolean hasFunction(String object, String function) {
        Map<String, Element> own = functions.get(object == null ? "" : object);
        return own != null && own.containsKey(function);
    }

    /** Calls a global function; null when there is none or it returns nothing. */
    public ParameterObject callFunction(int context, String function) {
        return callObjectFunction(context, "", function);
    }

    public ParameterObject callFunction(int context, String object, String function) {
        return callObjectFunction(context, object, function);
    }

    /** Calls a function of an object's script; the context remembers the object. */
    public ParameterObject callObjectFunction(int context, String object, String function) {
        // Only the first object named for a context is remembered; later calls with the same
        // context but another object do not change what execute uses.
        if (!contextOwners.containsKey(context)) {
            contextOwners.put(context, object);
        }
        return call(object, function, null, context);
    }

    /** Calls a function by name: the context's object's own, else the global one. */
    public ParameterObject execute(int context, String function) {
        // A context that never went through callObjectFunction has a null owner, which hasFunction
        // reads as "", so both paths reach the global script.
        String owner = contextOwners.get(context);
        return call(hasFunction(owner, function) ? owner : "", function, null, context);
    }

    public void release() {
        // Everything, the default context included, is dropped, and context 0 is then made again,
        // empty. lastContextId is not reset, so ids handed out before are not issued again, and
        // their maps are gone.
        bindings.clear();
        registry.objects.clear();
        globals.clear();
        functions.clear();
        contexts.clear();
        contextOwners.clear();
        contexts.put(0, new HashMap<String, ParameterObject>());
    }

    private ParameterObject call(String owner, String function, List<ParameterObject> args, int context) {
        // A missing owner or function gives null rather than an error, so calling a function a
        // script does not define does nothing.
        Element f = hasFunction(owner, function) ? functions.get(owner).get(function) : null;
        if (f == null) {
            return null;
        }
        Map<String, ParameterObject> locals = new HashMap<>();
        String params = f.getAttribute("args").trim();
        // Arguments pair with the split parameter names by position. Example: for parameters "a,b"
        // and one argument, only a is bound, and b falls through to the context, the globals and
        // then the objects; extra arguments are ignored.
        if (!params.isEmpty() && args != null) {
            List<String> names = CommandParser.splitArguments(params);
            for (int i = 0; i < names.size() && i < args.size(); i++) {
                locals.put(names.get(i), args.get(i));
            }
        }
        // The previous context is restored in finally, so after a nested call or an exception
        // getContextId again reports the caller's context.
        int outer = contextId;
        contextId = context;
        try {
            return run(children(f), new Frame(locals, context, owner == null ? "" : owner));
        } finally {
            contextId = outer;
        }
    }

    /** Runs statements; the IF chains are flat, closed by ENDIF. Returns the Return value. */
    private ParameterObject run(List<Element> statements, Frame frame) {
        // One entry per open IF; an empty stack means the statement sits at the top level of the
        // list and runs.
        Deque<Integer> ifs = new ArrayDeque<>();
        for (Element e : statements) {
            String tag = e.getTagName();
            // Computed before the IF tags are handled, so it reflects the blocks enclosing this
            // statement. An ELSEIF, ELSE or ENDIF with no open IF makes pop throw
            // NoSuchElementException.
            boolean active = ifs.isEmpty() || ifs.peek() == RUN;
            switch (tag) {
                case "IF":
                    // An IF inside a skipped block pushes DONE without evaluating its judge, so
                    // none of its branches can run.
                    ifs.push(!active ? DONE : isTrue(e.getAttribute("judge"), frame) ? RUN : SEEK);
                    continue;
                case "ELSEIF":
                    int state = ifs.pop();
                    // The judge is evaluated only while the chain still seeks, and a chain that
                    // has run a branch becomes DONE. Example: IF false pushes SEEK, ELSEIF true
                    // turns it into RUN, a following ELSE makes it DONE, and ENDIF pops it.
                    ifs.push(state == SEEK && isTrue(e.getAttribute("judge"), frame) ? RUN : state == RUN ? DONE : state);
                    continue;
                case "ELSE":
                    int current = ifs.pop();
                    // ELSE runs only if no earlier branch did; both RUN and DONE become DONE.
                    ifs.push(current == SEEK ? RUN : DONE);
                    continue;
                case "ENDIF":
                    ifs.pop();
                    continue;
                default:
            }
            if (!active) {
                continue;
            }
            switch (tag) {
                case "GlobalVar":
                    // Always written to the globals, even inside a function; a blank value gives
                    // float 0.
                    globals.put(e.getAttribute("name"), initial(e, frame));
                    break;
                case "ExperimentVar":
                    // Put straight into the frame's locals, so it shadows any context value or
                    // global of that name for the rest of this call.
                    frame.locals.put(e.getAttribute("name"), initial(e, frame));
                    break;
                case "Command":
                    assign(e.getAttribute("target"), evaluate(e.getAttribute("value"), frame), frame);
                    break;
                case "ExperimentCallMethod":
                    assign(e.getAttribute("target"), callMethod(e, frame), frame);
                    break;
                case "CallFunc":
                    // A function in the running object's script wins over a global function of the
                    // same name; the callee runs in the caller's context.
                    String owner = hasFunction(frame.owner, e.getAttribute("method")) ? frame.owner : "";
                    assign(e.getAttribute("target"), call(owner, e.getAttribute("method"), arguments(e.getAttribute("args"), frame), frame.context), frame);
                    break;
                case "Return":
                    String target = e.getAttribute("target");
                    // Ends this run at once, even from inside an IF branch; an empty target
                    // returns null.
                    return target.isEmpty() ? null : evaluate(target, frame);
                default:
                    // Any other tag, including a Function nested inside a function body, stops the
                    // run with an exception.
                    throw new IllegalArgumentException("unknown instruction " + tag);
            }
        }
        return null;
    }

    private ParameterObject callMethod(Element e, Frame frame) {
        PathDataParser object;
        // modelRef names a variable that holds an object reference, like the REF values lookup
        // builds; model names a binding or registry entry directly.
        if (e.hasAttribute("modelRef")) {
            ParameterObject ref = lookup(e.getAttribute("modelRef"), frame);
            // A value whose mOValue is not a PathDataParser makes this cast throw
            // ClassCastException.
            object = (PathDataParser) ref.mOValue;
        } else {
            object = findObject(e.getAttribute("model"));
        }
        if (object == null) {
            // Only one of the two attributes is set, so the message shows the name that failed.
            throw new IllegalArgumentException("no script object for " + e.getAttribute("model") + e.getAttribute("modelRef"));
        }
        // Without an args attribute the object receives null; an args attribute that is blank
        // gives an empty array instead.
        List<ParameterObject> args = e.hasAttribute("args") ? arguments(e.getAttribute("args"), frame) : null;
        ParameterObject result = object.execute(e.getAttribute("method"),
                args == null ? null : args.toArray(new ParameterObject[0]));
        // A returned reference that carries only a key is resolved through the registry, so an
        // object can return the key it registered a new object under. An unknown key leaves
        // mOValue null.
        if (result != null && ValueTypes.REF.equals(result.mType) && result.mOValue == null) {
            result.mOValue = registry.get(result.mSValue);
        }
        return result;
    }

    private PathDataParser findObject(String name) {
        PathDataParser object = bindings.get(name);
        return object != null ? object : registry.get(name);
    }

    private List<ParameterObject> arguments(String args, Frame frame) {
        List<ParameterObject> values = new ArrayList<>();
        // A blank argument string gives an empty list, not null.
        if (!args.trim().isEmpty()) {
            for (String arg : CommandParser.splitArguments(args)) {
                values.add(evaluate(arg, frame));
            }
        }
        return values;
    }

    private ParameterObject initial(Element e, Frame frame) {
        String value = e.getAttribute("value");
        return value.trim().isEmpty() ? new ParameterObject(0f) : evaluate(value, frame);
    }

    /** A name that is already a local, a context value or a global keeps its place; else a local. */
    private void assign(String name, ParameterObject value, Frame frame) {
        // An empty target means the statement's value is discarded, as for a call whose result is
        // unused.
        if (name.isEmpty()) {
            return;
        }
        Map<String, ParameterObject> context = contexts.get(frame.context);
        // Example: inside a function with no local x, if the context holds x, the new value
        // replaces it there. If only the globals hold x, it is replaced there; otherwise x becomes
        // a new local. A name held by both the context and the globals is written to the context.
        if (!frame.locals.containsKey(name) && context.containsKey(name)) {
            context.put(name, value);
        } else if (!frame.locals.containsKey(name) && globals.containsKey(name)) {
            globals.put(name, value);
        } else {
            frame.locals.put(name, value);
        }
    }

    private ParameterObject lookup(String name, Frame frame) {
        if (frame.locals.containsKey(name)) {
            return frame.locals.get(name);
        }
        Map<String, ParameterObject> context = contexts.get(frame.context);
        if (context.containsKey(name)) {
            return context.get(name);
        }
        if (globals.containsKey(name)) {
            return globals.get(name);
        }
        // A name that is not a variable falls back to an object, wrapped as a REF value whose
        // string is the name and whose object is set; an unknown name throws.
        PathDataParser object = findObject(name);
        if (object == null) {
            throw new IllegalArgumentException("unknown script name " + name);
        }
        ParameterObject ref = new ParameterObject(ValueTypes.REF, name);
        ref.mOValue = object;
        return ref;
    }

    private ParameterObject evaluate(String expression, final Frame frame) {
        // The callback captures this frame, so every name in the expression resolves as it would
        // for the running statement.
        return CommandParser.evaluate(expression, new CommandParser.Names() {
            @Override
            public ParameterObject lookup(String name) {
                return ScriptTarget.this.lookup(name, frame);
            }
        });
    }

    private boolean isTrue(String judge, Frame frame) {
        return CommandParser.isTrue(evaluate(judge, frame));
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        // Only element children are kept, so text and comment nodes between instructions are
        // ignored.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
