/*
 * Renderer for the map overview. The first time it renders after construction or a viewport
 * change, it sets the lens and the owning perspective camera from the viewport's aspect ratio.
 * After that it renders only the children of the node's slot 1 as the base group. The node passed
 * in must be an ArmyView whose owner is a PerspectiveCamera.
 */
package com.garlerex.medieval.ui;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.geometry.Rect2D;
import com.nornetor.render.anim.Graphics;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.LayeredMeshRenderer;
import com.nornetor.gfx.vertex.Lens;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.gfx.vertex.StereoCamera;

public class OverviewCamera extends LayeredMeshRenderer
{
  private boolean needsSetup;

  public OverviewCamera(GeometryFactory fact)
  {
    super(fact);
    needsSetup = true;
    setBits(1, 2);
  }

  @Override
  public void setViewport(int x, int y, int w, int h)
  { super.setViewport(x, y, w, h);
    // A new viewport changes the aspect ratio, so the lens and camera are rebuilt on the next
    // render.
    needsSetup = true;
  }

  @Override
  public void renderNode(Graphics gfx, SceneNode node, int mode)
  { if (needsSetup)
    { ArmyView ca = (ArmyView)node;
      PerspectiveCamera cam = (PerspectiveCamera)ca.getOwner();
      Lens lens = context.getStateTracker();
      Rect2D vp = getTransform();
      // The field value comes from a fixed angle and the width/height ratio, so a zero viewport
      // height would divide by zero here.
      float tf = PerspectiveCamera.inverseFov(1.0995574f, (float)vp.width/vp.height);
      lens.setRange(0, 0.8125f, tf);
      lens.setSpan(30);
      lens.setHalfSpan(30);
      lens.setScale(1.0f);
      lens.setFarPlane(10000.0f);
      cam.setPerspective(tf, (float)vp.width/vp.height, lens.getScale(), lens.getFarPlane());
      // Eye separation and convergence apply only when the camera is stereo.
      if (cam instanceof StereoCamera)
      { StereoCamera sc = (StereoCamera)cam;
        sc.setEyeSeparation(lens.getAngleValue(tf));
        sc.setConvergence(lens.getSpan());
      }
      setLayer(cam);
      needsSetup = false;
    }
    // Reset on every frame so the current children of the node's slot 1 are drawn.
    setBaseGroup(node.getChild(1).getChildren());
    super.renderNode(gfx, node, mode);
  }
}
