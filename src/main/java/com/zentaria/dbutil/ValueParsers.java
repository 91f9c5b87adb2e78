package com.zentaria.dbutil;

import java.util.Optional;
import java.util.function.Predicate;

public class ValueParsers
{
   /**
    * The string value representing 'on' state. States 'on' and 'true' are considered equivalent with repsect to meaning, however, have different string representation.
    */
   public static final String ON_VALUE = "on";
   public static final String OFF_VALUE = "off";

   /**
    * Null and "" both map to empty; whitespace-only strings are kept.
    */
   public static Optional<String> toNonEmptyOptional(String s)
   {
      return s != null && !s.isEmpty() ? Optional.of(s) : Optional.empty();
   }

   public static Integer parseInteger(String s)
   {
      return parseIntegerOptional(s).orElse(null);
   }

   public static Optional<Integer> parseIntegerOptional(String s)
   {
      // Null gives empty, but "" or non-numeric text throws NumberFormatException from
      // Integer.valueOf.
      return Optional.ofNullable(s).map(Integer::valueOf);
   }

   public static Optional<Integer> parseNonEmptyIntegerOptional(String s)
   {
      // Unlike parseIntegerOptional, "" gives empty instead of throwing.
      return Optional.ofNullable(s).filter(Predicate.not(String::isEmpty)).map(Integer::valueOf);
   }

   public static String integerToString(int p)
   {
      return Integer.toString(p);
   }

   /**
    * Returns null for null input; any other text except "true" or "false" throws.
    */
   public static Boolean parseBoolean(String s)
   {
      return parseBooleanOptional(s).orElse(null);
   }

   public static Optional<Boolean> parseBooleanOptional(String s)
   {
      return Optional.ofNullable(s).map(ValueParsers::parseBooleanStrict);
   }

   /**
    * The match is exact and case-sensitive: "True" and null both throw.
    */
   public static boolean parseBooleanStrict(String s)
   {
      if (Boolean.TRUE.toString().equals(s))
         return true;
      else if (Boolean.FALSE.toString().equals(s))
         return false;
      else
         throw new IllegalArgumentException(String.format("Value should be either '%s' or '%s': %s", Boolean.TRUE, Boolean.FALSE, s));
   }

   public static String booleanToString(boolean b)
   {
      return Boolean.toString(b);
   }

   /**
    * Alternative to 'parseBoolean' method. Supported values are 'on' or 'off'. States 'on' and 'true' are considered equivalent with repsect to meaning, however, have different string representation.
    */
   public static Boolean parseOnOff(String s)
   {
      return parseOnOffOptional(s).orElse(null);
   }

   /**
    * Alternative to 'parseBooleanOptional' method. Supported values are 'on' or 'off'. States 'on' and 'true' are considered equivalent with repsect to meaning, however, have different string representation.
    */
   public static Optional<Boolean> parseOnOffOptional(String s)
   {
      return Optional.ofNullable(s).map(ValueParsers::parseOnOffStrict);
   }

   /**
    * Alternative to 'parseBooleanStrict' method. Supported values are 'on' or 'off'. States 'on' and 'true' are considered equivalent with repsect to meaning, however, have different string representation.
    */
   public static boolean parseOnOffStrict(String s)
   {
      if (ON_VALUE.equals(s))
         return true;
      else if (OFF_VALUE.equals(s))
         return false;
      else
         throw new IllegalArgumentException(String.format("Value should be either '%s' or '%s': %s", ON_VALUE, OFF_VALUE, s));
   }

   /**
    * Alternative to 'booleanToString' method. Supported values are 'on' or 'off'. States 'on' and 'true' are considered equivalent with repsect to meaning, however, have different string representation.
    */
   public static String onOffToString(boolean b)
   {
      // Writes the same strings parseOnOffStrict accepts, so the round trip is lossless.
      return b ? ON_VALUE : OFF_VALUE;
   }
}
