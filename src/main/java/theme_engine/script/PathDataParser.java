/*
 * Declares the one entry point through which ScriptTarget runs a named method on an object that
 * scripts can reach.
 */
package theme_engine.script;

import theme_engine.script.CommandParser.ParameterObject;

/**
 * An object that scripts can call: the interpreter hands it the method name and the evaluated
 * arguments, which are null for a call without arguments.
 */
public interface PathDataParser {
    ParameterObject execute(String name, ParameterObject... args);
}
