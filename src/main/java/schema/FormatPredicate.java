/*
 * Tests an object against the check picked by the kind given at construction, so one class serves
 * as many predicates. Kinds 0 to 8 treat the object as a string and check email, IPv4, IPv6, URI,
 * date-time, date, time, ISO duration and UUID formats. Kinds 9 and 11 inspect Jackson creator and
 * property metadata, 10 checks for non-null, and any other kind reads a device's connected flag.
 * Each kind casts its argument, so an object of another type throws ClassCastException.
 */
package schema;

import app.introspect.CreatorCandidate;

import appmanagement.BtDevice;

import strings.MessageUtils;

import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.schema.StringSchema;
import com.alibaba.fastjson2.util.DateUtils;
import com.alibaba.fastjson2.util.TypeUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.function.Predicate;

public final class FormatPredicate implements Predicate
{
  /**
   * Selects the branch that test runs; it is set once in the constructor, so one instance always
   * runs the same check.
   */
  public final int kind;

  public FormatPredicate(int kind)
  {
    this.kind = kind;
  }

  @Override
  public final boolean test(Object obj)
  {
    switch (this.kind)
    {
      case 0:
      {
        // local part and domain (or bracketed address literal)
        String email = (String) obj;
        // A trailing dot is refused here before StringSchema.isEmail sees the address, and a null
        // string never reaches it.
        if (email == null || email.endsWith("."))
        {
          return false;
        }
        return StringSchema.isEmail(email);
      }
      case 1:
        // Both IP kinds pass the string straight to fastjson2's TypeUtils with no local null
        // check.
        return TypeUtils.validateIPv4((String) obj);
      case 2:
        return TypeUtils.validateIPv6((String) obj);
      case 3:
        return isUri((String) obj);
      case 4:
      {
        String dateTime = (String) obj;
        if (dateTime == null || dateTime.isEmpty()) {
          return false;
        }
        // Fast path for the fixed 19-character form yyyy-MM-dd, then a space or T, then HH:mm:ss.
        // A string of that shape with any non-digit field is rejected here and is not parsed
        // further.
        if (dateTime.length() == 19 && dateTime.charAt(4) == '-' && dateTime.charAt(7) == '-' && ((dateTime.charAt(10) == ' ' || dateTime.charAt(10) == 'T') && dateTime.charAt(13) == ':' && dateTime.charAt(16) == ':'))
        {
          char y1 = dateTime.charAt(0);
          char y2 = dateTime.charAt(1);
          char y3 = dateTime.charAt(2);
          char y4 = dateTime.charAt(3);
          char mo1 = dateTime.charAt(5);
          char mo2 = dateTime.charAt(6);
          char d1 = dateTime.charAt(8);
          char d2 = dateTime.charAt(9);
          char h1 = dateTime.charAt(11);
          char h2 = dateTime.charAt(12);
          char mi1 = dateTime.charAt(14);
          char mi2 = dateTime.charAt(15);
          char s1 = dateTime.charAt(17);
          char s2 = dateTime.charAt(18);
          if (y1 >= '0' && y1 <= '9' && y2 >= '0' && y2 <= '9' && y3 >= '0' && y3 <= '9' && y4 >= '0' && y4 <= '9' && mo1 >= '0' && mo1 <= '9' && mo2 >= '0' && mo2 <= '9' && d1 >= '0' && d1 <= '9' && d2 >= '0' && d2 <= '9' && h1 >= '0' && h1 <= '9' && h2 >= '0' && h2 <= '9' && mi1 >= '0' && mi1 <= '9' && mi2 >= '0' && mi2 <= '9' && s1 >= '0' && s1 <= '9' && s2 >= '0' && s2 <= '9')
          {
            // The year is built from its four digits with MessageUtils.addDigit and only feeds the
            // February leap check. The other fields are two-digit numbers, so "09" gives 9.
            int year = MessageUtils.addDigit(y3, 48, 10, MessageUtils.addDigit(y2, 48, 100, (y1 - '0') * 1000)) + (y4 - '0');
            int month = ((mo1 - '0') * 10) + (mo2 - '0');
            int day = ((d1 - '0') * 10) + (d2 - '0');
            int hour = ((h1 - '0') * 10) + (h2 - '0');
            int minute = ((mi1 - '0') * 10) + (mi2 - '0');
            int second = ((s1 - '0') * 10) + (s2 - '0');
            boolean dayValid;
            int monthDays;
            if (month <= 12)
            {
              // A day of 28 or less fits every month, so no month length is computed. Month 00 and
              // day 00 also pass these checks.
              if (day <= 28)
              {
                dayValid = true;
              }
              else
              {
                if (month == 2)
                {
                  // leap year: divisible by 4 and not by 100, or divisible by 16 (together with 100 this means 400)
                  if ((year & 15) == 0 ? (year & 3) == 0 : (year & 3) == 0 && year % 100 != 0) {
                    monthDays = 29;
                  } else {
                    monthDays = 28;
                  }
                } else if (month != 4 && month != 6 && month != 9 && month != 11) {
                  monthDays = 31;
                } else {
                  monthDays = 30;
                }
                // For example, 2023-04-31 10:00:00 gives month 4, so monthDays is 30 and day 31
                // fails.
                dayValid = day <= monthDays;
              }
              // The upper bounds allow hour 24, minute 60 and second 61. No field can be negative
              // because each one is two digits.
              if (dayValid && hour <= 24 && minute <= 60 && second <= 61)
              {
                return true;
              }
              return false;
            }
            return false;
          }
          return false;
        }
        try
        {
          // Any other length or separator layout goes to DateUtils.parseMillis in the default
          // zone. The check passes only on a nonzero result, so a string that resolves to epoch
          // millisecond 0 counts as invalid, and parse errors map to false.
          if (DateUtils.parseMillis(dateTime, DateUtils.DEFAULT_ZONE_ID) != 0)
          {
            return true;
          }
          return false;
        }
        catch (DateTimeException | JSONException e)
        {
          return false;
        }
      }
      case 5:
      {
        String date = (String) obj;
        if (date != null && !date.isEmpty())
        {
          if (date.length() == 10 && date.charAt(4) == '-' && date.charAt(7) == '-')
          {
            char y1 = date.charAt(0);
            char y2 = date.charAt(1);
            char y3 = date.charAt(2);
            char y4 = date.charAt(3);
            char mo1 = date.charAt(5);
            char mo2 = date.charAt(6);
            char d1 = date.charAt(8);
            char d2 = date.charAt(9);
            // As in the date-time check, every position but the dashes must be a digit.
            if (y1 < '0' || y1 > '9' || y2 < '0' || y2 > '9' || y3 < '0' || y3 > '9' || y4 < '0' || y4 > '9' || mo1 < '0' || mo1 > '9' || mo2 < '0' || mo2 > '9' || d1 < '0' || d1 > '9' || d2 < '0' || d2 > '9')
            {
              return false;
            }
            int year = MessageUtils.addDigit(y3, 48, 10, MessageUtils.addDigit(y2, 48, 100, (y1 - '0') * 1000)) + (y4 - '0');
            int month = ((mo1 - '0') * 10) + (mo2 - '0');
            int day = ((d1 - '0') * 10) + (d2 - '0');
            int monthDays;
            if (month > 12)
            {
              return false;
            }
            if (day <= 28)
            {
              return true;
            }
            if (month == 2)
            {
              // Same leap-year rule as in the date-time branch.
              if ((year & 15) == 0 ? (year & 3) == 0 : (year & 3) == 0 && year % 100 != 0) {
                monthDays = 29;
              } else {
                monthDays = 28;
              }
            } else if (month != 4 && month != 6 && month != 9 && month != 11) {
              monthDays = 31;
            } else {
              monthDays = 30;
            }
            if (day <= monthDays)
            {
              return true;
            }
            return false;
          }
          // Other forms reach DateUtils.parseLocalDate only when they are 9 to 40 characters long.
          // Shorter or longer strings are refused without parsing.
          if (date.length() < 9 || date.length() > 40)
          {
            return false;
          }
          try
          {
            return DateUtils.parseLocalDate(date) != null;
          }
          catch (DateTimeException | JSONException e)
          {
            return false;
          }
        }
        else
        {
          return false;
        }
      }
      case 6:
      {
        String time = (String) obj;
        if (time != null && !time.isEmpty())
        {
          // Fast path for HH:mm:ss. The leading digits are capped at 2, 6 and 6 and the values at
          // 24, 60 and 61, so 23:59:60 passes, 25:00:00 fails on its value and 30:00:00 fails on
          // its first digit.
          if (time.length() == 8 && time.charAt(2) == ':' && time.charAt(5) == ':')
          {
            char h1 = time.charAt(0);
            char h2 = time.charAt(1);
            char mi1 = time.charAt(3);
            char mi2 = time.charAt(4);
            char s1 = time.charAt(6);
            char s2 = time.charAt(7);
            if (h1 < '0' || h1 > '2' || h2 < '0' || h2 > '9' || mi1 < '0' || mi1 > '6' || mi2 < '0' || mi2 > '9' || s1 < '0' || s1 > '6' || s2 < '0' || s2 > '9' || ((h1 - '0') * 10) + (h2 - '0') > 24 || ((mi1 - '0') * 10) + (mi2 - '0') > 60 || ((s1 - '0') * 10) + (s2 - '0') > 61)
            {
              return false;
            }
            return true;
          }
          try
          {
            // Other shapes go to java.time's ISO local-time parser, which accepts forms such as
            // 10:15 or 10:15:30.5.
            LocalTime.parse(time);
            return true;
          }
          catch (DateTimeParseException e)
          {
            return false;
          }
        }
        else
        {
          return false;
        }
      }
      case 7:
        return isDuration((String) obj);
      case 8:
      {
        // 32 hex digits, or 36 characters with dashes at 8, 13, 18 and 23
        String uuid = (String) obj;
        if (uuid == null)
        {
          return false;
        }
        if (uuid.length() == 32)
        {
          // In the undashed form, each of the 32 characters must be a hex digit in either case.
          for (int i = 0; i < 32; i++)
          {
            char c = uuid.charAt(i);
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f'))
            {
              return false;
            }
          }
          return true;
        }
        if (uuid.length() != 36)
        {
          return false;
        }
        // In the dashed form, 123e4567-e89b-12d3-a456-426614174000 passes. A dash anywhere else,
        // or a hex digit in a dash slot, fails.
        for (int i = 0; i < 36; i++)
        {
          char c = uuid.charAt(i);
          if (i != 8 && i != 13 && i != 18 && i != 23
                  ? (c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f')
                  : c != '-')
          {
            return false;
          }
        }
        return true;
      }
      case 9:
        // True unless the creator has exactly one parameter of raw type String and is not in
        // PROPERTIES mode.
        return ((CreatorCandidate) obj).param.getParameterCount() != 1 || ((CreatorCandidate) obj).param.getRawParameterType(0) != String.class || ((CreatorCandidate) obj).type == JsonCreator.Mode.PROPERTIES;
      case 10:
        return Objects.nonNull(obj);
      case 11:
        // True for a property that cannot be deserialized and was not explicitly included.
        return !((BeanPropertyDefinition) obj).couldDeserialize() && !((BeanPropertyDefinition) obj).isExplicitlyIncluded();
      default:
        // Every kind outside 0 to 11 lands here and expects a BtDevice.
        return ((BtDevice) obj).connected;
    }
  }

  private static boolean isUri(String str)
  {
    // Empty and null strings are refused before parsing. java.net.URI accepts relative references,
    // so a bare word like abc passes, while a string containing a space fails.
    if (str == null || str.isEmpty()) {
      return false;
    }
    try {
      new URI(str);
      return true;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  private static boolean isDuration(String str)
  {
    // Accepts ISO-8601 durations that Duration.parse understands, such as PT15M or P2DT3H. A
    // string without the P prefix fails.
    if (str == null || str.isEmpty()) {
      return false;
    }
    try {
      Duration.parse(str);
      return true;
    } catch (DateTimeParseException e) {
      return false;
    }
  }
}
