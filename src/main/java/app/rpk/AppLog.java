/*
 * Holds one shared SLF4J logger named after the AppLog class.
 */
package app.rpk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppLog {
    public static final Logger log = LoggerFactory.getLogger(AppLog.class);
}
