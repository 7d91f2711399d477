/*
 * Describes an image file by width, height, flags and path, read from image children of an images
 * element and packed into an int table. The constructor registers a flags attribute definition at
 * slot 1, which encodeImages reads back with getFlagAt(1). readAttribute adds sizeX and sizeY to
 * the base attributes, and readAttributes rejects the image afterwards if either size is still 0.
 */
package com.nornetor.sprite.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Producer;
import com.nornetor.flags.FlagTable;
import com.nornetor.xml.ResourceElement;
import com.nornetor.xml.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageFile extends ResourceElement {
    private static final String[] EMPTY_STRINGS = new String[] {};
    private static final int[] EMPTY_INTS = new int[] {};
    private static final FlagTable flagsProperty = new FlagTable("flags", EMPTY_STRINGS, EMPTY_INTS);
    private static final Producer factory = new ImageFileFactory();
    private int width;
    private int height;
    
    public ImageFile() {
        // flags property
        setAttributeDef(1, flagsProperty);
    }

    // ---- static ----------------------------------------
    public static ObjectArray readImageFiles(XmlPullParser xmlParser)
	    throws IOException, XmlPullParserException {
	    return XmlDataObject.readList(xmlParser, factory, "images", "image", null, 8, 10);
	}

    public static int[] encodeImages(ImageFile[] list) {
        // 2 extra words - for number of entries and a -1 marker
        int totalWords = list.length + 2;

        for (int i = 0; i < list.length; i++) {
            // Each image takes width, height, flags and path length, then one word per path
            // character.
            totalWords += 4 + list[i].getPath().length();
        }

        int[] table = new int[totalWords];
        int count = 0;
        table[count++] = list.length;
        table[count++] = -1;

        // Data starts after the count word, the -1 word and one offset slot per image. Example:
        // paths of 5 and 3 characters need 4 + 9 + 7 = 20 words, with entries at offsets 4 and 13.
        int offset = count + list.length;

        for (int i = 0; i < list.length; i++) {
            ImageFile file = list[i];
            // Offset slots start at index 2 because index 1 holds the -1 marker.
            table[i + 2] = offset;
            table[offset++] = file.getWidth();
            table[offset++] = file.getHeight();
            table[offset++] = file.getFlagAt(1);

            String path = file.getPath();

            int pathLength = path.length();
            table[offset++] = pathLength;

            for (int j = 0; j < pathLength; j++) {
                // Each char is stored as its UTF-16 code unit value, one per word.
                table[offset++] = (int)path.charAt(j);
            }
        }

        return table;
    }

    // ---- PropertyHandler ---------------------------------------------
    @Override
    public void readAttributes(XmlPullParser xmlParser, Object imageRegionList)
        throws IOException, XmlPullParserException {
        // width and height are set only by the sizeX and sizeY cases of readAttribute below, so
        // the zero check that follows sees whatever those cases stored.
        super.readAttributes(xmlParser, imageRegionList);

        // throw exception if sizeX and sizeY (width and height) have not been specified
	    if ((width == 0) || (height == 0)) {
	        // XmlDataImageFile.read(): Image dimensions not fully specified for image XXX
            throw new IllegalArgumentException(
	            "XmlDataImageFile.read(): Image dimensions not fully specified for image " + getName()
	        );
	    }
    }

    @Override
    protected boolean readAttribute(String attName, String attValue) {
        // consume all the standard attributes
        boolean result = super.readAttribute(attName, attValue);

        // Only names the base class did not consume are tried as sizes; unknown names return false
        // to the caller.
        if (!result) {
            if (attName.compareTo("sizeX") == 0) {
                result = true;
                setWidth(Integer.parseInt(attValue));
            } else if (attName.compareTo("sizeY") == 0) {
                result = true;
                setHeight(Integer.parseInt(attValue));
            }
        }

        return result;
    }

    // ---- property access ------------------------------------------------
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
