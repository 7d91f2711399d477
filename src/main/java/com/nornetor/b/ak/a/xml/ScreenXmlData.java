/*
 * Holds one screen element read by XmlDataObject.readList: its modification attribute plus its
 * top-level components. writeScreen emits these as a boolean followed by each component record,
 * with no count in front.
 */
package com.nornetor.b.ak.a.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Producer;
import com.nornetor.xml.XmlDataObject;

import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** XML wrapper for the data about a single screen and its top-level components. */
public class ScreenXmlData
  extends XmlDataObject
{

  /**
   * readList calls this producer to create an object for each screen element.
   */
  private static final Producer SCREEN_PARSER_FACTORY = new ScreenFactory();

  private boolean modification;
  private ComponentXmlData[] components;

  public static ObjectArray parseScreens(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    return XmlDataObject.readList(parser, SCREEN_PARSER_FACTORY, null,
      "screen", null,
      10, 8);
  }

  /**
   * Records are written back to back, so a reader relies on each component's own layout to find
   * the next.
   */
  public void writeScreen(DataOutputStream dos) throws IOException
  {
    dos.writeBoolean(this.modification);

    int i, n = components.length;
    for (i = 0; i < n; ++i)
    {
      this.components[i].writeTo(dos);
    }
  }

  @Override
  public void readAttributes(XmlPullParser parser, Object data)
    throws
    IOException,
    XmlPullParserException
  {
    // Components are read after the base attributes; the null parent makes parseChildren advance
    // to the first nested tag itself.
    super.readAttributes(parser, data);
    // the components are optional
    this.components = ComponentXmlData.parseChildren(parser, null);
  }

  @Override
  protected boolean readAttribute(String key, String value)
  {
    boolean accepted = super.readAttribute(key, value);

    if (!accepted)
    {
      if (key.compareTo("modification") == 0)
      {
        this.modification = parseBoolean(value);
        accepted = true;
      }
    }

    return accepted;
  }

}
