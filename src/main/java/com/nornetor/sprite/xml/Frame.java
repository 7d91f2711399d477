/*
 * Reads frames, each a set of placed image regions, and packs them into an int table. readFrames
 * walks the children of a frames element. A frame element gets one region from regLabel or a
 * nested draw_region list, while a frame_block element generates a run of single-region frames
 * from a start label and a count. Every accepted frame is given its position in the list as its
 * int label, which encodeFrames and AnimationData.encodeAnimations write out. Image regions must
 * already be loaded, since both paths resolve region labels against that array.
 */
package com.nornetor.sprite.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.tags.NameIndex;
import com.nornetor.xml.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Frame extends XmlDataObject {
    /**
     * Placed regions of this frame in draw order, set either as a single entry or copied from a
     * parsed list.
     */
    private DrawRegion[] regions;

    // ---- static ----------------------------------------
    public static int[] encodeFrames(Frame[] list) {
        // write out frame data
        int totalWords = list.length + 1;

        for (int i = 0; i < list.length; i++) {
            Frame frame = list[i];
            // Each frame takes one count word plus four words per region: region label, transform,
            // x and y.
            totalWords += 1 + (frame.getRegionCount() * 4);
        }

        int[] table = new int[totalWords];
        int count = 0;
        table[count++] = list.length;

        // Word 0 is the frame count and words 1..n hold each frame's start offset, so data begins
        // at n + 1. Example: frames with 1 and 2 regions need 3 + 5 + 9 = 17 words and start at
        // offsets 3 and 8.
        int offset = count + list.length;

        for (int i = 0; i < list.length; i++) {
            Frame frame = list[i];
            table[i + 1] = offset;

            // write count data
            int nParts = frame.getRegionCount(); 
            table[offset++] = nParts;

            // write each draw region entry
            for (int j = 0; j < nParts; j++) {
                DrawRegion dr = frame.getRegion(j);
                // Regions are referenced by their int label rather than copied into the table.
                table[offset++] = dr.getRegion().getLabel();
                table[offset++] = dr.getTransform();
                table[offset++] = dr.getDrawPosX();
                table[offset++] = dr.getDrawPosY();
            }
        }

        return table;
    }

    private static Frame[] readFrameBlock(XmlPullParser xmlParser, XmlDataImageRegion[] availableRegions)
        throws IOException {
        // A block starts with anchor 9 rather than the -1 "no anchor" value that a single frame
        // uses, so configure places block regions by anchor even when no anchor attribute is
        // given.
        int anchor = 9;
        int transform = 0;
        int nFrames = 0;
        String strLabelBase = null;
        String strRegionLabelStart = null;
        int attCount = xmlParser.getAttributeCount();

        for (int j = 0; j < attCount; j++) {
            String attName = xmlParser.getAttributeName(j);
            String attValue = xmlParser.getAttributeValue(j);

            // Block attributes bypass readAttribute, so only these five names are accepted.
            if (attName.compareTo("labelStart") == 0) strLabelBase = attValue;
            else if (attName.compareTo("nFrames") == 0) nFrames = Integer.parseInt(attValue);
            else if (attName.compareTo("regLabelStart") == 0) strRegionLabelStart = attValue;
            else if (attName.compareTo("anchor") == 0) anchor = XmlG2DUtil.parseAnchor(attValue);
            else if (attName.compareTo("transform") == 0) transform = XmlG2DUtil.parseTransform(attValue);
            else {
                // XmlDataFrame.createBlockFromXml(): Invalid attribute in XML: XXX
                throw new IllegalArgumentException(
                    "XmlDataFrame.createBlockFromXml(): Invalid attribute in XML: " + attName
                );
            }
        }

        // A missing or non-positive nFrames yields null, which readFrames' loop guards against.
        if (nFrames > 0) {
            Frame[] result = new Frame[nFrames];
            // convert frame details from FrameBlock
            String strLabelPrefix = XmlDataObject.stripDigitSuffix(strLabelBase);
            String strRegionLabelPrefix = XmlDataObject.stripDigitSuffix(strRegionLabelStart);
            // Example: frame prefix f starting at 2 and region prefix r starting at 7 give frame
            // f2 drawing r7, then f3 drawing r8.
            int nLabelStart = XmlDataObject.parseIndex(strLabelBase, strLabelPrefix);
            int nRegionNameBase = XmlDataObject.parseIndex(strRegionLabelStart, strRegionLabelPrefix);

            for (int i = 0; i < nFrames; i++) {
                Frame frame = new Frame();
                // frame label and image region label indices continue incrementing for each
                // frame of the block
                frame.setLabel(strLabelPrefix + (nLabelStart + i));
                String tempLabel = strRegionLabelPrefix + (nRegionNameBase + i);
                int arrayPos = NameIndex.indexOfNamedIn(availableRegions, tempLabel);

                if (arrayPos != -1) {
                    XmlDataImageRegion region = availableRegions[arrayPos];
                    DrawRegion dr = new DrawRegion();
                    // Both positions are passed as Integer.MIN_VALUE so that configure's anchored
                    // path does not reject them as explicit coordinates.
                    dr.configure(region, Integer.MIN_VALUE, Integer.MIN_VALUE, anchor, transform);
                    frame.setSingleRegion(dr);
                } else {
                    // createFrameDataBlock(): Invalid image region label - XXX
                    throw new IOException("createFrameDataBlock(): Invalid image region label - " + tempLabel);
                }

                result[i] = frame;
            }

            return result;
        } else {
            return null;
        }
    }

    public static Frame[] readFrames(XmlPullParser xmlParser, Object imageRegionList)
        throws IOException, XmlPullParserException {
        ObjectArray tempFrames = new ObjectArray(32, 32);
        XmlDataImageRegion[] availableRegions = (XmlDataImageRegion[])imageRegionList;

        // Skips forward to the first start tag; nextTag itself throws if it meets text that is not
        // whitespace.
        while (xmlParser.nextTag() != XmlPullParser.START_TAG) {
            // nothing
        }

        // The first element must be frames, or require throws XmlPullParserException.
        xmlParser.require(XmlPullParser.START_TAG, null, "frames");

        // Each pass handles one child of frames and stops at the frames end tag.
        while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
            String name = xmlParser.getName();
            boolean findTagClose = true;

            if (name.compareTo("frame_block") == 0) {
                Frame[] frameBlock = readFrameBlock(xmlParser, availableRegions);

                for (int i = 0; frameBlock != null && i < frameBlock.length; i++) {
                    Frame frame = frameBlock[i];
                    // Block frames are checked by name against the frames already collected before
                    // being given their list index as int label.
                    String label = frame.getName();

                    // each imported frame will require a label - a duplicate label will cause the
                    // test to fail here
                    if (NameIndex.indexOfName(tempFrames, label) == -1) {
                        // The int label is the frame's index in tempFrames, so labels run 0, 1, 2
                        // across blocks and single frames in document order.
                        frame.setLabel(tempFrames.getSize());
                        tempFrames.add(frame);
                    } else {
                        // XmlDataFrame.createFromXml(): Duplicate label error: XXX
                        throw new IllegalArgumentException("XmlDataFrame.createFromXml(): Duplicate label error: " + label);
                    }
                }
            } else if (name.compareTo("frame") == 0) {
                Frame frame = new Frame();
                frame.readAttributes(xmlParser, imageRegionList);
                frame.onChildAdded(tempFrames);
                // Labelled with its index before it is added, matching the block path.
                frame.setLabel(tempFrames.getSize());
                tempFrames.add(frame);

                // A frame whose nested regions were read already sits on its end tag and skips
                // the end-tag step below. Every other child element must be followed directly by
                // its own end tag.
                if (xmlParser.getEventType() == XmlPullParser.END_TAG) findTagClose = false;
            } else {
                // XmlDataFrame.loadFrameData(): Unknown tag: XXX
                throw new IllegalArgumentException("XmlDataFrame.loadFrameData(): Unknown tag: " + name);
            }

            // require also checks that the end tag carries the same name as the child just read.
            if (findTagClose) {
                xmlParser.nextTag();
                xmlParser.require(XmlPullParser.END_TAG, null, name);
            }
        }

        // possible no frames defined yet - in which case we're here
        int count = tempFrames.getSize();

        Frame[] frameData;
        
        // No frames at all gives null rather than an empty array.
        if (count > 0) {
            frameData = new Frame[count];
            tempFrames.copyTo(frameData);
        } else {
            frameData = null;
        }

        return frameData;
    }

    // ---- methods -------------------------------------------------
    // properties enable data to be injected once this object has been created.
    public void setRegionList(ObjectArray list) {
        // Copies the parsed list into a right-sized array, replacing any previous regions.
        regions = new DrawRegion[list.getSize()];
        list.copyTo(regions);
    }

    public void setSingleRegion(DrawRegion region) {
        regions = new DrawRegion[1];
        regions[0] = region;
    }

    // ---- PropertyHandler ---------------------------------------------
    //
    // required to load from XmlDataObject
    @Override
    public void readAttributes(XmlPullParser xmlParser, Object imageRegionList)
        throws IOException, XmlPullParserException {
        XmlDataImageRegion[] availableRegions = (XmlDataImageRegion[])imageRegionList;
        XmlDataImageRegion imageRegion = null;
        int attCount = xmlParser.getAttributeCount();
        int anchor = -1;
        int transform = 0;

        for (int i = 0; i < attCount; i++) {
            String attName = xmlParser.getAttributeName(i);
            String attValue = xmlParser.getAttributeValue(i);

            if (readAttribute(attName, attValue)) continue;

            // regLabel selects the single-region form; without it, the frame's regions come from
            // nested draw_region elements.
            if (attName.compareTo("regLabel") == 0) {
                int imageRegionPos = NameIndex.indexOfNamedIn(availableRegions, attValue);

                if (imageRegionPos != -1) imageRegion = availableRegions[imageRegionPos];
                else {
                    // createFrameData(): Invalid image region label - XXX
                    throw new IllegalArgumentException("createFrameData(): Invalid image region label - " + attValue);
                }
            } else if (attName.compareTo("anchor") == 0) {
                // anchor and transform apply only to the single region; the nested list ignores
                // them, since each draw_region carries its own.
                anchor = XmlG2DUtil.parseAnchor(attValue);
            } else if (attName.compareTo("transform") == 0) {
                transform = XmlG2DUtil.parseTransform(attValue);
            } else {
                // XmlDataFrame(): Invalid attribute in XML: XXX
                throw new IllegalArgumentException("XmlDataFrame(): Invalid attribute in XML: " + attName);
            }
        }

        if (imageRegion != null) {
            // just one sprite - pull this in and put it into a list
            DrawRegion dr = new DrawRegion();
            // This form has no explicit positions, so both are passed as Integer.MIN_VALUE and
            // placement depends on the anchor alone.
            dr.configure(imageRegion, Integer.MIN_VALUE, Integer.MIN_VALUE, anchor, transform);
            setSingleRegion(dr);
        } else {
            // a list of regions
            ObjectArray drawRegions = DrawRegion.readDrawRegions(xmlParser, availableRegions);
            setRegionList(drawRegions);
        }
    }

    public DrawRegion getRegion(int i) {
        return regions[i];
    }

    public int getRegionCount() {
        return regions.length;
    }
}
