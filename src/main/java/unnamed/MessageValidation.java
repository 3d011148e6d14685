/*
 * Helpers for log message attributes: they supply a default error, add missing message and level
 * entries, forward the map to the validator, and bound the length of message text.
 */
package unnamed;

import com.newrelic.agent.android.logging.LogLevel;
import com.newrelic.agent.android.logging.MessageValidator;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageValidation {
   public static Throwable ensureError(MessageValidator validator, Throwable error) {
      return error == null ? new IllegalArgumentException() : error;
   }

   public static Map withDefaults(MessageValidator validator, Map attributes) {
      Map result = attributes;
      // A null map is replaced by a fresh HashMap, while a non-null map is changed in place and
      // returned.
      if (attributes == null) {
         result = new HashMap();
      }

      if (!result.containsKey("message")) {
         result.put("message", "<invalid message>");
      }

      if (!result.containsKey("level")) {
         result.put("level", LogLevel.INFO.name());
      }

      return result;
   }

   public static Map validate(MessageValidator validator, Map attributes) {
      return validator.validate(attributes);
   }

   public static String sanitizeMessage(MessageValidator validator, String message) {
      String result = message;
      if (message != null && !message.isEmpty()) {
         // For example, a 40000-character message becomes its first 32767 characters, and one of
         // exactly 32768 characters is kept whole.
         if (message.length() > 32768) {
            result = message.substring(0, 32767);
         }
      } else {
         result = "<invalid message>";
      }

      return result;
   }
}
