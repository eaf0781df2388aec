/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.utils;

/** Hands isBlank and isNotBlank on to commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
