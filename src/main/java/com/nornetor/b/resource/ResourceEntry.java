/*
 * One named record in a ResourceBank, holding its value, a short reference count, flags from
 * FlagHolder and an optional EntryCallback. requestLoad and requestStore set flag 32 and hand the
 * entry to the owner's loader for the type it was created with. The loader answers through
 * dispatch, which either passes the event to the callback or applies it to the entry itself.
 * dispose disposes the value and then releases any entries registered with addDirty.
 */
package com.nornetor.b.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Disposer;
import com.nornetor.flags.FlagHolder;
import com.nornetor.b.refcount.Refcounted;
import com.nornetor.tags.Tagged;

import java.io.IOException;

/**
 * This corresponds to an individual resource in a bank.
 *
 */
public class ResourceEntry extends FlagHolder implements Refcounted, Tagged, Disposable
{
  /** entries released by the owner when this one is disposed */
  private ObjectArray pendingList;

  Object value;
  final String name;
  /**
   * Holds the resource type passed to the constructor by ResourceBank.acquireWith.
   */
  private final int slot;
    private int typeId  = 589505315;
    // overrides the slot when not -1
    private int state   = -1;
  private EntryCallback callback;
  private Object userData;
  private final ResourceBank owner;
  /**
   * ResourceBank clears the entry's slot when release returns zero.
   */
  private short refCount;

  ResourceEntry(ResourceBank owner, String name, int slot, int initialFlags)
  {
    this.owner    = owner;
    this.name     = name;
    this.slot     = slot;
    addFlags(initialFlags);
  }

  @Override
  public final int getTag()
  {
    return typeId;
  }

  public String getName()
  {
    return name;
  }

  public void setCallback(int effectiveSlot, EntryCallback c)
  {
    state       = effectiveSlot;
    callback    = c;
  }

  public final void dispatch(int op, Object res)
  {
    if (callback != null)
    {
      // The callback is detached while it runs and set again afterwards.
      EntryCallback c = callback;
      setCallback(-1, null);
      c.onEvent(this, op, res);
      // Only the callback is restored, so the effective slot stays -1 after an event, and a
      // callback set during onEvent is replaced by the original.
      callback = c;
    }
    else
    {
      // Without a callback, op 0 stores a loaded value, clears flag 32 and marks failure with 16
      // when the value is null. Op 1 only stores, op 2 treats anything but Boolean.TRUE as
      // failure, and other ops are ignored.
      switch (op)
      {
        case 0:
          setValue(res);
          removeFlags(32);
          if (res == null)
            addFlags(16);
          break;

        case 1:
          setValue(res);
          break;

        case 2:
          boolean success = res == Boolean.TRUE;
          removeFlags(32);
          if (!success)
            addFlags(16);
          break;
      }
    }
  }

  public void addDirty(ResourceEntry child)
  {
    if (pendingList == null)
        pendingList = new ObjectArray(8, 8);
    pendingList.add(child);
  }

  public void setValue(Object newValue)
  {
      synchronized(this)
      {
          this.value = newValue;
      }

      // Values that are BaseNode objects are labelled with the entry name.
      if ((newValue != null) && (newValue instanceof BaseNode))
      {
          ((BaseNode) newValue).setLabel(name);
      }
  }

  public void setUserData(Object data)
  {
    userData = data;
  }

  public final Object getValue()
  {
      return value;
  }

  public final Object getUserData()
  {
    return userData;
  }

  public final int getEffectiveSlot()
  {
    // For example, an entry created with slot 5 gives 5 while state is -1, and 1 after TypedLoader
    // sets state to 1.
    return state == -1 ? slot : state;
  }

  void requestLoad()
        throws IOException
  {
    addFlags(32);
    // The loader is chosen by the type given at creation, not by the effective slot.
    owner.getLoader(slot).load(this);
  }

  void requestStore()
        throws IOException
  {
    addFlags(32);
    owner.getLoader(slot).loadWith(this, value);
  }

  @Override
  public void dispose()
  {
      if (value instanceof Disposable)
      {
          ((Disposable) value).dispose();
      }
      else if (value instanceof Disposable[])
      {
          // Arrays whose runtime type is Disposable[] are handed to Disposer element by element.
          Disposer.disposeObjects((Object[]) value, false);
      }
      
    if (pendingList != null)
      owner.releaseAll(pendingList, true);
  }

    //=========================================================== Refcounted

  @Override
  public int retain()
  {
      return ++refCount;
  }

  @Override
  public int release()
  {
      --refCount;

      return refCount;
  }
}
