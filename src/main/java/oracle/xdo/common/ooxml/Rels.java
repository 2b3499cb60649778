/*
 * Reads an OOXML relationships part with a StAX reader into a table of Rel objects keyed by Id,
 * answers lookups by Id, and writes the table back out as relationships XML. The constructor
 * parses at once, and further calls to parse add to the same table, with a later Relationship
 * replacing any earlier one of the same Id.
 */
package oracle.xdo.common.ooxml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.xml.XMLUtil;
import oracle.xdo.generator.util.ZIPWriter;
import oracle.xdo.template.html.html2fo.FormattingObject;

/**
 * Rels represents the OOXML Open Package Relationship part.
 */
public class Rels
{
  /**
   * Maps each Relationship Id to its Rel; getRels returns this table itself, so changes made
   * through it show up in lookups and in writeTo.
   */
  private Hashtable mRels;
  
  /* 
   * Create a new Rels 
   */
  public Rels(InputStream in) throws XMLStreamException, IOException
  {
    mRels = new Hashtable();
    parse(in);
  }
  
  /*
   * Populate the relationship data for the part
   */
  public void parse(InputStream in) throws XMLStreamException, IOException
  {
    XMLInputFactory factory = null;
    XMLStreamReader reader = null;
    try
    {
      factory = XMLUtil.getXMLInputFactory();
      reader = factory.createXMLStreamReader(in);
      while (reader.hasNext())
      {
        // Only start tags are handled, and they are matched by local name alone, so a namespace
        // prefix on Relationship makes no difference.
        int eventType = reader.next();
        switch (eventType)
        {
          case XMLStreamReader.START_ELEMENT:
            QName qname = reader.getName();
            String value = qname.getLocalPart();
            if (value.equals("Relationship"))
            {
              Properties props = StAXUtil.getAttributes(reader);
              String id = (String)props.get("Id");
              String type = (String)props.get("Type");
              String target = (String)props.get("Target");
              String targetMode = (String)props.get("TargetMode");
              Rel rel = new Rel(id, type, target, targetMode);
              mRels.put(id, rel);
            }
            break;
        }
      }
    }
    finally
    {
      // Runs whether or not parsing throws, so the stream is handed to safeClose even after a
      // malformed document.
      StAXUtil.safeClose(reader, in);
    }
  }
  
  /*
   * Get the relationships for all contents for the Main Part
   */
  public Hashtable getRels()
  {
    return mRels;
  }
  
  /*
   * Get a specific targets id relationship
   */
  public Rel getRel(String id)
  {
    return (Rel)mRels.get(id);
  }
  
  /*
   * Get the target associated with the specific id.
   */
  public String getTarget(String id)
  {
    String target = null;
    // An unknown Id gives null here, and then null is returned.
    Rel rel = (Rel)mRels.get(id);
    if (rel != null)
    {
      target = rel.mTarget;
    }
    return target;
  }
  
  /*
   * Get the total number of relationships for the Main Part
   */
  public int size()
  {
    return mRels.size();
  }
  
  /*
   * Write the contents of the relationships into a ZIPWriter.
   */
  public void writeTo(ZIPWriter out) throws IOException
  {
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    out.print("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
    Vector v = new Vector(mRels.keySet());
    // Keys sort as strings, so the output order is fixed but not numeric: rId1, rId10, rId2.
    Collections.sort(v);
    for (int i = 0; i < v.size(); i++)
    {
      String key = (String)v.elementAt(i);
      Rel rel = (Rel)mRels.get(key);
      // Every attribute value is escaped, so quotes or angle brackets in a target cannot break the
      // markup.
      out.print("<Relationship Id=\"" + FormattingObject.escapeMarkup(rel.mId) + "\" Type=\"" + FormattingObject.escapeMarkup(rel.mType)
                + "\" Target=\"" + FormattingObject.escapeMarkup(rel.mTarget) + "\"");
      // TargetMode is written only when the source element had one.
      if (rel.mTargetMode != null)
      {
        out.print(" TargetMode=\"" + FormattingObject.escapeMarkup(rel.mTargetMode) + "\"");
      }
      out.print("/>");
    }
    out.print("</Relationships>");
  }

}
