/*
 * Empty abstract supertype with no members; ComponentTable extends it.
 */
package com.nornetor.math.matrix;

public abstract class Base {
}
