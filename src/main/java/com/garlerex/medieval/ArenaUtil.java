package com.garlerex.medieval;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Sphere;
import com.nornetor.gfx.vertex.AnimatedNode;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.NodeGroup;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.render.anim.Interpolator;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.settings.PropertyStore;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.SceneNode;

/**
 * Static helpers shared by the arena, the map and the menus: model requests over the resource
 * bank, the low-end test, tints, screen bounds, and the two switches that show locked stages.
 */
public final class ArenaUtil {

	private ArenaUtil() {
	}

	/**
	 * Disposes the resource, if any, and returns null so that the caller can clear its field.
	 */
	public static <T extends Disposable> T release(T resource) {
		if (resource != null)
			resource.dispose();
		return null;
	}

	/**
	 * Drops the texture; the screen loads it again the next time it loads its assets.
	 */
	public static Bitmap2 reloadTexture(Bitmap2 texture) {
		return release(texture);
	}

	/**
	 * Requests a COLLADA model (resource type 14) and returns the pending id that buildModel takes
	 * once the bank has loaded it. settings go to the loader, or null for none.
	 */
	public static int requestModel(ResourceBank bank, String path, PropertyStore settings) {
		return bank.acquireWith(path, 14, 1, settings);
	}

	/**
	 * Takes the root nodes loaded for a pending id and groups them under one node of the factory,
	 * scaled evenly by scale. The loader's value lists what it parsed; its one entry is the array
	 * of root nodes.
	 */
	public static AnimatedNode buildModel(ResourceBank bank, int id, GeometryFactory factory, float scale) {
		AnimatedNode[] roots = (AnimatedNode[]) ((Object[]) bank.takeValue(id))[0];
		NodeGroup model = (NodeGroup) factory.newObjectOfSubtype(13, roots.length);
		model.initChildrenWithMode(roots.length, false);
		for (int i = 0; i < roots.length; i++)
			model.setChildAt(i, roots[i]);
		model.prepareTransform().setUniformScale(scale);
		return model;
	}

	/**
	 * Loader settings for character and map models. No IMAGE_PATH_SUFFIX is set, so the models
	 * keep the texture names they give.
	 */
	public static PropertyStore defaultSettings() {
		return new PropertyStore(1);
	}

	/**
	 * CPU_RATING is 0 on single-core devices and 2 on all others.
	 */
	public static boolean isLowEnd(int cpuRating) {
		return cpuRating <= 0;
	}

	/**
	 * Emission interval in ms for count emitters that share particles living lifetime ms, so that
	 * all of them together keep the particles alive: 7 emitters, 42 particles and 5500 ms give
	 * one particle every 916.7 ms per emitter.
	 */
	public static float computeSpeed(int particles, int lifetime, int count) {
		return (float) lifetime * count / particles;
	}

	/**
	 * Low-end devices take the "_low" variant of a resource.
	 */
	public static String resolveName(String path, int cpuRating) {
		return isLowEnd(cpuRating) ? path + "_low" : path;
	}

	public static void tint(SceneNode node, int argb) {
		tint(node, argb, argb);
	}

	/**
	 * Sets the colour of every tinted node of the tree: argb on the root, second on all below it.
	 */
	public static void tint(SceneNode node, int argb, int second) {
		if (node instanceof TintedSprite)
			((TintedSprite) node).setArgb(0, argb);
		for (int i = 0, n = node.getChildren() == null ? 0 : node.getChildren().getSize(); i < n; i++) {
			SceneNode child = node.getChild(i);
			if (child != null)
				tint(child, second, second);
		}
	}

	/**
	 * Fills out with the screen rectangle, in the screen's own coordinates, that the view's camera
	 * shows the sphere in (a shape's world sphere, see StateNode.getSecondary).
	 */
	public static void applyTexture(ActorEntity view, Sphere sphere, Interpolator screen, AxisBox out) {
		PerspectiveCamera camera = (PerspectiveCamera) view.getOwner();
		camera.transformVertex(new float[] {sphere.x, sphere.y, sphere.z}, sphere.radius, out);
		// The camera gives clip space (-1..1, y up); the screen takes fractions of its width and
		// height from the top left.
		out.setFromXY(screen.getBlueOf(GeometryUtils.unitFromSigned(out.minX)),
				screen.getRedOf(GeometryUtils.invertUnit(out.maxY)),
				screen.getBlueOf(GeometryUtils.unitFromSigned(out.maxX)),
				screen.getRedOf(GeometryUtils.invertUnit(out.minY)));
	}

	/**
	 * Whether the map and the book show locked stages too. Nothing in the game sets it.
	 */
	public static boolean showAll() {
		return false;
	}

	/**
	 * Whether the book lets the reader page past a locked stage. Nothing in the game sets it.
	 */
	public static boolean isAllUnlocked() {
		return false;
	}
}
