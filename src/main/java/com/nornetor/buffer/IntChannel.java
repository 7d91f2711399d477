/*
 * Reads or writes a run of ints for a numbered stream.
 */
package com.nornetor.buffer;

public interface IntChannel
{
    void read(int id, int[] dst, int offset, int length);
    void write(int id, int[] src, int offset, int length);
}
