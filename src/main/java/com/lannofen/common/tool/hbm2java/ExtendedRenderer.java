/*
 * Extends the hbm2java renderer so that generated classes get a toString built with commons-lang
 * ToStringBuilder, whose style and appended fields come from mapping meta attributes. doToString
 * first turns the tostring-style meta into a constructor-argument fragment, adding imports as
 * needed. It then prints the method source to the writer, one append line per chosen field.
 */
package com.lannofen.common.tool.hbm2java;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.hibernate.tool.hbm2java.BasicRenderer;
import net.sf.hibernate.tool.hbm2java.ClassMapping;
import net.sf.hibernate.tool.hbm2java.FieldProperty;

public class ExtendedRenderer extends BasicRenderer {

    /**
     * Matches extended styles such as "indented(depth=2, verbose=1)": group 5 holds the depth
     * digits, 7 initIndent, 9 stepIndent and 11 the verbose flag, with options separated by commas
     * or semicolons. Because the options sit in a repeated group, a key given twice keeps only its
     * last value.
     */
    private static final Pattern pattern = Pattern.compile(
            "indented(\\((((depth=(\\d+))|(initIndent=(\\d+))|(stepIndent=(\\d+))|(verbose=([01])))(\\s*[,;]\\s*)?)*\\))?", Pattern.CASE_INSENSITIVE);

    /**
	 * For each class, make a toString method based on the identifier fields and the fields flagged "use-in-tostring"
	 */
    public void doToString(ClassMapping classMapping, PrintWriter writer) {
    	// Runs unless the class sets implement-tostring to false. stringStyle stays empty, which
    	// gives ToStringBuilder's default style, when no tostring-style is given or when the style
    	// is unknown.
    	if (classMapping.getMetaAsBool("implement-tostring", true)) {    		
    		String stringStyle = "";
    		if (classMapping.hasMeta("tostring-style")) {
    			String style = classMapping.getMetaAsString("tostring-style", null);
    			style = style.toLowerCase();

    			// default (predefined) toString styles
    			if (style.equals("multi_line")) {
    				stringStyle = ", ToStringStyle.MULTI_LINE_STYLE";
    			} else if (style.equals("no_field_names")) {
    				stringStyle = ", ToStringStyle.NO_FIELD_NAMES_STYLE";
    			} else if (style.equals("short_prefix")) {
    				stringStyle = ", ToStringStyle.SHORT_PREFIX_STYLE";
    			} else if (style.equals("simple")) {
    				stringStyle = ", ToStringStyle.SIMPLE_STYLE";
    			// extended toString styles
    			} else {
    				Matcher m = pattern.matcher(style);
    				if (m.matches()) {
    					classMapping.addImport("com.lannofen.common.tool.hbm2java.IndentedToStringStyle");
    					// For "indented(depth=2, verbose=1)" the fragment becomes ", new
    					// IndentedToStringStyle()" followed by ".setDepthValue(2)" and
    					// ".setVerbose(true)", each on its own indented line; a bare "indented"
    					// adds no setter calls.
    					stringStyle = ", new IndentedToStringStyle()";

    					if (m.group(5) != null) {
    						try {
    							// \d+ admits digit strings too large for an int; parseInt then
    							// throws and that setter call is silently left out.
    							int depth = Integer.parseInt(m.group(5));
    							stringStyle += "\n                .setDepthValue(" + depth + ")";
    						} catch (NumberFormatException nfe) { /* ignore */ }
    					}
    					if (m.group(7) != null) {
    						try {
    							int initIndent = Integer.parseInt(m.group(7));
    							stringStyle += "\n                .setInitialIndentationValue(" + initIndent + ")";
    						} catch (NumberFormatException nfe) { /* ignore */ }
    					}
    					if (m.group(9) != null) {
    						try {
    							int stepIndent = Integer.parseInt(m.group(9));
    							stringStyle += "\n                .setStepIndentationValue(" + stepIndent + ")";
    						} catch (NumberFormatException nfe) { /* ignore */ }
    					}
    					if (m.group(11) != null) {
    						try {
    							int verbose = Integer.parseInt(m.group(11));
    							// Only 1 yields true; the pattern restricts verbose to 0 or 1.
    							stringStyle += "\n                .setVerbose(" + (verbose == 1) + ")";
    						} catch (NumberFormatException nfe) { /* ignore */ }
    					}
    				} else { // unknown toString style: the default ToStringStyle is used
    					stringStyle = "";
    				}
    			}
    		}
    		
    		classMapping.addImport("org.apache.commons.lang.builder.ToStringBuilder");
    		classMapping.addImport("org.apache.commons.lang.builder.ToStringStyle");

    		writer.println("    public String toString() {");
    		writer.println("        return new ToStringBuilder(this" + stringStyle + ")");

    		Iterator fields = classMapping.getAllFields().iterator();

    		while (fields.hasNext()) {
    			FieldProperty field = (FieldProperty)fields.next();
    			// ids are added by default unless "use-in-tostring" is set for them
    			if (field.isIdentifier() && field.getMeta("use-in-tostring") == null) {
    				String signature = field.getGetterSignature();
    				writer.println("            .append(\"" + field.getFieldName() + "\", " + signature + ")");
    			} else if (field.getMetaAsBool("use-in-tostring")) {
    				// append field
    				String signature = field.getGetterSignature();
    				writer.println("            .append(\"" + field.getFieldName() + "\", " + signature + ")");
    			}
    		}

    		writer.println("            .toString();");
    		writer.println("    }");
    		writer.println();
    	}
    }	
}
