package com.garlerex.medieval.arena;

import com.garlerex.medieval.arena.Actor;
import com.nornetor.world.entity.GameWorld;

public abstract class UnitBase extends Actor
{

	public UnitBase(GameWorld board, int id, SpriteEntity source, ProgressTracker progressTracker)
	{
		super(board, id, source, progressTracker);
	}

	protected final GameArena getAgent()
	{
		// Throws ClassCastException if world is not a GameArena.
		return (GameArena)world;
	}

}
