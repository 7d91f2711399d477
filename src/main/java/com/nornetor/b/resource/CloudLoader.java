/*
 * Sends entries whose names use the cloud scheme to a CloudStore and reports back through each
 * entry's dispatch. load files the entry in pending under its decoded cloud id and asks the store
 * to load it. The store then calls store with the bytes, which go to the entry as op 0, or calls
 * encrypt, which hands the entry a Pair as op 3 and returns what the entry put in its extra slot.
 * setCloudStore must run first, because it also makes this object the store's cipher.
 */
package com.nornetor.b.resource;

import com.nornetor.b.cloud.CloudCipher;
import com.nornetor.b.cloud.CloudIds;
import com.nornetor.b.cloud.CloudStore;
import com.nornetor.b.ab.uri.UriUtils;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Loads and stores resources with the "cloud" scheme through a CloudStore.
 *
 */
public abstract class CloudLoader extends DefaultLoader implements CloudCipher
{
    private CloudStore cloudStore;
    private Hashtable pending = new Hashtable(16);

    @Override
    public void load(ResourceEntry entry)
            throws IOException
    {
        if (cloudStore != null)
        {
            String name = entry.getName();

            if (UriUtils.getScheme(name).equals("cloud"))
            {
                String cloudId = CloudIds.decodeCloudId(name);
                if (cloudId != null)
                {
                    pending.put(cloudId, entry);

                    // If the store refuses at once, the id is dropped so that later callbacks for
                    // it find no entry.
                    if (!cloudStore.load(cloudId))
                        pending.remove(cloudId);
                }
            }
        }        
    }

    @Override
    public void loadWith(ResourceEntry entry, Object value)
            throws IOException
    {
        boolean success = false;
        
        if (cloudStore != null)
        {
            String name = entry.getName();

            if (UriUtils.getScheme(name).equals("cloud"))
            {
                String cloudId = CloudIds.decodeCloudId(name);
                if (cloudId != null && cloudStore.save(cloudId, (byte[]) value))
                {
                    success = true;
                }
            }
        }

        // Op 2 is sent even when no store is set or the name is not a cloud name, so the entry
        // always gets an answer; any failure reports FALSE.
        entry.dispatch(2, success ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setCloudStore(CloudStore mgr)
    {
        cloudStore = mgr;

        if (mgr != null)
            mgr.setCipher(this);
    }

    @Override
    public byte[] encrypt(String name, byte[] buffer, byte[] encrypted)
    {
        byte[] file;

        ResourceEntry entry = (ResourceEntry) pending.get(name);

        if (entry != null)
        {
            Pair pair = new Pair(buffer, encrypted);

            entry.dispatch(3, pair);

            // The result is null unless the entry's callback called setExtra on the Pair.
            file = (byte[]) pair.getExtra();
        }
        else
        {
            file = null;
        }

        return file;
    }

    @Override
    public void store(String name, byte[] buffer)
    {
        ResourceEntry entry = (ResourceEntry) pending.get(name);

        if (entry != null)
            entry.dispatch(0, buffer);
    }
}
