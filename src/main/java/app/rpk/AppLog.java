package app.rpk;

import logging.ClassLogger;
import logging.LoggerRegistry;

public abstract class AppLog {
    /**
     * Logger shared by everything that refers to AppLog.log.
     */
    public static final ClassLogger log = LoggerRegistry.forClass(AppLog.class);
}
