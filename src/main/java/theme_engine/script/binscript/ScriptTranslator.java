/*
 * Translates a script one line at a time into XML-like element strings such as Command,
 * ExperimentVar, GlobalVar, ExperimentCallMethod, CallFunc, Function and IF/ELSEIF/ELSE/ENDIF.
 * translateLine first sorts a line by its terminator, then handles it as an assignment or as a
 * statement. parseCall pulls out the model, method and arguments with regexes, and expandArguments
 * moves expression arguments into temporary Command elements. If and function nesting and error
 * reporting go through the ScriptState singleton, and the static createdObjects set remembers
 * names assigned from "new", so lines must be translated in script order. Error paths report to
 * ScriptState, reset it and return null, while comments and blank lines give "".
 */
package theme_engine.script.binscript;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import theme_engine.script.ScriptState;

public class ScriptTranslator {

	/**
	 * Shared regexes, compiled lazily on first use by the helper that needs them.
	 */
	private static Pattern callPattern, parenPattern, objectNamePattern,
			modelCallPattern, methodNamePattern;

	private static Pattern arithmeticPattern, noArgCallPattern;


	/**
	 * Result of parseCall: model is null without a "name." prefix, args is null for empty
	 * parentheses, and preamble holds the temporary-variable Commands to emit before the call.
	 */
	static class ParsedCall {
		public String model, method, args, preamble;
	}

	private static boolean isIfStatement(String code){
		return code.startsWith("if");
	}
	
	private static boolean isExpression(String code){
		// "new Foo(1)" contains no operator pattern anyway, but this guard makes every "new" value
		// go to the object-creation branch.
		if(code.startsWith("new ")){  //when using new XXX, exclude things like "2+3"
			return false;
		}
		if( isWrappedExp(code)){ //always consider things like "exp(3+2)" as an expression
			return true;
		}
		if(arithmeticPattern == null){
			// The operator must have at least one space or parenthesis on each side, so "a + 1"
			// matches ("a", " ", "+", " ", "1") while "a+1" only counts when written as exp(a+1).
			arithmeticPattern = Pattern.compile("[a-z|0-9|A-Z]+[(\\s)*]+[\\+|\\-|\\*|\\/]+[(\\s)*]+[a-z|0-9|A-Z]");
		}
		Matcher m = arithmeticPattern.matcher(code);
		if(m.find()){
			return true;
		}
		return false;
	}
	
	private static boolean isWrappedExp(String code){
		return code.startsWith("exp(") && code.endsWith(")");
	}
	
	private static boolean isVarStatement(String code){
		return code.startsWith("var ");
	}
	
	private static boolean isElseStatement(String code){
		return code.startsWith("else");
	}
	
	private static boolean hasCall(String code) {
		if (callPattern == null) {
			callPattern = Pattern.compile("[a-z|0-9|A-Z|_]+[(]");
		}
		Matcher m = callPattern.matcher(code);
		if (m.find()) {
			return true;
		}
		return false;

	}

	private static String extractCallName(String code){
		if(methodNamePattern == null){
			methodNamePattern = Pattern.compile("[a-z|0-9|A-Z|_]+[(]");
		}
		Matcher m = methodNamePattern.matcher(code);
		// Callers reach this only after hasCall or isModelCall matched, so the identifier-plus-"("
		// pattern should be found.
		if(!m.find()){
			throw new RuntimeException("getMtd fail cmd:" + code);
		}
		String name =  m.group();
		if(name != null){
			name = name.replace("(", "");
			name = name.replace(")", "");
		}
		return name;
	}

	private static boolean isModelCall(String code) {
		if (modelCallPattern == null) {
			// model.dosomething(arg)
			modelCallPattern = Pattern
					.compile("^[a-z|0-9|A-Z|_]+[\\.]+[a-z|0-9|A-Z|_]+[(]+.+[)]");
			// model.dosomething()
			noArgCallPattern = Pattern
					.compile("^[a-z|0-9|A-Z|_]+[\\.]+[a-z|0-9|A-Z|_]+[(]+[)]");
		}
		Matcher m;
		// Both patterns use matches(), so the whole trimmed text must be "name.name(...)";
		// "obj.run(1)" takes the first pattern and "obj.run()" the second, because the first needs
		// at least one character inside the parentheses.
		m = modelCallPattern.matcher(code);
		if (m.matches()) {
			return true;
		}

		m = noArgCallPattern.matcher(code);
		if (m.matches()) {
			return true;
		}
		return false;

	}
	
	private static String extractFunctionName(String code){
		// "function foo(a)" loses its keyword and is cut at "(", giving "foo".
		code = code.substring("function".length());
		return code.substring(0, code.indexOf("(")).trim();
	}

	/**
	 * Returns the element text for one line, "" for lines that produce nothing, or null after
	 * reporting a syntax error.
	 */
	public static String translateLine(String code, int lineNumber) {
		if(isComment(code)){
			return "";
		}
		if (code.equals("")) {
			return "";
		}
		boolean isLine = false, isOpenScope = false, isCloseScope = false;
		String line_code;
		if (code.endsWith(";")) {
			isLine = true;
		} else if (code.endsWith("{")) {
			isOpenScope = true;
		} else if (code.endsWith("}")) {
			isCloseScope = true;
		}
		if (isLine || isOpenScope || isCloseScope) {
			// Comparisons skip assignment handling, because splitting "a == b" on "=" would give
			// three parts and be reported as an unrecognized equation.
			if(code.contains("!=") || code.contains("==") || code.contains("<=") || code.contains(">=")){
				
			}else{
				// "x = 5;" splits into "x " and " 5;"; a line without "=" gives one part and goes
				// straight to the statement checks below.
				String[] equalities = code.split("=");
				if(equalities.length == 2){
					String target = equalities[0].trim();
					String value = stripTerminator(equalities[1].trim(),
							isLine, isOpenScope, isCloseScope);
					if(isExpression(value)){
						String real_value = value;
						if( isWrappedExp(value)){
							real_value = value.substring(4, value.length() - 1);
						}
						// Whitespace is removed from the value ("a + 1" becomes "a+1"), and a
						// leading "var " or "gvar " is dropped from the target.
						return String.format("<Command target=\"%s\" value=\"%s\" />", target.replaceFirst("^g?var ", "").trim(), attr(real_value.replaceAll("\\s*", "")));
					}
					else if (isNewObject(value)) {
						// "new Foo(1)" is rewritten to "ObjectFactory.Foo(1)", so parseCall takes
						// ObjectFactory as the model and Foo as the method. The target name is
						// recorded so later calls on it emit modelRef. "new Foo" is reported.
						if (!hasCall(value)) {
							ScriptState.getInstance().reportError("Bin Script", "syntax error", lineNumber, code, "unrecognized statement.");
							ScriptState.getInstance().reset();
							return null;
						}
						String tempModelInit = "ObjectFactory."
								+ value.substring(4).trim();
						createdObjects.add(target.replaceFirst("^g?var ", ""));
						ParsedCall parsed = parseCall(tempModelInit,
								lineNumber);
						if(parsed.args != null){
							return parsed.preamble
									+ "\n"
									+ String.format(
											"<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\" args=\"%s\"/>",
											target.replaceFirst("^g?var ", "").trim(),
											parsed.model, parsed.method, parsed.args);
						}else{
							return parsed.preamble
									+ "\n"
									+ String.format(
											"<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\"/>",
											target.replaceFirst("^g?var ", "").trim(),
											parsed.model, parsed.method);
						}
					} else if (isModelCall(value)) {
						ParsedCall parsed = parseCall(value,
								lineNumber);

						// A model whose name was earlier assigned from "new" is written as
						// modelRef; any other name is written as a static model.
						if (createdObjects.contains(parsed.model)) {
							if (parsed.args == null) {
								return parsed.preamble
										+ "\n"
										+ String.format(
												"<ExperimentCallMethod target=\"%s\" modelRef=\"%s\" method=\"%s\"/>",
												target.replaceFirst("^g?var ", "")
														.trim(), parsed.model,
												parsed.method);
							} else {
								return parsed.preamble
										+ "\n"
										+ String.format(
												"<ExperimentCallMethod target=\"%s\" modelRef=\"%s\" method=\"%s\" args=\"%s\"/>",
												target.replaceFirst("^g?var ", "")
														.trim(), parsed.model,
												parsed.method, parsed.args);
							}
						} else {
							if (parsed.args == null) {
								return parsed.preamble
										+ "\n"
										+ String.format(
												"<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\"/>",
												target.replaceFirst("^g?var ", "")
														.trim(), parsed.model,
												parsed.method);
							} else {
								return parsed.preamble
										+ "\n"
										+ String.format(
												"<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\" args=\"%s\"/>",
												target.replaceFirst("^g?var ", "")
														.trim(), parsed.model,
												parsed.method, parsed.args);
							}
						}
					}
					else if (hasCall(value)) {
						ParsedCall parsed = parseCall(value, lineNumber);
						
						// With a model prefix that did not match as a full model call, nothing is
						// returned here and the whole line goes on to the statement checks below.
						if (parsed.model == null) {							
							return parsed.preamble + "\n" + String.format(
									"<CallFunc target=\"%s\" method=\"%s\" args=\"%s\"/>",
									target.replaceFirst("^g?var ", "").trim(),
									parsed.method, parsed.args == null ? "" : parsed.args);
						}
					}else if( isGlobalVar(target)){
						return String
								.format("<GlobalVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
										target.replace("gvar ", "").replaceAll("var ", "").trim(),
										ValueTypes
												.literalType(value),
										attr(value));
					}else{
						if( isVarStatement(target)){
							return String
									.format("<ExperimentVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
											target.replace("var ", "").trim(),
											ValueTypes
													.literalType(value),
											attr(value));
						}else{
							return String.format("<Command target=\"%s\" value=\"%s\" />", target.trim(), attr(value.trim()));
						}
					} 
				}else if (equalities.length > 2){
					ScriptState.getInstance().reportError("Bin Script",
							"syntax error", lineNumber, code,
							"unrecognized equation.");
					ScriptState.getInstance().reset();
					return null;
				}
			}

			// For "if (a) {" this gives "if (a)", which is the form all the checks below test.
			line_code = stripTerminator(code.trim(), isLine, isOpenScope,
					isCloseScope);
			// This branch reports but does not return, so control reaches the reset at the end of
			// the method.
			if ((isIfStatement(line_code) || isElseIf(line_code)) && extractParenContent(line_code) == null) {
				ScriptState.getInstance().reportError("Bin Script", "syntax error", lineNumber, code, "condition should be wrapped with \"(\" and \")\".");
			} else if (isIfStatement(line_code)) {
				// An if line ending in "}" enters no if state and produces "".
				if (isTerminated(line_code, isLine, isOpenScope)) {
					ScriptState.getInstance().enterIf(lineNumber);
					return String.format("<IF judge=\"%s\" />",
							escapeXml(extractParenContent(line_code),lineNumber, code));
				} else {
					return "";
				}
			} else if (isElseIf(line_code)) {
				return String.format("<ELSEIF judge=\"%s\" />",
						escapeXml(extractParenContent(line_code),lineNumber, code));
			} else if (isElseStatement(line_code)) {
				return "<ELSE/>";
			} else if (isEndif(line_code, isCloseScope)) {
				ScriptState.getInstance().exitIf();
				return "<ENDIF/>";
			} else if (isFunctionDecl(line_code) && hasCall(line_code)) {
				if (isTerminated(line_code, isLine, isOpenScope)) {
					// Nested function declarations are rejected; the outer function must be closed
					// first.
					if (!ScriptState.getInstance().isInFunction()) {
						ScriptState.getInstance().enterFunction(lineNumber);
						ParsedCall parsed = parseCall(line_code, lineNumber);
						String args = "";
						if(parsed != null){
							if (parsed.args != null) {
								args = parsed.args;
							}
						}
						return parsed.preamble + "\n" + String.format(
								"<Function action=\"%s\" args=\"%s\">",
								extractFunctionName(line_code), args);
					} else {
						ScriptState
								.getInstance()
								.reportError(
										"Bin Script",
										"syntax error",
										lineNumber,
										line_code,
										"function declared before this function should be wrapped with \"{\" and \"}\".");
						ScriptState.getInstance().reset();
						return null;
					}
				} else {
					ScriptState
							.getInstance()
							.reportError(
									"Bin Script",
									"syntax error",
									lineNumber,
									line_code,
									"function declared at this line should be wrapped with \"{\" and \"}\".");
					ScriptState.getInstance().reset();
					return null;
				}
			} else if (isFunctionEnd(line_code, isCloseScope)) {
				ScriptState.getInstance().exitFunction();
				return "</Function>";
			}
			else if( line_code.equals("return") || line_code.startsWith("return ") ){
				// "return" is six characters, so "return x" gives target "x" and a bare "return"
				// gives an empty target.
				return String.format("<Return target=\"%s\"/>", attr(line_code.substring(6).trim()));
			}else if(isModelCall(line_code)){
				ParsedCall parsed = parseCall(line_code, lineNumber);
				if (createdObjects.contains(parsed.model)) {
					if(parsed.args == null){
						return parsed.preamble + "\n" + String.format("<ExperimentCallMethod modelRef=\"%s\" method=\"%s\"/>", parsed.model,
								parsed.method);
					}
					else{
						return parsed.preamble + "\n" + String.format("<ExperimentCallMethod modelRef=\"%s\" method=\"%s\" args=\"%s\"/>", parsed.model,
							parsed.method, parsed.args);
					}
				} else {
					if(parsed.args == null){
						return parsed.preamble + "\n" + String.format("<ExperimentCallMethod model=\"%s\" method=\"%s\"/>", parsed.model, 
								parsed.method);
					}
					else{
						return parsed.preamble + "\n" + String.format("<ExperimentCallMethod model=\"%s\" method=\"%s\" args=\"%s\"/>", parsed.model, 
								parsed.method, parsed.args);
					}
				}
				
			}
			else if (hasCall(line_code)) {
				ParsedCall parsed = parseCall(line_code, lineNumber);

				if (parsed.model == null) {
					return parsed.preamble
							+ "\n"
							+ String.format(
									"<CallFunc target=\"%s\" method=\"%s\" args=\"%s\"/>",
									"", parsed.method,
									parsed.args == null ? "" : parsed.args);
				}
				// A call with a model prefix that is not a full "name.name(...)" match produces no
				// output.
				return "";
			}
			else if( isGlobalVar(line_code)){
				// "gvar x" and, outside a function, "var x" both reach here; substring(4) gives "
				// x" and "x", trimmed to "x".
				return String
						.format("<GlobalVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
								line_code.substring(4).trim(),
								"",
								"");
			}else if (isVarStatement(line_code)) {
				// Only "var" lines inside a function get here, since outside one isGlobalVar takes
				// them first; substring(3) drops "var".
				return String.format(
						"<ExperimentVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
						line_code.substring(3).trim(), "", "");
			} else {
				// A lone ";" or a "}" not taken as an if or function end strips to "" and is
				// ignored.
				if(line_code.equals("")){
					return "";
				}
				ScriptState.getInstance().reportError(
						"Bin Script",
						"syntax error",
						lineNumber,
						code,
						"unrecognized statement.");
			}
		} else {
			ScriptState.getInstance()
					.reportError(
							"Bin Script",
							"syntax error",
							lineNumber,
							code,
							"should be ended with \";\", \"{\" or \"}\".");
		}
		// Shared exit for error branches that did not return earlier: the state is reset so later
		// lines start clean.
		ScriptState.getInstance().reset();
		return null;
	}


	private static String escapeXml(String condition, int lineCounter, String cmd) {

		// Space removal happens only when a comparison or logical operator is present.
		// For example, "a <= b" becomes "a&lt;=b".
		if(condition.contains("<") || condition.contains(">") || condition.contains("==") || condition.contains("&&") || condition.contains("||")){
			return  attr(condition).replaceAll(" ", "");
		}
		return attr(condition);
	}

	/** Escapes text for an XML attribute value. */
	private static String attr(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Removes every occurrence of the terminator, not only the trailing one; "{" and "}" are
	 * escaped because replaceAll takes a regex.
	 */
	private static String stripTerminator(String line, boolean isLine,
			boolean isOpenScope, boolean isCloseScope) {
		String terminator = "";
		if (isLine) {
			terminator = ";";
		} else if (isOpenScope) {
			terminator = "\\{";
		} else if (isCloseScope) {
			terminator = "\\}";
		} else {
			return line;
		}
		return line.replaceAll(terminator, "").trim();

	}

	
	private static ParsedCall expandArguments(ParsedCall parsed, int currentLine) {
		if (parsed.args == null) {
			// An empty preamble lets callers prepend it without checking.
			parsed.preamble = "";
			return parsed;
		}
		String[] args = parsed.args.split(",");
		String newArgs = "";
		// Method name, line number and argument index together make each temporary name distinct
		// within a script.
		String varPrefix = "tempMethodVar_" + parsed.method + "_"
				+ currentLine + "_";
		String preamble = "";
		for (int i = 0; i < args.length; i++) {
			// expression arguments are moved into temporary variables
			if (isExpression(args[i])) {
				if( isWrappedExp(args[i])){
					args[i] = args[i].substring(4, args[i].length() - 1);
				}
				String newArgName = varPrefix + i;

				if (i != 0)
					preamble += "\n";
				preamble += String
						.format("<Command target=\"%s\" value=\"%s\" />", newArgName, attr(args[i]));

				args[i] = newArgName;
			}
			if (i != 0)
				newArgs += ",";
			newArgs += args[i];
		}
		// Escaping is applied once to the rebuilt list; preamble values were escaped on their own.
		parsed.args = attr(newArgs);
		parsed.preamble = preamble;
		return parsed;
	}

	private static boolean isFunctionEnd(String code, boolean isCloseScope) {
		if (ScriptState.getInstance().isInFunction()) {
			// An empty stripped line with a closing terminator means the source line was just "}".
			if (code.length() == 0 && isCloseScope) {
				return true;
			}
			if (code.startsWith("endfunction")) {
				return true;
			}
			if (code.startsWith("}")) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Lines ending in ";" or "{" count as terminated; those ending in "}" do not.
	 */
	private static boolean isTerminated(String code, boolean isLine,
			boolean isOpenScope) {
		if (isLine) {
			return true;
		} else if (!isLine && isOpenScope) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isElseIf(String code) {
		return code.startsWith("else if");
	}

	private static boolean isNewObject(String code) {
		return code.startsWith("new ");
	}

	/**
	 * Persists across every translated line; nothing clears it.
	 */
	private static Set<String> createdObjects = new HashSet<String>();
	private static Set<String> declaredNames = new HashSet<String>();
	
	/**
	 * The text between the first "(" and the last ")", inner parentheses kept. For example,
	 * "if ((a + 1) * 2 > 5)" gives "(a + 1) * 2 > 5". Empty parentheses such as "f()" do not
	 * match, so the result is null, which later means no args.
	 */
	private static String extractParenContent( String line ){
		if( parenPattern == null){
			parenPattern = Pattern.compile("[(]+.+[)]");
		}
		Matcher m = parenPattern.matcher( line );
		if( !m.find() ){
			return null;
		}
		
		String result = m.group();
		return result.substring(1, result.length() - 1).trim();
	}

	private static boolean isFunctionDecl(String code) {
		if (code.startsWith("function")) {
			return true;
		}
		return false;
	}
	
	private static boolean isComment(String line){
		return line.startsWith("//");
	}
	
	private static boolean isGlobalVar(String code){
		if(code.startsWith("gvar")){
			return true;
		}
		// A plain "var" declaration is global only when ScriptState reports that no function is
		// open.
		if( isVarStatement( code) && !ScriptState.getInstance().isInFunction() ){
			return true;
		}
		return false;
	}
	
	private static String extractObjectName( String line ){
		if( objectNamePattern == null){
			// Captures a leading identifier followed by "."; "obj.run(1)" gives "obj" and "run(1)"
			// gives null.
			objectNamePattern = Pattern.compile("^[a-z|0-9|A-Z|_]+[\\.]");
		}
		Matcher m = objectNamePattern.matcher(line);
		if( !m.find() ){
			return null;
		}
		return m.group().replace(".", "");
	}

	/**
	 * The model, method and argument extractions work independently on the same text, and
	 * expandArguments then fills preamble.
	 */
	private static ParsedCall parseCall( String code, int lineNumber ){
		ParsedCall parsed = new ParsedCall();
		parsed.model = extractObjectName( code );
		parsed.method = extractCallName( code );
		parsed.args = extractParenContent( code );
		return expandArguments( parsed,lineNumber );
					
	}

	
	private static boolean isEndif(String code, boolean isCloseScope) {
		// "endif" and a bare "}" count only while ScriptState reports an open if.
		if (ScriptState.getInstance().isInIf()) {
			if (code.length() == 0 && isCloseScope) {
				return true;
			}
			if (code.startsWith("endif")) {
				return true;
			}
		}
		return false;
	}

}
