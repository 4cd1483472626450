/*
 * Works as a line-based preprocessor that turns a script file into text in outBuffer. Each line
 * starting with '#' is matched against the vocab directive prefixes; other lines are copied out
 * after %name% placeholders are replaced. #define fills placeholders or definitions, #include
 * recurses into another file, and #ifdef/#ifndef/#endif push and pop flags on stateStack. A data
 * directive turns an XML file into SQL insert statements. main, getInitScript and getQueryList
 * each fill placeholders and definitions from their arguments, call parseFile, and then write or
 * return the trimmed buffer.
 */
package gran.sman;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SchemaGenerator {
    /**
     * Receives every enabled output line plus a "\n"; callers trim it once at the end.
     */
    public StringBuffer outBuffer;
    /**
     * Names tested by evalExpr with contains(); names from arguments are wrapped in % signs, names
     * from #define are stored exactly as written.
     */
    public Vector definitions;
    /**
     * Holds one Boolean per open #ifdef/#ifndef; parseEndif pops it.
     */
    private Stack stateStack; 
    /**
     * Keys include their % signs when looked up by processPlaceholders, so "%X%" and "X" are
     * distinct keys.
     */
    public Hashtable placeholders;

    /**
     * Static, so once getInitScript or getQueryList sets it, every later instance in the JVM uses
     * XML paths without the script's directory prefix.
     */
    public static boolean sman = false;

    /**
     * Prints the usage with fewer than three arguments; args[2] is stored under the key "DATA" before
     * any parsing. A name=value argument defines the placeholder %name%. A bare word defines %word%
     * for conditionals.
     */
    public static void main(String[] args) throws Exception {
	SchemaGenerator generator = new SchemaGenerator();

        int i, j;
        String inFile = "", outFile = "";
        if(args.length < 3) {
		generator.usage();
		return;
	}

        generator.putPlaceHolder("DATA", args[2]);

        // Values after -script and -out are visited again on the next pass, so a value without '='
        // such as "a.sql" also becomes the definition "%a.sql%".
        for(i = 0; i < args.length; i++ ) {
		// startsWith on the lowercased text, so "-SCRIPT" and "-scriptfile" match too.
		if (args[i].toLowerCase().startsWith("-script")) {
         		if( i != (args.length-1) ) {
				inFile = args[i+1];
         		}
			else {
				generator.usage();
				System.exit(0);
			}
    		} else if (args[i].toLowerCase().startsWith("-out")) {
			 if( i != (args.length-1) ) {
				outFile = args[i+1];
				}
			else {
				generator.usage();
				System.exit(0);
			}
		} else {
			j = 0;
			if((j = args[i].indexOf("=")) != -1) {
				// j != 0 rejects "=x" and the length test rejects "x="; "DB=db2" stores "db2"
				// under "%DB%".
				if(j != 0 && args[i].length() != j + 1) {
					generator.putPlaceHolder("%"+args[i].substring(0, j)+"%", args[i].substring(j + 1));
				}
				else {
					generator.usage();
					System.exit(0);
				}
			} else {
				generator.definitions.add("%"+args[i]+"%");
			}
		}
         }

        generator.parseFile(inFile);

        try{
                    PrintStream out = new PrintStream(new FileOutputStream(outFile));
                    // println adds one line separator after the trimmed text.
                    out.println(generator.outBuffer.toString().trim());
                    out.close();
        } catch(IOException e) {
		System.out.println("File writing error :"+e.getMessage());
        }
    }


    /**
     * Handles arguments exactly as main does, but first sets the static sman flag.
     */
    public static void getInitScript(String[] args) throws Exception {

        sman = true;
    	SchemaGenerator generator = new SchemaGenerator();

        int i, j;
        String inFile = "", outFile = "";
        if(args.length < 3) {
		generator.usage();
		return;
	}


        generator.putPlaceHolder("DATA", args[2]);

        for(i = 0; i < args.length; i++ ) {
		if (args[i].toLowerCase().startsWith("-script")) {
         		if( i != (args.length-1) ) {
				inFile = args[i+1];
         		}
			else {
				generator.usage();
				System.exit(0);
			}
    		} else if (args[i].toLowerCase().startsWith("-out")) {
			 if( i != (args.length-1) ) {
				outFile = args[i+1];
				}
			else {
				generator.usage();
				System.exit(0);
			}
		} else {
			j = 0;
			if((j = args[i].indexOf("=")) != -1) {
				if(j != 0 && args[i].length() != j + 1) {
					generator.putPlaceHolder("%"+args[i].substring(0, j)+"%", args[i].substring(j + 1));
				}
				else {
					generator.usage();
					System.exit(0);
				}
			} else {
				generator.definitions.add("%"+args[i]+"%");
			}
		}
         }

        generator.parseFile(inFile);

        try{
                    PrintStream out = new PrintStream(new FileOutputStream(outFile));
                    out.println(generator.outBuffer.toString().trim());
                    out.close();
        } catch(IOException e) {
		System.out.println("File writing error :"+e.getMessage());
        }
    }


    public static String getQueryList(String fileName, String dataFile, String key) throws Exception {
        sman = true;
    	SchemaGenerator generator = new SchemaGenerator();

        // key becomes the only definition, e.g. "DB2" is stored as "%DB2%"; the result is returned
        // rather than written to a file.
        generator.putPlaceHolder("%DATA%", dataFile);
        generator.definitions.add("%"+key+"%");
        generator.parseFile(fileName);
        return generator.outBuffer.toString().trim();
    }

    public void usage() {
	System.out.println("Usage:  java gran.sman.SchemaGenerator -script inFile -out outFile DATA=dataFile key [key...]");
	System.out.println("\nwhere:");
	System.out.println("\tinFile - name of an input file");
	System.out.println("\toutFile - name of an output file");
	System.out.println("\toutFile - name of an output file");
	System.out.println("\tdataFile - name of file with initial data");
	System.out.println("\tkey - additional identifers");
	System.out.println("\nExample:");
	System.out.println("\njava gran.sman.SchemaGenerator -script script.sql -out out.sql DATA=data.xml DB2\n");
     }

    public void parseFile(String fileName) throws Exception{
        try {
		String basePath = null;
		File f = new File(fileName);
		String dir = f.getAbsolutePath();
		// Strips the file name from the absolute path, leaving the directory with its trailing
		// separator, e.g. "/x/y/s.sql" gives "/x/y/".
		basePath = dir.substring(0, dir.lastIndexOf(f.getName()));

            	String str;
                FileInputStream file = new FileInputStream(fileName);
                BufferedReader in =
                new BufferedReader(new InputStreamReader(file));

            try {
        	// Lines beginning with '#' are never copied to the output, even when no directive
        	// matches.
        	while((str = in.readLine())!= null) {
       			if(str.indexOf('#') == 0) {
				if((str.indexOf(vocab.DEFINE) == 0) && parsingEnabled()) {
					parseDefine(str);
				}
				if((str.indexOf(vocab.INCLUDE) == 0) && parsingEnabled()) {
					parseInclude(basePath, str);
				}
				// Conditionals are handled even while output is disabled, so nested #ifdef/#endif
				// pairs stay balanced inside a skipped block.
				if(str.indexOf(vocab.IFDEF) == 0) {
				parseIfdef(str);
				}
				if(str.indexOf(vocab.IFNDEF) == 0) {
				parseIfndef(str);
				}
				if(str.indexOf(vocab.ENDIF) == 0) {
				parseEndif();
					}
				if((str.indexOf(vocab.PARSEXML) == 0) && parsingEnabled()) {
					// Placeholders are replaced before xml2sql reads the path, so the path can
					// come from a placeholder.
					outBuffer.append(xml2sql(processPlaceholders(str),basePath));
				}
       			}
       			else {
       			if(parsingEnabled()) {
			str = processPlaceholders(str);
               		outBuffer.append(str+"\n");
                	}
       			}
        	}
            } finally {
            // Closing the reader also closes the underlying FileInputStream, and runs even when
            // parsing throws.
            in.close();
            }
        }
       catch (IOException e) {
		System.out.println("File error: "+e);
		// Only IOException is printed here; other exceptions pass through unprinted.
		throw e;
            }
   }


        private final boolean parsingEnabled() {
		if(stateStack.empty())
			return true;

		// Output is on only when every open level is true, so one false outer #ifdef disables
		// everything nested in it.
		boolean enabled = true;
		Enumeration e = stateStack.elements();
		while(e.hasMoreElements()) {
				enabled &= ((Boolean)e.nextElement()).booleanValue();
			}
		return enabled;
        }

	private final String processPlaceholders(String str) throws Exception {
		int pos;
		StringBuffer tempBuffer = new StringBuffer(str);

		// Tokens come from the original line; for each token, the first remaining occurrence is
		// replaced, so a repeated token is handled once per listing.
		Enumeration e =  getPlaceholders(tempBuffer.toString()).elements();
		while(e.hasMoreElements()) {
		        String key = ((String)e.nextElement());
			String val = "";
			if(placeholders.containsKey(key)) {
				// An unknown token becomes the empty string; a known value is trimmed, which drops
				// the trailing space that parseDefine adds.
				val = ((String)placeholders.get(key)).trim();
			}

			pos = tempBuffer.toString().indexOf (key);
			tempBuffer.replace(pos, pos + key.length(), val);
		}

        return tempBuffer.toString();
	}


	private final Vector getPlaceholders(String str) throws Exception {
		Vector ph = new Vector();

		int k, pos, l;
		pos = k = l = -1;

		// Pairs % signs left to right: "%A% and %B%" yields "%A%" and "%B%", while a line with an
		// odd number of '%' throws.
		pos = str.indexOf("%");
	        while (( -1) != pos) {
                		k = str.indexOf("%", pos+1);
					if(-1 == k)
					throw new Exception("Invalid placeholder");
				ph.addElement(str.substring(pos, k+1));
                		pos = str.indexOf("%", k+1);
        	}
		return ph;
	}
	
	private final void  parseDefine(String str) {
		StringTokenizer st =  new StringTokenizer(str);
		// Each branch consumes its tokens, so countTokens() is 0 for the later checks and only one
		// branch runs; "#define %X% a b" maps "%X%" to "a b ".
		if(2 < st.countTokens()) {
		st.nextToken();
		String key = st.nextToken();
		String val = "";
			while(st.hasMoreTokens()) {
			val += st.nextToken() + ' ';
			}
			placeholders.put(key, val);
		}
		if(2 == st.countTokens()) {
		st.nextToken();
		String val = st.nextToken();
		// A two-token #define only marks the name as defined, for use by #ifdef.
		definitions.add(val);
		placeholders.put(val, "");
		}
		if(1 == st.countTokens()) {
			System.out.println("Not enough parameters in #define directive");
			}
	}

	private final void parseInclude(String path, String str) throws Exception {
		StringTokenizer st =  new StringTokenizer(str);
		if(2 == st.countTokens()) {
			st.nextToken();
			StringBuffer buffer = new StringBuffer(st.nextToken());
			// Removes the first and last characters of the second token, e.g. the quotes in
			// "a.sql", and resolves the name against the including file's directory.
			buffer.deleteCharAt(0);
			buffer.deleteCharAt(buffer.length() -1);
			// The nested parse shares this instance's buffer, placeholders, definitions and
			// condition stack.
			parseFile(path+buffer.toString());
		}
		else {
			System.out.println("Incorrect format of #include directive");
		}
	}

	private final void parseIfdef(String str) {
    		String expr = str.substring(vocab.IFDEF.length()).trim();
			stateStack.push(new Boolean(evalExpr(expr)));
	}

	private final void parseIfndef(String str) {
    		String expr = str.substring(vocab.IFNDEF.length()).trim();
			stateStack.push(new Boolean(!evalExpr(expr)));
	}

	private final void parseEndif() {
			// An #endif with no open conditional makes Stack.pop throw EmptyStackException.
			stateStack.pop();
	}


	private final boolean evalExpr(String str) {
		StringTokenizer st = new StringTokenizer(str);
		while(st.hasMoreTokens()) {
		String definition = st.nextToken();
		// Every non-"||" token is tested, so "A B" behaves like "A || B"; the first defined name
		// makes the result true.
		if("||".equals(definition))
			continue;
		if(definitions.contains(definition)) {
		return true;
		}
		}
		return false;
	}

	public String xml2sql(String directive, String basePath) throws Exception {
		// The path is the text after the first space; unless sman is set, it is relative to the
		// current script's directory.
		String path = directive.substring(directive.indexOf(" ")).trim();
		if(!sman) {
		path = basePath + path;
		}
		StringBuffer buffer = new StringBuffer("");
		
		try {
			if(!new File(path).exists()) { 
			System.out.println("File not found : "+path);
			throw new FileNotFoundException(path);
			}
		
			DOMParser parser = new DOMParser();
			parser.parse(new File(path).toURL().toString());
			Document doc = parser.getDocument();
			if ( doc == null ) return "";

			// getElementsByTagName searches all descendants, so table, row and data elements are
			// found at any depth.
			NodeList tables = doc.getDocumentElement().getElementsByTagName("table");
			int count = tables.getLength();

			for ( int table_i = 0; table_i < count; table_i++ ) {
				Element table = (Element)tables.item(table_i);
				if( table == null ) continue;
				NodeList rows = table.getElementsByTagName("row");
				int rcount = rows.getLength();

				
				// q_start is built once per table and extended only while row 0 is read, so every
				// row reuses the first row's column list.
				String q_start = "insert into " + table.getAttribute("name") + " (";

				for ( int row_i = 0; row_i < rcount; row_i++ ) {
					Element row = (Element)rows.item(row_i);
					if( row == null ) continue;
					
					String q_end = "";

					NodeList data_fields = row.getElementsByTagName("data");
					int dcount = data_fields.getLength();
					for ( int data_i = 0; data_i < dcount; data_i++ ) {
						Element data = (Element)data_fields.item(data_i);
						if( data == null ) continue;

						// column list is taken from the first row only
						if ( row_i == 0 ) {
							q_start += data.getAttribute( "name" ) + (data_i == dcount-1 ? ") values (" : ", ");
						}

						// An empty element gives NULL, or the %NOW% placeholder value when it has
						// a now attribute.
						if ( data.getFirstChild() == null ) {
							if ( data.hasAttribute( "now" ) ) {
								q_end += placeholders.get("%NOW%");
							}
							else q_end += "NULL";
						} else {
							boolean need_quotes = true;
							if ( data.getAttribute( "type" ) != null
								&& data.getAttribute( "type" ).equals( "num" ) ) {
								need_quotes = false;
							}

							// Only the first child's text is used: "null" in any case gives NULL,
							// type="num" is left unquoted, and anything else is quoted; id=5 and
							// n=O'Brien give "insert into T (id, n) values (5, 'O''Brien');".
							q_end += data.getFirstChild().getNodeValue().toLowerCase().equals("null") ? "NULL" : (need_quotes ? "'" : "") + replace(data.getFirstChild().getNodeValue()) + (need_quotes ?  "'" : "");
						}
						q_end += (data_i == dcount-1 ? ")" : ", ");

					}

				buffer.append(q_start + q_end + ";\n");
				}
			}
		} catch ( Exception e ) { throw e; }
		return buffer.toString();
	}

	// doubles single quotes for use inside SQL string literals
	private final String replace( String str ) {

		String to = "";
		if ( str.indexOf( "'" ) == -1 ) {
			return str;
		}

		int pos = 0;
		int l = 0;
		// Each pass copies up to a quote and writes two quotes: "it's" builds "it''" and leaves
		// "s", which gives "it''s"; a trailing quote returns early.
		while ( ( pos = str.indexOf( "'" ) ) != -1 ) {
			to += str.substring(0, pos) + "''";
			if ( pos == str.length()-1 )
				return to;
			str = str.substring( pos+1 );
		}
		return to + str;
	}

	private final void putPlaceHolder(String key, String val) {
	placeholders.put(key, val);
	}

	private final void initFields() {
    	// Runs from the constructor, so each instance starts empty, while the static sman flag
    	// persists.
    	outBuffer = new StringBuffer("");
		definitions = new Vector();
    	stateStack = new Stack();
    	placeholders = new Hashtable();
	}

	public SchemaGenerator() {
    	initFields();
	}
}
