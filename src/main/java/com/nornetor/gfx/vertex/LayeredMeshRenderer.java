/*
 * Draws a group of nodes through a camera. renderNode picks the group and the camera, then calls
 * the superclass's renderNode once, or once per eye for a stereo camera. Before each call it sets
 * passMode, activeLayer and lightParams, and the overridden beginDraw, drawWithDepth and
 * createHandle read those fields. createHandle updates the camera, renders the group, sets a full
 * or half-width viewport, and returns a box, a frustum or null; applyTransform tests bounding
 * spheres against that shape.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ObjectArray;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.Graphics;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Frustum;
import com.nornetor.geometry.GeometricShape3D;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.Sphere;
import com.nornetor.math.scene.StateNode;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;

/**
 * Renderer pass that draws a scene group through a layer's camera, with optional stereo passes.
 */
public class LayeredMeshRenderer extends Animator {
  //
  // Constants
  //
  private static final int
    PASS_NORMAL             = 0,
    PASS_LEFT               = 1,
    PASS_RIGHT              = 2,
    PASS_LEFT_CLEAR_COLOR   = 3,
    PASS_RIGHT_CLEAR_COLOR  = 4;


  //
  // Members
  //
  protected final RenderState2 context;
  /**
   * baseLayer is the configured camera; activeLayer is the camera for the current pass, which is
   * one eye during stereo rendering.
   */
  private PerspectiveCamera baseLayer, activeLayer;
  private TransformStack lightParams;
  /**
   * One object serves both eyes, so the right eye's values overwrite the left's; the left pass
   * must finish before it is refilled.
   */
  private final TransformStack scratchLight;  // Used for stereo rendering
  private Skeleton shadowMap;
  private ObjectArray baseGroup, activeGroup;
  private SceneNode activeNode;  // If not null, the group was taken from this node rather than baseGroup
  private final ParentNode cachedData;
  private AxisBox outline = new AxisBox();
  private final Frustum scratchBounds = new Frustum();
  /**
   * One of the PASS_ constants, set by renderNode before each superclass call.
   */
  private int passMode;
  

  protected LayeredMeshRenderer( GeometryFactory master) {
    super( master);

    lightParams = null;
    scratchLight = new DefaultTarget();

    context = master.getRenderer3();
    
    cachedData = (ParentNode)master.newObjectOfTypeOnly( 412);
    master.load( cachedData);
    
    // Disposed in onDestroy.
    shadowMap = master.createPrimitiveByKind( 1);
    shadowMap.setBits( 4, -1);

    addFlags( 48); 
  }
  
    
  /**
   * A camera that has a parent uses its world transform; a root camera uses its local transform.
   */
  private TransformStack pickMaterial( PerspectiveCamera c) {
    return (c.getParent() != null)?
        (TransformStack)c.getWorldTransform():
        (TransformStack)c.getTransform();
  }

  
  @Override
  protected GeometricShape3D applyTransform( SceneNode node, Transform parent, GeometricShape3D lastHit) {
    // With no target, a node that has a shape clears the hit when it lacks a secondary sphere or
    // when containment of that sphere is 0; a node without a shape leaves the hit unchanged.
    if (hasTarget)
      lastHit = super.applyTransform( node, parent, lastHit);
    else {
      StateNode sBase = node.getShape();
      if (sBase != null) {
        Sphere s = sBase.getSecondary();
        if (s == null)
          lastHit = null;
        else {
          // Reject when the bounding sphere lies outside
          if (lastHit.getContainmentType( s.x, s.y, s.z, s.radius) == 0)
            lastHit = null;
        }
      }
    }

    return lastHit;
  }
  
  @Override
  public void drawOffset( float x, float y, Ray3D dst) {
    x = getAlphaOf( x);
    y = getGreenOf( y);
    // Picking always goes through baseLayer, so the eye chosen for a stereo pass has no effect on
    // it.
    baseLayer.drawBounds( x, y, pickMaterial( baseLayer), dst);
  }


  public void setBaseGroup( ObjectArray data) {
  	baseGroup = data;
  }

  
  public void setLayer( PerspectiveCamera layer) { 
  	baseLayer = layer; 
  }
  

  @Override
  protected void beginDraw( Graphics g) {
    super.beginDraw( g);

    Renderer3D r = (Renderer3D)g;    
    // The two clear-colour passes use complementary masks, (true,false,false) for the left eye and
    // (false,true,true) for the right, so the eyes land in separate channels of one image.
    switch (passMode) {
    case PASS_LEFT_CLEAR_COLOR:  r.setColorWriteMask( true, false, false);  break;  
    case PASS_RIGHT_CLEAR_COLOR: r.setColorWriteMask( false, true, true);  break;
    default: r.setColorWriteMask( true, true, true);  break;
    }
  }
  
  @Override
  protected void drawWithDepth( Graphics g, int modeBits) {
    // Second-eye passes keep only mode bit 2
    if ((passMode == PASS_RIGHT) || (passMode == PASS_RIGHT_CLEAR_COLOR))
      modeBits &= 2;
    
    if (modeBits != 0)
      super.drawWithDepth( g, modeBits);
  }


  @Override
  public void renderNode( Graphics g, SceneNode context2, int modeFlags) {
    Renderer3D r = (Renderer3D)g;
    // The mask is reset to all channels before any pass, so a previous right-eye mask cannot leak
    // into this frame.
    r.setColorWriteMask( true, true, true);
    r.refreshState();
    
    // Falls back to camera 0 of the renderer and keeps it for later calls.
    if (baseLayer == null)
      baseLayer = r.getCamera( 0);

    // With no base group, a NodeGroup context supplies its own layer. Any other context gets a
    // default light that is created once and stored in baseGroup, so later calls reuse it.
    if (baseGroup == null) {
  	  if (context2 instanceof NodeGroup) {
  		  activeGroup = ((NodeGroup)context2).findLayer();
  		  activeNode = context2;
  	  }
  	  else {
	      // No group given: use a single default transform node
	      Light m = (Light)context.getFactory().newObjectOfTypeOnly( 403);
	      m.setMode( 1);
	
	      m.prepareTransform().setComponents( 0, 0.7853982f, 1, 1, -1);

	      baseGroup = new ObjectArray( 1);
	      baseGroup.add( m);
	      
	      activeGroup = baseGroup;
	      activeNode = null;
		  }
    }
    else {
      activeGroup = baseGroup;
      activeNode = null;
    }
      
    activeLayer = baseLayer;
    lightParams = pickMaterial( activeLayer);
    // Bit 64 of the painter selects side-by-side passes instead of colour-masked passes.
    boolean multiPassMode = r.getPainter().hasAnyFlag( 64);

    // Stereo is used only for a StereoCamera, and only when multi-pass is on or the state tracker
    // reports movement; otherwise there is one normal pass.
    if ((activeLayer instanceof StereoCamera) && (multiPassMode || context.getStateTracker().isMoving())) {
      // Stereo: render once per eye
      StereoCamera stereoLayer = (StereoCamera)activeLayer;
      PerspectiveCamera leftEye = stereoLayer.getEye( 0),
                        rightEye = stereoLayer.getEye( 1);
      TransformStack baseLight = lightParams;
      
      // Without a base transform the scratch copy holds the eye transform alone; otherwise it
      // starts from the base, and the eye transform is copied into component 0.
      if (baseLight == null)
        scratchLight.combineWith( leftEye.getTransform());
      else {
        scratchLight.combineWith( baseLight);
        scratchLight.copyComponents( 0, leftEye.getTransform());
      }
      
      // Multi-pass draws each eye into half of the viewport (see createHandle); otherwise each eye
      // uses the full viewport with the colour masks set in beginDraw.
      passMode = multiPassMode? PASS_LEFT: PASS_LEFT_CLEAR_COLOR;
      activeLayer = leftEye;
      lightParams = scratchLight;
      super.renderNode( r, context2, modeFlags);

      if (baseLight == null)
        scratchLight.combineWith( rightEye.getTransform());
      else {
        scratchLight.combineWith( baseLight);
        scratchLight.copyComponents( 0, rightEye.getTransform());
      }
      
      passMode = multiPassMode? PASS_RIGHT: PASS_RIGHT_CLEAR_COLOR;
      activeLayer = rightEye;
      lightParams = scratchLight;
      super.renderNode( r, context2, modeFlags);
    }
    else {
      // A single pass keeps the base camera and the transform chosen above.
      passMode = PASS_NORMAL;
      super.renderNode( r, context2, modeFlags);
    }
  }

  @Override
  protected GeometricShape3D createHandle( Graphics g, SceneNode context2, int modeFlags) {
    Renderer3D r = (Renderer3D)g;
    r.setState( modeFlags);
    
    r.updateCamera( activeLayer, lightParams);
    r.renderScene( activeGroup, activeNode);
    r.flushNodes();

    GeometricShape3D handle;
		
    int x, y, width, height;
    // For a rectangle at x 0 with width 1280, the left pass covers x 0 with width 640 and the
    // right covers x 640 with width 640; with width 1281 both are still 640 wide.
    switch (passMode) {
    case PASS_LEFT: 
      x = transform.x;
      y = transform.y;
      width = transform.width/2;
      height = transform.height;
      break;
      
    case PASS_RIGHT: 
      x = transform.x + transform.width/2;
      y = transform.y;
      width = transform.width/2;
      height = transform.height;
      break;
      
    default:
      x = transform.x;
      y = transform.y;
      width = transform.width;
      height = transform.height;
    }
    
    r.setViewportForCamera( x, y, width, height);
    
    // With bit 64 the culling shape is a screen-space box whose depth runs from -farPlane to
    // -nearPlane. With bit 32, set by the constructor's 48, it is the camera's clip planes moved
    // by the local transform. With neither it is null.
    if (hasAnyFlag( 64)) {
      outline.setMinMax(
          x, y, -activeLayer.farPlane,
          x + width, y + height, -activeLayer.nearPlane);
      
      handle = outline;
    }
    else if (hasAnyFlag( 32)) {
      // scratchBounds is reused on every call, so the returned shape is valid only until the next
      // createHandle.
      scratchBounds.copyFrom( activeLayer.getClipPlanes());
      handle = scratchBounds;
      handle.transform( r.getLocalTransform());
    }
    else
      handle = null;
    
    return handle;
  }
  
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    shadowMap.dispose();
  }
}
