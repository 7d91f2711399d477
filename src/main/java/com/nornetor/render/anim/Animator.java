package com.nornetor.render.anim;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.GeometricShape;
import com.nornetor.geometry.GeometricShape3D;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.Rect2D;
import com.nornetor.geometry.ShapeUtil;
import com.nornetor.b.r.transform.ElementFactory;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.engine.event.Event;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.world.entity.SceneNode;

/**
 * A scene graph node that renders a tree of scene nodes within a viewport,
 * optionally clipping each node to its bounds.
 * 
 */
public abstract class Animator extends BaseNode implements Interpolator
{
	/**
	 * Shared by every animator; setRenderContext replaces it for all instances at once.
	 */
	protected static WidgetScreen renderContext;

	/**
	 * Batch sizes stepped through by advanceCycleOnEvent. The first entry is the starting value,
	 * and the index returns to it after the last entry.
	 */
	private static final int[] cycleLengths	= {
		0, 16, 4, 8, 3, 31
	};

	private static int cycleIndex			= 0;
	/**
	 * Starts from entry 0 so that it agrees with cycleIndex before any cycle event arrives.
	 */
	protected static int cycleLength		= cycleLengths[cycleIndex];

	/** The viewport */
	protected final Rect2D transform		= new Rect2D();

	/** Depth passed to the screen along with the draw flags */
	private int depth				= 0;

	/** True when clipping is enabled and a handle exists */
	protected boolean hasTarget;

	/** Bounding area cache */
	private AxisBox stateCache		= new AxisBox();

	/** Current bounding shape */
	private GeometricShape3D currentHandle;

	/**
	 * Pool of shapes to handle bounding shape expansion as nodes are traversed.
	 */
	private GeometricShape3D[] handlePool
									= allocateHandles(null, 16);

	/** Number of handles on the stack */
	private int handleCount;

	/**
	 * Construct a default animator for the specified context.
	 * 
	 * @param context the SceneHost for this node
	 */
	protected Animator(final SceneHost context)
	{
		this(context, 105, 0);
	}

	/**
	 * Construct an animator node in the specified context.
	 * 
	 * @param context the SceneHost for this node
	 * @param type the type code
	 * @param id the ID code
	 */
	protected Animator(final SceneHost context, int type, int id)
	{
		super(context, type, id);
	}

	/**
	 * Normalize along the X axis.
	 * 
	 * @param x local coordinate in pixels
	 * @return normalized value
	 */
	@Override
	public final float getAlphaOf(final float x)
	{
		return GeometryUtils.normalizeAlongX(transform, x);
	}

	/**
	 * Normalize along the Y axis.
	 * 
	 * @param y local coordinate in pixels
	 * @return normalized value
	 */
	@Override
	public final float getGreenOf(final float y)
	{
		return GeometryUtils.normalizeAlongY(transform, y);
	}

	/**
	 * Normalize an X coordinate.
	 * 
	 * @param x local coordinate in pixels
	 * @return normalized value
	 */
	@Override
	public final float normalizeX(final float x)
	{
		// This is float division, so a zero-width viewport gives Infinity or NaN instead of
		// throwing.
		return x / transform.width;
	}

	/**
	 * Normalize a Y coordinate.
	 * 
	 * @param y local coordinate in pixels
	 * @return normalized value
	 */
	@Override
	public final float normalizeY(final float y)
	{
		return y / transform.height;
	}

	/**
	 * Constrain a 2D shape to a 3D transform state.
	 * 
	 * @param node the node
	 * @param state transform
	 * @param shape passed in shape
	 * @return shape to pass to each child node
	 */
	protected GeometricShape3D applyTransform(
											SceneNode node,
											Transform state,
											GeometricShape3D shape)
	{
		// A node without bounds passes the incoming shape through and takes no pool handle.
		// drawNode relies on this: it releases a handle only when the returned shape differs from
		// the one passed in.
		AxisBox box = node.getBounds();

		if (box != null)
		{
			// The transformed bounds go into the single stateCache. They stay valid only until the
			// next call, so they are used at once below.
			if (!state.isClean())
			{
				// rebuild the bounding area into the cache
				final AxisBox cache	= stateCache;

				cache.copyFrom(box);
				cache.transform(state);
				box	= cache;
			}
			// get the next shape in the pool
			final GeometricShape3D next	= nextHandle();

			// start from the passed in shape
			next.expandToFitShape(shape);
			// When the intersection is empty, the handle just taken goes straight back to the
			// pool. Returning null then tells drawNode to skip this node and its whole subtree.
			if (!next.intersect(box))
			{
				handleCount--;
				shape	= null;
			}
			else
			{
				shape	= next;
			}
		}
		return shape;
	}

	/**
	 * Put 2D euclidian drawing offsets into a ray.
	 * 
	 * @param x the x draw offset
	 * @param y the y draw offset
	 * @param ray the ray to set
	 */
	public void drawOffset(float x, float y, Ray3D ray)
	{
		// offset by the viewport origin
		x	-= transform.x;
		// Makes the point relative to the viewport origin. For example, x 50 in a viewport at x 20
		// becomes 30.
		y	-= transform.y;

		// set the ray
		ray.set(x, y, 1, 0, 0, -1);
	}

	/**
	 * Set the size of the operational area.
	 * 
	 * @param x left edge in pixels of the viewable area
	 * @param y top edge in pixels of the viewable area
	 * @param w width of the viewable area in pixels
	 * @param h height of the viewable area in pixels
	 */
	public void setViewport(int x, int y, int w, int h)
	{
		// The normalize and toLocal methods read this rectangle on every call, so they follow the
		// new viewport immediately.
		transform.set(x, y, w, h);
	}

	/**
	 * Create a handle to limit drawing to the specified node.
	 * 
	 * @param screen the graphics object
	 * @param root the tree root
	 * @param opacity collective opacity of parent nodes
	 * @return the shape to limit all drawing to for the given node
	 */
	protected abstract GeometricShape3D createHandle(
											Graphics screen,
											SceneNode root,
											int opacity);

	/**
	 * Hook called before the tree is drawn.
	 * 
	 * @param screen the graphics object
	 */
	protected void beginDraw(Graphics screen)
	{
	}

	/**
	 * Render contents of root to the screen with the node depth as an offset.
	 * 
	 * @param screen the graphics object
	 * @param totalFlags total set of presentation flags
	 */
	protected void drawWithDepth(Graphics screen, int totalFlags)
	{
		screen.drawFlags(depth, totalFlags);
	}

	/**
	 * Render the contents of the root, a child of this animator.
	 * 
	 * @param screen the graphics object
	 * @param root the root node
	 * @param opacity the collective opacity of the parent nodes
	 */
	public void renderNode(Graphics screen, SceneNode root, int opacity)
	{
		// A root without flag 1024 draws nothing at all. Children are filtered by the same flag
		// during traversal.
		if (!root.hasAllFlags(1024))
		{
			return;
		}
		// A new handle is created for every render. Without flag 64 on this animator, or when the
		// handle is null, applyHandle is never called during traversal.
		currentHandle	= createHandle(screen, root, opacity);
		hasTarget		= hasAllFlags(64) && currentHandle != null;

		int totalFlags	= getFlagAt(1);

		// Zero flags skip the depth draw entirely.
		if (totalFlags != 0)
		{
			drawWithDepth(screen, totalFlags);
		}
		// Runs after the depth draw and before any node is drawn.
		beginDraw(screen);

		// draw the contents with the applied transform
		drawNode(screen, root, currentHandle, opacity);
	}

	/**
	 * Draw a node and its children.
	 * 
	 * @param screen the graphics object
	 * @param node the node to draw
	 * @param shape passed in shape
	 * @param opacity the collective opacity of parent nodes
	 */
	private void drawNode(
						Graphics screen,
						SceneNode node,
						GeometricShape3D shape,
						int opacity)
	{
		// A node without a world transform uses the shared default element, so render and
		// applyTransform always get a transform.
		Transform nodeTransform	= node.getWorldTransform();

		if (nodeTransform == null)
		{
			nodeTransform	= ElementFactory.defaultElement;
		}

		// get the next shape for children, if any
		GeometricShape3D handle;

		// A null shape means no clipping at all. Nodes flagged by checkFlags(2, 8) reuse the
		// parent's shape without taking a pool handle.
		if ((shape == null) || node.hasAllBits(2, 8))
		{
			handle	= shape;
		}
		else
		{
			handle	= applyTransform(node, nodeTransform, shape);
		}

		// Only reached when applyTransform found the node outside its parent's shape. That handle
		// has already been returned, so nothing is released here.
		if ((handle == null) && (shape != null))
		{
			return;
		}
		if (hasTarget)
		{
			// The clip is applied before the node renders itself.
			screen.drawShape(handle);
		}

		if (node instanceof Renderable)
		{
			Renderable r	= (Renderable)node;

			r.render(screen, nodeTransform, opacity);

			// update opacity if necessary
			final int max	= r.getMaxChildCount();

			// A value of 255 leaves opacity unchanged. Any other value scales the opacity passed
			// to children only, using integer math: 128 with opacity 200 gives 25600 / 255 = 100.
			if (max != 255)
			{
				opacity	= max * opacity / 255;
			}
		}

		// draw all child nodes
		ObjectArray nodes	= node.getChildren();
		int size;

		if (nodes == null)
		{
			size	= 0;
		}
		else
		{
			// Counts only non-null children. The loop below walks the backing array until it has
			// seen that many, skipping null slots.
			size	= nodes.getNonNullCount();
		}

		if (size > 0)
		{
			SceneNode list[]	= (SceneNode[])nodes.getData();
			int index			= 0;
			int children		= 0;

			// The loop stops after size non-null entries, so the count must match the non-null
			// slots in the array. Children without flag 1024 still count toward it.
			while (children < size)
			{
				SceneNode child	= list[index];

				if (child != null)
				{
					if (child.hasAllFlags(1024))
					{
						drawNode(screen, child, handle, opacity);
					}
					children++;
				}
				index++;
			}
			// Children may have applied their own handles, so this node's handle is restored after
			// them.
			if (hasTarget)
			{
				screen.drawShape(handle);
			}
		}

		// release the pooled handle, if one was taken
		if (handle != shape)
		{
			// Handles are taken and released in stack order. A handle differs from shape only when
			// applyTransform took one from the pool, which keeps handleCount balanced.
			handleCount--;
		}
	}

	/**
	 * Build the pool of reusable shapes for bounding nodes.
	 * 
	 * @param pool old set of shapes, if any
	 * @param size required size
	 * @return new shape pool
	 */
	private GeometricShape3D[] allocateHandles(
											final GeometricShape[] pool,
											final int size)
	{
		// Slots below the old length keep their existing shapes; only new slots get fresh ones.
		// The field initializer passes null, giving 16 new shapes.
		int offset;

		if (pool == null)
		{
			offset	= 0;
		}
		else
		{
			offset	= pool.length;
		}
		GeometricShape3D[] newPool	= (GeometricShape3D[])ArrayUtils.copyInto(
																pool,
																new GeometricShape3D[size]);

		for (int i = offset; i < size; i++)
		{
			newPool[i]	= newHandle();
		}
		return newPool;
	}

	/**
	 * Set the current rendering context for all animations.
	 * 
	 * @param context the context to use
	 */
	public static void setRenderContext(final WidgetScreen context)
	{
		renderContext	= context;
	}

	/**
	 * Allocate a new shape consistent with the default strategy.
	 * 
	 * @return allocated shape
	 */
	protected static GeometricShape3D newHandle()
	{
		return (GeometricShape3D)(ShapeUtil.createShape(
			1,
			MathUtils.getStrategy().getStride()));
	}

	/**
	 * Get the next shape from the pool.
	 * 
	 * @return next shape
	 */
	private GeometricShape3D nextHandle()
	{
		// handleCount is the next free slot. When every handle is in use, the pool grows before
		// one is handed out.
		GeometricShape3D[] pool	= handlePool;

		// expand out a new space
		if (handleCount == pool.length)
		{
			// Existing handles are carried over, so shapes already handed out stay valid.
			pool			= allocateHandles(pool, ArrayUtils.newCapacity(pool.length));
			handlePool		= pool;
		}
		return pool[handleCount++];
	}

	/**
	 * Cycle to next batch size when posted a standard cycle event.
	 * 
	 * @param event the message to check
	 */
	public static void advanceCycleOnEvent(final TypedEvent event)
	{
		// Only kind 4 with type 35 advances the cycle; every other event is ignored.
		switch (((Event) event).type)
		{
			case 4 :
				switch (event.type)
				{
					case 35 :
						cycleIndex++;
						// Wraps back to the first entry, so the six entries repeat as index 0 to
						// 5, then 0.
						if (cycleIndex == cycleLengths.length)
						{
							cycleIndex	= 0;
						}
						cycleLength	= cycleLengths[cycleIndex];
						break;
				}
				break;
		}
	}

	/**
	 * Get the transform.
	 * 
	 * @return the transformation rect used by this renderer
	 */
	public final Rect2D getTransform()
	{
		// Returns the live field, so changing it moves the viewport.
		return transform;
	}

	/**
	 * Transform X from global to local coordinates.
	 * 
	 * @param x global x value
	 * @return local x value
	 */
	@Override
	public final float getBlueOf(final float x)
	{
		return GeometryUtils.toLocalX(transform, x);
	}

	/**
	 * Transform Y from global to local coordinates.
	 * 
	 * @param y global y value
	 * @return local y value
	 */
	@Override
	public final float getRedOf(final float y)
	{
		return GeometryUtils.toLocalY(transform, y);
	}

	@Override
	protected int getTypeId()
	{
		return 2;
	}
}
