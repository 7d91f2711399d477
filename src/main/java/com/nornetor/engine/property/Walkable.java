/*
 * Marker interface: a Tagged type that adds no members of its own.
 */
package com.nornetor.engine.property;

import com.nornetor.tags.Tagged;

public interface Walkable extends Tagged {

}
