/*
 * Holds fixed cost, range, chance and recharge values on a level cell. The constructor stores the
 * name as the label and the resource id as the count, and always adds flag 1.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.level.LevelCell;

public class AttackProfile extends LevelCell {

	public final int	cost;
	public final int	range;
	public final int	chance;
	public final float	recharge;

	public AttackProfile(int aProfileId, int aCategory, String aName, int aResId, int aCost, int aRange, int aChance, float aRecharge) {
		super(aProfileId, aCategory);

		setLabel(aName);
		setCount(aResId);

		cost = aCost;
		range = aRange;
		chance = aChance;
		recharge = aRecharge;

		addFlags(1);
	}

}
