/*
 * Adds no members to GeometricShape3D; Sphere extends this abstract class.
 */
package com.nornetor.geometry;

public abstract class ShapeBase extends GeometricShape3D {
}
