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
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Kind selects the check. Kinds 0, 4, 5, 6 and 8 return false for null, and each kind casts
 * without checking, so a wrong input type throws ClassCastException.
 */
public final class FormatPredicate implements Predicate
{
  public final int kind;

  public FormatPredicate(int i)
  {
    this.kind = i;
  }

  @Override
  public final boolean test(Object obj)
  {
    switch (this.kind)
    {
      case 0:
      {
        // local part and domain (or bracketed address literal)
        String str = (String) obj;
        boolean z = false;
        // A trailing dot is rejected before the address is split, whatever the patterns below
        // would accept.
        if (str == null || str.endsWith("."))
        {
          return false;
        }
        return StringSchema.isEmail(str);
      }
      case 1:
        return TypeUtils.validateIPv4((String) obj);
      case 2:
        return TypeUtils.validateIPv6((String) obj);
      case 3:
        return isUri((String) obj);
      case 4:
      {
        String str2 = (String) obj;
        ZoneId zoneId = DateUtils.DEFAULT_ZONE_ID;
        if (str2 == null || str2.isEmpty()) {
          return false;
        }
        // This fast path covers exactly 19 characters with fixed separators and either a space or
        // a T. Every other shape goes to the general parser.
        if (str2.length() == 19 && str2.charAt(4) == '-' && str2.charAt(7) == '-' && ((str2.charAt(10) == ' ' || str2.charAt(10) == 'T') && str2.charAt(13) == ':' && str2.charAt(16) == ':'))
        {
          char charAt = str2.charAt(0);
          char charAt2 = str2.charAt(1);
          char charAt3 = str2.charAt(2);
          char charAt4 = str2.charAt(3);
          char charAt5 = str2.charAt(5);
          char charAt6 = str2.charAt(6);
          char charAt7 = str2.charAt(8);
          char charAt8 = str2.charAt(9);
          char charAt9 = str2.charAt(11);
          char charAt11 = str2.charAt(12);
          char charAt10 = str2.charAt(14);
          char charAt12 = str2.charAt(15);
          char charAt14 = str2.charAt(17);
          char charAt15 = str2.charAt(18);
          if (charAt >= '0' && charAt <= '9' && charAt2 >= '0' && charAt2 <= '9' && charAt3 >= '0' && charAt3 <= '9' && charAt4 >= '0' && charAt4 <= '9' && charAt5 >= '0' && charAt5 <= '9' && charAt6 >= '0' && charAt6 <= '9' && charAt7 >= '0' && charAt7 <= '9' && charAt8 >= '0' && charAt8 <= '9' && charAt9 >= '0' && charAt9 <= '9' && charAt11 >= '0' && charAt11 <= '9' && charAt10 >= '0' && charAt10 <= '9' && charAt12 >= '0' && charAt12 <= '9' && charAt14 >= '0' && charAt14 <= '9' && charAt15 >= '0' && charAt15 <= '9')
          {
            int year = MessageUtils.addDigit(charAt3, 48, 10, MessageUtils.addDigit(charAt2, 48, 100, (charAt - '0') * 1000)) + (charAt4 - '0');
            // Example: for "2023-04-31 10:20:30" the month is 4 and the day is 31, which fails
            // because April allows 30.
            int i = ((charAt5 - '0') * 10) + (charAt6 - '0');
            int i2 = ((charAt7 - '0') * 10) + (charAt8 - '0');
            int i3 = ((charAt9 - '0') * 10) + (charAt11 - '0');
            int i4 = ((charAt10 - '0') * 10) + (charAt12 - '0');
            int i5 = ((charAt14 - '0') * 10) + (charAt15 - '0');
            boolean z;
            int i6;
            if (i <= 12)
            {
              if (i2 <= 28)
              {
                z = true;
              }
              else
              {
                // Example of the formula: 1900 gives 28 days and 2000 gives 29.
                if (i == 2)
                {
                  // leap year: divisible by 4 and not by 100, or divisible by 16 (together with 100 this means 400)
                  if ((year & 15) == 0 ? (year & 3) == 0 : (year & 3) == 0 && year % 100 != 0) {
                    i6 = 29;
                  } else {
                    i6 = 28;
                  }
                } else if (i != 4 && i != 6 && i != 9 && i != 11) {
                  i6 = 31;
                } else {
                  i6 = 30;
                }
                z = i2 <= i6;
              }
              // Hours up to 24, minutes up to 60 and seconds up to 61 are accepted.
              if (z && i3 <= 24 && i4 <= 60 && i5 <= 61)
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
          // A parse result of exactly 0 counts as invalid, and a parse exception also gives false.
          if (DateUtils.parseMillis(str2, DateUtils.DEFAULT_ZONE_ID) != 0)
          {
            return true;
          }
          return false;
        }
        catch (DateTimeException | JSONException unused)
        {
          return false;
        }
      }
      case 5:
      {
        String str3 = (String) obj;
        ZoneId zoneId2 = DateUtils.DEFAULT_ZONE_ID;
        if (str3 != null && !str3.isEmpty())
        {
          if (str3.length() == 10 && str3.charAt(4) == '-' && str3.charAt(7) == '-')
          {
            char charAt16 = str3.charAt(0);
            char charAt17 = str3.charAt(1);
            char charAt18 = str3.charAt(2);
            char charAt19 = str3.charAt(3);
            char charAt20 = str3.charAt(5);
            char charAt21 = str3.charAt(6);
            char charAt22 = str3.charAt(8);
            char charAt23 = str3.charAt(9);
            // As in the date-time check, every position but the dashes must be a digit.
            if (charAt16 < '0' || charAt16 > '9' || charAt17 < '0' || charAt17 > '9' || charAt18 < '0' || charAt18 > '9' || charAt19 < '0' || charAt19 > '9' || charAt20 < '0' || charAt20 > '9' || charAt21 < '0' || charAt21 > '9' || charAt22 < '0' || charAt22 > '9' || charAt23 < '0' || charAt23 > '9')
            {
              return false;
            }
            int year2 = MessageUtils.addDigit(charAt18, 48, 10, MessageUtils.addDigit(charAt17, 48, 100, (charAt16 - '0') * 1000)) + (charAt19 - '0');
            int i7 = ((charAt20 - '0') * 10) + (charAt21 - '0');
            int i8 = ((charAt22 - '0') * 10) + (charAt23 - '0');
            int i9;
            if (i7 > 12)
            {
              return false;
            }
            if (i8 <= 28)
            {
              return true;
            }
            if (i7 == 2)
            {
              if ((year2 & 15) == 0 ? (year2 & 3) == 0 : (year2 & 3) == 0 && year2 % 100 != 0) {
                i9 = 29;
              } else {
                i9 = 28;
              }
            } else if (i7 != 4 && i7 != 6 && i7 != 9 && i7 != 11) {
              i9 = 31;
            } else {
              i9 = 30;
            }
            if (i8 <= i9)
            {
              return true;
            }
            return false;
          }
          // Any other length outside 9 to 40 is rejected before the general parser runs.
          if (str3.length() < 9 || str3.length() > 40)
          {
            return false;
          }
          try
          {
            return DateUtils.parseLocalDate(str3) != null;
          }
          catch (DateTimeException | JSONException unused2)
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
        String str4 = (String) obj;
        ZoneId zoneId3 = DateUtils.DEFAULT_ZONE_ID;
        if (str4 != null && !str4.isEmpty())
        {
          // In HH:mm:ss the first hour digit must be 0 to 2 and the minute and second tens 0 to 6.
          // Example: "24:60:61" passes and "25:00:00" fails.
          if (str4.length() == 8 && str4.charAt(2) == ':' && str4.charAt(5) == ':')
          {
            char charAt24 = str4.charAt(0);
            char charAt25 = str4.charAt(1);
            char charAt26 = str4.charAt(3);
            char charAt27 = str4.charAt(4);
            char charAt28 = str4.charAt(6);
            char charAt29 = str4.charAt(7);
            if (charAt24 < '0' || charAt24 > '2' || charAt25 < '0' || charAt25 > '9' || charAt26 < '0' || charAt26 > '6' || charAt27 < '0' || charAt27 > '9' || charAt28 < '0' || charAt28 > '6' || charAt29 < '0' || charAt29 > '9' || ((charAt24 - '0') * 10) + (charAt25 - '0') > 24 || ((charAt26 - '0') * 10) + (charAt27 - '0') > 60 || ((charAt28 - '0') * 10) + (charAt29 - '0') > 61)
            {
              return false;
            }
            return true;
          }
          try
          {
            // Other shapes go to LocalTime.parse, and only DateTimeParseException is caught.
            LocalTime.parse(str4);
            return true;
          }
          catch (DateTimeParseException unused3)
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
        String str5 = (String) obj;
        Class type = TypeUtils.class;
        if (str5 == null)
        {
          return false;
        }
        // Hex digits are accepted in either case, and any length other than 32 or 36 returns
        // false.
        if (str5.length() == 32)
        {
          for (int i = 0; i < 32; i++)
          {
            char charAt = str5.charAt(i);
            if ((charAt < '0' || charAt > '9') && (charAt < 'A' || charAt > 'F') && (charAt < 'a' || charAt > 'f'))
            {
              return false;
            }
          }
          return true;
        }
        if (str5.length() != 36)
        {
          return false;
        }
        for (int i = 0; i < 36; i++)
        {
          char charAt = str5.charAt(i);
          // Dash positions accept only '-', and every other position needs a hex digit.
          if (i != 8 && i != 13 && i != 18 && i != 23
                  ? (charAt < '0' || charAt > '9') && (charAt < 'A' || charAt > 'F') && (charAt < 'a' || charAt > 'f')
                  : charAt != '-')
          {
            return false;
          }
        }
        return true;
      }
      case 9:
        return ((CreatorCandidate) obj).param.getParameterCount() != 1 || ((CreatorCandidate) obj).param.getRawParameterType(0) != String.class || ((CreatorCandidate) obj).type == JsonCreator.Mode.PROPERTIES;
      case 10:
        return Objects.nonNull(obj);
      case 11:
        return !((BeanPropertyDefinition) obj).couldDeserialize() && !((BeanPropertyDefinition) obj).isExplicitlyIncluded();
      default:
        // The default branch handles every kind above 11.
        return ((BtDevice) obj).connected;
    }
  }

  private static boolean isUri(String str)
  {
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
