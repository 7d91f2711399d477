/*
 * Node that, during a traversal, pushes its own non-clean transform onto a shared value stack,
 * combines the stack top into its skin pose, recurses into its children and pops on the way back
 * out. The static stack from getSharedPool is shared by every instance, so a caller resets it
 * before walking a tree, as SkeletonMesh.computeMax does. setChildAt and removeChild keep
 * reference listeners in step with the child slots through RefUtil. onRetain and onRelease keep a
 * short reference count.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.render.anim.curve.CurveSampler;
import com.nornetor.math.MathUtils;
import com.nornetor.math.matrix.AbstractMatrix4;
import com.nornetor.b.r.transform.DefaultStack;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.b.refcount.RefListener;
import com.nornetor.b.refcount.RefUtil;

/**
 * Scene node that can carry a skin pose and counts the references held on it.
 */
public abstract class AnimatedNode extends TintedSprite implements RefListener {
  //
  // Static class members
  //
  protected static final AbstractMatrix4 defaultRenderState;
  
  /**
   * One entry is pushed for each node on the current path whose transform is not clean.
   */
  private static final DefaultStack sharedPool = new DefaultStack( 16); 


  static {
    defaultRenderState = MathUtils.getStrategy();
  }


  //
  // Static methods
  //
  protected static DefaultStack getSharedPool() {
    return sharedPool;
  }


  //
  // Fields
  //
  private AnimatedNode nextSibling, firstChild;
  private int pivotX, pivotY;
  protected SkinWeights skeleton;
  float opacity;
  /**
   * Raised by every onRetain and lowered by onRelease, except when the releasing owner is a
   * CurveSampler.
   */
  private short refCount;


  protected AnimatedNode( GeometryFactory owner, int type) {
    this( owner, type, 0);
  }

  protected AnimatedNode( GeometryFactory owner, int type, int colorList) {
    super( owner, type, colorList);

    setCastsShadow( true);  // Default true
    setBits( 4, -1);
  }


  protected AnimatedNode( AnimatedNode src) {
    super( src);
    
    // The copy shares the source's child and sibling links instead of cloning them; only the skin
    // weights go through copyOrNull.
    this.refCount = src.refCount;
    this.firstChild = src.firstChild;
    this.nextSibling = src.nextSibling;
    this.pivotX = src.pivotX;
    this.pivotY = src.pivotY;
    this.skeleton = SkinWeights.copyOrNull( src.skeleton);
  }


  @Override
  public SceneNode setChildAt( int i, SceneNode child) {
    SceneNode oldChild = super.setChildAt( i, child);
    RefUtil.swapListened( this, child, oldChild);
    return oldChild;
  }


  protected void applyState( ValueStack stack, TransformUniformScale scaleFactors) {
    // A node without bit 67108864 is skipped together with its whole subtree.
    if (hasAnyFlag( 67108864)) {
      Transform lastXform = getTransform();
      if (lastXform != null) {
        // A clean transform pushes nothing and is set to null, so the pop at the end is skipped
        // too and pushes and pops stay paired.
        if (lastXform.isClean())
          lastXform = null;
        else
          stack.push().copyComponents( 0, lastXform);
      }
      
      SkinWeights skin = skeleton;
      if (skin != null) {
      	// The stack top is the transform accumulated along the ancestor chain, plus this node's
      	// own transform if it was pushed above.
      	Transform mv = stack.getCurrent();
      	
        TransformStack pose = skin.currentPose;
        pose.combineWith( mv);

        // Scale factors go into component 2 only after the combine, so they are not overwritten by
        // it.
        if (scaleFactors != null)
          pose.copyComponents( 2, scaleFactors);
      }

      if (children != null) {
        int n = children.getNonNullCount();
        if (n > 0) {
          SceneNode[] childArray = (SceneNode[])children.getData();
          // i walks the slots and m counts the non-null children found, so the loop stops after
          // the n-th child and trailing null slots are never read; every child is assumed to be an
          // AnimatedNode.
          for (int i = 0, m = 0; m < n; i++) {
            SceneNode child = childArray[i];
            if (child != null) {
              ((AnimatedNode)child).applyState( stack, scaleFactors);
              m++;
            }
          }
        }
      }
        
      if (lastXform != null)
        stack.pop();
    }
  }


  @Override
  public boolean fillValues( int attribute, float[] data) {
    boolean success;
    boolean b;
    
    // The superclass handles the attribute first; attribute 16 is handled here only when it
    // declines, and 0.5 turns the shadow on while 0.49 turns it off.
    success = super.fillValues( attribute, data);
    if (!success) {
      switch (attribute) {
      case 16:
        b = (data[0] >= 0.5f);
        setCastsShadow( b);
        success = true;
        break;
        
      default:
        break;
      }
    }
    
    return success;
  }


  @Override
  protected SceneNode removeChild( int i, boolean dispose) {
    SceneNode oldChild = super.removeChild( i, dispose);
    
    // Listeners are unregistered only when a child was actually removed from slot i.
    if (oldChild != null)
      RefUtil.swapListened( this, null, oldChild);
    
    return oldChild;
  }


  @Override
  public final void onRetain( Object owner) {
    refCount++;
  }


  @Override
  public void onRelease( Object owner) {
    if (!(owner instanceof CurveSampler))
      refCount--;
  }


  public void setCastsShadow( boolean flag) {
    // The flag is written only when the requested value differs from the current one.
    if (flag != hasAnyFlag( 16777216))
      setFlag( 16777216, flag);
  }

  @Override
  protected void onColorChanged( int channel) {
    super.onColorChanged( channel);
    // Changes on channel 2 are not reported; any other channel is forwarded to the parent, but
    // only when that parent is a NodeGroup.
    if ((channel != 2) && (parent != null) && (parent instanceof NodeGroup))
      ((NodeGroup)parent).onChildEvent( this, channel);
   }

  //
  // Inherited methods
  //
  @Override
  protected int getTypeId() {
    return 5;
  }

  @Override
  public void dispose() {
    super.dispose();
  }


  //
  // Public methods
  //
  public final SkinWeights getSkeleton() {
    return skeleton;
  }
}
