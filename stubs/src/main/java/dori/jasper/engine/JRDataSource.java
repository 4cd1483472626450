/*
 * Stand-in for the old dori.jasper JasperReports packages, which no registry serves.
 * A data source written against the old names is also a net.sf.jasperreports data source, so
 * JasperReports 0.6.6 fills a report from it directly.
 */
package dori.jasper.engine;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface JRDataSource extends net.sf.jasperreports.engine.JRDataSource {
    boolean next() throws JRException;

    Object getFieldValue(JRField field) throws JRException;

    default Object getFieldValue(final net.sf.jasperreports.engine.JRField field) throws JRException {
        return getFieldValue((JRField) Proxy.newProxyInstance(JRField.class.getClassLoader(),
                new Class[] {JRField.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return method.invoke(field, args);
                    }
                }));
    }
}
