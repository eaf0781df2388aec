/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.utils;

import java.util.Objects;

public class ObjectUtils {

    public static boolean nullSafeEquals(Object left, Object right) {
        return Objects.deepEquals(left, right);
    }
}
