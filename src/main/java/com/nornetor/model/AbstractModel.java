/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.nornetor.model;

public abstract class AbstractModel {
}
