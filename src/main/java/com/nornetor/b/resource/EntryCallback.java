/*
 * Receives events dispatched by a ResourceEntry, with the operation code and its result.
 */
package com.nornetor.b.resource;

public interface EntryCallback
{
    public void onEvent(ResourceEntry entry, int op, Object result);
}
