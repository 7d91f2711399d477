/*
 * Reads the count, id and name through ArrayElement, plus digits and magnitude. When count is
 * above 0, it parses count space-separated floats from the text into data; otherwise data stays
 * null.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.b.support.ArrayTypes;
import com.nornetor.xml.util.XmlHelper;

class FloatArray extends ArrayElement {
  final ColladaFile owner;
  public int digits, magnitude;

  public FloatArray(ColladaFile document, XmlPullParser parser) throws IOException, XmlPullParserException {
    super(document, parser);
    owner = document;
    digits = XmlHelper.getIntAttributeOrZero(parser, "digits");
    magnitude = XmlHelper.getIntAttributeOrZero(parser, "magnitude");

    if (count > 0) {
      parser.next();
      data = ArrayTypes.parseFloats(parser.getText().trim(), count, ' ');    
    }
  }
}
