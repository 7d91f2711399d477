/*
 * Bare placement base built with a null network and zero codes. Its static strings table is what
 * BaseHandler.getNames returns for mode 4.
 */
package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdPlacement;
import com.nornetor.drawable.sprite.IndexedFont;
import com.nornetor.xml.XmlNames;

public class ListBase extends AdPlacement {
    public final static String[] strings = XmlNames.XML_NAMES;
    private IndexedFont data;
    private int count;

    protected ListBase() {
        super(null, 0, 0, 0, 0);
    }

    @Override
    public void advanceDepth(int entry) {
        if (hasData()) {
            // Input is accumulated only while data is set.
            this.count += entry;
        }
    }

    public boolean hasData() {
        return this.data != null;
    }

}
