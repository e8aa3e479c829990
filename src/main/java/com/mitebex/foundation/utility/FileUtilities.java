/*
 * Static helpers for files: parsing an XML file into its root element, reading a text file in a
 * named charset, copying a file or a stream to a file, listing a directory's entries by regex,
 * deleting a file or a whole directory tree, and building paths under the JVM temp directory. Each
 * public method except the two temp-path helpers checks its arguments through Validator before
 * touching the file system. delete walks directories through listFiles with the pattern ".*", and
 * listFiles passes each entry name to the private RegexFilter, which must match the whole name.
 */
package com.mitebex.foundation.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class FileUtilities
{
  public static Element loadXML(File path) throws IOException
  {
    Validator.filePath(path);

    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or load external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse(path).getDocumentElement();
    }
    catch (SAXException | ParserConfigurationException ex)
    {
      // Only the message text of the parser or configuration error is carried over, so callers
      // handle a single IOException type.
      throw new IOException(ex.getMessage());
    }
  }

  public static String read(File path, String enc) throws IOException
  {
    Validator.filePath(path);
    Validator.nonempty(enc);

    // The try-with-resources block closes the reader whether TextUtilities.read returns or throws.
    try (BufferedReader in = getFileReader(path, enc)) { return TextUtilities.read(in); }
  }

  public static BufferedReader getFileReader(File path, String enc) throws IOException
  {
    Validator.filePath(path);
    Validator.nonempty(enc);

    FileInputStream in = new FileInputStream(path);

    try
    {
      // If InputStreamReader rejects the charset name, it throws an IOException, and the stream
      // opened above is closed before the rethrow so the file handle is released; on success the
      // caller owns the returned reader and must close it.
      return new BufferedReader(new InputStreamReader(in, enc));
    }
    catch (IOException ex)
    {
      in.close();
      throw ex;
    }
  }

  public static void copy(File src, File dst) throws IOException
  {
    Validator.filePath(src);
    Validator.notDirPath(dst);

    FileInputStream  inStream  = null;
    FileOutputStream outStream = null;
    FileChannel      inChannel = null;
    FileChannel      outChannel = null;

    try
    {
      inStream  = new FileInputStream(src);
      outStream = new FileOutputStream(dst);
      inChannel = inStream.getChannel();
      outChannel = outStream.getChannel();
      // Copies src.length() bytes from offset 0, calling transferTo until all are moved; a file that
      // grows during the copy is cut at the length read here.
      long size = src.length();
      long pos = 0;
      while (pos < size)
      {
        long n = inChannel.transferTo(pos, size - pos, outChannel);
        // A transfer of zero bytes ends the loop, for example when the file shrank below size, so
        // it cannot spin; normally a 10 MB file moved as 8 MB then 2 MB gives pos 0, 8 MB, 10 MB
        // and the loop exits.
        if (n <= 0) { break; }
        pos += n;
      }
    }
    finally
    {
      if (outChannel != null) { outChannel.close(); }
      if (inChannel != null) { inChannel.close(); }
      if (outStream != null) { outStream.close(); }
      if (inStream  != null) { inStream.close();  }
    }
  }

  public static void copy(InputStream inStream, File dst) throws IOException
  {
    Validator.nonnull(inStream);
    Validator.notDirPath(dst);

    try (FileOutputStream outStream = new FileOutputStream(dst))
    {
      // Copies one byte per read call; inStream is left open, so the caller keeps ownership of it.
      for (int ch = inStream.read(); ch != -1; ch = inStream.read())
      {
        outStream.write(ch);
      }
    }
  }

  public static File[] listFiles(File path, String regex) throws IOException
  {
    Validator.dirPath(path);
    Validator.nonempty(regex);

    File[] files = path.listFiles(new RegexFilter(regex));

    // File.listFiles returns null when path is not a directory or an I/O error occurs, so null
    // becomes an IOException naming the absolute path.
    if (files == null)
    {
      throw new IOException(MessageFormat.format(LogMessages.CANNOTLISTFILES.getLogMessage(), path.getAbsolutePath()));
    }

    return files;
  }

  public static boolean delete(File path) throws IOException
  {
    Validator.nonnull(path);

    // A missing path is reported as false rather than an error; true means something was removed.
    if (!path.exists())
    {
      return false;
    }

    if (path.isFile())
    {
      if (!path.delete()) { throw new IOException(MessageFormat.format(LogMessages.CANNOTDELETEFILE.getLogMessage(), path.getAbsolutePath())); }

      return true;
    }

    // A directory is emptied depth-first because File.delete only removes empty directories; ".*"
    // accepts every name, and any failed deletion throws, leaving whatever was not yet removed.
    for (File file : listFiles(path, ".*"))
    {
      delete(file);
    }

    if (!path.delete()) { throw new IOException(MessageFormat.format(LogMessages.CANNOTDELETEDIR.getLogMessage(), path.getAbsolutePath())); }

    return true;
  }

  private static class RegexFilter implements FilenameFilter
  {
    private final Matcher matcher;

    private RegexFilter(String regex)
    {
      assert regex != null;
      // The pattern compiles once and one Matcher is reset per name, so a filter instance must not
      // be shared across threads.
      matcher = Pattern.compile(regex).matcher("");
    }

    @Override
    public boolean accept(File dir, String name)
    {
      assert dir  != null;
      assert name != null;
      matcher.reset(name);
      // matches() requires the whole name to match: "log" rejects "app.log" while ".*\\.log"
      // accepts it.
      return matcher.matches();
    }
  }


  /**
   * Returns a handle to a file in the temp file directory.
   * The file itself is not created.
   * @return The temp file handle.
   */
  public static File newTempFile(String fileName) throws IOException
  {
    return new File(getTempFileDirectory() + File.separator + fileName);
  }

  public static String getTempFileDirectory() throws IOException
  {
    // Stripping a trailing separator lets newTempFile insert exactly one, e.g. "/tmp/" becomes
    // "/tmp" and then "/tmp/a.txt".
    return StringUtils.removeEnd(System.getProperty("java.io.tmpdir"), File.separator);
  }
}
