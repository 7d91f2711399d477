/*
 * Empty abstract base type for node classes, with no state or behavior of its own.
 */
package com.nornetor.b.r.node;

public abstract class NodeBase
{
}
