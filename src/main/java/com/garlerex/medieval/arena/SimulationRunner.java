/*
 * Pre-runs the level's spawners in 33 ms steps against the scene's unit layer, ageing and removing
 * units as they expire, to find the peak number alive at once. That peak sizes the effect nodes
 * prepared afterward. The spawners are then rewound, and the scene's unit count, sound and
 * simulating flag are restored.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.PairList;
import com.nornetor.array.ObjectArray;
import com.nornetor.world.entity.IndexedVisitor;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

/**
 * Runs the spawners ahead of play so the nodes they need are created up front.
 */
class SimulationRunner implements Visitable
{
	final LevelScene scene;
	/**
	 * Units spawned so far; a preview run stops once this reaches 2.
	 */
	private int hitCount;

	SimulationRunner(LevelScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void visit(Spawner parent)
	{

	}

	@Override
	public void visit(Spawner parent, SceneNode child)
	{
		Mount enemy = (Mount) child;
		// Depth serves as a countdown: the unit lives its remaining time plus 2000 ms before the
		// loop removes it.
		enemy.setDepth(2000 +
			enemy.remainingMillis());
		enemy.prepare();
		hitCount++;
	}

	void runSimulation(Spawner[] spawners)
	{
		scene.simulating = true;
		scene.findLayer().setEnabled(false);
		LevelScene level = scene;
		int count = spawners.length;
		Spawner spawner;
		float[] speeds = new float[count];
		for (int i = 0; i < count; i++)
		{
			spawner = spawners[i];
			spawner.onAttach(scene);
			spawner.addListener(this);
			speeds[i] = spawner.getMover().getLength();
		}

		boolean halted = false;
		boolean early = scene.isPreview();
		int maxSpawnable = 0;

		SceneNode layer = scene.getChild(4);
		ObjectArray array = layer.getChildren();
		int dt = 33;
		long realtime = System.currentTimeMillis();
		while (!halted)
		{
			// When a preview run has two units, halted is set in the same pass, so every live unit
			// is removed below before the loop ends.
			if (!early || hitCount < 2)
			{
				for (int i = 0; i < count; i++)
				{
					spawners[i].advanceDepth(dt);
				}
			}
			else
			{
				halted = true;
			}

			//move spawnables
			SceneNode[] spawnables = (SceneNode[]) array.getData();
			int spawned = array.getNonNullCount();

			if (spawned > 0)
			{
				if (spawned > maxSpawnable)
				{
					maxSpawnable = spawned;
				}

				// Runs downward because each removal shifts later children.
				for (int i = spawned - 1; i >= 0; i--)
				{
					SceneNode node = spawnables[i];
					if (node != null)
					{
						int remaining = node.getDepth() - dt;
						if (remaining <= 0 || halted)
						{
							Mount enemy = (Mount) node;
							level.visitIndexed(layer, layer.indexOf(enemy));
							//remove all effects on the same node
							level.removeHandlersFor(3,
								enemy);
							level.removeHandlersFor(6,
								enemy);
							remaining = 0;
						}
						node.setDepth(remaining);
					}
				}
			}

			if (!early)
			{
				halted = scene.unitCount == 0 &&
					layer.getChildCount() == 0;
			}
		}

		GameArena arena = scene.getAgent();
		if (scene.indexOfWaveType(0) != -1)
		{
			NodeUtils.forEachRemove(level.getChild(6),
				20024, 0,
				5, arena, level);
			NodeUtils.forEachChild(scene.getChild(6), (IndexedVisitor) level);
		}

		// Sizes scale with the peak. For 40 units alive at once, wave type 1 gets 20 nodes of type
		// 20023, and each pickup pair gets max(3, (int)(40 * 2 / 30)) = 3.
		if (scene.indexOfWaveType(1) != -1)
		{
			NodeUtils.forEachRemove(level.getChild(3),
				20023,
				0, maxSpawnable / 2,
				arena, level);
			NodeUtils.forEachChild(scene.getChild(3), (IndexedVisitor) level);
		}

		//pickups listed by the level
		PairList pairs = scene.getLevelData().overlayEffect;
		if (pairs != null)
		{
			int n = pairs.getElementCount();

			for (int i = 0; i < n; i++)
			{
				NodeUtils.forEachRemove(level.getChild(3),
					pairs.indexOfFirst(i), pairs.indexOfSecond(i),
					Math.max(3, (int) (maxSpawnable *
						0.033333335f * 2f)), arena, level);
				NodeUtils.forEachChild(scene.getChild(3), (IndexedVisitor) level);
			}
		}

		//reset spawners
		for (int i = 0; i < count; i++)
		{
			spawner = spawners[i];
			spawner.removeListener(this);
			spawner.rewind();
		}

		// unitCount goes back to the full spawner count for real play.
		scene.unitCount = count;
		scene.findLayer().setEnabled(true);
		scene.simulating = false;
	}
}
