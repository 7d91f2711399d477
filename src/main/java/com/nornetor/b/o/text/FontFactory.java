/*
 * Creates, caches and refreshes fonts and the TextLayouts built from them, keyed in a hashtable.
 * setScreenSize, setLanguage and setDefaultFontName(name, true) store bit 1, 2 or 4 with
 * setBits(2, ...) and then call update, which hands those bits to refreshFonts and clears them.
 * Font lookup runs resolveFont, then findFont, then findLoadedFont and pickClosestFont, falling
 * back to the subclass's createFontInstance. The five character-size slots come from the screen
 * size, and character-range changes go both to the font list and to fonts reached through stored
 * layouts.
 */
package com.nornetor.b.o.text;

import com.nornetor.pool.BaseComponent;
import com.nornetor.b.core.Disposer;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.locale.LocaleListener;
import com.nornetor.log.Log2;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.ResourceLoader;
import com.nornetor.array.ObjectArray;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class FontFactory extends BaseComponent implements ResourceLoader, LocaleListener {
	private int width, height;
	/**
	 * Package-visible because TextLayout.computeSize multiplies sizes by these for size modes -3
	 * and -4.
	 */
	float scaleX, scaleY;
	/**
	 * Five size slots filled by applyScreenSize and read by getCharacterSize.
	 */
	private int[] characterSizes = new int[5];
	private ObjectArray fonts = new ObjectArray(4);
	private Hashtable customData;
	/**
	 * Maps keys to TextLayouts; one layout may sit under several keys, so collectFonts and
	 * refreshFonts deduplicate. onDestroy sets it to null.
	 */
	private Hashtable fontsByKey = new Hashtable(8);
	private String language = "en", defaultFontName = "Arial";
	private int idCounter = 0;
	private final String[] supportedLanguages;

	protected final BitmapFontLoader textRenderer;

	public FontFactory(final ResourceBank resourceBank, final BitmapFontLoader textRenderer,
			final int flags, final String[] languages) {
		super(resourceBank);
		this.textRenderer = textRenderer;

		supportedLanguages = languages;
		addFlags(flags);
		// Width and height start at 0, so this first call always fills the size slots for an
		// 800x480 baseline at unit scale.
		applyScreenSize(800, 480, 1.0f, 1.0f);
	}

	/**
	 * Ranks a font 2 if it has any of flags1, 1 if any of flags2, else 0; pickClosestFont uses
	 * this only to break ties between equal ascents.
	 */
	private int chooseVariant(final BaseFont font, final int flags1, final int flags2) {
		int result;
		if (font.hasAnyFlag(flags1)) {
			result = 2;
		} else if (font.hasAnyFlag(flags2)) {
			result = 1;
		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Returns each distinct font of the stored layouts once, or null for an empty table so the
	 * caller can skip disposal.
	 */
	private static ObjectArray collectFonts(final Hashtable fonts) {
		final int count = fonts.size();
		if (count == 0) {
			return null;
		}

		final ObjectArray uniqueFonts = new ObjectArray(count);
		final Enumeration e = fonts.elements();
		while (e.hasMoreElements()) {
			final BaseFont f = ((TextLayout) e.nextElement()).getFont();
			if (!uniqueFonts.contains(f)) {
				uniqueFonts.add(f);
			}
		}
		return uniqueFonts;
	}

	private void applyScreenSize(final int width, final int height, final float sx,
			final float sy) {
		// Scale factors are stored on every call, while the slots are recomputed only when width
		// or height changes.
		scaleX = sx;
		scaleY = sy;
		if (this.width == width && this.height == height) {
			return;
		}

		this.width = width;
		this.height = height;
		// flag 4 is checked here but has no effect
		if (hasAllFlags(4)) {
		}
		final int n = characterSizes.length;
		// At 800x480, area is (int)(64 * 2 * 0.65) = 83, so the five slots spread evenly from 8 to
		// 83 with integer division: 8, 26, 45, 64, 83.
		final int area = (int) (64 * ((width / 800.0f) + (height / 480.0f)) * 0.65f);
		final int coverageMin = 8;
		for (int i = 0; i < n; ++i) {
			setCharacterSize(i, ((area - coverageMin) * i) / (n - 1) + coverageMin);
		}
	}

	/**
	 * Only logs when flag 2 is set (resetFonts sets it); the change still goes ahead.
	 */
	private void assertCharactersUnlocked() {
		if (hasAllFlags(2)) {
			Log2.logMessage("FontFactory", "validateCharactersRequiredUnlocked",
					"Attempt to change characters required when locked!");
		}
	}

	public final int getCharacterSize(final int index) {
		// A negative index reads slot 2, which is 45 at the 800x480 baseline.
		return characterSizes[index < 0 ? 2 : index];
	}

	public TextLayout createFont(final int style, final int sizeMode, final float scale,
			final String locale) {
		// The resolved font uses the default font name; markDirty lets a later update with bit 4
		// rebuild this layout under a new default name.
		final BaseFont font = resolveFont(getDefaultFontName(), style, sizeMode, scale, locale);
		final TextLayout result = deriveFont(font, sizeMode, scale);
		result.markDirty();

		return result;
	}

	public TextLayout deriveFont(final BaseFont font, final int sizeMode, final float scale) {
		return font.createGlyph(sizeMode, scale);
	}

	public final TextLayout getFont(final Integer id) {
		return (TextLayout) fontsByKey.get(id);
	}

	public TextLayout createFontForSize(final int size, final int style) {
		// Passes size as createFont's first argument, style as its size mode and the character
		// size of slot style as the scale.
		return createFont(size, style, getCharacterSize(style), language);
	}

	protected BaseFont findFont(String name, final int size, final float m,
			final String language) {
		// Keeps bits 0xc0 as the style and 0xf00 as size flags; when both 0x40 and 0x80 are set,
		// the style becomes 128 alone.
		int style = size & 0xc0;
		int sizeFlags = size & 0xf00;
		if (style == 192) {
			style = 128;
		}
		if (name == null) {
			// A null name becomes getFontNameFor(language), which returns the default font name
			// unless a subclass overrides it.
			name = getFontNameFor(language);
		}

		BaseFont font = findLoadedFont(name, style, sizeFlags, m);
		if (font == null) {
			font = createFontInstance(name, style, sizeFlags, m);
		}

		return font;
	}

	protected abstract BaseFont createFontInstance(final String name, final int style,
			final int sizeFlags, final float m);

	public BaseFont resolveFont(final String name, final int style, final int sizeMode,
			final float scale, final String language) {
		BaseFont font = findFont(name, style, scale, language);
		// When factory flag 1 is set and the font has flag 16384, the font is swapped for a
		// ProxyImageFont over a glyph layout of that font at the requested size mode and scale.
		if (hasAllFlags(1) && font.hasAllFlags(16384)) {
			font = createRenderer(font.createGlyph(sizeMode, scale));
		}

		return font;
	}

	/**
	 * Picks the largest ascent not above m; while the best is still above m, any challenger at or
	 * below m wins, otherwise a smaller ascent does. For m = 20 and ascents 24, 18, 22, 20, the
	 * pick goes 24, then 18, skips 22, then 20. Returns null when count is 0.
	 */
	protected BaseFont pickClosestFont(final BaseFont[] fonts, final int count, final int flags1,
			final int flags2, final float m) {
		BaseFont best = null;
		float bestAscent = Float.MAX_VALUE;

		for (int i = 0; i < count; ++i) {
			final BaseFont challenger = fonts[i];
			final float a2 = challenger.ascent;

			boolean useChallenger;
			if (best == null) {
				useChallenger = true;
			} else if (bestAscent > m && a2 <= m) {
				useChallenger = true;
			} else if (bestAscent > m ? a2 < bestAscent : (a2 > bestAscent && a2 <= m)) {
				useChallenger = true;
			} else if (a2 == bestAscent) {
				final int bestMode = chooseVariant(best, flags1, flags2);
				final int challengerMode = chooseVariant(challenger, flags1, flags2);
				useChallenger = challengerMode > bestMode;
			} else {
				useChallenger = false;
			}

			if (useChallenger) {
				best = challenger;
				bestAscent = a2;
			}
		}

		return best;
	}

	public ProxyImageFont createRenderer(final TextLayout layout) {
		return new ProxyImageFont(this, textRenderer, layout);
	}

	@Override
	protected Object createObject(int type, int index, Object context) {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Distinct fonts are disposed before the layouts that hold them, then the table is
		// dropped.
		final ObjectArray fonts = collectFonts(fontsByKey);
		if (fonts != null) {
			Disposer.disposeAll(fonts);
		}

		Disposer.disposeValues(fontsByKey);
		fontsByKey = null;
	}

	public void updateCharRange(final char start, final char end) {
		// Only logs when characters are locked; the update still runs.
		assertCharactersUnlocked();
		final int count = fonts.getSize();
		for (int i = 0; i < count; ++i) {
			final BaseFont font = (BaseFont) fonts.get(i);
			if (font.hasAllFlags(8192)) {
				font.setRange(start, end);
			}
		}
		// Second pass reaches fonts held only by stored layouts; fonts already in the list were
		// handled above and are skipped.
		final Enumeration e = fontsByKey.elements();
		while (e.hasMoreElements()) {
			final BaseFont font = ((TextLayout) e.nextElement()).getFont();
			if (font != null && font.hasAllFlags(8192) == true
					&& fonts.contains(font) == false) {
				font.setRange(start, end);
			}
		}
	}

	public void setCharacterSize(final int index, final int size) {
		characterSizes[index] = size;
	}

	public void setScreenSize(final int width, final int height, final float scaleX, final float scaleY) {
		applyScreenSize(width, height, scaleX, scaleY);
		// Bit 1 marks the screen-size change for refreshFonts; update then clears all bits of slot
		// 2.
		setBits(2, 1);
		update();
	}

	@Override
	public void load(final ResourceEntry entry) {
		entry.dispatch(0, (Object) null);
	}

	@Override
	public void loadWith(final ResourceEntry entry, final Object context) {
		entry.dispatch(2, Boolean.FALSE);
	}

	public void putFont(final Object key, final TextLayout layout) {
		// A layout is initialised the first time it is stored.
		if (layout != null && layout.isStarted() == false) {
			layout.init();
		}
		fontsByKey.put(key, layout);
	}

	public void setDefaultFontName(final String defaultFontName) {
		setDefaultFontName(defaultFontName, false);
	}

	protected void putCustomData(final String key, final Object value) {
		if (customData == null) {
			customData = new Hashtable();
		}
		customData.put(key, value);
	}

	public void addCustomFont(final String font, final String resourcePath) {
		Log2.logMessage("FontFactory", "addCustomNativeFont", "Method not supported on this platform!");
	}

	public void setDefaultFontName(final String name, final boolean update) {
		defaultFontName = name;
		// The update flag only decides whether bit 4 is set; update always runs, so without it
		// layouts are re-initialised but not rebuilt.
		if (update == true) {
			setBits(2, 4);
		}
		update();
	}

	@Override
	public void setLanguages(final String[] languages) {
	}

	protected BaseFont findLoadedFont(final String name, final int style, final int styleFlags,
			final float m) {
		final int fcount = fonts.getSize();
		// Sized for every loaded font; foundFonts counts the same-name matches actually passed on.
		final BaseFont[] matches = new BaseFont[fcount];
		int foundFonts = 0;

		for (int i = 0; i < fcount; ++i) {
			final BaseFont aFont = (BaseFont) fonts.get(i);
			if (name.equals(aFont.getFontName()) == false) {
				continue;
			}

			matches[foundFonts++] = aFont;
		}

		BaseFont best;
		best = pickClosestFont(matches, foundFonts, style, styleFlags, m);

		return best;
	}

	protected String getFontNameFor(final String language) {
		return defaultFontName;
	}

	protected void refreshFonts(final int reloadFlags) {
		final Enumeration keys = fontsByKey.keys();
		// Holds layouts already processed, so one stored under several keys is initialised once.
		final ObjectArray updated = new ObjectArray(fontsByKey.size());
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			TextLayout layout = (TextLayout) fontsByKey.get(key);
			if (updated.contains(layout)) {
				continue;
			}

			// With bit 4, a dirty layout is rebuilt from its font's flags and alias, its size mode
			// and its computed size, and the new layout is stored under the same key.
			if ((reloadFlags & 4) != 0 && layout.isDirty()) {
				final BaseFont originalFont = layout.getFont();
				layout = createFont(originalFont.getFlags(), layout.getSizeMode(),
						layout.computeSize(), originalFont.getAlias());
				fontsByKey.put(key, layout);
			}
			layout.init();
			updated.add(layout);
		}
	}

	public final String getDefaultFontName() {
		return defaultFontName;
	}

	@Override
	public final void setLocale(final String locale) {
		setLanguage(locale);
	}

	public final String[] getSupportedLanguagesFor(final int type) {
		return supportsType(type) ? supportedLanguages : null;
	}

	public void update() {
		final int locks = getFlagAt(2);
		refreshFonts(locks);
		// Clears every pending bit of slot 2 after the refresh, so each change is handled once.
		clearBits(2, -1);
	}

	public void setLanguage(final String language) {
		this.language = language;
		setBits(2, 2);
		update();
	}

	protected Object getCustomData(final String key) {
		return customData == null ? null : customData.get(key);
	}

	public final String getLanguage() {
		return language;
	}

	/**
	 * Only type 13 is supported, so this returns the first supported language for 13 and null
	 * otherwise.
	 */
	@Override
	public String getPath(final int type) {
		final String[] temp;
		temp = getSupportedLanguagesFor(type);
		if (temp != null) {
			return temp[0];
		}
		
		return null;
	}

	public void loadAsciiChars() {
		// Requests the printable ASCII range, space (32) through tilde (126).
		updateCharRange((char) 32, (char) 126);
	}

	@Override
	protected int defaultSize() {
		return 3;
	}

	/**
	 * Same two passes as updateCharRange, but commits pending changes on fonts with flag 8192.
	 */
	public void rebuildFonts() {
		assertCharactersUnlocked();
		int i, count;
		for (i = 0, count = fonts.getSize(); i < count; ++i) {
			final BaseFont font = (BaseFont) fonts.get(i);
			if (font.hasAllFlags(8192)) {
				font.commitPending();
			}
		}
		final Enumeration e = fontsByKey.elements();
		BaseFont font;
		while (e.hasMoreElements()) {
			font = ((TextLayout) e.nextElement()).getFont();
			if (font != null && font.hasAllFlags(8192) == true && fonts.contains(font) == false) {
				font.commitPending();
			}
		}
	}

	public void resetFonts() {
		// Request the ASCII range, commit it, then set flag 2 so later character changes log a
		// warning.
		loadAsciiChars();
		rebuildFonts();
		addFlags(2);
	}

	public final int nextId() {
		// Post-increment: the first call returns 0.
		return idCounter++;
	}

	@Override
	public boolean supportsType(final int type) {
		return type == 13;
	}
}
