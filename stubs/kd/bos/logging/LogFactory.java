/* Stand-in for the host platform (see README). */
package kd.bos.logging;

import java.util.logging.Logger;
import java.util.regex.Matcher;

/** Hands the log on to java.util.logging. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (format, args) -> {
            String text = format;
            for (Object arg : args) {
                text = text.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
            }
            logger.info(text);
        };
    }
}
