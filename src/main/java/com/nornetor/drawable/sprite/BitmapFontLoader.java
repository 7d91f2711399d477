/*
 * Scene host that builds font and sprite objects by numeric code and turns loaded byte blobs into
 * images. load resolves the entry's type, registers this host with the entry, then runs the
 * matching loader. onEvent decodes the delivered bytes through the subclass's decodeImage and
 * dispatches the image on channel 0. Subclasses supply image creation, decoding and creation from
 * pixels; tintImage builds on the last of these.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.ObjectFactory;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.render.anim.curve.ValueAnimation;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.ResourceLoader;
import com.nornetor.b.resource.ResourceUtil;

import java.io.IOException;

public abstract class BitmapFontLoader extends SceneHost
{
	protected static final String[] imageExtensions =
	{
		"png",
		"jpg",
	};
	
	protected BitmapFontLoader(ResourceBank manager)
	{
		super(manager);
	}

	//------------------------------------------------------------
	
	/**
	 * Create an image for rendering glyphs to.
	 */
	public abstract Bitmap2 createImage(int width, int height);
	
	/**
	 * @return new image in which the opaque pixels of the given color get the given alpha
	 */
	public Bitmap2 tintImage(Bitmap2 input, int rgb, int alpha)
	{
		int[] newPixels = input.getPixels();
		// The color is forced opaque, and only pixels exactly equal to it get the new alpha in
		// channel 0. For rgb 0x00FF00FF, pixels equal to 0xFFFF00FF are replaced by that color
		// with the given alpha; all other pixels stay as they are.
		int x = 0xFF000000 | rgb;
		ArrayUtils.replace(newPixels, x, ColorUtil.setChannel(x, 0, alpha), 0, newPixels.length);
		
		Bitmap2 result =
			createImageFromPixels(newPixels, input.getWidth(), input.getHeight());
		// The new image carries the input's flags.
		result.addFlags(input.getFlags());
		
		return result;
	}
	
	public abstract Bitmap2 decodeImage(byte[] blob, int base, int length);
	
	public abstract Bitmap2 createImageFromPixels(int[] newPixels, int width, int height);

	//------------------------------------------------------------
	
	@Override
	protected Object createObject(int code, int type, Object stick)
	{
		Object result;
		// Codes 105 to 116 map to concrete objects, and any other code is passed to the
		// superclass. Codes 111 to 114 and 116 read an int from stick through
		// ObjectFactory.getIntValue(stick, 0, 0). Code 110 builds a TintedSprite from the code
		// itself.
		switch (code)
		{
		
		case 105:
			result = new ClipShape(this);
			break;
			
		case 110:
			result = new TintedSprite(this, code, 0);
			break;
			
		case 111:
			result = new RectShape(this, ObjectFactory.getIntValue(stick, 0, 0));
			break;
		
		case 112:
			result = new TextLabel(this, ObjectFactory.getIntValue(stick, 0, 0));
			break;
			
		case 113:
			result = new ImageSprite(this, ObjectFactory.getIntValue(stick, 0, 0));
			break;
			
		case 114:
			result = new IndexedFont(this, ObjectFactory.getIntValue(stick, 0, 0));
			break;
			
		case 115:
			result = new ValueAnimation(this);
			break;
		
		case 116:
			result = new PolygonShape(this, ObjectFactory.getIntValue(stick, 0, 0));
			break;
			
		default:
			result = super.createObject(code, type, stick);
			break;
		}
		return result;
	}
	
	//------------------------------------------------------------
	
	protected final Object decodeBytes(int param1, byte[] blob, int param2, int param3)
	{
		// param1 is ignored; only the blob and its offset and length reach decodeImage.
		return decodeImage(blob, param2, param3);
	}
	
	//------------------------------------------------------------

	@Override
	public void load(ResourceEntry req)
	throws IOException
	{
		// The entry is dispatched with its type and this host before the loader runs, so the
		// registration is in place when loading starts.
		int type = ResourceUtil.isValidType(req.getEffectiveSlot());
		ResourceLoader loader = getFactory().getLoader(type);
		req.dispatch(type, this);
		loader.load(req);
	}
	
	//------------------------------------------------------------
	
	@Override
	public void onEvent(ResourceEntry entry, int flags, Object stick)
	{
		// Only flags 0 is handled. A non-null stick must be a byte array and is replaced by the
		// decoded image; a null stick is dispatched unchanged.
		if (flags == 0)
		{
			if (stick != null)
			{
				byte[] blob = (byte[])stick;
				stick = decodeBytes(2, blob, 0, blob.length);
			}
			entry.dispatch(0, stick);
		}
	}
	
	@Override
	public void loadWith(ResourceEntry entry, Object stick)
	{
		// Answers the entry on channel 2 with FALSE and does no loading here.
		entry.dispatch(2, Boolean.FALSE);
	}

	public final String[] getExtensions(int type)
	{
		// Only type 2 has extensions; other types get null.
		return supportsType(type) ? imageExtensions : null;
	}
	
	@Override
	public boolean supportsType(int type)
	{
		return (type == 2);
	}
	
	public final FontResource getFont()
	{
		return (FontResource)currentScene;
	}
	
	
	@Override
	public String getPath(int type)
	{
		String[] extensions = getExtensions(type);
		// The path is the first extension, "png", for type 2, and null otherwise.
		return extensions != null ? extensions[0] : null;
	}
}
