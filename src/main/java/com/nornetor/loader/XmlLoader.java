/*
 * Parses resource bytes as UTF-8 XML with a pull parser and writes values back as indented XML,
 * leaving the element handling to parseXml and writeXml in subclasses. Parser and serializer
 * errors are turned into an IOException whose message carries the parse line or the cause.
 * BaseLoader's onEvent then reports it to the entry as a failed load.
 */
package com.nornetor.loader;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.log.Log2;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.xml.util.XmlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlLoader extends BinaryLoader
{
    private String encoding = "UTF-8";

	public XmlLoader(ResourceBank cache, int typeId, String[] nameList, ArrayFactory codec)
	{
		super(cache, typeId, nameList, codec);
	}

	@Override
	protected void readStream(InputStream stream, ObjectArray buffer) throws IOException
	{
		XmlPullParser xpp = XmlHelper.newParser();
		String message = null;

		try
		{
			xpp.setInput(stream, encoding);
			parseXml(xpp, buffer);
		}
		catch(XmlPullParserException e)
		{
			// The line number is taken from the parser at the point of failure, so it shows where
			// parsing stopped.
			message = "Fatal error in XML at line " + xpp.getLineNumber() + "\n" + e.getMessage();
			message = Log2.formatMessage("EntityLoaderXml", "loadObjects", message);
		}

		if(message != null)
		{
			// Throwing after the catch means only the formatted message reaches the caller,
			// without the original exception as cause.
			throw new IOException(message);
		}
	}

    @Override
    protected void writeStream(OutputStream stream, int flags, Object params) throws IOException
    {
        XmlSerializer serializer = XmlHelper.newSerializer();
		String message = null;

        try
        {
            serializer.setOutput(stream, encoding);
            // The declaration names the same encoding as the output and sets standalone to no.
            serializer.startDocument(getEncoding(), Boolean.FALSE);
            // Indentation is requested after startDocument; a serializer that lacks this feature
            // throws, which surfaces as the IOException below.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            writeXml(serializer, flags, params);
            serializer.endDocument();
        }
        catch(Exception e)
        {
			message = "Fatal error writing XML!\n" + e.getMessage();
			message = Log2.formatMessage("EntityLoaderXml", "saveObjects", message);
        }

		if(message != null)
		{
			throw new IOException(message);
		}
    }

	protected abstract void parseXml(XmlPullParser xpp, ObjectArray buffer) throws IOException, XmlPullParserException;

	/**
	 * Left empty, the output holds only the XML declaration, so encode still returns bytes.
	 */
	protected void writeXml(XmlSerializer serializer, int type, Object value)
    {
        // Implementation is optional
    }

    protected final String getEncoding()
    {
        return encoding;
    }
}
