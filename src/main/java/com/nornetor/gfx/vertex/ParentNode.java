/*
 * Keeps up to one Appearance per texture unit for a node, sizing the array from the owner
 * context's unit count the first time a child is set. childCount tracks how many slots are filled,
 * so onDestroy and hasEffect can skip the loop when it is zero. Children are held through RefUtil
 * listener swaps, and a copy retains the same children.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.render.anim.curve.CurveFactory;
import com.nornetor.b.refcount.RefUtil;

public abstract class ParentNode extends EffectNode
{
    protected int     		flags				= 0;
    protected int			childCount;
    protected Appearance[]  children;
    

    protected ParentNode(ParentNode source) {
        super(source);
        childCount = source.childCount;
        if (source.children != null) {
			children = new Appearance[source.children.length];
			RefUtil.copyRetained(this, source.children, children);
        }
        flags = source.flags;
    }
    
    protected ParentNode(GeometryFactory owner) {
        super(owner, 412);
    }

    public abstract void render(Renderer3D renderer3, int flags);

    public void setChild(int index, Appearance value) {
		if (children == null) {
		    // The array's length is fixed at the unit count, so index must be below it.
		    children = new Appearance[getOwnerContext().getNumTextureUnits()];
		}
	
		// childCount changes only when a slot goes from empty to filled or back, so replacing one
		// child with another leaves it unchanged.
		if (value == null) {
				if (children[index] != null) {
				childCount--;
			}
		} else {
				if (children[index] == null) {
				childCount++;
			}
		}
		children[index] = (Appearance)RefUtil.swapListened(this, value, children[index]);
    }

    public final Appearance getChild(int index) {
		// Out-of-range indices at or above the length return null, as does a node with no children
		// yet.
		return (children == null || index >= children.length) ? null : children[index];
    }

    @Override
    public int computeMax(int unitIndex) {
		int result = super.computeMax(unitIndex);
		if (children != null) {
			// The result is the smaller of the parent's limit and the children's.
			int tex = CurveFactory.minOf(children, unitIndex);
			result = tex < result ? tex : result;
		}
		return result;
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
	
		if (childCount > 0) {
		    for (int i = 0; i < children.length; ++i) {
				if (children[i] != null) {
				    setChild(i, null);
				}
		    }
		}
    }

    @Override
    public boolean hasEffect() {
		boolean result = super.hasEffect();
		if (!result && childCount > 0) {
		    for (int i = 0; i < children.length; ++i) {
				if (children[i] != null && children[i].hasEffect()) {
				    result = true;
				    break;
				}
		    }
		}
		return result;
    }
}
