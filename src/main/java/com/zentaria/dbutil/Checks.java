/*
 * Argument guards that each return their input unchanged when it passes and throw
 * IllegalArgumentException otherwise, so a call can wrap an expression inline, as in this.n =
 * checkPositiveInt(n). None of them tests the argument itself for null: a null string, collection,
 * map or array fails with NullPointerException when isEmpty, isBlank or the loop reaches it.
 */
package com.zentaria.dbutil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class Checks
{
   /**
    * Private constructor: the class holds only static methods and is not meant to be instantiated.
    */
   private Checks()
   {
   }

   public static String checkNotEmpty(String s)
   {
      if (s.isEmpty())
         throw new IllegalArgumentException("Internal error. The string must not be empty.");

      return s;
   }

   /**
    * Blank means empty or whitespace only, as String.isBlank defines it, so "  " fails here while
    * checkNotEmpty would accept it.
    */
   public static String checkNotBlank(String s)
   {
      if (s.isBlank())
         throw new IllegalArgumentException("Internal error. The string must not be blank.");

      return s;
   }

   public static <T> Collection<T> checkNotEmptyCollection(Collection<T> c)
   {
      if (c.isEmpty())
         throw new IllegalArgumentException("Internal error. Collection of elements must not be empty.");

      return c;
   }

   public static <K, V> Map<K, V> checkNotEmptyMap(Map<K, V> m)
   {
      if (m.isEmpty())
         throw new IllegalArgumentException("Internal error. Map of key-value pairs must not be empty.");

      return m;
   }

   /**
    * Scans every element and returns the same collection once no null is found; an empty
    * collection passes.
    */
   public static <T> Collection<T> checkNoNullElements(Collection<T> c)
   {
      for (T t : c)
      {
         if (t == null)
            throw new IllegalArgumentException("Internal error. Element must not be null.");
      }

      return c;
   }

   /**
    * Rejects any null element before building the list; Arrays.asList wraps the varargs array
    * itself, so the returned list is fixed size and has no elements added or removed.
    */
   @SafeVarargs
   public static <T> List<T> listOfNonNull(T... ts)
   {
      for (T t : ts)
      {
         if (t == null)
            throw new IllegalArgumentException("Internal error. Element must not be null.");
      }
      return Arrays.asList(ts);
   }

   public static int checkNonNegativeInt(int x)
   {
      if (x < 0)
         throw new IllegalArgumentException(String.format("Internal error. Integer must not be negative. Received value %d.", x));

      return x;
   }

   public static long checkNonNegativeLong(long x)
   {
      if (x < 0)
         throw new IllegalArgumentException(String.format("Internal error. Long must not be negative. Received value %d.", x));

      return x;
   }

   /**
    * Zero is rejected here but accepted by checkNonNegativeInt: 0 passes that check and fails this
    * one, while -1 fails both.
    */
   public static int checkPositiveInt(int x)
   {
      if (x <= 0)
         throw new IllegalArgumentException(String.format("Internal error. Integer must be positive. Received value %d.", x));

      return x;
   }

   public static long checkPositiveLong(long x)
   {
      if (x <= 0)
         throw new IllegalArgumentException(String.format("Internal error. Long must be positive. Received value %d.", x));

      return x;
   }
}
