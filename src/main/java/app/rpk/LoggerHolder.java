/*
 * Holds one shared SLF4J logger named after the LoggerHolder class.
 */
package app.rpk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoggerHolder {
    public static final Logger log = LoggerFactory.getLogger(LoggerHolder.class);
}
