package app.rpk;

import logging.ClassLogger;
import logging.LoggerRegistry;

public abstract class LoggerHolder {
    /**
     * Logger shared by everything that refers to LoggerHolder.log.
     */
    public static final ClassLogger log = LoggerRegistry.forClass(LoggerHolder.class);
}
