package com.nornetor.b.ak.a.xml;

import com.nornetor.b.core.Producer;

/** Produces instances of {@link ScreenXmlData} for the XML list reader. */
class ScreenFactory
  implements Producer
{
  /**
   * Returns a new, empty object on every call; the list reader fills it from the XML.
   */
  @Override
  public Object produce()
  {
    return new ScreenXmlData();
  }
} // ScreenFactory
