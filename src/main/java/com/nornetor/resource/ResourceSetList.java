/*
 * Parses a UTF-8 XML document of resource sets and publishes them into a ResourceBank. parse
 * builds the list through the constructor, which feeds the bytes to the parser and copies the
 * parsed sets into an array. populate then walks each set, storing its locale list under the set's
 * session path and one MessageTable per locale under the localized path.
 */
package com.nornetor.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.ab.resource.MessageTable;
import com.nornetor.b.ab.resource.ResourcePaths;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.xml.XmlDataObject;
import com.nornetor.xml.util.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceSetList extends XmlDataObject {
    private ResourceSetXmlData[] sets;

    protected ResourceSetList(XmlPullParser p, byte[] data) throws IOException, XmlPullParserException {
		p.setInput(new ByteArrayInputStream(data), "UTF-8");
		ObjectArray arr = ResourceSetXmlData.parseSetList(p);
        sets = new ResourceSetXmlData[arr.getSize()];
        arr.copyTo(sets);
    }

    /**
     * Any exception while parsing is swallowed, so callers get null rather than a partial list and
     * must check for it.
     */
    public static ResourceSetList parse(byte[] data) {
        XmlPullParser p = XmlHelper.newParser();
        ResourceSetList resource = null;
        try {
            resource = new ResourceSetList(p, data);
        } catch (Exception ex) {
        }

        return resource;
    }

    public void populate(ResourceBank bank) {
        final int setCount = getSetCount();
        for (int i = 0; i < setCount; i++) {
            ResourceSetXmlData set = getSet(i);
            final String setName = set .getSetName();
            // Each bank entry is acquired, given its value and then released if unused, in that
            // order.
            int refd = bank.acquire(ResourcePaths.sessionPathFor(setName), 7, 0);
            bank.setValueAt(refd, set.getLocales(), 10);
            bank.releaseIfUnused(refd, true);
            String[] locales = set.getLocales();
            for (int iLocale = 0; iLocale < locales.length; iLocale++) {
                String locale = locales[iLocale];
                byte[] msgBlock = set.compileBytes(locale);
                // A null block means no resource in the set has a value for this locale, so no
                // table is stored for it.
                if (msgBlock != null) {
                    MessageTable table = new MessageTable(setName, locale, msgBlock);
                    refd = bank.acquire(ResourcePaths.getLocalizedPath(setName, locale), 6, 0);
                    bank.setValueAt(refd, table, 10);
                    bank.releaseIfUnused(refd, true);
                }
            }
        }
    }

    public ResourceSetXmlData getSet(int iSet) {
        return sets[iSet] ;
    }

    public int getSetCount() {
        return (sets == null ? 0 : sets.length);
    }
}
