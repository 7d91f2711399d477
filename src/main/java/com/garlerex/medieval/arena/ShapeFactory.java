/*
 * Generates Spline paths of 3D points for unit formations and caches them in static arrays keyed
 * by unit count and formation type. The static initializer solves a trajectory once and stores
 * launchAngle, midRange and TIME_UNIT. Because it sits above the static array fields it runs
 * first, and curvedMesh needs those values through speedFor. createUnitRange spreads units across
 * x and gives each one a shape chosen by formation type, all running z from -72 to 0.
 * selectUnitSet then returns one cached set by count and key.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.r.anim.Trajectory;
import com.nornetor.geometry.Spline;
import com.nornetor.render.vecmath.Vec3;

public abstract class ShapeFactory
{

	private static final float launchAngle;
	private static final float midRange;
	private static final float TIME_UNIT;
	/**
	 * solveAngles writes two results, and only the second is kept. midRange is the horizontal
	 * position at 36, half the 72 given to solveAngles. TIME_UNIT is a quarter of the landing
	 * time.
	 */
	static
	{
		float[] solvedAngle = new float[2];
		Trajectory.solveAngles(250f, 98.100006f, 72f, 0, solvedAngle);
		launchAngle = solvedAngle[1];
		float xUnit = Trajectory.horizontalPositionAt(0, launchAngle, 
				250f, 98.100006f, 36f);
		midRange = xUnit;
		float s = Trajectory.landingTime(0, launchAngle, 
				250f, 98.100006f);
		TIME_UNIT = s * 0.25f;
	}

	/**
	 * Divides the position at 72*timeSeconds by midRange, so timeSeconds 0.5 gives exactly 1.
	 */
	public static float speedFor(float timeSeconds)
	{
		final float x = Trajectory.horizontalPositionAt(0, launchAngle, 
				250f, 98.100006f, 72f * timeSeconds);
		return x / midRange;
	}

	public static float timeFor(int mills)
	{
		return (mills / (1000f * TIME_UNIT));
	}

	public static Spline rectangleMesh(float x1, float y1, float z1, float x2, float y2, float z2)
	{
		float[] curvedPath = new float[] { x1, y1, z1, x2, y2, z2 };
		Spline units = new Spline();
		units.setPoints(curvedPath, 3);
		return units;
	}
	
	/**
	 * Produces nine points. The first is (newX, y, newZ); the next eight move linearly from
	 * (top_x, top_z) to (o_x, o_z) and are lifted by speedFor(progress*0.85)*border above y. As
	 * called from createUnitRange, the path starts at z -72 and then steps from -54 to 0 in
	 * increments of 54/7.
	 */
	public static Spline curvedMesh(float newX, float newZ, float top_x, float top_z, float o_x, float o_z, float y, float border)
	{
		int pos = 0;
		int lines = 9;
		float[] curvedPath = new float[lines * 3];
		Spline units = new Spline();
		
		Vec3.putAt(curvedPath, newX, y, newZ, pos);
		pos += 3;
		float xUnit, yUnit, zUnit;
		// the last of the 8 curve points lands exactly on (o_x, o_z)
		float steps = lines - 2;
		float progress;
		float width = (o_x - top_x);
		float depth = (o_z - top_z);
		for(int i=0;i < lines - 1;i++)
		{
			progress = i / steps;
			xUnit = progress * width + top_x;
			zUnit = progress * depth + top_z;
			yUnit = speedFor(progress * 0.85f) * border + y;
			Vec3.putAt(curvedPath, xUnit, yUnit, zUnit, pos);
			pos += 3;
		}
		units.setPoints(curvedPath, 3);
		return    units;
	}
	
	public static Spline arcMesh(int pos, float xOffset, float zOffset, float xOrigin, float depth)
	{
		float[] curvedPath = new float[3 * pos];
		int index = 0;
		float xUnit, zUnit;
		// Each point bulges sideways by sin(pi*progress)*radius, which is zero at both ends, and
		// zOffset is stored as the y coordinate. Because radius scales with xOffset, a path at x
		// -12 bows out to about -20.9 and a path at x 0 stays straight.
		float radius = xOffset * .75f;
		float progress;
		for(int i=0;i < pos;i++)
		{
			progress = (float)i / (pos - 1);
			xUnit = (float)Math.sin(3.1415927f * progress) * radius + xOffset;
			curvedPath[index++] = xUnit;
			curvedPath[index++] = zOffset;
			zUnit = progress * (depth - xOrigin) + xOrigin;
			curvedPath[index++] = zUnit;
		}
		Spline spline = new Spline();
		spline.setPoints(curvedPath, 3);
		return spline;
	}
	
	public static Spline zigzagMesh(int pos, float xOffset, float xOrigin, float zOffset, float depth, float vertical)
	{
		// Example from createUnitRange: six points alternating between x+3 and x-3, with z
		// stepping 14.4 from -72 to 0.
		float[] curvedPath = new float[3 * pos];
		int index = 0;
		float progress;
		for(int i=0;i < pos;i++)
		{
			progress = (float)i / (pos - 1);
			curvedPath[index] = xOffset;
			// every odd point is shifted sideways
			if ((i & 1) == 1)
			{
				curvedPath[index] += xOrigin;
			}
			index++;
			curvedPath[index++] = zOffset;
			curvedPath[index++] = progress * (vertical - depth) + depth;
		}
		Spline spline = new Spline();
		spline.setPoints(curvedPath, 3);
		return spline;
	}
	
	public static Spline trapezoidMesh(int segs, float sx, float deltaX, float sxn, float y, float z1, float z2)
	{
		float[] curvedPath;
		float yUnit, xUnit, sub_dx;
		// When sxn is 0 or 1, each segment adds two points, the second shifted by deltaX (negated
		// for 1) and half a segment further in z. Any other sxn adds three points per segment,
		// swinging to both sides. Both branches finish at (sx, y, z2), which is the extra point
		// the arrays are sized for.
		float s = (z2 - z1) / segs;
		final int lineCount = segs * 3;
		int idx = 0;
		float nextFactor, replaceZ, tmp_x, zUnit;
		if ((sxn == 0f) || (sxn == 1f))
		{
			if (sxn != 0f)
			{
				deltaX = -deltaX;
			}
			curvedPath = new float[(segs * 2 + 1) * 3];
			for(int i=0;i < segs;i++)
			{
				yUnit = z1 + (i / (float)segs) * (z2 - z1);
				
				curvedPath[idx++] = sx;
				curvedPath[idx++] = y;
				curvedPath[idx++] = yUnit;

				
				nextFactor = 0.5f;
				replaceZ = yUnit + nextFactor * s;
				xUnit = sx + deltaX;
				
				curvedPath[idx++] = xUnit;
				curvedPath[idx++] = y;
				curvedPath[idx++] = replaceZ;
			}
		}
		else
		{
			float nextFactor2;
			curvedPath = new float[(lineCount + 1) * 3];
			// Example: sx 0, deltaX 24, sxn 0.5 and z from -72 to 0 over 2 segments give (x, z)
			// points (0,-72), (12,-63), (-12,-45), (0,-36), (12,-27), (-12,-9) and (0,0).
			for(int i=0;i < segs;i++)
			{
				sub_dx = 1f - sxn;
				yUnit = z1 + (i / (float)segs) * (z2 - z1);
				zUnit = yUnit;
				
				curvedPath[idx++] = sx;
				curvedPath[idx++] = y;
				curvedPath[idx++] = yUnit;
				
				tmp_x = sub_dx * deltaX + sx;
				curvedPath[idx++] = tmp_x;
				curvedPath[idx++] = y;
				nextFactor = 0.5f;
				zUnit += nextFactor * sub_dx * s;
				curvedPath[idx++] = zUnit;
				
				tmp_x = sx - (sxn * deltaX);
				curvedPath[idx++] = tmp_x;
				curvedPath[idx++] = y;
				nextFactor2 = 0.5f;
				yUnit = yUnit + (sub_dx + 1f) * nextFactor2 * s;
				curvedPath[idx++] = yUnit;
			}
		}
		
		curvedPath[idx++] = sx;
		curvedPath[idx++] = y;
		curvedPath[idx++] = z2;
		
		Spline units = new Spline();
		units.setPoints(curvedPath, 3);
		return units;
	}
	
	public static Spline[] createUnitRange(float firstX, float lastX, float y, int units, int formationType)
	{
		Spline[] spline = new Spline[units];
		float diff;
		float x, progress;
		for(int i=0;i < spline.length;i++)
		{
			diff = lastX - firstX;
			// A single unit sits midway between firstX and lastX, which also keeps the code from
			// dividing by units-1 = 0.
			if (units == 1)
			{
				progress = 0;
				x = (firstX + lastX) * .5f;
			}
			else
			{
				progress = i / (float)(units - 1);
				x = progress * diff + firstX;
			}
			// Formation types are 1 arc, 2 zigzag, 3 trapezoid swinging across the full row width,
			// 4 and 5 curved, and any other value straight.
			if (formationType == 1)
			{
				spline[i] = arcMesh(10, x, y, -72f, 0f);
			}
			else if (formationType == 2)
			{
				spline[i] = zigzagMesh(6, x + 3f, -6f, y, -72f, 0f);
			}
			else if (formationType == 3)
			{
				spline[i] = trapezoidMesh(2, x, diff, progress, y, -72f, 0f);
			}
			else if ((formationType == 4) || (formationType == 5))
			{
				spline[i] = curvedMesh(x, -72f, x, -54f, x, 0f, y, 13.75f - y);
			}
			else
			{
				spline[i] = rectangleMesh(x, y, -72f, x, y, 0f);
			}
		}
		return spline;
	}
	
	public static Spline[] createUnitSet(float firstX, float lastX, int units, int formationType)
	{
		return createUnitRange(firstX, lastX, 0, units, formationType);
	}

	public static Spline[] createUnitSetFor(int host, int agentId)
	{
		return selectUnitSet(host, agentId, false);
	}

	/**
	 * The first key is the unit count (2 to 5; any other value takes the one-unit sets) and the
	 * second is the formation type. lineFormation only changes count 2 with type 2, which then
	 * returns zigzagUnits. Counts 4 and 5 have no flank or reserve sets, so types 4 and 5 fall
	 * back to flatUnits4 and flatUnits5.
	 */
	public static Spline[] selectUnitSet(int host, int agentId, boolean lineFormation)
	{
		Spline[] spline;
		switch(host)
		{
			case 2:
			{
				switch(agentId)
				{
					case 1:
						spline = skirmishUnits;
						break;
						
					case 2:
						spline = lineFormation? zigzagUnits : curvedUnits2;
						break;
						
					case 4:
						spline = curvedFlankUnits2;
						break;
						
					case 5:
						spline = curvedReserveUnits2;
						break;
						
					default:
						spline = flatUnits2;
						break;
				}
				break;
			}
			case 3:
			{
				switch(agentId)
				{
					case 1:
						spline = skirmishUnits2;
						break;
						
					case 2:
						spline = curvedUnits3;
						break;
						
					case 4:
						spline = curvedFlankUnits3;
						break;
						
					case 5:
						spline = curvedReserveUnits3;
						break;
						
					default:
						spline = flatUnits3;
						break;
				}
				break;
			}
			case 4:
			{
				switch(agentId)
				{
					case 1:
						spline = skirmishUnits3;
						break;
						
					case 2:
						spline = curvedUnits4;
						break;
						
					default:
						spline = flatUnits4;
						break;
				}
				break;
			}
			case 5:
			{
				switch (agentId)
				{
					case 1:
						spline = skirmishUnits4;
						break;
						
					case 2:
						spline = curvedUnits5;
						break;
						
					default:
						spline = flatUnits5;
						break;
				}
				break;
			}
			default:
			{
				switch(agentId)
				{
					case 2:
						spline = curvedUnits;
						break;
					
					case 4:
						spline = curvedFlankUnits;
						break;
					
					case 5:
						spline = curvedReserveUnits;
						break;
					
					default:
						spline = flatUnits;
						break;
				}
				break;
			}
		}
		return spline;
	}

	
	/**
	 * Returns a new array holding firstSpline's entries followed by postSpline's; the Spline
	 * objects themselves are shared.
	 */
	public static Spline[] concatUnits(Spline[] firstSpline, Spline[] postSpline)
	{
		final int top1 = firstSpline.length;
		final int top2 = postSpline.length;
		Spline[] updatedPath = new Spline[top1 + top2];
		System.arraycopy(firstSpline, 0, updatedPath, 0, top1);
		System.arraycopy(postSpline, 0, updatedPath, top1, top2);
		return updatedPath;
	}
	
	/**
	 * Most rows span x -12 to 12, so three units stand 12 apart. The two-unit curved and zigzag
	 * sets span -6 to 6 instead.
	 */
	static final Spline[] flatUnits = createUnitSet(-0f, 0f, 1, 0);
	static final Spline[] flatUnits2 = createUnitSet(-12f, 12f, 2, 0);
	static final Spline[] flatUnits3 = createUnitSet(-12f, 12f, 3, 0);
	static final Spline[] flatUnits4 = createUnitSet(-12f, 12f, 4, 0);
	static final Spline[] flatUnits5 = createUnitSet(-12f, 12f, 5, 0);
	
	static final Spline[] skirmishUnits = createUnitSet(-12f, 12f, 2, 1);
	static final Spline[] skirmishUnits2 = createUnitSet(-12f, 12f, 3, 1);
	static final Spline[] skirmishUnits3 = createUnitSet(-12f, 12f, 4, 1);
	static final Spline[] skirmishUnits4 = createUnitSet(-12f, 12f, 5, 1);
	
	static final Spline[] curvedUnits = createUnitSet(-0f, 0f, 1, 2);
	static final Spline[] curvedUnits2 = createUnitSet(-6f, 6f, 2, 2);
	static final Spline[] curvedUnits3 = createUnitSet(-12f, 12f, 3, 2);
	static final Spline[] curvedUnits4 = createUnitSet(-12f, 12f, 4, 2);
	static final Spline[] curvedUnits5 = createUnitSet(-12f, 12f, 5, 2);
	
	/**
	 * Same layout as curvedUnits2 but at y 3, which TroopUnit's height test treats as nonzero.
	 */
	static final Spline[] zigzagUnits = createUnitRange(-6f, 6f, 3f, 2, 2);
	
	static final Spline[] curvedFlankUnits = createUnitSet(-spacingFor(1, 0), spacingFor(1, 0), 1, 4);
	static final Spline[] curvedFlankUnits2 = createUnitSet(-spacingFor(2, 0), spacingFor(2, 0), 2, 4);
	static final Spline[] curvedFlankUnits3 = createUnitSet(-spacingFor(3, 0), spacingFor(3, 0), 3, 4);
	
	static final Spline[] curvedReserveUnits = createUnitSet(-spacingFor(1, 1), spacingFor(1, 1), 1, 5);
	static final Spline[] curvedReserveUnits2 = createUnitSet(-spacingFor(2, 1), spacingFor(2, 1), 2, 5);
	static final Spline[] curvedReserveUnits3 = createUnitSet(-spacingFor(3, 1), spacingFor(3, 1), 3, 5);


	private static float spacingFor(int tiles, int k)
	{
		// Gives the half-width of a centred row with spacing 12 (k 0) or 6. One tile gives 0, two
		// tiles give jump/2 and three tiles give jump, so neighbours end up exactly jump apart.
		float jump = k == 0? 12f : 6f;
		if ((tiles & 1) != 0)
		{
			return jump * ((tiles - 1) / 2);	
		} 
		else
		{
			return jump * .5f + (tiles / 2 - 1) *  jump;
		}
	}
}
