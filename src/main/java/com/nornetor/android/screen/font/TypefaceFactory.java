/*
 * Builds fonts backed by Android typefaces for the base font factory, which is given otf and ttf
 * as the extensions it handles. A font's typeface is the one addCustomFont registered under its
 * tag, if there is one. Otherwise the typeface is created from the tag as a family name. load
 * reads typeface files from the app's assets.
 */
package com.nornetor.android.screen.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.nornetor.android.assets.AssetLoader;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.b.o.text.BaseFont;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.ab.uri.UriUtils;

/**
 * In charge of dynamic font management
 */
public class TypefaceFactory extends com.nornetor.b.o.text.FontFactory {

    private final Context context;
    protected static final String[] fontExtensions;

    static {
        fontExtensions = new String[]{ "otf", "ttf"};
    }

    public TypefaceFactory(ResourceBank resourceBank, BitmapFontLoader baseFonts, int cacheSize, Context context) {
        super(resourceBank, baseFonts, cacheSize, fontExtensions);
        this.context = context;
    }

    @Override
    protected BaseFont createFontInstance(String tag, int size, int options, float scale) {
        int flags = TypefacePaint.getStyleFlags(options);
        Typeface typeface = (Typeface)getCustomData(tag);
        // A tag with no registered typeface is used as a family name for Typeface.create.
        if (typeface == null) {
            typeface = Typeface.create(tag, flags);
        }
        // Size and options are ORed into the single size argument; for example size 16 with
        // options 512 gives 528.
        return new TypefacePaint(typeface, this, size | options, scale, tag);
    }

    @Override
    public void load(ResourceEntry entry) {
        String name = entry.getName();
        Typeface typeface = null;
        // Only relative names are read from assets, after resolving their path; any other name
        // dispatches a null typeface.
        if (UriUtils.isRelative(name)) {
            AssetManager manager = context.getAssets();
            String resolvedName = AssetLoader.resolvePath(name);
            typeface = Typeface.createFromAsset(manager, resolvedName);
        }
        // The result, null or not, goes back through the entry with code 0.
        entry.dispatch(0, typeface);
    }

    @Override
    public void addCustomFont(String name, String symbol) {
        // Looks the named resource up as type 13 and registers it under symbol only when found, so
        // createFontInstance can later find it by that tag.
        Typeface typeface = (Typeface) getFactory().getResource(name, 13);
        if (typeface != null) {
            putCustomData(symbol, typeface);
        }

    }
}
