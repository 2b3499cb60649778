package oracle.xdo.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XMLUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceFinder 
{
  
  /**
   * Retrieves a list of paths of resources found in the classpath
   * whose names end with the given pattern
   * ex. searching for .jar files the pattern would be ".jar" which would 
   * match all files of .jar type
   * */
  public ArrayList<String> findFilesInClassPath(String fileNamePattern)
  {    
    // Results are absolute file paths or, for jar contents, "jar path;entry name" strings as read
    // by getInputStreamFromEntry.
    ArrayList<String> result = new ArrayList<String>();
    
    String []pathElements;
    String classPath = System.getProperty("java.class.path"); //get the classpath
    
    Logger.log("java.class.path : " + classPath, 1);
    
    //tokenize the whole path
    pathElements = classPath.split(System.getProperty("path.separator"));
    
    // Directories are searched recursively; any other entry is only looked at if it is a readable
    // .jar. An IOException from one entry is logged and the remaining entries are still searched.
    for(String element : pathElements)
    {
      Logger.log(element, 1);
      
      try{
        File newFile = new File(element);
        
        if(newFile.isDirectory())
        {         
          result.addAll(findResourceInDirectory(newFile, fileNamePattern));
        }
        else
        {
          result.addAll(findResourceInFile(newFile, fileNamePattern));
        }
      }
      catch (IOException ioe)
      {        
        Logger.log("ClassPathSearcher:findFilesInClassPath:" + ioe.getMessage(), 4);        
      }
    }
    
    return result;
    
  }
  
  /**
   * This method will check in a jar file
   * for any resource files like properties, xml etc
   * parameters are the file (ex. a jar file); we would return the entries in that archive file
   * i.e. we would return the jar entry as: <jar file path>;<entry name>
   * */
  public ArrayList<String> findResourceInFile(File resourceFile,
                                              String resourcePattern) throws IOException
  {
    // Files that are unreadable or not named .jar give an empty list rather than an error.
    ArrayList<String> result = new ArrayList<String>(); 
    JarFile jarFile = null;
    
    try
    {
      //check for .jar files
      if(resourceFile.canRead() && resourceFile.getAbsolutePath().endsWith(".jar"))
      {
        Logger.log("jar file found: " + resourceFile.getAbsolutePath(), 1);
        jarFile = new JarFile(resourceFile);
        Enumeration<JarEntry> entries = jarFile.entries();
        
        JarEntry singleEntry;
        while(entries.hasMoreElements())
        {
          singleEntry = entries.nextElement();
          // Matching is by suffix of the entry name, so the pattern can be an extension or a whole
          // file name.
          if(singleEntry.getName().endsWith(resourcePattern))
            result.add(jarFile.getName() + ";" + singleEntry.getName());
        }
      }
      
    }
    catch (IOException e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if(jarFile != null)
          jarFile.close();
      }
      catch (Exception e)
      {
        //ignore here - can't do anything
      }
    }
    return result;
  }
  
  /**
   * Find a resource in a specified directory and it's sub directories
   * The input parameters are the directory and the resource pattern
   * */
  public ArrayList<String> findResourceInDirectory(File directory, String resourcePattern) throws IOException
  {
    ArrayList<String> result = new ArrayList<String>();
    
    File []allFiles = directory.listFiles();
    // A directory that cannot be listed gives an empty list, as an unreadable file does.
    if(allFiles == null)
      return result;
    
    // The pattern is tested before isDirectory, so a directory whose path ends with it is returned
    // itself and not descended into. Other files go to findResourceInFile, which picks up jars
    // nested in the tree.
    for(File singleFile : allFiles)
    {
      //if the requested pattern is matched
      if(singleFile.getAbsolutePath().endsWith(resourcePattern))
      {
        //add the resourcePath to the resultArray
        result.add(singleFile.getAbsolutePath());
      }//if it is a directory
      else if(singleFile.isDirectory())
      {
        result.addAll(findResourceInDirectory(singleFile, resourcePattern));        
      }//handle .jar files
      else
      {
        result.addAll(findResourceInFile(singleFile, resourcePattern));
      }
    }
        
    return result;
  }
  
  private InputStream getInputStreamFromEntry(String eachEntry)
  {
    JarFile jarFile = null;
    try
    {
      // An entry holds one ';' for a jar member and none for a plain file; any other count, or any
      // failure while opening or reading, yields null.
      StringTokenizer st = new StringTokenizer(eachEntry, ";");
      InputStream rv = null;
      if(st.countTokens() == 2) //this is a Jar Entry
      {
        String jarFileName;
        String jarEntryName;
        
        jarFileName = st.nextToken();
        jarEntryName = st.nextToken();
        
        jarFile = new JarFile(jarFileName);
        JarEntry jarEntry = jarFile.getJarEntry(jarEntryName);
        
        // copy the entry into memory since closing the jar closes its streams
        InputStream entryStream = jarFile.getInputStream(jarEntry);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while((count = entryStream.read(chunk)) != -1)
          buffer.write(chunk, 0, count);
        entryStream.close();
        rv = new ByteArrayInputStream(buffer.toByteArray());
      }
      else if(st.countTokens() == 1) //this is only a file
      {
        rv = new FileInputStream(eachEntry);        
      }
      else //this entry was malformed
      {
        return null;
      }
      
      return rv;
      
    }
    catch (Throwable e)
    {
      return null;
    }
    finally
    {
      try
      {
        // Runs on every return, including the malformed-entry case; the jar branch has already
        // copied its data by then.
        if(jarFile != null)
          jarFile.close();
      }
      catch (Exception e)
      {
        //ignore - nothing we can do here
      }
      finally
      {
        jarFile = null;
      }
      
    }
    
  }
  
  /**
   * Reads each listed file and maps the name of every AppModuleConfig whose DeployPlatform starts
   * with "Ejb" to its ApplicationName. The TreeMap keeps names sorted, and a later file overwrites
   * an earlier entry with the same name.
   */
  public Map<String,String> getEJBConfig(ArrayList<String> bc4jList) throws Throwable
  {
    
    DOMParser domParser = null;    
    InputStream bc4jInStream = null;

    int size = bc4jList.size();            
    
    Map<String,String> configMap = new TreeMap<String,String>();
    
    try
    {
    
    for(int i = 0; i < size; i++)
    {
      String entryName = bc4jList.get(i);
      
      //parse the string to create a domParser
      domParser = XMLUtil.getDOMParser();
      
      bc4jInStream = getInputStreamFromEntry(entryName);
      if(bc4jInStream == null)
        throw new IOException("Cannot read " + entryName);

      domParser.parse(bc4jInStream);
      
      XMLDocument xmlDocument = domParser.getDocument();
      
      // Only the first BC4JConfig and its first AppModuleConfigBag are used; files without them
      // are skipped.
      NodeList bc4jConfigNodeList = xmlDocument.getChildrenByTagName("BC4JConfig");
      if(bc4jConfigNodeList == null || bc4jConfigNodeList.getLength() == 0)
      {
        continue;
      }
      
      NodeList configBag = ((XMLElement)bc4jConfigNodeList.item(0)).getChildrenByTagName("AppModuleConfigBag");
      if(configBag == null || configBag.getLength() == 0)
      {
        continue;
      }
      
      XMLElement configBagElement = (XMLElement)configBag.item(0);
      
      Logger.log(configBagElement.getTagName(), 1);
      
      NodeList configList = configBagElement.getChildrenByTagName("AppModuleConfig");
      
      int nodeListLength = configList.getLength();
      
      /**
       * <AppModuleConfig name="XXXX" DeployPlatform="XXXXX" ApplicationName="XXXXX">
       * */
      
      String configName = null, appModuleName = null;
      
      Node node = null;
      
      for(int j = 0; j < nodeListLength; j++)
      {
        node = configList.item(j);
        
        // Non-element nodes, elements without attributes and elements without DeployPlatform,
        // name or ApplicationName are skipped.
        if(node instanceof XMLElement)
        {
          XMLElement configElement = (XMLElement)node;
          Logger.log(configElement.getTagName(), 1);
          

          //get the NamedNodeMap with all the attributes of <AppMOduleConfig /> tag
          NamedNodeMap nodeMap = configElement.getAttributes();
          
          if(nodeMap == null || nodeMap.getLength() == 0)
          {
            continue;
          }
          
          Node deployAttr = nodeMap.getNamedItem("DeployPlatform");
          
          if(deployAttr == null)
          {
            continue;
          }
          
          Logger.log("Node Value : " + deployAttr.getNodeValue(), 1);
          
          if(!deployAttr.getNodeValue().startsWith("Ejb"))
          {
            continue;
          }
          
          Node nameAttr = nodeMap.getNamedItem("name");
          Node appModuleNameAttr = nodeMap.getNamedItem("ApplicationName");
          
          if(nameAttr == null || appModuleNameAttr == null)
          {
            continue;
          }
          
            configMap.put(nameAttr.getNodeValue(), appModuleNameAttr.getNodeValue());
        }        
      }//for
      
      domParser = null;
      // Each file's stream is closed before the next is opened, so the finally block only ever
      // holds the stream of a file that failed.
      bc4jInStream.close();
      bc4jInStream = null;
      entryName = null;
    }//for
    } //try
    catch (Throwable t)
    {
      throw t;
    }
    finally
    {
      try
      {
        if(bc4jInStream != null)
          bc4jInStream.close();
        bc4jInStream = null;
      }
      catch (Exception e)
      {
        //ignore - nothing we can do here!
        bc4jInStream = null;
      }
      catch (Throwable e)
      {
        bc4jInStream = null;
        throw e;
      }
    }
    return configMap;
    
  }
  
  public Map<String,String> getEJBConfig() throws Throwable
  {
    // Matches every classpath file or jar entry whose name ends in "bc4j.xcfg".
    return getEJBConfig(findFilesInClassPath("bc4j.xcfg"));
  }

  public static void main(String[] args) throws Throwable
  {
    ResourceFinder app = new ResourceFinder();
    
    File directory = new File ("D:/temp/20080530");
    ArrayList<String> list = app.findResourceInDirectory(directory, "bc4j.xcfg");
    Map<String,String> configMap = app.getEJBConfig(list);
    
    
    
    Set keys = configMap.keySet();
    
    Iterator iterator = keys.iterator();
    
    String key = null, value = null;
    
    while(iterator.hasNext())
    {
      key = (String)iterator.next();
      value = configMap.get(key);
      System.out.println("ConfigName : " + key + " , AppModuleName : " + value);
    }
    
  }
  
}
