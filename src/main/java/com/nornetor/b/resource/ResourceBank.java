/*
 * Keeps a list of ResourceEntry records, each found by its built path, and a list of
 * ResourceLoader objects chosen by resource type. acquireWith finds or creates an entry, adds
 * flags, takes a count and may run dispatch at once. dispatch chooses read, write or delete from
 * the entry's flags; reading and writing go through the entry, which calls the loader for its
 * type. Results come back through the entry's dispatch or through setValueAt, and releaseIfUnused
 * empties the slot when the count reaches zero. Flag 32 is set while a load or store request is
 * out, and flag 16 marks a failure.
 */
package com.nornetor.b.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Disposer;
import com.nornetor.b.core.Matchable;
import com.nornetor.log.Log2;
import com.nornetor.b.ab.uri.UriUtils;

import java.io.IOException;

/**
 * Manages any number of resources.
 */
public class ResourceBank implements Disposable
{
  private int visibleCount;
  private int version = 0;

  private String bankName = "";

  private ObjectArray entries = new ObjectArray(16, 16);
  private ObjectArray loaders = new ObjectArray(4, 4);

  public final int getVisibleCount()
  {
      return visibleCount;
  }

  public final int getVersion()
  {
    return version;
  }

  public final String getBankName()
  {
    return bankName;
  }

  public void setVersionAndName(int version, String name)
  {
      this.version = version;
      this.bankName = name;
  }

    public ResourceEntry entryAt(int slot)
    {
        return (ResourceEntry) entries.get(slot);
    }

  public int acquire(String name, int rc, int initialFlags)
  {
    return acquireWith(name, rc, initialFlags, null);
  }

    public int acquireWith(String name, int rc, int initialFlags, Object userData)
    {
        // The lookup uses the built path, so names that build to the same path share one entry.
        String path = buildPath(name, rc);
        int index = indexOf(path, 0);
        ResourceEntry entry;

        if (index == -1)
        {
            entry = new ResourceEntry(this, path, rc, initialFlags);

            index = addEntry(entry);
        }
        else
        {
            entry = entryAt(index);
        }

        entry.addFlags(initialFlags);

        // An entry carrying flag 4 gets no count from this call.
        if (!entry.hasAnyFlag(4))
        {
            entry.retain();
        }

        if (userData != null)
        {
            entry.setUserData(userData);
        }

        // Flag 8 makes the request run now; getResourceWith passes 9, which is 1 and 8, so the
        // entry is read at once and dispatch then clears 8.
        if (entry.hasAnyFlag(8))
        {
            dispatch(entry);
        }

        return index;
    }

  public Object getResource(String name, int rc)
  {
    return getResourceWith(name, rc, null);
  }

  public Object getResourceWith(String name, int rc, Object userData)
  {
    // takeValue gives back the count taken by acquireWith at once. A new entry therefore goes from
    // 1 to 0 and is cleared from its slot, and its value is still returned.
    return takeValue(acquireWith(name, rc, 9, userData));
  }

  protected void clearSlot(int slot)
  {
    entries.set(null, slot);
  }

  protected void trimTo(int entrySlot, int targetCount)
  {
    int releasePending  = 0;
    int size            = entries.getSize();
    int detachedCount   = 0;
    int releasedCount   = 0;

    for (int i = 0; i < size; i++)
    {
      ResourceEntry entry = entryAt(i);
      if (entry == null)
        continue;

      // Entries with any of flags 1, 2 or 4 are dispatched until targetCount of them have been;
      // the rest are counted as pending, and -1 lifts the limit.
      if (entry.hasAnyFlag(7))
      {
        if (targetCount != -1 && releasedCount >= targetCount)
          releasePending++;
        else
        {
          dispatch(entry);
          releasedCount++;
        }
      }
      // Entries carrying flag 32 also count as pending, and those that also carry 64 are
      // subtracted afterward. For example, three entries with 32, one of them also with 64, give a
      // visibleCount of 3 - 1 = 2.
      if (entry.hasAnyFlag(32))
      {
        releasePending++;
        if (entry.hasAnyFlag(64))
          detachedCount++;
      }
    }
    visibleCount = releasePending - detachedCount;
  }

  public void updateValue(int slot, Matchable updater, int pendingFlags)
  {
    ResourceEntry entry = entryAt(slot);
    // The value must be Matchable; the update runs under the same entry lock that setValue takes,
    // and setValueAt then stores the value again and may dispatch.
    Matchable value = (Matchable) entry.getValue();

    // The update is applied while holding the entry's lock.
    synchronized (entry)
    {
        value.matches(updater);
    }

    setValueAt(slot, value, pendingFlags);
  }

  public void setValueAt(int slot, Object resource, int pendingFlags)
  {
    ResourceEntry entry = entryAt(slot);

    entry.setValue(resource);
    
    entry.addFlags(pendingFlags);
    
    // Flags added here can start a request at once; 10, which is 2 and 8, makes dispatch write the
    // new value through the loader.
    if (entry.hasAllFlags(8))
        dispatch(entry);
  }

  public void releaseAt(int entrySlot, boolean allowCache)
  {
    // With a target of 0 no flagged entry is dispatched, because 0 >= 0 sends every one to
    // pending; with 1, the first flagged entry found is dispatched.
    trimTo(entrySlot, allowCache ? 1 : 0);
  }

  public void dispatch(ResourceEntry entry)
  {
    try
    {
      // Only one operation runs per call: read comes before write and write before delete, and
      // flag 8 is cleared afterward in every case.
      if (entry.hasAllFlags(1))
      {
        readEntry(entry);
      }
      else if (entry.hasAllFlags(2))
      {
        writeEntry(entry);
      }
      else if (entry.hasAllFlags(4))
      {
        deleteEntry(entry);
      }
    }
    catch (IOException e)
    {
      // 39 clears flags 1, 2, 4 and 32, flag 16 marks the failure, and the effective slot goes
      // back to the entry's own slot.
      entry.removeFlags(39);
      entry.addFlags(16);
      entry.setCallback(-1, null);
    }

    entry.removeFlags(8);
  }

  public void addLoader(ResourceLoader loader)
  {
    // findLoader returns the first loader that supports a type, so the order of addLoader calls
    // decides which loader wins.
    if (!loaders.contains(loader))
      loaders.add(loader);
  }

  protected void releaseAll(ObjectArray list, boolean fastDispose)
 {
    int size = list.getSize();
    for (int i = 0; i < size; i++)
    {
      ResourceEntry entry = (ResourceEntry) list.get(i);
      if (entry == null)
        continue;

      // Each listed entry is looked up again by name in this bank and released once if found;
      // names not held here are skipped.
      int index = indexOf(entry.name, 0);
      if (index != -1)
        releaseIfUnused(index, fastDispose);
    }
  }

  public void releaseObject(Object resource, boolean fastDispose)
  {
    int index = ResourceUtil.indexOfObject(entries, resource);
    if (index != -1)
      releaseIfUnused(index, fastDispose);
  }

  public void rotateRange(String[] resourceNames, int rc, int firstSlot, int lastSlot)
  {
    // Each name is acquired with flags 10, and then the values rotate toward firstSlot: with
    // firstSlot 0, lastSlot 2 and values A, B, C, the result is B, C, A. firstSlot and lastSlot
    // index the acquired slots array, so both must be below count.
    int count = Math.abs(lastSlot - firstSlot) + 1;

    int slots[] = new int[count];
    for (int i = 0; i < count; i++)
    {
      slots[i] = acquire(resourceNames[i], rc, 10);
    }

    Object origValue = valueAt(slots[firstSlot]);

    if (firstSlot < lastSlot)
    {
      for (; firstSlot < lastSlot; firstSlot++)
      {
        Object newValue = valueAt(slots[firstSlot + 1]);
        setValueAt(slots[firstSlot], newValue, 10);
      }
    }
    else
    {
      for (; firstSlot > lastSlot; firstSlot--)
      {
        Object newValue = valueAt(slots[firstSlot - 1]);
        setValueAt(slots[firstSlot], newValue, 10);
      }
    }
    setValueAt(slots[lastSlot], origValue, 10);
  }

  public final int indexOf(String fileName, int rc)
  {
    return ResourceUtil.indexOfName(entries, fileName, rc);
  }

  public Object takeValue(int slot)
  {
    ResourceEntry entry = entryAt(slot);

    // The value is read after the release, so it is still returned when the count reaches zero and
    // the slot is cleared; with fastDispose false the entry is not disposed here.
    releaseIfUnused(slot, false);

    return entry.value;
  }

  public Object loadAndGet(String name, int rc, int flags)
  {
      return valueAt(acquire(name, rc, flags | 8));
  }

    public void releaseIfUnused(int slot, boolean fastDispose)
     {
         ResourceEntry entry = entryAt(slot);

         // The slot is emptied only when the count reaches zero, and the entry is disposed only
         // when fastDispose is also true.
         if (entry.release() == 0)
         {
             clearSlot(slot);
             if (fastDispose)
                 entry.dispose();
         }
     }

  protected void readEntry(ResourceEntry entry) throws IOException
  {
    entry.removeFlags(1);

    // An entry that already holds a value is not loaded again, and flag 1 is removed in both
    // cases.
    if (entry.value == null)
    {
      entry.requestLoad();
    }
  }

  public final String getBankNameAlias()
  {
    return bankName;
  }

    protected void writeEntry(ResourceEntry entry)
            throws IOException
    {
        entry.removeFlags(2);
        entry.requestStore();
    }

  public Object valueAt(int slot)
  {
    return entryAt(slot).value;
  }

  protected void deleteEntry(ResourceEntry entry)
  {
    Log2.unimplemented("ResourceBank", "deleteResourceFile");
  }

  public final ResourceLoader getLoaderForType(int rc, boolean refuseToFail)
  {
    ResourceLoader loader = findLoader(rc);
    if (loader == null)
    {
      // refuseToFail only suppresses the log message; null is returned either way.
      if (!refuseToFail)
        Log2.logMessage("ResourceBank", "getLoaderForResourceType", "No resource loader found for resource of type: " + rc);
      loader = null;
    }
    return loader;
  }

  public final ResourceLoader getLoader(int rc)
  {
    return getLoaderForType(rc, false);
  }
  
  protected ResourceLoader findLoader(int rc)
  {
    int size = loaders.getSize();
    for (int i = 0; i < size; i++)
    {
      ResourceLoader loader = (ResourceLoader) loaders.get(i);
      if (loader.supportsType(rc))
        return loader;
    }
    return null;
  }

  protected int addEntry(ResourceEntry entry)
  {
      return entries.addSlot(entry);
  }

  /**
   * @param resourceType the type of the resource, which identifies the loader.
   * @return the fully qualified path of the resource, in the bank.
   */
  public String buildPath(String rawResourcePath, int resourceType)
  {
      ResourceLoader iLoader = getLoader(resourceType);
      String protocol = UriUtils.getScheme(rawResourcePath);
      String extension = UriUtils.getExtension(rawResourcePath);
      
      // A missing scheme becomes assets, and a missing extension comes from the getPath of the
      // loader for the type.
      return UriUtils.withExtension(protocol == null ? "assets" : protocol, rawResourcePath, extension == null ? iLoader.getPath(resourceType) : extension);
  }

  @Override
  public void dispose()
  {
      Disposer.disposeAll(entries);
  }
}
