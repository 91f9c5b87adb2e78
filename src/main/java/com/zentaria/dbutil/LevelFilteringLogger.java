/*
 * Wraps a DbLogger and forwards a message only when its level is at or above a minimum
 * java.util.logging Level, compared by intValue. Debug has no Level of its own: it counts as
 * anything below INFO, and it also needs the delegate's own isDebugEnabled.
 */
package com.zentaria.dbutil;

import com.zentaria.dbutil.services.DbLogger;

import java.util.Objects;
import java.util.logging.Level;

public class LevelFilteringLogger implements DbLogger
{
   private final DbLogger delegate;
   private final Level minimumLevel;

   public LevelFilteringLogger(DbLogger dbLogger, Level minimumLevel)
   {
      this.delegate = Objects.requireNonNull(dbLogger, "dbLogger");
      this.minimumLevel = Objects.requireNonNull(minimumLevel, "minimumLevel");
   }

   @Override
   public boolean isDebugEnabled()
   {
      // With minimumLevel FINE (500, below INFO's 800) debug passes when the delegate allows it;
      // with INFO or higher it is off.
      return delegate.isDebugEnabled() && minimumLevel.intValue() < Level.INFO.intValue();
   }

   @Override
   public void debug(String msg, Throwable t)
   {
      if (isDebugEnabled())
         delegate.debug(msg, t);
   }

   @Override
   public void info(String msg, Throwable t)
   {
      if (minimumLevel.intValue() <= Level.INFO.intValue())
         delegate.info(msg, t);
   }

   @Override
   public void warning(String msg, Throwable t)
   {
      if (minimumLevel.intValue() <= Level.WARNING.intValue())
         delegate.warning(msg, t);
   }

   @Override
   public void error(String msg, Throwable t)
   {
      // Errors are dropped only when minimumLevel is above SEVERE, for example Level.OFF.
      if (minimumLevel.intValue() <= Level.SEVERE.intValue())
         delegate.error(msg, t);
   }

}
