/*
 * Holds a validation message that is built lazily from a format string and its arguments,
 * optionally chained to a parent message whose text is appended. The two varargs constructors set
 * up that formatting state. The other constructors and create reuse the same untyped fields to
 * carry Jackson pieces instead: a JavaType, a SerializedString name, an ObjectIdGenerator and a
 * serializer.
 */
package schema;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.PropertyName;

import strings.MessageUtils;

import java.io.Serializable;

public final class ValidationMessage
{
  public Object message;
  public final Object format;
  public final Serializable args;
  public final Object parent;
  public final boolean strict;

  /**
   * Uses the fixed pattern with strict off. With no arguments, the pattern itself becomes the
   * message and is never formatted.
   */
  public ValidationMessage(ValidationMessage parent, Object... args)
  {
    this.strict = false;
    this.format = "property %s invalid";
    this.args = args;
    this.parent = parent;
    if (args.length == 0) {
      this.message = "property %s invalid";
    }
  }

  public ValidationMessage(boolean strict, String format, Object... args)
  {
    this.strict = strict;
    this.format = format;
    this.args = args;
    this.parent = null;
    if (args.length == 0) {
      this.message = format;
    }
  }

  public ValidationMessage(JavaType javaType, SerializedString serializedString, ObjectIdGenerator objectIdGenerator, JsonSerializer serializer, boolean strict)
  {
    this.format = javaType;
    this.message = serializedString;
    this.args = objectIdGenerator;
    this.parent = serializer;
    this.strict = strict;
  }

  /**
   * Copies strict, args and parent from settings, and stores the given message and serializer in
   * message and format.
   */
  public ValidationMessage(ValidationMessage validationMessage, ValidationMessage settings, JsonSerializer serializer)
  {
    this.message = validationMessage;
    this.format = serializer;
    this.strict = settings.strict;
    this.args = settings.args;
    this.parent = settings.parent;
  }

  public static ValidationMessage create(JavaType javaType, PropertyName propertyName, ObjectIdGenerator objectIdGenerator, boolean strict)
  {
    // A null property name, or a null simple name, leaves the message field null.
    String simpleName = propertyName == null ? null : propertyName.getSimpleName();
    return new ValidationMessage(
            javaType, simpleName != null ? new SerializedString(simpleName) : null, objectIdGenerator, null, strict);
  }

  public String getMessage()
  {
    // Formats only on the first call that has arguments. The result is stored in message, so later
    // calls return it and the parent's text is fetched once. For a parent, its own getMessage text
    // follows the builder that MessageUtils.startBuilder makes from this text and "; ".
    if (this.message == null && this.format != null && ((Object[]) this.args).length > 0)
    {
      String text = String.format((String) this.format, (Object[]) this.args);
      Object obj = this.parent;
      if (obj != null)
      {
        StringBuilder sb = MessageUtils.startBuilder(text, "; ");
        sb.append(((ValidationMessage) obj).getMessage());
        text = sb.toString();
      }
      this.message = text;
    }
    return (String) this.message;
  }
}
