/*
 * Renders one filter row for a text or numeric field as HTML table cells, and copies the matching
 * request parameters back into the filter data. setFilter folds the chosen match mode into the
 * stored value as a leading underscore. draw reads it back by stripping that underscore to pick
 * the selected option and refill the input. The row's checkbox, tracked in the FValue.USE list,
 * enables or disables the select, the input and the sort radios.
 */
package gran.app.filter.customizer;

import gran.app.I18n;
import gran.app.filter.FValue;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.Null;
import gran.tools.RequestWrapper;

import java.io.Serializable;

/*
Text customizer draws a widget with: 
- checkbox which enables the field and a select of the match mode.
- additional character or numeric values field for user input 
Result field names: 
- _[pattern] name of element which contains user data pattern (e.g. if $id is key name, result will have '_$id' field)
- [pattern] name of element which contains user data (e.g. if $id is key name result will have '$id' field)
- FValue.SORTORDER radio buttons which indicate sorting
*/

public class TextCustomizer implements Customizer, Serializable {
 private final void resetDefaults()
 {
  theType=0;
  title=null;
  name=null;
  sortcolumn=null;
  disabled=false;
 }

 public String getName()  { return name; }

 public String getTitle() { return title; }

 public String getSortColumn() { return sortcolumn; }

 public String draw(User user, FValue filterdata) throws GranException
 {
  return draw(user, filterdata, true);
 }

 /**
  * filter and cgi are ignored here, and like the two-argument form this always draws the sort
  * columns.
  */
 public String draw(User user, FValue filterdata, String filter, String cgi) throws GranException
 {
  return draw(user, filterdata, true);
 }

 public String draw(User user, FValue filterdata, String filter, String cgi, boolean sortable) throws GranException
 {
  return draw(user, filterdata, sortable);
 }

 public String draw(User user, FValue filterdata, boolean sortable) throws GranException
 {
  String ret="";
  // A stored value such as "_abc" means the second match mode was chosen, so power_search becomes
  // true and the input shows "abc".
  String key=filterdata.get(getName());
  String asc=filterdata.get(FValue.SORTORDER);
  boolean sel=filterdata.hasListValue(FValue.USE,getName());
  boolean power_search=false;

  if (key!=null) {
   if (key.startsWith("_")) {
    power_search=true;
    key=key.substring(1);
   }
  }

  ret+="<th><input "+(disabled ? "disabled " : "")+"onclick=\"switchByControl(this);\" onkeydown=\"switchByControl(this);\" class=checkbox "+(sel ? "checked" : "")+" type=\"checkbox\" name=\"use\" value=\""+Null.stripNullInput(getName())+"\"></th>";
  ret+="<th>"+getTitle()+"</th>\n";
  ret+="<td>";
  // The empty option is the default mode; the "_" option is what setFilter turns into a leading
  // underscore on the value. Labels depend on theType: CHARS shows contains/starts with, NUMBERS
  // shows =>/<=, and any other type shows the ascending/descending texts.
  ret+="<select "+((sel && !disabled) ? "" : "disabled")+" name=\"_"+getName()+"\"><option "+((power_search) ? "" : "selected")+" value=\"\">";

  if (theType==CHARS)
   ret+=I18n.getString(user, "TextCustomizer.java.CONTAINS");
  else
   if (theType==NUMBERS)
    ret+="=&gt;";
   else
    ret+=I18n.getString(user, "TextCustomizer.java.ASC");

  ret+="<option "+((power_search) ? "selected" : "")+" value=\"_\">";

  if (theType==CHARS)
   ret+=I18n.getString(user, "TextCustomizer.java.STARTS_WITH");
  else
   if (theType==NUMBERS)
    ret+="&lt;=";
   else
    ret+=I18n.getString(user, "TextCustomizer.java.DESC");

  ret+="</select>\n";
  // The field is greyed and disabled until the row's checkbox is on and the customizer is not
  // disabled.
  ret+="<input type=\"text\" style=\"background-color: "+((sel) ? "white" : "#d7d7d7")+'"'+((sel && !disabled) ? "" : "disabled")+(theType==NUMBERS ? "  alt=\"numeric\" " : "")+" name=\""+getName()+"\" value=\""+(key!=null ? escapeHtml(key) : "")+"\">\n";
  ret+="</td>\n";

  // getSortColumn must be non-null on this path, since equals is called on it. The two radios
  // submit "_"+sortcolumn and sortcolumn under FValue.SORTORDER, and whichever equals the stored
  // order is checked.
  if (sortable) {
   ret+="<td><INPUT class=checkbox "+(("_"+getSortColumn()).equals(asc) ? "checked" : "");
   ret+=' '+((sel && !disabled) ? "" : "disabled")+" TYPE=\"RADIO\" NAME=\""+FValue.SORTORDER+"\" value=\"_"+getSortColumn()+"\">";
   ret+="</td>";

   ret+="<td><INPUT class=checkbox "+(getSortColumn().equals(asc) ? "checked" : "");
   ret+=' '+((sel && !disabled) ? "" : "disabled")+" TYPE=\"RADIO\" NAME=\""+FValue.SORTORDER+"\" value=\""+getSortColumn()+"\">";
   ret+="</td>";
  } else {
   ret+="<td>&nbsp;</td>";
   ret+="<td>&nbsp;</td>";
  }

  return ret;
 }

 // Escapes user data placed inside an HTML attribute value
 private static String escapeHtml(String s)
 {
  // Each character is copied unless it is one of the five markup characters, so a"b<c becomes
  // a&quot;b&lt;c.
  StringBuffer sb=new StringBuffer();
  for (int i=0;i<s.length();i++) {
   char c=s.charAt(i);
   switch (c) {
    case '&': sb.append("&amp;"); break;
    case '<': sb.append("&lt;"); break;
    case '>': sb.append("&gt;"); break;
    case '"': sb.append("&quot;"); break;
    case '\'': sb.append("&#39;"); break;
    default: sb.append(c);
   }
  }
  return sb.toString();
 }

 /**
  * Reads the value from the parameter named after the field and the match mode from the same name
  * prefixed with "_". With both present and mode "_", they are stored as one value, so field "abc"
  * becomes "_abc" under the name; any other mode stores the value and the mode separately.
  */
 public void setFilter(RequestWrapper req, FValue filterdata) throws GranException
 {
  String field=req.getParameter(getName());
  String prefix=req.getParameter("_"+getName());

  // With one parameter missing, a lone value is stored as is, and a lone mode is kept under
  // "_"+name only when it is non-empty and not "_".
  if (field==null || prefix==null) {
   if (field!=null)
    filterdata.put(getName(),field);
   else
    if (prefix!=null && !prefix.toString().equals("_") && prefix.toString().length()>0)
     filterdata.put("_"+getName(),prefix);

   return;
  }

  if (prefix.toString().equals("_") && prefix.toString().length()==1) {
   filterdata.put(getName(),prefix+field);
  } else {
   filterdata.put(getName(),field);
   filterdata.put("_"+getName(),prefix);
  }
 }

 public static int NUMBERS=0, CHARS=1;
 private int theType; // CHARS, NUMBERS 
 String title,name,sortcolumn;
 boolean disabled;

 public TextCustomizer(int type, String title, String name, String sortcolumn, boolean disabled) {
  resetDefaults();

  theType=type;
  this.title=title;
  this.name=name;
  this.sortcolumn=sortcolumn;
  this.disabled=disabled;
 }
}
