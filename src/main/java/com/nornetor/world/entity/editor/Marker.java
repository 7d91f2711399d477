/*
 * Declares no methods, so implementing it only adds a type.
 */
package com.nornetor.world.entity.editor;

public interface Marker {
}
