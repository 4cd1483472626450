/*
 * Holds six directive keywords as public static fields, each a string starting with '#'.
 */
package gran.sman;

public class vocab {
	static public String IFDEF = "#ifdef";
        static public String DEFINE = "#define";
        static public String INCLUDE = "#include";
        static public String IFNDEF = "#ifndef";
        static public String ENDIF = "#endif";
        static public String PARSEXML = "#parsexml";
}
