/*
 * Resolves COLLADA references and holds the tag-name tables used while parsing. findFirstElement,
 * resolveRef and resolveTarget each load a static matcher into the static Holder. evaluate then
 * runs the query through PropertyUtil against the static index and releases the Holder. Every
 * lookup reuses these objects, so each call overwrites the criteria of the one before.
 */
package com.nornetor.b.collada;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Holder;
import com.nornetor.b.core.Node;
import com.nornetor.engine.property.PropertyUtil;
import com.nornetor.tags.NameMatcher;
import com.nornetor.xml.XmlObjectStack;
import com.nornetor.xml.XmlParseable;

public abstract class ColladaLookup
{
	/**
	 * ColladaFile and ColladaNode use this table to treat all six transform tags alike.
	 */
	static final String[] TRANSFORM_TYPES = new String[]{
		"translate", "rotate", "scale", "lookat", "matrix", "skew"
	};

	static final String[] SOURCE_CHILD_TAGS = new String[]{
		"init_from", "data"
	};
	
	static final String[] PARAM_TYPES = new String[]{
		"float", "float2", "float3", "float4", "surface", "sampler2D"
	};
	
	static final String[] PRIMITIVE_TYPES = new String[]{
		"lines", "linestrips", "polygons", "polylist", "triangles", "trifans", "tristrips"
	};

	static final String[] SAMPLER_TYPES = new String[]{
		"UNTYPED", "1D", "2D", "3D", "CUBE", "DEPTH", "RECT"
	};

	static final String[] SHADING_TYPES = new String[]{
		"lambert", "phong"
	};
	
	protected static final String[] SEMANTICS = {
		"BINORMAL",
		"COLOR",
		"CONTINUITY",
		"IMAGE",
		"INPUT",
		"IN_TANGENT",
		"INTERPOLATION",
		"INV_BIND_MATRIX",
		"JOINT",
		"LINEAR_STEPS",
		"MORPH_TARGET",
		"MORPH_WEIGHT",
		"NORMAL",
		"OUTPUT",
		"OUT_TANGENT",
		"POSITION",
		"TANGENT",
		"TEXBINORMAL",
		"TEXCOORD",
		"TEXTANGENT",
		"UV",
		"VERTEX",
		"WEIGHT"
	};
	
	/**
	 * Parallel to SEMANTICS: getSemanticOffset returns the entry at the same index.
	 */
	protected static final short[] SEMANTIC_OFFSETS = {
		0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 1, 7, 2, 0, 0, 1, 0, 0, 5, 0, 5, 1, 7
	};	
	
	/**
	 * Shared by every evaluation as the stack PropertyUtil works with.
	 */
	private static final XmlObjectStack idIndex = new XmlObjectStack();

	private static final Holder evaluator = new Holder();
	private static final NameMatcher pathParser = new NameMatcher();
	private static final SidMatcher urlHolder = new SidMatcher();
	
	public static XmlParseable findElement(XmlParseable root, String url)
	{
		return (XmlParseable)resolveTarget(root, url, null);
	}
	
	/**
	 * Libraries are tried in order and the first non-null match wins. With no match, or an empty
	 * list, null is returned. The leading # of the url is removed before matching.
	 */
	public static XmlParseable findFirstElement(ObjectArray elements, String url)
	{
		url = stripHash(url);
		XmlParseable element = null;
		int size = elements.getSize();
		for (int i = 0; i < size; i++)
		{
			element = (XmlParseable)elements.get(i);
			element = (XmlParseable)resolveRef(element, url, null);
			if (element != null)
			{
				break;
			}
		}
		return element;
	}
	
	public static Object evaluate(XmlParseable source, Node byHolder)
	{
		Object resolved = PropertyUtil.apply(byHolder, idIndex, source);
		byHolder.onRelease();
		return resolved;
	}
	
	public static Object resolveRef(XmlParseable source, String name, ObjectArray elements)
	{
		pathParser.setCriteria(0, name);
		evaluator.setList(elements, pathParser);
		return evaluate(source, evaluator);
	}
	
	/**
	 * For example, "#scene1" becomes "scene1"; a url without # is returned unchanged.
	 */
	public static String stripHash(String url)
	{
		if (url.charAt(0) == '#')
		{
			url = url.substring(1);
		}
		return url;
	}

	public static final int getSemanticOffset(String semantic)
	{
		// For example, "COLOR" is at index 1 and gives SEMANTIC_OFFSETS[1], which is 3. A name not
		// in the table gives -1.
		int index = ArrayUtils.lastIndexOfEquals(SEMANTICS, semantic);
		if (index != -1)
		{
			return SEMANTIC_OFFSETS[index];
		}
		return -1;
	}
	
	public static Object resolveTarget(XmlParseable source, String target, ObjectArray elements)
	{
		// Matches by sid through SidMatcher, while resolveRef matches by name through NameMatcher.
		urlHolder.setSid(target);
		evaluator.setList(elements, urlHolder);
		Object resolved = evaluate(source, evaluator);
		return resolved;
	}
}
