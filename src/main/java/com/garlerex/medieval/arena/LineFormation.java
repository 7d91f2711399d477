/*
 * Builds a sprite entity from the caller's paths plus extra row paths from ShapeFactory, with the
 * row count taken from the path count and contact (total-1 when contact is 0, otherwise 5-total).
 * When that count is nonzero, a TileSegment for the rows is appended to the caller's segments.
 * buildDisplay then adds evenly spaced Soldier nodes at z -54 and gives each spawner of the last
 * part, as a listener, the Soldier standing at its x position.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.PairList;
import com.nornetor.geometry.Spline;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class LineFormation extends SpriteEntity
{
	private static final PairList fixedPairs = new PairList(new int[] {20068, 0});
	private static final short[] fixedIndices = new short[] {0, -1};

	private final int contact;

	public LineFormation(int textureId, int[] actionIds, Spline[] path,
			 Segment posTiles, PairList spawnPairs, short[] loopPairs, int contact, float xOffset, float yOffset, float deltaX) {
		this(textureId, actionIds, path, new Segment[] {posTiles}, spawnPairs, loopPairs, contact, xOffset, yOffset, deltaX);
	}

	public LineFormation(int textureId, int[] actionIds, Spline[] path,
						Segment posTiles, PairList spawnPairs, short[] loopPairs, int contact, float scale, float xOffset, float yOffset, float deltaX)
    {
		this(textureId, actionIds, path, new Segment[] {posTiles}, spawnPairs, loopPairs, contact, scale, xOffset, yOffset, deltaX);
	}

	public LineFormation(int textureId, int[] actionIds, Spline[] path, Segment[] scaledTiles,
			PairList spawnPairs, short[] loopPairs, int contact, float xOffset, float yOffset, float deltaX)
    {
		this(textureId, actionIds, path, scaledTiles, spawnPairs, loopPairs, contact, 1f, xOffset, yOffset, deltaX);
	}

	public LineFormation(int textureId, int[] actionIds, Spline[] path, Segment[] scaledTiles,
		PairList spawnPairs, short[] loopPairs, int contact, float scale, float xOffset, float yOffset, float deltaX)
	{
		// The extra splines come from selectUnitSet with rowCount as the count and encodeKey (4
		// for contact 0, else 5) as the key, and fixedIndices go before the caller's loop pairs.
		super(textureId, actionIds, ShapeFactory.concatUnits(path, ShapeFactory.createUnitSetFor(rowCount(path.length, contact), encodeKey(contact))), 
				    withBattalion(scaledTiles, path.length, contact), spawnPairs, concatPairs(fixedIndices, loopPairs), scale, xOffset, yOffset, deltaX);
		this.contact = contact;
	}

	/**
	 * Returns the first Soldier child whose x is within 0.1 of the spawner's mover position at
	 * time 0, or null if none is. The scan stops at the first index where findAtIndex gives null.
	 * Soldiers stand 6 or 12 apart, so at most one can fall inside the tolerance.
	 */
	private Soldier findMatchingSoldier(Spawner spawner, SceneNode parent)
    {
		Mover owner = spawner.getMover();
		int count = parent.getChildCount();
		Vec3 worldPos = new Vec3();//tmp
		owner.computeTransform(0f, worldPos, null);
		for(int i=0;i < count;i++)
		{
			Soldier bt = (Soldier) NodeUtils.findAtIndex(parent, i, 20008, 0);
			if (bt == null)
			{
				break;
			}
			else
			{
				float delta = bt.getTransform().getComponent(0) - worldPos.x;
				if (Math.abs(delta) < 0.099999994f)
				{
					return bt;
				}
			}
		}
		return null;
	}

	private static Segment[] withBattalion(Segment[] units, int total, int mode)
    {
		Segment battalion = createBattalion(units, total, mode);
		if (battalion != null)
		{
			return Segment.append(units, battalion);
		}
		return units;
	}

	private static int rowCount(int total, int mode) {
		// Example: three paths give 2 rows in either mode, and four paths give 3 for mode 0 and 1
		// otherwise.
		return (mode == 0? total - 1 : 5 - total);
	}

	private static Segment createBattalion(Segment[] units, int total, int mode)
    {
		int size = rowCount(total, mode);
		if (size != 0)
		{
			// Example: mode 0 with size 2 gives delta 5000, and summed unit sizes of 25000 give
			// items 2. Any sum below span is raised to 1.
			int span = (mode == 0? 10000 : 4000);
			int delta = span / size;
			int sum = 0;
			for(int i=0;i < units.length;i++)
			{
				sum += units[i].computeSize();
			}
			int items = sum / span;
			if (items == 0)
			{
				items = 1;
			}
			TileSegment x = new TileSegment(units[0].getCount(), size, fixedPairs, 2, 0, items, 1, delta, span, 0, 12f);
			return x;
		}
		return null;
	}
		
	private static int encodeKey(int mode)
    {
		return ((mode == 0)? 4 : 5);
	}

	private final int lastRowSize() {
		return parts[parts.length - 1].getCount();
	}

	@Override
	public SceneNode buildDisplay(GameArena agent, int countOrDepth)
    {
		SceneNode parent = super.buildDisplay(agent, countOrDepth);
		int uv = resolveBuffer();
		int last = lastRowSize();
		int cnt;
		float maxX;
		// With contact 0 there are uv+3 soldiers 12 apart; for example, uv 2 gives 5 soldiers at x
		// -24 to 24. Otherwise there is one soldier per last-row item, 6 apart; for example, 3
		// items give x -6, 0 and 6.
		if (contact == 0)
		{
			cnt = uv + 3;
			maxX = (cnt - 1) * 12;
		}
		else
		{
			maxX = (last - 1) * 6;
			cnt = last;
		}
		Soldier bt;
		float xPosition;
		for(int i=0;i < cnt;i++)
		{
			bt = (Soldier)agent.newObjectOfTypeOnly(20008);
			xPosition = ((float)i / (cnt - 1)) * maxX + -0.5f * maxX;
			bt.prepareTransform().setTranslation(xPosition, 0f, -54f);
			parent.appendChild(bt);
		}
		Spawner spawner;
		// Soldiers are appended before this loop so findMatchingSoldier can find them, and the
		// last part's spawners are looked up from child index uv onward.
		for(int i=0;i < last;i++)
		{
			spawner = (Spawner) NodeUtils.findAtIndex(parent, uv + i, 20040, 0);
			spawner.addListener((Visitable)findMatchingSoldier(spawner, parent));
		}
		return parent;
	}

	@Override
	public void collectInto(PairList list, int i)
	{
		super.collectInto(list, i);
		list.addPair(20008, 0);
	}

	protected final int resolveBuffer() {
		return uvs.length - lastRowSize();
	}

}
