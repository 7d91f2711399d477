package com.nornetor.sprite.appearance;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.ComparisonUtil;
import com.nornetor.b.core.Ranker;
import com.nornetor.gfx.vertex.ElementVisitor;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.pool.BaseNode;

/**
 * Visitor that lets appearances share equal state nodes instead of holding their own copies.
 */
public class AppearanceCache extends ElementVisitor {
	/**
	 * One list per state type, so nodes are only matched against their own kind.
	 */
	private ObjectArray colorScratch, gradientScratch, glowScratch, strokeScratch;
	private final ColorState colorDefault;
	private final Stroke strokeDefault;

	public AppearanceCache(StateFactory sf) {
		super(sf);
		colorDefault = sf.getColorState();
		strokeDefault = sf.getStrokeState();

		colorScratch = new ObjectArray(16, 16);
		gradientScratch = new ObjectArray(16, 16);
		glowScratch = new ObjectArray(16, 16);
		strokeScratch = new ObjectArray(16, 16);
	}

	/**
	 * Looks up an equal node in the list, adding the given one if there is none.
	 *
	 * @param list
	 * @param in
	 * @param defAppearance
	 * @return null if equal to the default, else the cached node
	 */
	private static Ranker resolveCached(ObjectArray list, Ranker in, Ranker defAppearance) {
		Ranker ret = null;

		// A node equal to the default returns null, so the caller clears its field. Gradient and
		// glow pass no default and are always cached.
		if (defAppearance == null || in.rank(defAppearance) != 0) {
			ret = ComparisonUtil.findOrAdd(list, in);
			// Only the first node of each equal group gets this flag.
			if (ret == in) // added now, was not already cached
				((BaseNode) in).addFlags(8);
		}
		return ret;
	}

	@Override
	public void onReset() {
		super.onReset();
		// Clearing between passes keeps nodes from an earlier pass from being matched.
		colorScratch.clear();
		gradientScratch.clear();
		glowScratch.clear();
		strokeScratch.clear();
	}

	@Override
	public void handle(ParentNode n) {
		super.handle(n);
		// Every node handled must be an Appearance or this cast throws.
		Appearance app = (Appearance) n;
		if (app.colorState != null) {
			Ranker temp = resolveCached(colorScratch, app.colorState, colorDefault);
			// Also runs when temp is null, dropping a state equal to the default.
			if (temp != app.colorState)
				app.setColorState((ColorState) temp);
		}
		if (app.gradient != null) {
			Ranker temp = resolveCached(gradientScratch, app.gradient, null);
			if (temp != app.gradient)
				app.setGradient((Gradient) temp);
		}
		if (app.glow != null) {
			Ranker temp = resolveCached(glowScratch, app.glow, null);
			if (temp != app.glow)
				app.setGlow((Glow) temp);
		}
		if (app.stroke != null) {
			Ranker temp = resolveCached(strokeScratch, app.stroke, strokeDefault);
			if (temp != app.stroke)
				app.setStroke((Stroke) temp);
		}
	}
}
