/*
 * Renders a level scene through a layered mesh renderer and sets up the lens and camera lazily.
 * The projection is recomputed on the first frame after construction or after a viewport change.
 * On every frame, the scene's second child supplies the base group.
 */
package com.garlerex.medieval.arena;

import com.nornetor.render.anim.Graphics;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.LayeredMeshRenderer;
import com.nornetor.gfx.vertex.Lens;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.gfx.vertex.StereoCamera;
import com.nornetor.geometry.Rect2D;
import com.nornetor.world.entity.SceneNode;

public class PerspectiveView extends LayeredMeshRenderer {
    /**
     * Set by the constructor and by setViewport, and cleared after a layout pass, so the lens
     * setup runs once for each viewport size.
     */
    private boolean needsLayout = true;

    public PerspectiveView(GeometryFactory renderBackend) {
        super(renderBackend);
        setBits(1, 2);
    }

    @Override
    public void setViewport(int posX, int posY, int width, int height) {
        super.setViewport(posX, posY, width, height);
        needsLayout = true;
    }

    @Override
    public void renderNode(Graphics g, SceneNode node, int depth) {
        // The node must be a LevelScene and its owner a PerspectiveCamera, or the casts throw.
        LevelScene scene = (LevelScene) node;
        if (needsLayout) {
            PerspectiveCamera camera = (PerspectiveCamera) scene.getOwner();
            Lens lens = context.getStateTracker();
            Rect2D bounds = getTransform();
            // Comes from the transform bounds; a zero height gives an infinite or NaN aspect
            // through float division rather than an exception.
            float aspect = (float) bounds.width / (float) bounds.height;
            float fovRadians = PerspectiveCamera.inverseFov(0.92769647f, aspect);
            lens.setRange(0.0f, 1.9499999f, fovRadians);
            // Evaluates to 58.
            float halfSpan = Math.abs(29.0f) * 2.0f;
            lens.setSpan(halfSpan);
            lens.setHalfSpan(halfSpan);
            lens.setScale(1.0f);
            lens.setFarPlane(10000.0f);
            // Reads the scale and far plane back from the lens, so the lens setters above must run
            // first.
            camera.setPerspective(fovRadians, aspect, lens.getScale(), lens.getFarPlane());
            // A stereo camera also gets an eye separation derived from the field of view and a
            // convergence equal to the lens span.
            if (camera instanceof StereoCamera) {
                StereoCamera stereoCamera = (StereoCamera) camera;
                stereoCamera.setEyeSeparation(lens.getAngleValue(fovRadians));
                stereoCamera.setConvergence(lens.getSpan());
            }
            setLayer(camera);
            needsLayout = false;
        }
        // Runs on every frame, not only after a layout pass; the scene needs at least two
        // children.
        setBaseGroup(scene.getChild(1).getChildren());
        super.renderNode(g, node, depth);
    }
}
