/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * Carries the net.sf.hibernate type that a query parameter is bound with.
 */
package cirrus.hibernate.type;

public class Type {
    private final net.sf.hibernate.type.Type type;

    public Type(net.sf.hibernate.type.Type type) {
        this.type = type;
    }

    public net.sf.hibernate.type.Type getType() {
        return type;
    }
}
