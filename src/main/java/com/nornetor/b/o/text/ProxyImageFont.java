package com.nornetor.b.o.text;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.PixelVisitor;
import com.nornetor.render.anim.Graphics;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.BitmapFontLoader;

/**
 * Font that renders the characters of another TextLayout into its own atlas image, taking metrics
 * and colors from that source.
 */
public class ProxyImageFont extends TextBlock implements FontProvider
{
	private TextLayout source;
	private BitmapFontLoader loader;
	
	//------------------------------------------------------------	
	
	protected ProxyImageFont(FontFactory manager, BitmapFontLoader loader, TextLayout input)
	{
		super(manager, input.getFont().getFontName(), 0);
		this.loader = loader;
		setSource(input);
		addFlags(0x2000);
		removeFlags(0x10000);
		// Values 0 and 1 are the colors renderCharImages passes to setFlags and setMode. Set after
		// setSource, so they override the values copied from the source font.
		setArgb(0, 0x00FF00FF);
		setArgb(1, 0xFFFFFFFF);
	}
	
	//------------------------------------------------------------
	
	@Override
	public float measure(char[] s, int begin, int count)
	{
		return source.measureText(s, begin, count);
	}
	
	//------------------------------------------------------------
	
	@Override
	public final TextLayout getSource()
	{
		return source;
	}

	/**
	 * Draws each character of the source font into its cell of the atlas image
	 */
	protected Bitmap2 renderCharImages(Bitmap2 atlas, int atlasWidth, int atlasHeight,
		char[] chars, Bounds[] metrics)
	{
		boolean created = atlas == null;
		if (atlas == null)
		{
			// An atlas passed in is drawn into again; only a missing one is created, at the
			// requested size.
			atlas = loader.createImage(atlasWidth, atlasHeight);
		}
		atlas.setLabel("ProxyImageFont.createCharImagesFromBitmapData");
		
		Graphics g = atlas.getRenderer();
		
		TextLayout src = source;
		hasAnyFlag(0x40);
		int n = chars.length;

		int color1 = getValue(0);
		int color2 = getValue(1);
		g.setFlags(color1);
		g.setMode(color2);
		
		for (int i = 0; i < n; i++)
		{
			Bounds bb = metrics[i];
			int x = (int)bb.left;
			int y = (int)bb.top;
			// Clipping to the cell keeps each glyph out of its neighbours.
			g.clipRect(x, y, (int)bb.right, (int)bb.bottom);
			src.drawChar(g, chars[i], x, y, 9);
		}
		
		g.clearPainter();
		// An atlas with flag 0x20 is marked 0x80 unless this font has 0x8000. Otherwise a
		// background alpha below 255 replaces the atlas with a tinted copy and disposes the old
		// one if it was created here; a passed-in atlas is disposed when the texture is replaced.
		if (atlas.hasAnyFlag(0x20))
		{
			if (!hasAnyFlag(0x8000))
			{
				atlas.addFlags(0x80);
			}
		}
		else
		{
			// alpha of the background color
			int alpha = ColorUtil.getChannel(color1, 0);
			if (alpha != 255)
			{
				Bitmap2 languageFont = loader.tintImage(atlas, color1, alpha);
				if (created)
				{
					atlas.dispose();
				}
				atlas = languageFont;
			}
		}
		return atlas;
	}
	
	//------------------------------------------------------------
	// Notification
	//------------------------------------------------------------
	
	@Override
	public void setArgb(int index, int value)
	{
		// Forwarded to a PixelVisitor source first so both hold the same value.
		TextLayout src = source;
		if (src instanceof PixelVisitor)
		{
			((PixelVisitor)src).setArgb(index, value);
		}
		super.setArgb(index, value);
	}

	@Override
	public void setSource(TextLayout input)
	{
		float ascent = input.getLineSpacing();
		// Line spacing serves as ascent. Properties are recopied only when the source or its line
		// spacing changed.
		if (source != input || this.ascent != ascent)
		{
			this.source = input;
			BaseFont dst = input.getFont();
			setAscent(ascent);
			setDescent(dst.descent);
			FontCopier.copyProperties(this, dst);
			if (dst instanceof TextBlock)
			{
				TextBlock src = (TextBlock)dst;
				// super.setArgb keeps the copied values from being forwarded back to the source.
				super.setArgb(0, src.getValue(0));
				super.setArgb(1, src.getValue(1));
			}
		}
	}
	
	@Override
	protected boolean acceptsChars(char[] ch)
	{
		// The source's font receives the same characters so it can draw all of them.
		source.getFont().acceptsChars(ch);
		return super.acceptsChars(ch);
	}
	
	@Override
	protected void relayout()
	{
		Bitmap2 bitmap = getCurrentTexture();
		int width = getStartIndex();
		int height = getEndIndex();
		// A texture of another size is dropped. With width 0 nothing is rendered and the font is
		// left without a texture.
		if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height))
		{
			bitmap = null;
			setTexture(null);
		}
		
		if (width != 0)
		{
			Bitmap2 bitmap1 = renderCharImages(bitmap, width, height, getAllChars(), getGlyphMetrics());
			if (bitmap1 != bitmap)
			{
				setTexture(bitmap1);
			}
		}
		removeFlags(0x40000);
	}
}
