package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.b.core.Disposer;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.xml.util.XmlHelper;

/**
 * A library_* element. items holds its children of the one kind the file names, and onPrepare
 * hands them on so lookups such as findFirstElement search them.
 */
class ColladaLibrary extends ColladaElement
{
	final ColladaFile document18;
	public Object[] items;
	
	public ColladaLibrary(ColladaFile doc, XmlPullParser xmlParser, String itemTag) throws IOException, XmlPullParserException
	{
		super(doc);
		document18 = doc;
		elementId = XmlHelper.getAttribute(xmlParser, "id");
		elementName = XmlHelper.getAttribute(xmlParser, "name");
		xmlParser.next();
		parseArray(xmlParser, this, "asset");
		items = parseArray(xmlParser, this, itemTag);
		// An empty library gets an empty array, so the loader can loop over it.
		if (items == null)
		{
			items = new Object[0];
		}
	}
	
	@Override
	public void onPrepare(ObjectStack s)
	{
		appendArray(s, items);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		Disposer.disposeObjects(items, true);
	}
}
