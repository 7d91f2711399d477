package com.nornetor.geometry;

import com.nornetor.math.MathUtils;
import com.nornetor.math.matrix.AbstractMatrix4;
import com.nornetor.b.r.node.NodeBase;

public class ShapeUtil
{
	final static NodeBase defaultStyle = MathUtils.defaultFactory;
	final static AbstractMatrix4 defaultEngine = MathUtils.getStrategy();
	
	private final static float[] scratchArray = new float[2];

	public static GeometricShape createShape(int id, int coordsize) {
		GeometricShape3D a = null;
		
		switch (id) {
		// Only a coordsize of 4 yields a shape; any other size or unlisted id returns null.
		case 0: if (coordsize == 4) a = new Sphere(); break;
		case 1: if (coordsize == 4) a = new AxisBox(); break; 
		// Ids 3 and 4 both produce a Frustum.
		case 3: if (coordsize == 4) a = new Frustum(); break;
		case 4: if (coordsize == 4) a = new Frustum(); break;
		}

		return a;
	}
	
	/**
	 * Component types not listed here yield 0.
	 */
	public static final int getStrideFactor(int componentType) {
		int a = 0;

		switch (componentType) {
		case 2: case 3:
		case 6: case 7:
		case 11: case 14: case 15:
		case 19: a = 2; break;

		case 8: case 9:
		case 16: case 17: a = 1; break;
		}
		
		return a;
	}
	
	/**
	 * Ids not listed here yield 0.
	 */
	public static final int getComponentCount(int id) {
		int coordSize = 0;
		
		switch (id) {
		  case 1: case 3:
		  case 5: case 7:
		  case 9: case 13: 
		  case 15: case 17: coordSize = 2; break;
		  case 10: case 11:
		  case 18: case 19: coordSize = 1; break;
		}
		
		return coordSize;
	}

	/**
	 * Column of a corner handle id 4 to 7 in a 3 by 3 grid: ids 4 and 6 are at 0 (left), 5 and 7
	 * at 2 (right).
	 */
	public static int getColumn(int corner) {
		return ((corner - 4) & 1) * 2;
	}

	/**
	 * Row of a corner handle id 4 to 7: ids 4 and 5 are at 0 (min y), 6 and 7 at 2 (max y).
	 */
	public static int getRow(int corner) {
		return ((corner - 4) >> 1) * 2;
	}

}
