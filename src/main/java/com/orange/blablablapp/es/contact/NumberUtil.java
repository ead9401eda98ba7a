package com.orange.blablablapp.es.contact;

/**
 * All methods expect non-null input and throw NullPointerException on null.
 */
public class NumberUtil
{

  /**
   * @param number a phone number, not null
   * @return true iff number is in international format (starts with '+', '00' or '011');
   */
  public static boolean isInternationalFormat(final String number)
  {
    // A national number that starts with "00" also counts as international.
    return number.startsWith("+") || number.startsWith("00") || number.startsWith("011");
  }

  /**
   * @param number could start with '+', '00' or '011'
   * @return the number with the international number prefix stripped.
   */
  public static String stripInternationalPrefix(final String number)
  {
    String result = number;

    // remove un-necessary "+" or "00" or "011" from number
    if (number.startsWith("+"))
    {
      result = number.substring(1);
    }
    else if (number.startsWith("00"))
    {
      result = number.substring(2);
    }
    else if (number.startsWith("011"))
    {
      result = number.substring(3);
    }

    return result;
  }

  /**
   * Returns "+" unchanged and "" for an input with no digits.
   */
  public static String stripNonDigits(final String number)
  {
    String result = number;

    // remove non-digits, keeping a leading '+'
    if (!number.startsWith("+"))
    {
      result = number.replaceAll("\\D", "");
    }
    else 
    {
      // A '+' appearing after the first character is removed with the other non-digits. For
      // example, "+34 (91) 123" becomes "+3491123".
      result = "+" + number.substring(1).replaceAll("\\D", "");
    }

    return result;
  }
}
