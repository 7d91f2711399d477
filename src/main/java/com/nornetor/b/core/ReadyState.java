/*
 * Subtype of Ready that adds no methods of its own.
 */
package com.nornetor.b.core;

public interface ReadyState extends Ready {}
