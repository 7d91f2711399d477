package com.nornetor.b.collada;

/**
 * Marks elements that can serve as the value of a newparam (surface, sampler2D).
 */
public interface ParamSource
{
}
