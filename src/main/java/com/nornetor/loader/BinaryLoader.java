/*
 * Adapts BaseLoader to stream-based subclasses. parseBytes wraps the bytes from the offset onward
 * in an input stream for readStream, and encode gathers writeStream output in a byte buffer. Both
 * streams are closed in finally whether or not the subclass throws.
 */
package com.nornetor.loader;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.resource.ResourceBank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BinaryLoader extends BaseLoader
{
    public BinaryLoader(ResourceBank cache, int typeId, String[] nameList, ArrayFactory codec)
    {
        super(cache, typeId, nameList, codec);
    }

    @Override
    protected final int parseBytes(byte[] in, int offset, ObjectArray out) throws IOException
    {
        ByteArrayInputStream bais = null;

        try
        {
            // The stream runs from offset to the end of the array.
            bais = new ByteArrayInputStream(in, offset, in.length - offset);
            readStream(bais, out);
            // The item count becomes loadObject's size, so a readStream that adds nothing makes
            // the load return null.
            return out.getSize();
        }
        finally
        {
            if(bais != null)
            {
                bais.close();
            }
        }
    }

    protected abstract void readStream(InputStream stream, ObjectArray out) throws IOException;

    protected void writeStream(OutputStream out, int flags, Object params) throws IOException
    {
        // Implementation is optional
    }

    @Override
    protected final byte[] encode(int type, Object value) throws IOException
    {
        ByteArrayOutputStream baos = null;
        byte[] result = null;

        try
        {
            baos = new ByteArrayOutputStream();
            writeStream(baos, type, value);

            // Empty output gives null rather than a zero-length array, and that null is what
            // loadWith passes on.
            if(baos.size() > 0)
            {
                result = baos.toByteArray();
            }

            return result;
        }
        finally
        {
            if(baos != null)
            {
                baos.close();
            }
        }
    }
}
