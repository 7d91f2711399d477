/*
 * Turns raw resource bytes into objects for one type id and back again, acting both as a loader
 * the resource bank calls and as the callback that receives another loader's raw output. load
 * hands an entry to the loader for its slot and registers itself as the callback. onEvent then
 * turns a successful result into bytes, parses them through loadObject and dispatches the object
 * back to the entry. Subclasses supply parseBytes and encode; a stack of paths feeds currentName
 * during those calls, and a stack of entries lets lookups made mid-parse attach to the entry being
 * loaded.
 */
package com.nornetor.loader;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.DefaultArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.resource.EntryCallback;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.ResourceLoader;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.stack.ObjectStack;

import java.io.IOException;

public abstract class BaseLoader implements EntryCallback, ResourceLoader
{
    /**
     * Entries whose results are being parsed; the top one is the parent that bindHandle links new
     * dependencies to.
     */
    private ObjectStack handles = new ObjectStack(4, 4);
    /**
     * Paths of the parse or encode calls in progress, innermost on top, read by currentName.
     */
    private ObjectStack nameStack = new ObjectStack(4, 4);
    private final int typeId;
    private ArrayFactory codec;
    private final String[] nameList;
    /**
     * Shared output list that parseBytes fills; it is cleared after each load so the next parse
     * starts empty.
     */
    private ObjectArray buffer;
    protected final ResourceBank cache;
    private boolean preferDirect;

    public BaseLoader(ResourceBank cache, int typeId, String[] nameList, ArrayFactory codec)
    {
        this.cache = cache;
        this.typeId = typeId;
        this.nameList = nameList;

        if(codec != null)
        {
            this.codec = codec;
        }
        else
        {
            // A null codec falls back to the default array factory.
            this.codec = DefaultArrayFactory.getInstance();
        }

        buffer = new ObjectArray(64, 64, this.codec);
    }

    protected int parseBytes(byte[] in, int offset, ObjectArray out) throws IOException
    {
        // Possibly overridden:
        return 0;
    }

    protected final ResourceBank getCache()
    {
        return cache;
    }

    public final Object loadObject(int type, String path, byte[] in, int offset, int length) throws IOException
    {
        if(offset < 0 || (offset + length) > in.length)
        {
            throw new IndexOutOfBoundsException();
        }
        
        // The path is pushed before parsing and popped in finally, so currentName sees it during
        // parseBytes and the stack stays balanced when parsing throws; after a failure the partly
        // filled buffer is cleared too.
        nameStack.add(path);
        int size;
        boolean parsed = false;
        try
        {
            size = parseBytes(in, offset, buffer);
            parsed = true;
        }
        finally
        {
            nameStack.pop();
            if(!parsed)
            {
                buffer.clear();
            }
        }

        Object result;

        // A size of 0 means nothing was produced and yields null; otherwise extract builds the
        // result from the buffer, for example a two-element array when two items were parsed.
        if(size == 0)
        {
            result = null;
        }
        else
        {
            result = extract(buffer);
            buffer.clear();
        }

        return result;
    }

    protected Object lookupEntry(String key, int flags)
    {
        if(key == null)
        {
            throw new NullPointerException();
        }

        ResourceBank cache = getCache();
        // The acquired handle is linked to the entry currently being parsed before its value is
        // returned.
        int handle = cache.acquire(key, flags, 9);
        bindHandle(handle);
        return cache.valueAt(handle);
    }

    protected void bindHandle(int handle)
    {
        // popHandle only peeks, leaving the entry on the stack for onEvent's finally to remove;
        // outside a parse the stack is empty and nothing is linked.
        ResourceEntry entry = popHandle();
        if(entry != null)
        {
            entry.addDirty(cache.entryAt(handle));
        }
    }

    @Override
    public void load(ResourceEntry entry) throws IOException
    {
        // Register blocker and hand off to loader:
        int type = ResourceUtil.isValidType(entry.getEffectiveSlot());
        ResourceLoader loader = cache.getLoader(type);
        entry.setCallback(type, this);
        loader.load(entry);
    }

    @Override
    public void onEvent(ResourceEntry entry, int eventType, Object result)
    {
        // Event 0 is a success result and event 2 a failure; other event types are not forwarded.
        if(eventType == 0)
        {
            if(result != null)
            {
                // Pushed before parsing so that lookupEntry calls made during the parse link to
                // this entry; the finally pops it on success and on failure.
                handles.push(entry);

                try
                {
                    // Assume byte array:
                    byte[] bytes;

                    if(result instanceof String)
                    {
                        // Strings become bytes in the platform's default charset.
                        bytes = ((String)result).getBytes();
                    }
                    else
                    {
                        bytes = (byte[])result;
                    }

                    // Parse failures reach the entry as event 2 carrying the exception instead of
                    // propagating out of onEvent.
                    result = loadObject(typeId, entry.getName(), bytes, 0, bytes.length);
                }
                catch(Exception e)
                {
                    // Pass forward
                    entry.dispatch(2, e);
                    return;
                }
                finally
                {
                    handles.pop();
                }
            }

            // Also reached with a null result.
            entry.dispatch(0, result);
        }
        else if(eventType == 2)
        {
            // Pass forward
            entry.dispatch(2, result);
        }
    }

    @Override
    public void loadWith(ResourceEntry entry, Object params) throws IOException
    {
        // Encodes params with serialize and hands the bytes to the type-0 loader, with this loader
        // registered as the type-0 callback so the reply arrives in onEvent.
        ResourceLoader loader = cache.getLoader(0);
        byte[] bytes = serialize(entry.getEffectiveSlot(), entry.getName(), params);
        // Register blocker and hand off to loader:
        entry.setCallback(0, this);
        loader.loadWith(entry, bytes);
    }

    protected byte[] encode(int type, Object value) throws IOException
    {
        // Default implementation does nothing:
        return null;
    }

    public final byte[] serialize(int type, String path, Object value) throws IOException
    {
        // Pushing the path lets encode call currentName for the location of the value being
        // written.
        nameStack.add(path);
        byte[] result = encode(type, value);
        nameStack.pop();
        return result;
    }

    protected final ResourceEntry popHandle()
    {
        return handles.isEmpty() ? null : (ResourceEntry)handles.peek();
    }

    public final String[] getNames(int type)
    {
        // Types other than the configured id get null.
        return supportsType(type) ? nameList : null;
    }

    protected Object extract(ObjectArray buffer)
    {
        if(preferDirect)
        {
            return buffer.get(0);
        }

        return buffer.toArray();
    }

    protected final String currentName()
    {
        // Directory part, with trailing slash, of the innermost path being parsed or encoded; it
        // only reflects a path during those calls.
        return UriUtils.getParentWithSlash((String)nameStack.peek());
    }

    // ResourceLoader functions

    @Override
    public boolean supportsType(int type)
    {
        return type == this.typeId;
    }

    @Override
    public String getPath(int type)
    {
        String[] names = getNames(type);
        // The first configured name serves as the path; unsupported types get null.
        return names != null ? names[0] : null;
    }
}
