/*
 * Sprite entity that can put banner sprites on some paths. When bannerMode is nonzero, each path
 * starting at height 0 is loaded with sprite variant 1 and given the mode, and every other path is
 * loaded with variant 0.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.PairList;
import com.nornetor.geometry.Spline;

public class TroopUnit extends SpriteEntity
{
	private final int	bannerMode;

	public TroopUnit(int textureId, int[] actionIds, Spline[] animationPath, Segment xyRelative, PairList spawnElement,
			        short[] loopElement, int morale, float offsetX, float offsetY, float offsetZ)
	{
		this(textureId, actionIds, animationPath, xyRelative, spawnElement, loopElement, morale, 1f, offsetX, offsetY, offsetZ);
	}
	public TroopUnit(int textureId, int[] actionIds, Spline[] animationPath, Segment xyRelative, PairList spawnElement,
					short[] loopElement, int morale, float scale, float offsetX, float offsetY, float offsetZ)
	{
		this(textureId, actionIds, animationPath, new Segment[] {xyRelative}, spawnElement, loopElement, morale, scale, offsetX, offsetY, offsetZ);
	}

	public TroopUnit(int textureId, int[] actionIds, Spline[] animationPath, Segment[] tileStream, PairList spawnElement,
			        short[] loopElement, int morale, float offsetX, float offsetY, float offsetZ)
	{
		this(textureId, actionIds, animationPath, tileStream, spawnElement, loopElement, morale, 1f, offsetX, offsetY, offsetZ);
	}
	public TroopUnit(int textureId, int[] actionIds, Spline[] animationPath, Segment[] tileStream, PairList spawnElement,
				short[] loopElement, int morale, float scale, float offsetX, float offsetY, float offsetZ)
	{
		super(textureId, actionIds, animationPath, tileStream, spawnElement, loopElement, scale, offsetX, offsetY, offsetZ);
		bannerMode = morale;
	}

	@Override
	public void collectInto(PairList list, int i)
	{
		super.collectInto(list, i);
		list.addPair(20050, 1);
	}

	@Override
	protected Mover[] loadUvSpriteList(GameArena agent, Spline[] positions)
	{
		Mover[] lst;
		if (bannerMode != 0)
		{
			lst = new Mover[positions.length];
			float[] xyzPoint = new float[3];
			for(int i=0;i < lst.length;i++)
			{
				positions[i].getPoint(0, xyzPoint);
				// Only the y of the first point is tested, so paths at y 3 such as
				// ShapeFactory.zigzagUnits never get a banner.
				if (xyzPoint[1] == 0)
				{
					// The cast that follows assumes variant 1 yields a Banner; any other returned
					// type throws ClassCastException.
					lst[i] = loadUvSprite(agent, positions[i], 1);
					((Banner)lst[i]).setMode(bannerMode);
				}
				else
				{
					lst[i] = loadUvSprite(agent, positions[i], 0);
				}
			}
		}
		else
		{
			// Mode 0 keeps the superclass loading unchanged.
			lst = super.loadUvSpriteList(agent, positions);
		}
		return lst;
	}

}
