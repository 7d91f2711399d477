/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.nornetor.b.ak.b.path;

public class PathSettings
{
}
