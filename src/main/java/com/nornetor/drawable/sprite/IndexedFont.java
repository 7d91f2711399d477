/*
 * Animated node, created by BitmapFontLoader for code 114, that draws one frame of the
 * FrameSequence held by its controller's entry 0. The frame index starts at -1 and is set through
 * fillValues code 10, or reset to -1 when a curve is attached. Every change invalidates the node.
 * Its bounds come from the frame's rectangle, and it draws at the transform's first two
 * components.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Rect2D;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;
import com.nornetor.render.anim.curve.Curve;
import com.nornetor.render.anim.curve.TimedAnimation;
import com.nornetor.b.resource.ResourceBank;

public class IndexedFont extends TimedAnimation
implements Renderable
{
	private static Rect2D scratchRect = new Rect2D();
	
	//------------------------------------------------------------
	
	private int index;
	
	private ResourceBank renderTarget;
	
	//------------------------------------------------------------
	
	protected IndexedFont(BitmapFontLoader manager, int slot)
	{
		super(manager, 114, slot);
		// -1 means no frame is selected yet.
		index = -1;
		renderTarget = manager.getFactory();
		setBits(2, 256);
	}

	//------------------------------------------------------------
	
	@Override
	protected AxisBox applyFilter(AxisBox b0, AxisBox b)
	{
		// With no sequence the node has no bounds and null is returned.
		FrameSequence fonts = (FrameSequence)controller.entryAt(0).getSource();
		if (fonts == null)
		{
			b = null;
		}
		else
		{
			fonts.fillFrameRects(index, scratchRect);
			b.setFromXY(scratchRect.x, scratchRect.y,
				scratchRect.x + scratchRect.width, scratchRect.y + scratchRect.height);
			// The box is negated unless bits 4 in group 3 are set.
			if (!hasAnyBits(3, 4))
			{
				b.negate();
			}
		}
		return b;
	}
	
	//------------------------------------------------------------
	
	@Override
	public void attachTarget(Curve curve, int targetCode)
	{
		// The index is reset and the node invalidated before the new curve takes over.
		setIndex(-1);
		super.attachTarget(curve, targetCode);
	}
	
	//------------------------------------------------------------
	
	@Override
	public void render(Graphics g, Transform t, int mode)
	{
		FrameSequence fonts = (FrameSequence)controller.entryAt(0).getSource();
		if (fonts != null)
		{
			fonts.drawAt(g, renderTarget, index,
				t.getComponent(0), t.getComponent(1)
			);
		}
	}
	
	//------------------------------------------------------------
	
	@Override
	public boolean fillValues(int code, float[] values)
	{
		boolean result = super.fillValues(code, values);
		if (!result)
		{
			// Code 10 is handled only if the superclass declined it; values[0] is truncated to
			// int, and setIndex runs only on a change, so an unchanged index causes no
			// invalidation.
			if (code == 10)
			{
				int i = (int)values[0];
				if (i != index)
				{
					setIndex(i);
				}
				result = true;
			}
		}
		return result;
	}
	
	protected void setIndex(int value)
	{
		index = value;
		invalidate();
	}

}
