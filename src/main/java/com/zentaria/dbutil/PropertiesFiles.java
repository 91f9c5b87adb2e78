/*
 * Loads and stores OrderedProperties through streams opened on a Path, each closed by
 * try-with-resources even when loading or storing fails. storeAtomically hands store to
 * AtomicFiles.writeFile and writes to the path that helper passes in.
 */
package com.zentaria.dbutil;

import com.zentaria.dbutil.file.AtomicFiles;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Optional;

public class PropertiesFiles
{
   private PropertiesFiles()
   {
   }

   public static OrderedProperties load(Path propertiesFile) throws IOException
   {
      OrderedProperties properties = new OrderedProperties();
      try (InputStream is = Files.newInputStream(propertiesFile))
      {
         properties.load(is);
      }
      return properties;
   }

   public static Optional<OrderedProperties> loadIfPresent(Path propertiesFile) throws IOException
   {
      // notExists handles the usual absent case; catching NoSuchFileException also returns empty
      // when the file disappears between this check and the open.
      if (Files.notExists(propertiesFile))
         return Optional.empty();
      else
      {
         try
         {
            return Optional.of(PropertiesFiles.load(propertiesFile));
         }
         catch (NoSuchFileException e)
         {
            return Optional.empty();
         }
      }
   }

   public static void store(Path propertiesFile, OrderedProperties properties, String comments) throws IOException
   {
      // Files.newOutputStream with no options creates the file or truncates an existing one before
      // writing.
      try (OutputStream os = Files.newOutputStream(propertiesFile))
      {
         properties.store(os, comments);
      }
   }

   public static void storeAtomically(Path propertiesFile, OrderedProperties properties, String comments) throws IOException
   {
      AtomicFiles.writeFile(propertiesFile, f -> store(f, properties, comments));
   }
}
