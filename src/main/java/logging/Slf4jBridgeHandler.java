/*
 * Bridges java.util.logging to SLF4J. install() adds one handler to the root JUL logger. For each
 * record, publish() finds the message text in the record's resource bundle, applies MessageFormat
 * when parameters exist, and calls one of five SLF4J levels by comparing the JUL level value with
 * four thresholds. Records passed to the logger's thrown argument keep their exception.
 */
package logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * java.util.logging handler that forwards each record to a logger obtained from LoggerFactory under the
 * record's logger name.
 */
public final class Slf4jBridgeHandler extends Handler {
   /**
    * With the standard values FINEST 300, FINE 500, INFO 800 and WARNING 900, FINER (400) maps to
    * debug, CONFIG (700) maps to info, and SEVERE (1000) maps to error.
    */
   public static final int TRACE_LEVEL_THRESHOLD = Level.FINEST.intValue();
   public static final int DEBUG_LEVEL_THRESHOLD = Level.FINE.intValue();
   public static final int INFO_LEVEL_THRESHOLD = Level.INFO.intValue();
   public static final int WARN_LEVEL_THRESHOLD = Level.WARNING.intValue();

   public static void install() {
      // Existing root handlers are not removed, so records also keep reaching them. Calling
      // install twice forwards each record twice.
      LogManager.getLogManager().getLogger("").addHandler(new Slf4jBridgeHandler());
   }

   /**
    * Nothing is held between calls, so close and flush have no work to do.
    */
   public final void close() {
   }

   public final void flush() {
   }

   public final void publish(LogRecord record) {
      // A null record is silently dropped.
      if (record != null) {
         String loggerName = record.getLoggerName();
         if (loggerName == null) {
            // Records without a logger name are all sent to this one SLF4J logger.
            loggerName = "unknown.jul.logger";
         }

         Logger logger = LoggerFactory.getLogger(loggerName);
         String message = record.getMessage();
         // A null message is forwarded as null, skipping the bundle lookup and formatting.
         if (record.getMessage() != null) {
            ResourceBundle bundle = record.getResourceBundle();
            if (bundle != null) {
               try {
                  // If the key is missing, the message itself is kept as the text.
                  message = bundle.getString(message);
               } catch (MissingResourceException e) {
               }
            }

            Object[] parameters = record.getParameters();
            // Formatting runs only when there are parameters, so "{0}" with no parameters is
            // logged literally.
            if (parameters != null && parameters.length > 0) {
               try {
                  message = MessageFormat.format(message, parameters);
               } catch (IllegalArgumentException e) {
               }
            }
         } else {
            message = null;
         }

         int level = record.getLevel().intValue();
         // The first threshold that is not exceeded wins. For example, FINER 400 is above 300 but
         // not above 500, so it goes to debug.
         if (level <= TRACE_LEVEL_THRESHOLD) {
            logger.trace(message, record.getThrown());
         } else if (level <= DEBUG_LEVEL_THRESHOLD) {
            logger.debug(message, record.getThrown());
         } else if (level <= INFO_LEVEL_THRESHOLD) {
            logger.info(message, record.getThrown());
         } else if (level <= WARN_LEVEL_THRESHOLD) {
            logger.warn(message, record.getThrown());
         } else {
            logger.error(message, record.getThrown());
         }
      }
   }
}
