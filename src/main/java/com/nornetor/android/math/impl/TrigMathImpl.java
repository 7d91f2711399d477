/*
 * Adds nothing to Matrix4x4 and inherits all of its behavior unchanged.
 */
package com.nornetor.android.math.impl;

import com.nornetor.math.matrix.Matrix4x4;

public class TrigMathImpl extends Matrix4x4 {
}
