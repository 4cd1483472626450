/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * The project calls generate(null, null) for 32-character hex ids; Hibernate 2's generator does that.
 */
package cirrus.hibernate.id;

public class UUIDHexGenerator extends net.sf.hibernate.id.UUIDHexGenerator {
}
