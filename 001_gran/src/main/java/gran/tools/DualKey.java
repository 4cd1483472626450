/*
 * Combines two strings into one key whose text form is left:right. hashCode and all three
 * compareTo overloads work on that text, while equals compares each part separately, so equals
 * needs both parts non-null.
 */
package gran.tools;

import java.io.Serializable;

public class DualKey implements Serializable, Comparable {
    protected String leftPart;
    protected String rightPart;

    public String getLeftPart() {
        return leftPart;
    }

    public String getRightPart() {
        return rightPart;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return getLeftPart() + ':' + getRightPart();
    }

    public boolean equals(Object object) {
        if (object == null || !(object instanceof DualKey))
            return false;
        DualKey anotherKey = (DualKey) object;
        return
                getLeftPart().equals(anotherKey.getLeftPart()) &&
                        getRightPart().equals(anotherKey.getRightPart());
    }

    /**
     * Compares against the other object's toString, so a plain String such as a:b can be ordered
     * against a key.
     */
    public int compareTo(Object object) {
        return compareTo(object.toString());
    }

    public int compareTo(String another) {
        return toString().compareTo(another);
    }

    public int compareTo(DualKey another) {
        return compareTo(another.toString());
    }

    public DualKey(String leftPart, String rightPart) {
        this.leftPart = leftPart;
        this.rightPart = rightPart;
    }
}
