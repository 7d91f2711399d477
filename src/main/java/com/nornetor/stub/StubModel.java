/*
 * Empty class with no fields, methods or superclass beyond Object.
 */
package com.nornetor.stub;

public class StubModel {
}
