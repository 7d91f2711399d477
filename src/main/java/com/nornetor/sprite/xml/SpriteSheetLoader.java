package com.nornetor.sprite.xml;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.support.ShortSerialArray;
import com.nornetor.drawable.sprite.FrameSequence;
import com.nornetor.xml.util.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
XPP based sprite sheet processor. Loads everything required to specify 
the contents of the sprite sheet file and assists in building its data table
*/
public class SpriteSheetLoader {
    /**
     * Sprite sheet contents in dependency order: images, image regions, frames and animations.
     */
    private ObjectArray images;
    private ObjectArray drawRegions;
    private ObjectArray frames;
    private ObjectArray animations;

    // called internally via static method load
    protected SpriteSheetLoader(XmlPullParser xmlParser, byte[] xmlSource)
        throws IOException, XmlPullParserException {
        images = new ObjectArray(10, 10);
        drawRegions = new ObjectArray(32, 32);
        frames = new ObjectArray(64, 64);
        animations = new ObjectArray(32, 32);
        ByteArrayInputStream bais = new ByteArrayInputStream(xmlSource);
        xmlParser.setInput(bais, "UTF-8");

        // reading the images file is done before calling any of the other read methods.
        // this will ensure that all the other calls that require building up links to other
        // objects will work as expected
        images = ImageFile.readImageFiles(xmlParser);
        ImageFile[] imageFiles = new ImageFile[images.getSize()];
        images.copyTo(imageFiles);

        XmlDataImageRegion[] drawRegionList = XmlDataImageRegion.createFromXml(xmlParser, imageFiles);
        drawRegions.addAll(drawRegionList);

        Frame[] framesList = Frame.readFrames(xmlParser, drawRegionList);
        frames.addAll(framesList);

        animations = AnimationData.readAnimations(xmlParser, framesList);
    }

    // ---- static ---------------------------------------------------------
    public static SpriteSheetLoader load(byte[] xmlSource) {
        // return null in the event of a parse error
        XmlPullParser xmlParser = XmlHelper.newParser();
        SpriteSheetLoader loader = null;

        try {
            // Any exception, including IllegalArgumentException from attribute validation, is
            // swallowed, so callers only see null.
            loader = new SpriteSheetLoader(xmlParser, xmlSource);
        } catch (Exception e) {
            // a parse error leaves the loader null
        }

        return loader;
    }

    // ---- methods ---------------------------------------------------------
    public ShortSerialArray build() {
        // once bound we can construct or resources and write them out
        ImageFile[] imagesList = new ImageFile[images.getSize()];
        XmlDataImageRegion[] drawRegionsList = new XmlDataImageRegion[drawRegions.getSize()];
        Frame[] framesList = new Frame[frames.getSize()];
        AnimationData[] animationsList = new AnimationData[animations.getSize()];

        images.copyTo(imagesList);
        drawRegions.copyTo(drawRegionsList);
        frames.copyTo(framesList);
        animations.copyTo(animationsList);

        // Section tables are passed in the fixed order images, regions, frames, animations.
        return FrameSequence.buildTable(
            (short[])ArrayUtils.resize(ImageFile.encodeImages(imagesList), 1),
            (short[])ArrayUtils.resize(XmlDataImageRegion.packRegions(drawRegionsList), 1),
            (short[])ArrayUtils.resize(Frame.encodeFrames(framesList), 1),
            (short[])ArrayUtils.resize(AnimationData.encodeAnimations(animationsList), 1)
        );
    }

}
