/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    /** Returns the text itself, {0}, {1}... filled with the arguments; resource ids are not looked up. */
    public static String loadKDString(String text, String resourceId, String system, Object... args) {
        return MessageFormat.format(text, args);
    }
}
