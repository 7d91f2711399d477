/*
 * Static helpers for 2D and 3D layout. They convert between the unit range [0,1] and the signed
 * range [-1,1], and between rectangle fractions and absolute coordinates. They also turn alignment
 * bits (2 right, 4 horizontal centre, 16 bottom, 32 vertical centre) and rotation codes 0 to 7
 * into boxes and angles; odd rotation codes swap width and height. lookupGlyphChain walks a packed
 * short array of names and acquires each one from a ResourceBank.
 */
package com.nornetor.render.anim;

import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Rect2D;
import com.nornetor.b.resource.ResourceBank;

public abstract class GeometryUtils {

    /**
     * Maps -1 to 0, 0 to 0.5 and 1 to 1; mapToSigned is its inverse, so 0.25 maps to -0.5.
     */
    public static float unitFromSigned(float signedUnit) {
        return 0.5f * (1 + signedUnit);
    }

    public static float mapToSigned(float unitValue) {
        return (2 * unitValue) - 1;
    }

    /**
     * Maps 0 to 1, 0.5 to 0 and 1 to -1.
     */
    public static float mapFromSigned(float signedUnit) {
        return 1 - (2 * signedUnit);
    }

    /**
     * Maps -1 to 1, 0 to 0.5 and 1 to 0.
     */
    public static float invertUnit(float u) {
        return 0.5f * (1 - u);
    }

    /**
     * Turns a fraction of the width into an absolute x: with x 10 and width 200, a fraction of 0.5
     * gives 110. normalizeAlongX reverses this, dividing by zero when the width is 0.
     */
    public static float toLocalX(Rect2D convexMesh, float x) {
        return convexMesh.x + (x * convexMesh.width);
    }

    public static float normalizeAlongX(Rect2D rect, float xWorld) {
        return (xWorld - rect.x) / rect.width;
    }

    public static float toLocalY(Rect2D rect, float yWorld) {
        return rect.y + (yWorld * rect.height);
    }

    public static float normalizeAlongY(Rect2D rect, float yWorld) {
        return (yWorld - rect.y) / rect.height;
    }
    
    public static boolean isOddFlag(int alignFlags) {
        return (alignFlags & 1) != 0;
    }

    /**
     * Bit 1 wins, giving 0; otherwise bit 2 gives 1, and neither gives 2. So 3 gives 0, 2 gives 1
     * and 0 gives 2.
     */
    public static final int alignmentIndex(int oddFlags) {
        return isOddFlag(oddFlags) ? 0 : ((oddFlags & 2) != 0) ? 1 : 2;
    }

    /**
     * Bit 0x8 is set only when onBitIndex is exactly 1, and any other value clears it.
     */
    public static int setBit3(int flags, int onBitIndex) {
        return onBitIndex == 1 ? flags | 0x8 : flags & ~0x8;
    }

    // Only the first looked-up id is kept and stored in codepoints[1].
    public static int lookupGlyphChain(ResourceBank db, String prefix, short[] codepoints, int flags) {
        // Element [0] holds the entry count, [1] receives the result, and [2..count+1] hold entry
        // offsets. An entry at offset r stores its length at r+3 and its chars from r+4. For
        // example {1,0,0,2,'a','b'} builds prefix+"ab". Every entry is acquired, and a count of 0
        // leaves -1.
        int lang = -1;
        short charCount = codepoints[0];
        for (int i1 = 0, len = charCount; i1 < len; i1++) {
            short ref = codepoints[i1 + 2];
            short len2 = codepoints[ref + 3];
            String appRef = prefix;
            for (int i2 = 0; i2 < len2; i2++) {
                appRef += (char) codepoints[ref + 4 + i2];
            }
            int langID = db.acquire(appRef, 2, flags);
            if (i1 == 0) {
                lang = langID;
            }
        }
        // The id is narrowed to short, so ids above 32767 wrap.
        codepoints[1] = (short) lang;
        return lang;
    }

    public static boolean isHighSlot(int packedOffsetIndex) {
        return packedOffsetIndex >= 4;
    }

    /**
     * The rectangle is swapped first, then aligned. Offset (100,50) with w 40 and h 20, rotation 1
     * and align 4|16 gives w 20 and h 40, hence x 90..110 and y 10..50. If both horizontal bits
     * are set, bit 2 wins over 4; z is never aligned.
     */
    public static void layoutRect(float offsetX, float offsetY, float minZ, float rawWidth, float rawHeight,
            float depth,
            int alignFlags, int rotFlags, AxisBox destBounds) {
        boolean isOdd = (rotFlags & 1) != 0;
        if (isOdd) {
            float temp = rawWidth;
            rawWidth = rawHeight;
            rawHeight = temp;
        }
        if ((alignFlags & 2) != 0) {
            offsetX -= rawWidth;
        } else if ((alignFlags & 4) != 0) {
            offsetX -= .5f * rawWidth;
        }
        if ((alignFlags & 16) != 0) {
            offsetY -= rawHeight;
        } else if ((alignFlags & 32) != 0) {
            offsetY -= .5f * rawHeight;
        }
        destBounds.minX = offsetX;
        destBounds.minY = offsetY;
        destBounds.minZ = minZ;
        destBounds.maxX = offsetX + rawWidth;
        destBounds.maxY = offsetY + rawHeight;
        destBounds.maxZ = minZ + depth;

    }

    /**
     * Builds the box with one corner at the origin, in the quadrant the rotated rectangle
     * occupies. Codes 1, 3, 5 and 7 swap width and height, codes outside 0 to 7 behave like 0, and
     * z is left untouched.
     */
    public static void setRotatedBounds(float width, float height, int rotFlags, AxisBox box) {
        switch (rotFlags) {
            case 0:
            default:
                box.minX = 0;
                box.minY = 0;
                box.maxX = width;
                box.maxY = height;
                break;

            case 1:
                box.minX = -height;
                box.minY = 0;
                box.maxX = 0;
                box.maxY = width;
                break;
            case 2:
                box.minX = -width;
                box.minY = -height;
                box.maxX = 0;
                box.maxY = 0;
                break;
            case 3:
                box.minX = 0;
                box.minY = -width;
                box.maxX = height;
                box.maxY = 0;
                break;
            case 4:
                box.minX = -width;
                box.minY = 0;
                box.maxX = 0;
                box.maxY = height;
                break;
            case 5:
                box.minX = -height;
                box.minY = -width;
                box.maxX = 0;
                box.maxY = 0;
                break;
            case 6:
                box.minX = 0;
                box.minY = -height;
                box.maxX = width;
                box.maxY = 0;
                break;
            case 7:
                box.minX = 0;
                box.minY = 0;
                box.maxX = height;
                box.maxY = width;
                break;
        }
    }

    /**
     * Integer form of layoutRect; centring truncates, so a width of 5 shifts by 2.
     */
    public static void layoutRectInt(int offsetX, int offsetY, int w, int h, int alignFlags, int rotFlags,
            Rect2D destBounds) {
        boolean isOdd = (rotFlags & 1) != 0;
        if (isOdd) {
            int temp = w;
            w = h;
            h = temp;
        }
        if ((alignFlags & 2) != 0) {
            offsetX -= w;
        } else if ((alignFlags & 4) != 0) {
            offsetX -= w / 2;
        }
        if ((alignFlags & 16) != 0) {
            offsetY -= h;
        } else if ((alignFlags & 32) != 0) {
            offsetY -= h / 2;
        }
        destBounds.x = offsetX;
        destBounds.y = offsetY;
        destBounds.width = w;
        destBounds.height = h;

    }

    /**
     * All extents are read from src before layoutRect writes, so src and destBounds may be the
     * same box.
     */
    public static void layoutCopy(AxisBox src, int alignFlags, int rotFlags, AxisBox destBounds) {
        layoutRect(src.minX, src.minY, src.minZ,
                src.maxX - src.minX,
                src.maxY - src.minY,
                src.maxZ - src.minZ,
                alignFlags,
                rotFlags,
                destBounds);
    }

    /**
     * Codes 1 and 5 give π/2, 2 and 6 give π, and 3 and 7 give 3π/2; 0, 4 and any other code give
     * 0.
     */
    public static float rotationRadians(int rotFlags) {
        float rotRadians = 0;
        switch (rotFlags) {
            case 0:
            default:
                break;
            case 1:
                rotRadians = 1.5707964F;
                break;
            case 2:
                rotRadians = 3.1415927F;
                break;
            case 3:
                rotRadians = 4.712389F;
                break;
            case 5:
                rotRadians = 1.5707964F;
                break;
            case 6:
                rotRadians = 3.1415927F;
                break;
            case 7:
                rotRadians = 4.712389F;
                break;

        }
        return rotRadians;
    }

}
