/*
 * Wraps a rig node as its only child and, when the rig holds the named cube nodes, caches four of
 * them. animateRig then moves them each time it is called, using the node's depth as the clock and
 * timeDiff as the cycle length. It tilts the top cube, squashes the middle one, and slides the low
 * and base cubes in opposite directions while lifting them in turn. hasCubeRig lets callers test a
 * rig for the same marker node before wrapping it.
 */
package com.garlerex.medieval.arena;

import com.nornetor.math.MathUtils;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class CubeRigNode  extends SceneNode

{
	private SceneNode topCube;
	private SceneNode midCube;
	private SceneNode lowCube;
	private SceneNode baseCube;
     /**
      * Slot 0 holds the rig. The four fields are filled only when Cube_003 exists, and animateRig
      * checks only topCube, so a rig with Cube_003 is expected to also contain Cube_002, Cube_001
      * and Cube.
      */
     public CubeRigNode(GameWorld w, int key, SceneNode rig)
         {
             super(w, 20016, key);
             setBits(2, 128);

             initChildrenWithMode(1, false);
             setChildAt(0, rig);

             //attempt to store off cube nodes, where relevant
             if (NodeUtils.findByNameFirst(rig, "Cube_003") != null)
             {
                 topCube = NodeUtils.findByNameFirst(rig, "Cube_003");
                 midCube = NodeUtils.findByNameFirst(rig, "Cube_002");
                 lowCube = NodeUtils.findByNameFirst(rig, "Cube_001");
                 baseCube = NodeUtils.findByNameFirst(rig, "Cube");
             }
         }
	public static boolean hasCubeRig(SceneNode node)
         {
             return NodeUtils.findByNameFirst(node, "Cube_003") != null;
         }
	/**
	 * Example with timeDiff 1000 and depth 2125: cycleTime is 0.125, and the half-period phase is
	 * 125 / 500 = 0.25, so mWave = sin(π/2) = 1. With column 0, the top then turns 12 degrees
	 * (about 0.209 radians) on component 2.
	 */
	protected void animateRig(int timeDiff)
         {
             if (topCube != null)
             {
                 //animate cube stack
                 float time = getDepth();
                 float cycleTime = (time % timeDiff) / timeDiff;
                 float wave = (float) Math.cos(cycleTime * 6.2831855f);

                 float halfCycle = timeDiff * 0.5f;
                 float mWave = (float) Math.sin(time % halfCycle / halfCycle * 6.2831855f);

                 //rotate top
                 Transform topT = topCube.prepareTransform();
                 if (column == 0)
                 {
                     topT.setComponentValue(2, mWave * 6.2831855f * 12f / 360f);
                     topT.setComponentValue(0, mWave * 6.2831855f * 2f / 360f);
                 }
                 else
                 {
                     topT.setComponentValue(1, mWave * 6.2831855f * 5f / 360f);
                 }

                 //scale middle
                 Transform midT = midCube.prepareTransform();
                 float midFactor = mWave * 0.025f;
                 midT.scaleComponent(1, 1f - midFactor);
                 midT.scaleComponent(2, 1f + midFactor);

                 //move base and low in opposite directions
                 Transform lowT = lowCube.prepareTransform();
                 Transform baseT = baseCube.prepareTransform();
                 float lowFactor = 0.16f;

                 float mwaveX = -wave * 0.099999994f;
                 float lowLift = MathUtils.triangleWave(cycleTime);
                 float baseLift = -lowLift;

                 // baseLift is the negation of lowLift, so after clamping both at zero at most one
                 // of the two cubes is raised at any moment while the other rests at 0.
                 lowLift = lowLift > 0 ? lowLift : 0;
                 baseLift = baseLift > 0 ? baseLift : 0;

                 lowT.setComponent(2, 0f + lowFactor * lowLift);
                 lowT.setComponent(0, mwaveX);
                 baseT.setComponent(2, 0f + lowFactor * baseLift);
                 baseT.setComponent(0, -mwaveX);
             }
         }
}
