/*
 * Holds one image region placed inside a frame: the region itself, a transform code and the draw
 * position. readDrawRegions creates instances through the shared factory for draw_region elements;
 * readAttributes collects the attributes and then configure picks the placement. With an anchor,
 * placeInArea lays out the region's size through GeometryUtils and stores the resulting corner.
 * Without one, the explicit drawPosX and drawPosY are stored. Frame also calls configure directly
 * when it builds single-region frames.
 */
package com.nornetor.sprite.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Producer;
import com.nornetor.geometry.Rect2D;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.tags.NameIndex;
import com.nornetor.xml.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawRegion extends XmlDataObject {
    private static final Producer factory = new DrawRegionFactory();
    private XmlDataImageRegion region;
    /**
     * Transform code from XmlG2DUtil.parseTransform, or 0 when the element gives none; it is
     * passed to the layout and written as is by Frame.encodeFrames.
     */
    private int transform;
    private int drawPosX;
    private int drawPosY;

    // ---- static ----------------------------------------------
    public static ObjectArray readDrawRegions(XmlPullParser xmlParser, XmlDataImageRegion[] imageRegionList)
        throws IOException, XmlPullParserException {
        // The image region array is the context that readAttributes casts back to resolve
        // regLabel.
        return readList(xmlParser, factory, null, "draw_region", imageRegionList, 8, 10);
    }

    // ---- methods -----------------------------------------------
    public void setRegion(XmlDataImageRegion region) {
        this.region = region;
    }

    /**
     * Lays out a rectangle of the region's size at the origin under the given anchor and
     * transform, and uses its resulting x and y as the draw offset.
     */
    protected void placeInArea(XmlDataImageRegion region, int anchor, int transform) {
        // work out the draw position of the region from its anchor
    	Rect2D r = new Rect2D();

        GeometryUtils.layoutRectInt(
            0, 0, region.getSizeX(), region.getSizeY(),
            anchor, transform,
            r
        );
        
        setPlacement(region, r.x, r.y, transform);
    }

    protected void setPlacement(XmlDataImageRegion region, int drawX, int drawY, int transform) {
        setRegion(region);
        setTransform(transform);
        setDrawPosX(drawX);
        setDrawPosY(drawY);
    }

    protected void configure(XmlDataImageRegion region, int drawX, int drawY, int anchor, int transform) {
        // now do any processing required on the data. If we're asked to anchor this then do so now
        if (region == null) {
            // XmlDataDrawRegion.createFromXml(): No image region specified!
            throw new IllegalArgumentException("XmlDataDrawRegion.createFromXml(): No image region specified!");
        }

        // An anchor of -1 means none was given, and positions left at Integer.MIN_VALUE count as
        // not given, so an anchored region must have neither drawPosX nor drawPosY.
        if (anchor != -1) {
            if ((drawX != Integer.MIN_VALUE) || (drawY != Integer.MIN_VALUE)) {
                // XmlDataDrawRegion.createFromXml(): Anchor and drawPosX/Y are mutually exclusive!
                throw new IllegalArgumentException("XmlDataDrawRegion.createFromXml(): Anchor and drawPosX/Y are mutually exclusive!");
            } else {
                placeInArea(region, anchor, transform);
            }
        } else {
            // With no anchor, the given positions are stored as they are, together with the region
            // and transform.
            setPlacement(region, drawX, drawY, transform);
        }
    }

    // ---- PropertyHandler ---------------------------------------------
    //
    // required to load from XmlDataObject
    @Override
    public void readAttributes(XmlPullParser xmlParser, Object imageRegionList)
        throws IOException {
        XmlDataImageRegion[] availableRegions = (XmlDataImageRegion[])imageRegionList;
        XmlDataImageRegion region = null;
        int attCount = xmlParser.getAttributeCount();
        int anchor = -1;
        // Integer.MIN_VALUE marks a coordinate that no attribute supplied; configure tests for it.
        int drawPosX = Integer.MIN_VALUE;
        int drawPosY = Integer.MIN_VALUE;
        int transform = 0;

        for (int i = 0; i < attCount; i++) {
            String attName = xmlParser.getAttributeName(i);
            String attValue = xmlParser.getAttributeValue(i);

            // Attributes the base class handles are consumed first and never reach the checks
            // below.
            if (readAttribute(attName, attValue)) continue;

            if (attName.compareTo("regLabel") == 0) {
                int imageRegionPos = NameIndex.indexOfNamedIn(availableRegions, attValue);

                // An unknown region label fails with IOException here, whereas Frame's own
                // regLabel check throws IllegalArgumentException.
                if (imageRegionPos != -1) region = availableRegions[imageRegionPos];
                else {
                    // XmlDataDrawRegion.createFromXml(): Invalid image region label - XXX
                    throw new IOException("XmlDataDrawRegion.createFromXml(): Invalid image region label - " + attValue);
                }
            } else if (attName.compareTo("anchor") == 0) {
                anchor = XmlG2DUtil.parseAnchor(attValue);
            } else if (attName.compareTo("transform") == 0) {
                transform = XmlG2DUtil.parseTransform(attValue);
            } else if (attName.compareTo("drawPosX") == 0) {
                // parseInt throws NumberFormatException on a non-numeric value.
                drawPosX = Integer.parseInt(attValue);
            } else if (attName.compareTo("drawPosY") == 0) {
                drawPosY = Integer.parseInt(attValue);
            } else {
                // XmlDataDrawRegion(): Invalid attribute in XML: XXX
                throw new IllegalArgumentException("XmlDataDrawRegion(): Invalid attribute in XML: " + attName);
            }
        }

        // perform our own setup
        configure(region, drawPosX, drawPosY, anchor, transform);
    }

    // ---- property access -----------------------------------------------
    public void setTransform(int transform) {
        this.transform = transform;
    }

    public XmlDataImageRegion getRegion() { return region; }
    public void setDrawPosX(int drawPosX) {this.drawPosX = drawPosX;}
    public void setDrawPosY(int drawPosY) {this.drawPosY = drawPosY;}
    public int getTransform() {return transform;}
    public int getDrawPosX() {return drawPosX;}
    public int getDrawPosY() {return drawPosY;}
}
