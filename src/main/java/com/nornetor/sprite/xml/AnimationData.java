/*
 * Turns animation elements into ordered frame lists with timing, and packs a list of them into an
 * int table. readAnimations hands the shared factory and the already loaded Frame array to
 * XmlDataObject.readList, and each produced instance resolves its frame labels against that array
 * in readAttributes. readAttributes must call setFrames before setDurations, because setDurations
 * totals the loop using frames.length. Durations are kept either as one shared value or as one
 * value per frame. getDuration, hasIndividualDurations and encodeAnimations tell the two forms
 * apart only by comparing array lengths.
 */
package com.nornetor.sprite.xml;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Producer;
import com.nornetor.b.o.animation.AnimationPlayback;
import com.nornetor.b.text.Tokenizer;
import com.nornetor.tags.NameIndex;
import com.nornetor.tags.TagUtil;
import com.nornetor.xml.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnimationData extends AnimationPlayback {
    private static final Producer factory = new AnimationFactory();
    /**
     * Own copy of the resolved frames in play order; setFrames copies the caller's array into it.
     */
    private Frame[] frames;
    /**
     * Holds either a single duration shared by every frame or exactly one duration per frame, the
     * only two shapes readAttributes produces. A one-frame animation with one duration counts as
     * per-frame.
     */
    private int[] frameDurations;

    // ---- static ----------------------------------------
    public static ObjectArray readAnimations(XmlPullParser xmlParser, Frame[] frames)
        throws IOException, XmlPullParserException {
        // The frames array travels as the context object that readAttributes casts back to Frame[]
        // to resolve labels.
        return XmlDataObject.readList(xmlParser, factory, "animations", "animation", frames, 32, 11);
    }

    /**
     * Table layout: word 0 holds the animation count and words 1..n hold the start offset of each
     * animation. Each animation then has six header words followed by its frame labels, with a
     * duration after each label when durations are per frame. Example: a 3-frame shared-duration
     * animation and a 2-frame per-frame one give 3 + 9 + 10 = 22 words, with offsets 3 and 12.
     */
    public static int[] encodeAnimations(AnimationData[] list) {
        // write out animation data
        int totalWords = list.length + 1;

        for (int i = 0; i < list.length; i++) {
            AnimationData animation = list[i];
            int nFrames = animation.getFrameCount();
            // The six header words are the two tag halves, repeat mode, end action, frame count
            // and the duration slot.
            totalWords += 6 + nFrames;

            // Per-frame durations add one word after each label, doubling the frame section.
            if (animation.hasIndividualDurations()) totalWords += nFrames;
        }

        int[] table = new int[totalWords];
        int count = 0;
        table[count++] = list.length;

        // Entries start right after the count word and the offset slots, so with n animations the
        // first one begins at n + 1.
        int offset = count + list.length;

        for (int i = 0; i < list.length; i++) {
            AnimationData animation = list[i];
            // Records where this animation starts before offset moves past it.
            table[i + 1] = offset;

            int tag = animation.getTag();
            // The tag is stored as two separate words, high part first.
            table[offset + 0] = TagUtil.highWord(tag);
            table[offset + 1] = TagUtil.lowWord(tag);
            table[offset + 2] = animation.getRepeatMode();
            table[offset + 3] = animation.getEndAction();

            int nFrames = animation.getFrameCount();
            table[offset + 4] = nFrames;
            boolean hasIndividuals = animation.hasIndividualDurations();

            int frameLength = 1;

            if (hasIndividuals) {
                // -2 marks per-frame durations following each frame label
                table[offset + 5] = -2;
                frameLength = 2;
            } else {
                // A shared duration lives in the header itself, so each frame then takes only its
                // label word.
                table[offset + 5] = animation.getDuration(0);
            }

            offset += 6;

            for (int j = 0; j < nFrames; j++) {
                // This is the frame's int label, which Frame.readFrames sets to the frame's
                // position in its list.
                table[offset + 0] = animation.getFrame(j).getLabel();

                if (hasIndividuals) {
                    table[offset + 1] = animation.getDuration(j);
                }

                offset += frameLength;
            }
        }

        return table;
    }

    // ---- private / protected ---------------------------------------------
    private int computeDuration() {
        // get the full duration of the loop given our other assigned data.
        int nFrames = frames.length;
        int duration;

        // One stored value means a shared duration, which is multiplied by the frame count;
        // otherwise the per-frame values are summed. Example: 4 frames at 50 give 200, and
        // durations {100, 50, 50} also give 200.
        if (frameDurations.length == 1) duration = (nFrames * frameDurations[0]);
        else duration = ArrayUtils.sumRange(frameDurations, 0, frameDurations.length);

        return duration;
    }

    // ---- PropertyHandler ---------------------------------------------
    //
    // required to load from XmlDataObject
    @Override
    public void readAttributes(XmlPullParser xmlParser, Object frameList) {
        Frame[] availableFrames = (Frame[])frameList;
        int attCount = xmlParser.getAttributeCount();
        String strFrameLabelStart = null;
        int frameCount = 0;
        int frameDuration = 0;
        Frame[] myFrames = null;
        int[] durations = null;

        for (int i = 0; i < attCount; i++) {
            String attName = xmlParser.getAttributeName(i);
            String attValue = xmlParser.getAttributeValue(i);

            // first check if it's something handled by the base class
            if (readAttribute(attName, attValue)) continue;

            if (attName.compareTo("frames") == 0) {
                // A '-' anywhere in the value switches the whole list to per-frame durations, so
                // labels without their own duration then need the fallback below. Example:
                // "a1-100,a2" yields labels a1 and a2.
                boolean individuals = (attValue.indexOf('-') != -1);
                String[] fdTemp = new Tokenizer(attValue, ',').getTokens();
                myFrames = new Frame[fdTemp.length];
                if (individuals) durations = new int[fdTemp.length];

                for (int j = 0; j < fdTemp.length; j++) {
                    String tempLabel = fdTemp[j];

                    if (individuals) {
                        int offset = tempLabel.indexOf('-');

                        if (offset != -1) {
                            // The text after the first '-' must parse as an int or parseInt
                            // throws; "walk1-100" gives duration 100 and label walk1.
                            durations[j] = Integer.parseInt(tempLabel.substring(offset + 1));
                            tempLabel = tempLabel.substring(0, offset);
                        } else {
                            // Attributes are handled in document order, so frameDuration can only
                            // serve as the fallback when it appears before frames in the element.
                            // Otherwise it is still 0 here and the read fails.
                            if (frameDuration == 0) {
                                // XmlDataAnimation.read(): Unspecified individual frame duration with no global setting to fall back on!
                                throw new IllegalArgumentException(
                                    "XmlDataAnimation.read(): Unspecified individual frame duration with no global setting to fall back on!"
                                );
                            }

                            durations[j] = frameDuration;
                        }
                    }

                    // Labels are looked up among the frames loaded earlier; -1 means no match and
                    // aborts the whole read.
                    int pos = NameIndex.indexOfNamedIn(availableFrames, tempLabel);

                    if (pos != -1) {
                        myFrames[j] = availableFrames[pos];
                    } else {
                        // XmlDataAnimation.read(): Invalid frame label - XXX
                        throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid frame label - " + tempLabel);
                    }
                }
            } else if (attName.compareTo("frameLabelStart") == 0) {
                strFrameLabelStart = attValue;
            } else if (attName.compareTo("nFrames") == 0) {
                frameCount = Integer.parseInt(attValue);
            } else if (attName.compareTo("frameDuration") == 0) {
                frameDuration = Integer.parseInt(attValue);
            } else {
                // XmlDataAnimation.read(): Invalid attribute in XML: XXX
                throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid attribute in XML: " + attName);
            }
        }

        // default the frame duration if it wasn't supplied
        if (durations == null) {
            // Without any per-frame durations, the global frameDuration becomes a one-element
            // array, and a value of 0 counts as missing.
            if (frameDuration != 0) durations = new int[] {frameDuration};
            else {
                // XmlDataAnimation.read(): No frame duration specified!
                throw new IllegalArgumentException("XmlDataAnimation.read(): No frame duration specified!");
            }
        }

        if (myFrames != null) {
            // An explicit frames list wins; nFrames acts only as a cross-check, and only when it
            // is positive.
            if ((frameCount > 0) && (myFrames.length != frameCount)) {
                // XmlDataAnimation.read(): Individual frame total and specified number of frames do not match!
                throw new IllegalArgumentException(
                    "XmlDataAnimation.read(): Individual frame total and specified number of frames do not match!"
                );
            }
        } else if ((strFrameLabelStart != null) && (frameCount > 0)) {
            if (myFrames == null) {
                myFrames = new Frame[frameCount];
                // Labels are generated as the prefix plus an index counting up from the start
                // label. For example, prefix run with start index 3 and nFrames 2 looks up run3
                // and run4; any missing label aborts the read.
                String strLabelPrefix = XmlDataObject.stripDigitSuffix(strFrameLabelStart);
                int nLabelStart = XmlDataObject.parseIndex(strFrameLabelStart, strLabelPrefix);

                for (int i = 0; i < frameCount; i++) {
                    String tempLabel = strLabelPrefix + (nLabelStart + i);
                    int j = NameIndex.indexOfNamedIn(availableFrames, tempLabel);

                    if (j != -1) myFrames[i] = availableFrames[j];
                    else {
                        // XmlDataAnimation.read(): Invalid frame label - XXX
                        throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid frame label - " + tempLabel);
                    }
                }
            }
        } else {
            // XmlDataAnimation.read(): strFrameLabelStart=XXX nFrames=XXX
            throw new IllegalArgumentException(
                "XmlDataAnimation.read(): strFrameLabelStart=" + strFrameLabelStart + " nFrames=" + frameCount
            );
        }

        // Frames are set first because setDurations reads frames.length when it computes the loop
        // total.
        setFrames(myFrames);
        setDurations(durations);
    }

    // ---- property handlers ---------------------------------------------
    public void setDurations(int[] durations) {
        // set the duration for each frame or a global frame duration for the entire loop
        frameDurations = new int[durations.length];
        System.arraycopy(durations, 0, frameDurations, 0, frameDurations.length);
        // Every durations update recomputes the total loop time and passes it to setEndAction, so
        // frames must already be set.
        setEndAction(computeDuration());
    }

    public void setFrames(Frame[] frames) {
        this.frames = new Frame[frames.length];
        System.arraycopy(frames, 0, this.frames, 0, this.frames.length);
    }

    public Frame getFrame(int idx) {
        return frames[idx];
    }

    public int getDuration(int idx) {
        int result;

        // Equal lengths mean per-frame durations; otherwise the single shared value is returned
        // for any idx.
        if (frames.length == frameDurations.length) result = frameDurations[idx];
        else result = frameDurations[0];

        return result;
    }

    public int getFrameCount() {
        return frames.length;
    }

    public boolean hasIndividualDurations () { 
        // Uses the same length test as getDuration, so a single frame with a single duration
        // reports true.
        return (frames.length == frameDurations.length); 
    }
}
