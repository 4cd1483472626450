/*
 * Stand-in for the outside database-update library (manager.dbupdate) that the Server Manager names;
 * no registry serves it. It walks the SQL statements of a script, in order.
 */
package manager.dbupdate;

import java.util.Iterator;
import java.util.List;

public class StatementIterator implements Iterator {
    private final List statements;
    private int position;

    public StatementIterator(List statements) {
        this.statements = statements;
    }

    public boolean hasNext() {
        return position < statements.size();
    }

    public Object next() {
        return statements.get(position++);
    }
}
