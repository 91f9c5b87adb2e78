/*
 * Small stream helpers: read a whole stream into a String, write a String in a given charset, and
 * copy one stream into another. None of them closes the streams it is given, so the caller keeps
 * ownership of them.
 */
package com.zentaria.dbutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class IoUtils
{
   /**
    * Default buffer size for IO operations.
    */
   private static final int BUFFER_SIZE = 10 * 1024;

   /**
    * Default buffer size for copying input stream to output stream.
    */
   private static final int COPY_BUFFER_SIZE = 10 * 1024;

   public static String readAll(InputStream in, Charset charset) throws IOException
   {
      ByteArrayOutputStream oss = new ByteArrayOutputStream();

      byte[] buffer = new byte[8192];
      int bytesRead;
      while ((bytesRead = in.read(buffer)) != -1)
         oss.write(buffer, 0, bytesRead);

      // The whole content is buffered before decoding, so a multibyte character split across two
      // reads is still decoded correctly.
      return new String(oss.toByteArray(), charset);
   }

   public static void writeString(OutputStream out, String string, Charset charset) throws IOException
   {
      OutputStreamWriter writer = new OutputStreamWriter(out, charset);
      writer.write(string);
      // Flushing without closing pushes the encoded characters into 'out' while leaving 'out'
      // open.
      writer.flush();
   }

   public static void copy(InputStream in, OutputStream out) throws IOException
   {
      byte[] buffer = new byte[COPY_BUFFER_SIZE];
      int len;
      // Each chunk is written as soon as it is read, so only one buffer of COPY_BUFFER_SIZE bytes
      // is held at a time.
      while ((len = in.read(buffer)) > 0)
         out.write(buffer, 0, len);
   }
}
