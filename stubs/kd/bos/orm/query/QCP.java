/* Stand-in for the host platform (see README). */
package kd.bos.orm.query;

/** Compare operators of a QFilter. */
public class QCP {

    public static final String equals = "=";

    public static final String in = "in";
}
