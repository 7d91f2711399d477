package com.nornetor.settings;

import com.nornetor.b.serial.DataCodec;
import com.nornetor.b.core.ComparisonUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class representing an object store of
 * name-value <i>properties</i>, which may be loaded and
 * stored using the {@link DataInput} and {@link DataOutput}
 * interfaces.
 */
public class PropertyStore
{
    /**
     * A Hashtable, so null keys and null values are rejected.
     */
    private final Hashtable values;
    private final int initialCapacity;
    /**
     * Counts only writes that changed a value. The count never decreases.
     */
    private int changeCount = 0;
    /**
     * Stays null until resetDefaults runs, and applyDefaults needs it by then.
     */
    private Hashtable defaults;

    /**
     * Constructs an object store with the specified
     * initial capacity.
     * @param capacity the initial capacity of the
     * map of property values: further dynamic expansion
     * may occur.
     */
    public PropertyStore(int capacity)
    {
        initialCapacity = capacity;
        values = new Hashtable(capacity);
    }

    /**
     * Fills the supplied {@link Hashtable} with default
     * values.  An overriding method should first call this
     * method of its superclass, and then write into the
     * supplied <i>table</i> objects with which those
     * default property values may be associated as fields:
     * <blockquote><pre>
     * <code>table.put("someKey", someValue);</code>
     * </pre></blockquote>
     * Once the table has been filled, {@link #applyDefaults}
     * may be called.
     */
    protected void addDefaults(Hashtable table)
    {
        // Possibly overridden:
    }

    /**
     * Constructs a new table of defaults and fills it
     * via {@link #addDefaults(Hashtable)}.
     */
     protected final void resetDefaults()
     {
        // A fresh table on each call, so entries from an earlier call do not remain.
        defaults = new Hashtable(initialCapacity);
        addDefaults(defaults);
     }

    /**
     * Copies the value associated with the given key from
     * a supplied {@linkplain PropertyStore object}.
     * @param src the source store
     * @param key the name of the property to be copied
     */
     public void copyValue(PropertyStore src, String key)
     {
        Object result = src.getObject(key);

        // A key missing from src leaves this store's value untouched.
        if(result != null)
        {
            put(key, result);
        }
     }

    /** @param stream the data stream to import from */
    public void readFrom(DataInput stream) throws IOException
    {
        // The stream is read into a separate table and merged through put, so only differing
        // values count as changes. Keys absent from the stream keep their current values.
        Hashtable table = new Hashtable(values.size());
        DataCodec.readTable(stream, table);
        putAll(table);
    }

    /** @param stream the data stream to export to */
    public void writeTo(DataOutput stream) throws IOException
    {
        DataCodec.writeTable(stream, values);
    }

    /**
     * Associates the given <i>value</i> object with the
     * specified <i>key</i> if the two are not already
     * bound, and increments the current change-count
     * accordingly.
     * @param key the name by which the property will be
     * referenced
     * @param value an object encoding the property's
     * value
     */
    public void put(String key, Object value)
    {
        // When ComparisonUtil.equal reports the old and new values equal, nothing is written and
        // the change count stays the same.
        if(ComparisonUtil.equal(values.get(key), value) == false)
        {
            values.put(key, value);
            markChanged();
        }
    }

    /**
     * Applies the defaults assembled via
     * {@link #addDefaults(Hashtable)} to the object store.
     */
    public final void applyDefaults()
    {
        // Overwrites any current value that differs from its default.
        putAll(defaults);
    }

    /**
     * Transfers the contents of the given <i>table</i>
     * into the store.
     */
    protected void putAll(Hashtable table)
    {
        Enumeration enumeration = table.keys();
        String key;

        while(enumeration.hasMoreElements())
        {
            key = (String)enumeration.nextElement();
            put(key, table.get(key));
        }
    }

    /**
     * Retrieves the object associated with the specified
     * <i>key</i>, <code>null</code> if none exists.
     * @param key the name of a property
     * @return the object bound to <i>key</i>, or
     * <code>null</code> to indicate ignorance
     */
    public final Object getObject(String key)
    {
        return values.get(key);
    }

    /**
     * Sets the value associated with the
     * specified <i>key</i> to either <code>true</code> or
     * <code>false</code>, representative of the given
     * <i>value</i>.
     * @param key the name of a property
     * @param value the new value of the boolean property
     */
    public void putBoolean(String key, boolean value)
    {
        put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Marks the settings store as having been
     * modified by incrementing an internal counter
     * whose current value may be retrieved via
     * {@link #getChangeCount}.
     */
    public final void markChanged()
    {
        changeCount++;
    }

    /**
     * Retrieves the modification count.
     * @return the number of times the store has been
     * modified since its construction
     */
    public int getChangeCount()
    {
        return changeCount;
    }

    /**
     * Sets a named integer property value.
     * @param key the property name
     * @param value the new value of the integer property
     */
    public void putInt(String key, int value)
    {
        // Storing the same number twice counts as one change if the values compare equal.
        put(key, new Integer(value));
    }

    /**
     * Determines whether the specified <i>key</i> is
     * currently associated with a property value.
     * @param key the name of a property
     * @return <code>true</code> only if the object store
     * has a matching property value
     */
    public final boolean containsKey(String key)
    {
        return values.containsKey(key);
    }

    /**
     * Retrieves the value of an integer-type property,
     * assumed to exist with the specified <i>key</i>.
     * @param key the name of a property
     * @return the matching integer value
     */
    public final int getInt(String key)
    {
        Object entry = values.get(key);
        
        if(entry instanceof Integer)
        {
            return ((Integer)entry).intValue();
        }

        // Any value that is not an Integer is cast to int[]. Another type throws
        // ClassCastException, and a missing key throws NullPointerException.
        return ((int[])entry)[0];
    }

    /**
     * Retrieves the value of an integer-type property,
     * or a specified integer value if unbound to a
     * key of the given <i>name</i>, <i>otherwise</i>.
     * @param name the name of an integer property
     * @return the associated integer value, or the supplied
     * <i>otherwise</i> value if unbound
     */
    public int getIntOr(String name, int otherwise)
    {
        Object value = values.get(name);
        // Accepts only Integer values. An int[] value throws ClassCastException here, although
        // getInt would read it.
        return value != null ? ((Integer)value).intValue() : otherwise;
    }

    /**
     * Retrieves the <i>n</i><sup>th</sup> integer value of
     * the key's array, or the single integer value if the
     * property holds an {@link Integer}.
     * @param key the name of a multi-valued integer property
     * @param index the index of an element in the
     * property's number list
     * @return the matching integer value
     */
     public final int getIntAt(String key, int index)
     {
        Object entry = values.get(key);
        // For a single Integer the index is ignored.
        return (entry instanceof Integer) ? ((Integer)entry).intValue() : ((int[])entry)[index];
     }

    /**
     * Retrieves a boolean value, assumed to be bound to
     * the given key.
     * @param key the name of a boolean property
     * @return the property's value
     * @throws NullPointerException to indicate no such
     * entry exists
     */
    public final boolean getBoolean(String key)
    {
        // A missing key throws NullPointerException. A non-Boolean value throws
        // ClassCastException.
        return ((Boolean)values.get(key)).booleanValue();
    }

    /**
     * Retrieves a long value, assumed to exist as a
     * property.
     * @param key the name of an existing <tt>long</tt>
     * value
     * @return the property's value
     */
    public final long getLong(String key)
    {
        Object entry = values.get(key);
        // Accepts a Long or a long[], whose first element is returned.
        return (entry instanceof Long) ? ((Long)entry).longValue() : ((long[])entry)[0];
    }

    /**
     * Retrieves a floating-point property value.
     * @param key the name of a float property
     * @return the associated float value
     * @throws NullPointerException to indicate no such
     * entry exists
     */
    public final float getFloat(String key)
    {
        Object entry = values.get(key);
        return (entry instanceof Float) ? ((Float)entry).floatValue() : ((float[])entry)[0];
    }

    /**
     * Associates the specified <i>value</i> with a
     * named long-type property.
     * @param key the name of a property
     * @param value the new value of the long property
     */
    public void putLong(String key, long value)
    {
        put(key, new Long(value));
    }

    /**
     * Binds a floating-point property value to a given
     * key.
     * @param key the name of a float property
     * @param value the new value of the float property
     */
    public void putFloat(String key, float value)
    {
        put(key, new Float(value));
    }

    /**
     * Retrieves a <tt>String</tt> value associated
     * with the given key, if any.
     * @param key the name of a property
     * @return a <tt>String</tt> instance, or
     * <tt>null</tt> if none exists
     */
    public String getString(String key)
    {
        // A value that is not a String throws ClassCastException.
        return (String)values.get(key);
    }
}
