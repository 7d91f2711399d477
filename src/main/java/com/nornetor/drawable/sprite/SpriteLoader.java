/*
 * Loader for type 3 resources that turns loaded text into FrameSequence arrays. It parses a sprite
 * sheet, looks up the sheet's glyph chain relative to the entry's directory, and reads the
 * sequences from the resulting table.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.TypedLoader;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.support.ShortSerialArray;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.sprite.xml.SpriteSheetLoader;
import com.nornetor.xml.XmlNames;

public class SpriteLoader extends TypedLoader {
	public SpriteLoader(ResourceBank loader) {
		super(loader, XmlNames.XML_NAMES, 1);
	}

	@Override
	protected Object transformLoaded(Object value, ResourceEntry entry) {
		// String.getBytes encodes with the platform default charset.
		byte[] array = ((String) value).getBytes();
		return array == null ? null : parse(UriUtils.getParentWithSlash(entry.getName()), 3, array);
	}

	protected Object parse(String parent, int type, byte[] text) {
		SpriteSheetLoader parser = SpriteSheetLoader.load(text);
		FrameSequence[] result = null;

		if (parser != null) {
			ShortSerialArray table = parser.build();
			// The base from lookupGlyphChain is written into the table before readSequences builds
			// the sequences from it.
			FrameSequence.setTableOffset(table, GeometryUtils.lookupGlyphChain(bank, parent, table.getShorts(0), 1));
			result = FrameSequence.readSequences(table);
		}

		// Null when SpriteSheetLoader.load returns null.
		return result;
	}

	@Override
	public boolean supportsType(int type) {
		return type == 3;
	}
}
