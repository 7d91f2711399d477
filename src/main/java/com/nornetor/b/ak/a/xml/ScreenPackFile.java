package com.nornetor.b.ak.a.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.text.Tokenizer;
import com.nornetor.xml.XmlDataObject;
import com.nornetor.xml.XmlNames;
import com.nornetor.xml.util.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/** Root object for the screen XML data: a list of base names and the screens,
 *  each described as a hierarchy of components. */
public class ScreenPackFile
  extends XmlDataObject
{
  public final static String[] DEFAULT_NAMES = XmlNames.XML_NAMES;

  private String[] basenames;
  private ScreenXmlData[] screens;

  /**
   * Any parse exception is rethrown as an IllegalArgumentException carrying it as the cause.
   */
  public ScreenPackFile(byte[] xmlBytes)
  {
    ByteArrayInputStream src = new ByteArrayInputStream(xmlBytes);
    XmlPullParser parser = XmlHelper.newParser();
    Exception exception = null;

    try
    {
      parser.setInput(src, "UTF-8");
      while (parser.nextTag() != XmlPullParser.START_TAG);
      parser.require(XmlPullParser.START_TAG, null, "screens");
      // The root attributes, including basename, are read before the screen list.
      this.read(parser);

      ObjectArray temp = ScreenXmlData.parseScreens(parser);
      screens = new ScreenXmlData[temp.getSize()];
      temp.copyTo(screens);
    }
    catch (Exception e)
    {
      exception = e;
      throw new IllegalArgumentException("Unable to parse screen XML", exception);
    }
  }

  @Override
  protected boolean readAttribute(String key, String value)
  {
    boolean done = super.readAttribute(key, value);

    if (!done && key.compareTo("basename") == 0)
    {
      Tokenizer tokens = new Tokenizer(value, ',');
      this.basenames = tokens.getTokens();
      done = true;
    }

    return done;
  }

  /**
   * Output layout: a basename count byte, the UTF names, a screen count byte, then a tag and an
   * absolute offset int per screen, then the screen block. Returns null on IOException.
   */
  public byte[] toBytes()
  {
    byte[] result = null;

    try
    {
      final int n = screens.length;
      int[] offsets = new int[n];
      // Write all of the screen data to a separate block
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      for (int i = 0; i < n; ++i)
      {
        offsets[i] = bos.size();
        screens[i].writeScreen(dos);
        dos.flush();
      } // for
      dos.close();
      bos.close();
      byte[] image = bos.toByteArray();

      bos = new ByteArrayOutputStream();
      dos = new DataOutputStream(bos);
      // Write the basenames, and then the tags and offsets for each screen
      dos.writeByte(basenames.length);
      for (int i = 0; i < basenames.length; ++i)
      {
        dos.writeUTF(basenames[i]);
      } // for
      dos.writeByte(n);
      // The block starts after the header written so far plus 8 bytes per table entry. For
      // example, a 20-byte header and 3 screens put the block at 44.
      int base = bos.size() + n * 4 * 2;
      for (int i = 0; i < n; ++i)
      {
        dos.writeInt(screens[i].getTag());
        dos.writeInt(offsets[i] + base);
      } // for

      dos.write(image);
      dos.flush();
      dos.close();
      bos.close();

      result = bos.toByteArray();
    }
    catch (IOException ioe)
    {
    }

    return result;
  }

}
