/*
 * Empty base class for Quaternion that declares no members.
 */
package com.nornetor.b.r.math;

public class QuaternionBase {
}
