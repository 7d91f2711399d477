/*
 * Empty marker interface with no methods; LabelList implements it.
 */
package com.nornetor.b.records;

public interface Marker {

}
