package com.nornetor.b.resource;

/**
 * Objects that implement this interface get a callback with a bank.
 *
 */
public interface EntryListener
{
    /**
     * Called by ResourceUtil.notifyAttach and notifyListAttach with the bank.
     */
    public void attach(ResourceBank rb);
}
