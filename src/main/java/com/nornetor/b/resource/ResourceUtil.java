/*
 * Static helpers over a ResourceBank's entry list and its byte records: lookups by value or by
 * name, attach notifications to listener objects, and conversion of Streamable objects to and from
 * byte arrays. writeRecord and readRecord form a pair. With a non-zero cipher, the first four
 * bytes hold the cipher value and the rest pass through BitMath.applyXor keyed by that value and
 * the name. readFromBank and writeToBank connect these to a bank through acquire, takeValue,
 * setValueAt and releaseIfUnused.
 */
package com.nornetor.b.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.support.BitMath;
import com.nornetor.log.Log2;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.b.serial.Streamable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Utilities for Resource object.
 *
 */
public abstract class ResourceUtil
{
    /**
     * @return 1 for the listed resource types, else 0.
     */
    public static  int isValidType(int rc)
    {
        // The listed types give 1 and every other value, including negatives, gives 0; TypedLoader
        // uses the result directly as a resource type.
        switch (rc)
        {
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 14:
            case 15:
            case 16:
                return 1;
        }

        return 0;
    }

    public static int indexOfObject(ObjectArray resources, Object object)
    {
        // The scan stops once getNonNullCount non-null entries have been seen, so trailing nulls
        // are never visited; with [A, null, B, null] and a count of 2, the last index checked is
        // 2.
        int size      = resources.getNonNullCount();
        int found = 0;

        if (size > 0)
        {
            Object[] entries = resources.getData();

            for (int i = 0; found < size; i++)
            {
                ResourceEntry res = (ResourceEntry) entries[i];

                if (res != null)
                {
                    // Values are compared by identity, not by equals.
                    if (res.value == object)
                        return i;

                    found++;
                }
            }
        }

        return -1;
    }

    public static int indexOfName(ObjectArray resources, String resourceName, int rc)
    {
        int size      = resources.getNonNullCount();
        int found = 0;

        if (size > 0)
        {
            Object[] entries = resources.getData();

            for (int i = 0; found < size; i++)
            {
                ResourceEntry res = (ResourceEntry) entries[i];

                if (res != null)
                {
                    // Names are compared by UriUtils.partMatches with the type, and the first
                    // match in slot order wins.
                    if (UriUtils.partMatches(res.name, resourceName, rc))
                        return i;

                    found++;
                }
            }
        }

        return -1;
    }

    public static int resourceTypeOf(String str)
    {
        Log2.unimplemented("ResourceUtil", "getResourceTypeFromString");        
        return 0;
    }


    //============================================== Interface utilities
    public final static void notifyAttach(ResourceBank bank, EntryListener atl)
    {
        if (atl != null)
            atl.attach(bank);
    }

    public final static void notifyListAttach(ResourceBank bank, ObjectArray list)
    {
        int size = list.getSize();
        for (int i = 0; i < size; i++)
        {
            Object child = list.get(i);
            // Objects that are not EntryListener are skipped.
            if (child instanceof EntryListener)
            {
                EntryListener atl = (EntryListener) child;
                atl.attach(bank);
            }
        }
    }

    public final static void notifyAllAttach(ResourceBank bank, ObjectArray list, AppScreen step)
    {
        int size = list.getSize();
        for (int i = 0; i < size; i++)
        {
            Object child = list.get(i);
            // Only PositionedAttachListener objects are called, and they get attachWith with the
            // screen instead of attach.
            if (child instanceof PositionedAttachListener)
            {
                PositionedAttachListener atl = (PositionedAttachListener) child;
                atl.attachWith(bank, step);
            }
        }
    }

    public final static void notifyPositioned(PositionedAttachListener attachable, ResourceBank rb, AppScreen step)
    {
        if (attachable != null)
            attachable.attachWith(rb, step);
    }

    /**
     * Reads a record from a resource in the bank.
     */
    public static boolean readFromBank(Streamable st, ResourceBank iBank, String file, int rc, int cipher, String name)
    {
        // Flags 9 ask for an immediate read, and takeValue then gives the count back. The bytes
        // are whatever value is present after that read, which is null if the loader has not
        // filled it yet.
        int index        = iBank.acquire(file, rc, 9);
        byte src[]       = (byte[]) iBank.takeValue(index);

        // A null value returns false without reading.
        return src != null ? ResourceUtil.readRecord(st, cipher, name, src) : false;
    }

    public static byte[] writeRecord(Streamable st, int cipher, String name)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream sink = new DataOutputStream(bytes);
        byte[]       data     = null;

        try
        {
            // The header goes in before any stream data, so it fills bytes 0 to 3.
            if (cipher != 0)
                sink.writeInt(cipher);

            st.writeTo(sink);

            data = bytes.toByteArray();

            if (cipher != 0)
                BitMath.applyXor(data, 4, data.length - 4, cipher, name);
        }
        catch (IOException e)
        {
            // An IOException from writing gives null, and errors from closing are ignored.
            data = null;
        }
        finally
        {
            try
            {
                sink.close();
                bytes.close();
            }
            catch (IOException e)
            {
            }
        }

        return data;
    }

    public static boolean readRecord(Streamable st, int cipher, String name, byte[] chars)
    {
        ByteArrayInputStream bentries = new ByteArrayInputStream(chars);
        DataInputStream din = new DataInputStream(bentries);

        boolean success = false;

        try
        {
            if (cipher != 0)
            {
                // The header value read here, not the cipher argument, keys the transform; a value
                // BitMath does not support is only logged, and reading carries on.
                int    vers = din.readInt();
                if (!BitMath.isSupported(vers))
                    Log2.logMessage("ResourceUtil", "readRecord", "Invalid obfuscation type: " + vers);

                // The transform changes the passed array in place. DataInputStream reads those
                // changed bytes because ByteArrayInputStream reads the same array, and the array
                // from readFromBank is the bank entry's value.
                BitMath.applyXor(chars, 4, chars.length - 4, vers, name);
            }

            st.readFrom(din);

            success = true;
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                din.close();
                bentries.close();
            }
            catch (IOException e)
            {
            }
        }

        return success;
    }

    public static boolean writeToBank(Streamable st, ResourceBank iBank, String file, int rc, int cipher, String name)
    {
        // Flags 0 start no request; the entry is only found or created and retained.
        int index        = iBank.acquire(file, rc, 0);
        boolean success  = index != -1;

        if (success)
        {
            byte barray[] = ResourceUtil.writeRecord(st, cipher, name);

            // Flags 10, which are 2 and 8, make setValueAt write the bytes through the loader at
            // once. The count taken above is then given back with fastDispose true.
            iBank.setValueAt(index, barray, 10);
            iBank.releaseIfUnused(index, true);
        }

        return success;
    }
}
