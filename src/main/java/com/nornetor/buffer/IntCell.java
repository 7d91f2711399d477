/*
 * Declares a holder whose int value can be read and replaced.
 */
package com.nornetor.buffer;

public interface IntCell
{
    public int getValue();
    public void setValue(int value);
}
