/*
 * Converts HTML read from a stream, file or URL into XSL-FO written as UTF-8. It does this by
 * feeding an HTMLReader into an HTML2FOHandler configured from a PropertyManager. Constructors
 * record the source and optional input charset; file and URL sources also seed a default base path
 * or base URL. An output must be set before process(), and config and locale may be added before
 * it. If the parser reports that the document declares another charset, process() reparses once
 * with that charset, but only when the source is a file or URL and the output is a path that can
 * be rewritten.
 */
package oracle.xdo.template.html;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.template.html.html2fo.HTML2FOHandler;
import oracle.xdo.template.html.parser.CharsetChangedException;
import oracle.xdo.template.html.parser.HTMLReader;

public class HTML2FOProcessor {
  /**
   * Holds the File or URL source, or null when built from a stream; it decides whether input can
   * be reopened on a charset change and whether process closes mIn.
   */
  private Object        mSrc                 = null;
  private InputStream   mIn                  = null;
  private Charset       mCharset             = null;
  private PropertyManager mPropertyManager     = new PropertyManager();
  /**
   * Set only by setOutput(String); a path lets process truncate and rewrite the output on reparse
   * and close mOut at the end.
   */
  private String        mOutPath             = null;
  private OutputStream  mOut                 = null;
  private String        mLocale              = null;
    
  /**
   * The output encoding is fixed, whatever charset the input uses.
   */
  private static final String CS_OUT = "utf-8";

  public HTML2FOProcessor(InputStream is) {
    this(is, null);
  }
  
  public HTML2FOProcessor(InputStream is, String charset) {
    mIn = is;
    if (charset != null && charset.length() > 0) {
      // A null or empty name leaves the charset unset so process falls back to UTF-8;
      // Charset.forName throws for unknown or illegal names.
      mCharset = Charset.forName(charset);
    }
  }

  public HTML2FOProcessor(File file) {
    this(file, null);
  }

  public HTML2FOProcessor(File file, String charset) {
    mSrc = file;
    if (charset != null && charset.length() > 0) {
      mCharset = Charset.forName(charset);
    }
    
    // A default is added only when runtime properties carry no base filepath yet.
    if (!mPropertyManager.getRuntimeProperties().containsKey("html2fo-base-filepath")) {
      Properties props = new Properties();
      try {
        // The canonical path resolves relative names, e.g. "a/b.html" under "/work" gives parent
        // "/work/a", stored as "/work/a/" so relative resource names can be appended directly.
        String parent = new File(file.getCanonicalPath()).getParent();
        if (parent != null && !parent.endsWith(File.separator)) {
          parent = parent + File.separator;
        }
        props.put("html2fo-base-filepath", parent);
        Logger.log("Default base filepath : " + parent, 1);
      }
      catch (Exception e) {
        Logger.log("Failed to create base filepath: file="+file.toString()+",message="+e.getMessage(), 4);                   
      }
      mPropertyManager.setConfig(props);
    }
  }

  
  public HTML2FOProcessor(URL url) {
    this(url, null);
  }  

  public HTML2FOProcessor(URL url, String charset) {
    mSrc = url;
    if (charset != null && charset.length() > 0) {
      mCharset = Charset.forName(charset);
    }

    if (!mPropertyManager.getRuntimeProperties().containsKey("html2fo-base-url")) {
      String urlStr = url.toExternalForm();
      String baseURL = urlStr.substring(0, urlStr.lastIndexOf("/")+1);
      if (baseURL.endsWith("://")) {
        baseURL = urlStr + "/";
      }

      Properties props = new Properties();
      props.put("html2fo-base-url", baseURL);
      mPropertyManager.setConfig(props);
      
      Logger.log("Default base URL : " + baseURL, 1);
    }
  }
  
  public void setConfig(Properties props) {
    mPropertyManager.setConfig(props);
  }

  public void setConfig(InputStream docLevelInputStream) {
    mPropertyManager.setConfig(docLevelInputStream);  
  }

  public void setConfig(String docLevelConfigPath) {
    mPropertyManager.setConfig(docLevelConfigPath);  
  }

  public void setLocale( String locale ) {
    mPropertyManager.setLocale(locale);
    // Kept so process can hand the same locale to the handler.
    mLocale = locale;
  }

  public void setLocale( Locale locale ) {
    setLocale(LocaleUtil.getLocaleString(locale));
  }
  
  public void setOutput(OutputStream os) {
    mOut = new BufferedOutputStream(os);
  }

  public void setOutput(String outPath) throws FileNotFoundException {
    mOutPath = outPath;
    mOut = new BufferedOutputStream(new FileOutputStream(outPath));
  }

  public void process() throws XDOException 
  {
    Writer writer = null;
    Logger.init();
 
    // Both parse attempts use this same property set.
    Properties props = mPropertyManager.getRuntimeProperties();
    
    HTMLReader reader = new HTMLReader(); 
    try {
      // A stream given at construction is used as is; otherwise the File or URL is opened here.
      if (mIn == null) {
        mIn = getInputStreamFromSource();
      }

      try 
      {
        if (mCharset == null) {
          mCharset = Charset.forName("UTF-8");
        }
      
        writer = new BufferedWriter(new OutputStreamWriter(mOut, CS_OUT));
        HTML2FOHandler handler = new HTML2FOHandler(writer);
        handler.setConfig(props);
        handler.setLocale(mLocale);
        reader.setContentHandler(handler);

        reader.parse(mIn, mCharset.name());
      }
      catch (CharsetChangedException cce) {
        Logger.log(cce.getMessage(), 4);
        try {
          if (mSrc == null) {
            throw cce;
          }
        
          // Reopen the input and output
          mIn.close();
          mIn = null;

          if (mOutPath != null && mOutPath.length() > 0) {
            mOut.close();
            // Reopening the FileOutputStream truncates the partial output of the first pass.
            mOut = new BufferedOutputStream(new FileOutputStream(mOutPath));
            // The second parse uses the charset the document itself declared.
            mCharset = cce.getDocumentCharset();

            mIn = getInputStreamFromSource();
            
            writer = new BufferedWriter(new OutputStreamWriter(mOut, CS_OUT));
            HTML2FOHandler handler = new HTML2FOHandler(writer);
            handler.setConfig(props);
            handler.setLocale(mLocale);
            reader.setContentHandler(handler);

            reader.parse(mIn, mCharset.name());
          }
          else {
            throw cce;
          }
        }
        catch (IOException ioe) {
          throw new XDOException(ioe);
        }
      }
      // The writer is flushed before the byte stream beneath it so buffered characters reach the
      // output.
      writer.flush();
      mOut.flush();
    }
    catch (IOException ioe) {
      throw new XDOException(ioe);
    }
    finally {
      try {
        if (writer != null) {
          writer.close();
        }
      }
      catch (IOException ioe) {
        Logger.log(ioe);
      }

      try {
        if (mOutPath != null) {
          mOut.close();
        }
      }
      catch (IOException ioe) {
        Logger.log(ioe);
      }

      try {
        // Input is closed only when this class opened it from a File or URL.
        if (mSrc != null && mIn != null) {
          mIn.close();
        }
      }
      catch (IOException ioe) {
        Logger.log(ioe);
      }
    }
  }

  private InputStream getInputStreamFromSource() throws IOException {
    InputStream in = null;
    // Returns null when there is no source or it is neither a URL nor a File.
    if (mSrc != null) {
      if (mSrc instanceof java.net.URL) {
        in = ((URL)mSrc).openStream();
      }
      else if (mSrc instanceof File) {
        in = new FileInputStream((File)mSrc);
      }
    }
    return in;
  }
  
  public static void main(String[] args) throws XDOException {
    Properties props = null;
    
    if (args.length < 2) {
      usage();
      System.exit(-1);
    }

    int i = 0;
    String config = null;
    // Options are read until the first argument that is neither "-config" nor "-D"; that one is
    // the source and the next the output, e.g. "-config c.xml -Dk=v in.html out.fo".
    for (; i < args.length; i++) {
      if ("-config".equalsIgnoreCase(args[i])) {
        i++;
        config = args[i];
      }
      else if (args[i].startsWith("-D")) {
        if (props == null) {
          props = new Properties();
        }
        String prop = args[i].substring(2);
        // Only one "=" is accepted: "-Da=b=c" splits into three parts and is ignored.
        String[] pair = prop.split("=");
        if (pair.length == 2) {
          props.put(pair[0], pair[1]);
        }
      }
      else {
        break;
      }
    }

    try {
      HTML2FOProcessor processor = null;
      String source = args[i++];
      // Strings containing "://" are tried as URLs first; a malformed one falls through and is
      // treated as a file path.
      if (source.indexOf("://") != -1) {
        // treat as a URL
        try {
          URL url = new URL(source);
          processor = new HTML2FOProcessor(url);
        }
        catch (Exception e) {
        }
      }
      if (processor == null) {
        File f = new File(source);
        processor = new HTML2FOProcessor(f);
      }
      
      if (processor == null) {
        throw new XDOException("Input source is not a valid URL or file: " + source);
      }
      processor.setOutput(args[i++]);

      // The config file is applied before the -D properties.
      if (config != null) {
        processor.setConfig(config);
      }
      if (props != null) {
        processor.setConfig(props);
      }

      processor.process();
    } catch (Exception e) {
      throw new XDOException(e);
    }

    System.exit(0);
  }
  
  private static void usage() {
    Logger.log("Usage: java oracle.xdo.template.html.HTML2FOProcessor " +
               "[-config <config file>] " + 
               "<input_file.html> <output_file.fo>", 5);
  }
}
