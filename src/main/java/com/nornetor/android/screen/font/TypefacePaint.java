/*
 * Wraps a Typeface in a Paint that measures and draws text, taking the font's ascent and descent
 * from the paint's integer metrics. The constructor turns the scale argument into a text size and
 * applies it, which creates the paint. createGlyph binds this font to a TextDrawer that draws with
 * that same paint.
 */
package com.nornetor.android.screen.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.nornetor.flags.FlagUtil;
import com.nornetor.b.o.text.BaseFont;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.b.o.text.TextLayout;

/**
 * Wraps an Android typeface and paint for text rendering.
 */
public class TypefacePaint extends BaseFont {

    private Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    private Typeface typeface;
    private float textSize;
    Paint paint;

    public TypefacePaint(Typeface typeface, FontFactory holder, int size, float scale, String name) {
        super(holder, name, size);
        this.typeface = typeface;
        addFlags(0x4000);
        float size2 = toTextSize(scale);
        setTextSize(size2);
    }

    /**
     * Scales a font size to the paint's text size.
     */
    static float toTextSize(float size) {
        // For example a size of 20 becomes 14.4.
        float scaledSize = size * 0.72f;
        return scaledSize;
    }

    private void applyPaint(Paint paint) {
        this.paint = paint;
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);

        // Metrics are read after the size and typeface are set, so they match both. Ascent becomes
        // the full height from top to bottom, and descent becomes minus top. For example top -19
        // and bottom 5 give ascent 24 and descent 19.
        paint.getFontMetricsInt(fontMetrics);
        setAscent(getTextHeight());
        setDescent(-fontMetrics.top);
    }

    public static int getStyleFlags(int flags) {
        int natural = 0;
        // Flags 1536 carry both bits and yield BOLD and ITALIC combined, which is 3.
        if (FlagUtil.hasAnyBits(flags, 512)) {
            natural |= Typeface.BOLD; // 1
        }
        if (FlagUtil.hasAnyBits(flags, 1024)) {
            natural |= Typeface.ITALIC; // 2
        }
        if (natural == 0) {
            natural = Typeface.NORMAL; // 0
        }
        return natural;
    }

    private int getTextHeight() {
        return fontMetrics.bottom - fontMetrics.top;
    }

    private void setTextSize(float size) {
        textSize = size;
        Paint paint2 = paint;
        // The first call creates the paint; later calls reuse it.
        if (paint2 == null) {
            paint2 = new Paint();
        }
        applyPaint(paint2);
    }

    @Override
    public float measureChar(char letter) {
        // Reuses the first slot of charBuffer so a single char can be measured without a new
        // array.
        charBuffer[0] = letter;
        return paint.measureText(charBuffer, 0, 1);
    }

    @Override
    public float measure(char[] data, int from, int byteCount) {
        // Here byteCount is a count of chars, passed to measureText as the length.
        return paint.measureText(data, from, byteCount);
    }

    @Override
    public TextLayout createGlyph(int options, float scale) {
        // Each call builds a new drawer bound to this font.
        TextDrawer glyph = new TextDrawer(options, scale);
        glyph.setFont(this);
        return glyph;
    }
}
