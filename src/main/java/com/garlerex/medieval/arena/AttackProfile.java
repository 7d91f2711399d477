package com.garlerex.medieval.arena;

import com.nornetor.engine.item.ItemDefinition;

/**
 * Fixed stats of an attack item. Every profile gets flag 1 at construction.
 */
public class AttackProfile extends ItemDefinition {

	public final int	cost;
	public final int	range;
	public final int	chance;
	public final float	recharge;

	public AttackProfile(int aProfileId, int aCategory, String aName, int aResId, int aCost, int aRange, int aChance, float aRecharge) {
		super(aProfileId, aCategory);

		setName(aName);
		setResourceId(aResId);

		cost = aCost;
		range = aRange;
		chance = aChance;
		recharge = aRecharge;

		setFlags(1);
	}

}
