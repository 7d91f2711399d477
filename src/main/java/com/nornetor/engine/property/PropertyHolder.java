/*
 * Property subtype that adds no members; AbstractProperty implements it.
 */
package com.nornetor.engine.property;

public interface PropertyHolder extends Property {

}
