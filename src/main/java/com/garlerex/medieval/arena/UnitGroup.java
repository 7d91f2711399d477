/*
 * Level set data whose copy goes through the copy constructor, so copies remain UnitGroup
 * instances rather than plain LevelSetData.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.engine.level.LevelSetData;

public class UnitGroup extends LevelSetData
{

	public UnitGroup(int teamId, String csvData, Sequence spawnRate, SpriteEntity[] members, String notes) {
		super(teamId, csvData, spawnRate, members, notes);
	}

	public UnitGroup(UnitGroup source)
    {
		super(source);
	}

	@Override
	public Object copy()
    {
		return new UnitGroup(this);
	}

}
