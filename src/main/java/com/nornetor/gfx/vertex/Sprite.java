package com.nornetor.gfx.vertex;

import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.render.sprite.QuadSprite;
import com.nornetor.log.Log2;
import com.nornetor.math.MathUtils;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.refcount.RefUtil;

/**
 * A region of a bitmap drawn as a textured quad.
 */
public class Sprite extends AnimatedNode implements Renderable {
	/**
	 * Node code handed to the base class for this node type.
	 */
	public static final int CODE_SPRITE = 401;

	/** Quad that draws the bitmap region */
	private QuadSprite renderer;
	/** Bitmap the region is taken from */
	private Bitmap2 frame;
	private int offsetX, offsetY;
	private int width, height;
	private boolean clipToBounds;

 	protected Sprite(GeometryFactory factory) {
 		this(factory,false,null,null);
 	}
	/**
	 * The renderer parameter is the appearance set on the quad. The quad itself always comes from
	 * the factory. A null bitmap leaves the frame unset.
	 */
	public Sprite(GeometryFactory factory, boolean clipToBounds, Bitmap2 bmp,ParentNode renderer) {
		super(factory,CODE_SPRITE);
		this.clipToBounds = clipToBounds;
		// Created before setFrame, which resets and paints into this quad.
		this.renderer = factory.createDefaultRaster();
		if (bmp != null)
			setFrame(bmp);
		// Passes the ParentNode argument, not the field of the same name.
		setAppearance(renderer);
	}

	public Sprite(Sprite in) {
		super(in);
		clipToBounds = in.clipToBounds;
		frame = in.frame;
		offsetX = in.offsetX;
		offsetY = in.offsetY;
		width = in.width;
		height = in.height;
		// Each copy gets its own quad, and the bitmap reference is taken as is.
		renderer = (QuadSprite) in.renderer.copy();
	}

	/**
	 * Shared by every Sprite. applyFrame fills it and reads it back within one call.
	 */
	private static final int[] scratch = new int[8];

	/**
	 * Fills four values for one axis at offset: quad position, quad size, source start and source size.
	 * @param size - bitmap size along the axis
	 * @param anchor - source start, may be negative
	 * @param dim - requested size, negative when flipped
	 * @param mirrored - the quad is shifted by the part cut at the start when false, at the end when true
	 * @param scaled - true when quad position and size are scaled by size/|dim|
	 * @param dest
	 * @param offset
	 */
	private static void computeSlice(int size,int anchor,int dim,boolean mirrored,boolean scaled,int[] dest,int offset) {
		// Example: size 100, anchor -10, dim 50, not mirrored, not scaled. v starts at -25 and 10
		// is cut at the start, so visible is 40 and v becomes -15. dest gets -15, 40, 0, 40.
		int overflow = 0;
		int span = Math.abs(dim);
		// Starts the quad centred on the origin: span 50 gives -25.
		int v = -span / 2;
		int underflow;
		int visible;
		if (anchor < 0) {
			underflow = -anchor;
			visible = span + anchor;
			anchor = 0;
		} else {
			underflow = 0;
			visible = span;
		}
		// Trims the part past the bitmap end. Anchor 90 with visible 40 on size 100 cuts 30.
		if (anchor + visible > size) {
			int more=anchor+visible-size;
			overflow = more;
			visible -= more;
		}
		if (underflow != 0 && !mirrored)
			v += underflow;
		if (overflow != 0 && mirrored)
			v+=overflow;
		int quadDim;
		if (scaled) {
			// Integer division truncates. dim must be nonzero here or this divides by zero.
			quadDim=visible*size/span;
			v=v*size/span;
		} else
			quadDim=visible;
		dest[offset+0]=v;
		dest[offset+1]=quadDim;
		dest[offset+2]=anchor;
		dest[offset+3]=visible;
	}

	/**
	 * uses the region to set up the frame to properly clip the region (if set), and resizes the quad
	 */
	private void applyFrame(Bitmap2 bmp,int x,int y, int width, int height) {
		boolean flipX,flipY;
		int orientation;
		// A negative width or height flips that axis. The quad is then shifted by the part cut at
		// the end instead of the start.
		if (width<0 && height<0) {
			flipX=true;
			flipY=true;
			orientation=2;
		} else if (width<0) {
			flipX=true;
			flipY=false;
			orientation=4;
		} else if (height<0) {
			flipX=false;
			flipY=true;
			orientation=6;
		} else {
			flipX=false;
			flipY=false;
			orientation=0;
		}

		int bWidth = bmp.getWidth(), bHeight = bmp.getHeight();

		// horizontal slice goes to scratch[0..3], vertical slice to scratch[4..7]
		computeSlice(bWidth,x,width,flipX,clipToBounds,scratch,0);
		computeSlice(bHeight,y,height,flipY,clipToBounds,scratch,4);

		// The previous frame is handed to swapListened together with the new one.
		frame = (Bitmap2) RefUtil.swapListened(this, bmp, frame);
		offsetX=x;
		offsetY=y;
		this.width=width;
		this.height=height;
		renderer.reset();
		// Source start and size come from slots 2,3 and 6,7. Quad position and size come from 0,1
		// and 4,5.
		renderer.paint(bmp,scratch[2],scratch[6],scratch[3],scratch[7],orientation,scratch[0],scratch[4],scratch[1],scratch[5],9);
	}

	/**
	 * uses the region to set up the frame to properly clip the region (if set), and resizes the quad
	 */
	public void setRegion(int x,int y, int width, int height) {
		// A frame must already be set, or applyFrame fails on bmp.getWidth().
		Bitmap2 bmp=frame;
		applyFrame(bmp, x, y, width, height);
	}


	public void setFrame(Bitmap2 frame) {
		applyFrame(frame,0,0,frame.getWidth(), frame.getHeight());
	}

	public void setAppearance(ParentNode renderer) {
		ParentNode old=this.renderer.getCache();
		this.renderer.setCache((ParentNode) RefUtil.swapListened(this, renderer, old));
	}

	@Override
	public void render(Graphics g, Transform t, int alphaMode) {
		Log2.logMessage("SpriteJMES","draw","Added when VecF3D moved away from arrays.  This code is old and most likely broken!!");
	}

	@Override
	public boolean fillValues(int code,float[] vals) {
		boolean done=super.fillValues(code,vals);
		if (! done) switch (code) {
		case 20:
			int x=(int) vals[0];
			int y=(int) vals[1];
			// Without sizes the whole frame is used. With four values, each size is clamped to
			// plus or minus the frame size, keeping the sign that flips the axis: -100 on a 64
			// wide frame gives -64.
			int width = frame.getWidth(),height=frame.getHeight();
			if (vals.length==4) {
				width=MathUtils.clampInt((int)vals[2], -width, width);
				height=MathUtils.clampInt((int)vals[3], -height, height);
			}
			setRegion(x,y,width,height);
			done=true;
			break;
		}
		return done;
	}

  /** the width and height represent the right-bottom corner
  * @param width the new width
  * @param height the new height
  */
	public void setSize(int width, int height) {
		// Bounds run from -width to width, so the quad is twice the given size: width 10 gives
		// -10..10.
		float w=width*2.0f;
		float h=height*2.0f;
		renderer.reset();
		renderer.setRect(-w/2,-h/2,w/2,h/2);
	}

	public ParentNode findLayer() {
		return renderer.getCache();
	}

	@Override
	public Object copy() {
		return new Sprite(this);
	}
}
