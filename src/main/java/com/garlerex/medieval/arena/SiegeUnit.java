/*
 * Single-path sprite entity whose path, grid entry and tile segment all derive from its mode and
 * variant. buildDisplay attaches its movers and spawners to a freshly spawned node.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.CountedPairs;
import com.nornetor.b.records.PairList;
import com.nornetor.geometry.Spline;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class SiegeUnit extends SpriteEntity
{
	private final int mode;
	private final int variant;
	private final int id;

	public SiegeUnit(int mode, int variant, int id, short[] bounds)
	{
		super(589505315, null, selectSplines(mode, variant), 
				new TileSegment(1, new PairList(mode, variant), 2, 0, -2147483647, -2147483644, 1, 1), 
				null, bounds, 0, 0, 0);
		this.mode = mode;
		this.variant = variant;
		this.id = id;
	}



	private static Spline[] selectSplines(int mode, int variant)
	{
		// Mode 20068 takes the single curved flank path at x 0, and every other mode takes the
		// single straight path.
		return mode == 20068 ? ShapeFactory.curvedFlankUnits : ShapeFactory.flatUnits;
	}

	@Override
	public SceneNode buildDisplay(GameArena agent, int id) {
		Mover[] movers = loadUvSpriteList(agent, uvs);
		Spawner[] spawners = createMarkers(agent, grid, movers);
		AttackProfile boulder = agent.findNode(20060, 0);
		// The loop offset in ms is 72/recharge*0.85*1000, so recharge 2 gives 30600. A recharge of
		// zero makes v infinite, and the int cast then yields Integer.MAX_VALUE.
		float v = Math.abs(72f) / boulder.recharge;
		spawners[0].setLoopOffset((int)(v * 0.85f * 1000f));
		SceneNode sceneNode = agent.spawnEntity(2, true);
		NodeUtils.countAttached(sceneNode, movers);
		NodeUtils.countAttached(sceneNode, spawners);
		return sceneNode;
	}

	@Override
	protected CountedPairs[] createLayeredGrid(int rows, int columns)
	{
		CountedPairs[] grid = createSizedGrid(rows, 1, 0);
		grid[0].addCounted(mode, variant, 0);
		return grid;
	}

	@Override
	int getSetIndex()
	{
		return id;
	}

}
