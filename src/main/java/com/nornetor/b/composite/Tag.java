package com.nornetor.b.composite;

/**
 * Marker interface with no methods, typing the objects passed to Handler2.
 */
public interface Tag {
   /* marker */
}
