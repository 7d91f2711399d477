/*
 * Base for every parsed COLLADA element. It holds the id, sid and name, plus a value slot that
 * later loader passes fill with built objects. getName returns the id, so name lookups match on
 * id. Child tags are handed to the owning document's parseByTag. dispose also disposes the value
 * when it is Disposable.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.b.core.Disposable;
import com.nornetor.log.Log2;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.tags.Named;
import com.nornetor.xml.XmlParseable;
import com.nornetor.xml.util.XmlHelper;

/**
 * base xml element for collada document part.
 */
abstract class ColladaElement extends XmlParseable implements Named {
  public String elementId, sid, elementName;
  public Object value;
  
  final ColladaFile document;

  ColladaElement(ColladaFile document) {
    this.document = document;
  }
  
  @Override
  public final String getName() {
    return elementId;
  }
  
  @Override
  protected Object parseElement(XmlPullParser parser, String tag, Object data) throws IOException, XmlPullParserException {
    return document.parseByTag(parser, tag, data);
  }

  /**
   * A missing attribute is only logged and null is returned, so callers must still handle null.
   */
  public String readRequiredAttribute(XmlPullParser parser, String name) {
    String retval;
    retval = XmlHelper.getAttribute(parser, name);
    if (retval == null) Log2.logMessage("ColladaXmlElement", "<init>", "Required attrib not present: " + name);
    return retval;
  }

  protected final void appendArray(ObjectStack stack, Object[] array) {
    if (array != null)
      stack.addFrom(array, 0, array.length, 2);
  }
  
  @Override
  public void dispose() {
    super.dispose();
    if (value instanceof Disposable)
      ((Disposable) value).dispose();
  }

}
