/*
 * Feeds a list of query result rows, each an Object[], to JasperReports, mapping report field
 * names to column positions through the fields array.
 */
package gran.app.report;

import dori.jasper.engine.JRDataSource;
import dori.jasper.engine.JRException;
import dori.jasper.engine.JRField;

import java.util.Iterator;
import java.util.List;

public class HibernateQueryResultDataSource implements JRDataSource {
 private String[] fields;
 private Iterator iter;
 private Object current;

 public Object getFieldValue(JRField field) throws JRException
 {
  int i;
  Object value=null;
  
  // A field name not found in fields yields null rather than an error; matching is exact and takes
  // the first equal name.
  if((i=getFieldIndex(field.getName()))>-1)
   value=((Object[])current)[i];
  
  return value;
 }

 public boolean next() throws JRException
 {
  current=iter.hasNext() ? iter.next() : null;
  return current!=null;
 }

 private final int getFieldIndex(String fname)
 {
  int ind=-1;
  
  for(int i=0;i<fields.length;i++)
   if(fields[i].equals(fname)) {
    ind=i; break;
   }
  
  return ind;
 }

 public HibernateQueryResultDataSource(List l, String[] fields)
 {
  this.fields=fields;
  iter=l.iterator();
 }
}
