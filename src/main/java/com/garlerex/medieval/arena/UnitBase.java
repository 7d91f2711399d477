/*
 * Level base that exposes its world as a GameArena; getAgent throws ClassCastException if the
 * world is any other type.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.level.GameLevel;
import com.nornetor.world.entity.GameWorld;

public abstract class UnitBase extends GameLevel
{

	public UnitBase(GameWorld board, int id, SpriteEntity source, ProgressTracker progressTracker)
	{
		super(board, id, source, progressTracker);
	}

	protected final GameArena getAgent()
	{
		return (GameArena)getWorld();
	}

}
