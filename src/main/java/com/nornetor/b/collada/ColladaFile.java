/*
 * Parses a COLLADA document from an XmlPullParser into a tree of element objects and owns that
 * tree. The constructor steps past the root tag and parses the body; parseElement then hands each
 * child tag to parseByTag. parseByTag turns the tag name into an element object, a string or a
 * primitive array, and the element constructors read their own children through the same dispatch.
 * Libraries are also collected into per-kind lists as they appear, and instance_visual_scene is
 * resolved against those lists, so it depends on document order. onPrepare exposes the top-level
 * children, and dispose releases the libraries and the scene.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Disposer;
import com.nornetor.log.Log2;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.b.support.ArrayTypes;
import com.nornetor.xml.XmlParseable;
import com.nornetor.xml.util.XmlHelper;

public class ColladaFile extends XmlParseable implements Disposable
{
	/**
	 * Set when a scene tag is parsed, so dispose can reach it; it is not cleared after disposal.
	 */
	ColladaScene scene;
	
	/**
	 * Returned as is by getProfileNames for use outside this file.
	 */
	private static String[] profileNames = new String[]{
		"profile_COMMON",
	};
	
	//  markers passed down while parsing; textMarker selects the text form of "source"
	//  and the profile form of "technique"
	private static final Integer nullMarker = null;
	/**
	 * parseByTag compares markers with ==, so only this exact instance selects the text form of
	 * source and the profile form of technique. new Integer gives it an identity apart from any
	 * cached Integer for 1. nullMarker keeps the default branches.
	 */
	private static final Integer textMarker = new Integer(1);
	
	/**
	 * Result of parsing the document body in the constructor; onPrepare pushes it onto the stack.
	 */
	private Object[] children;
    
    /**
     * Created lazily by parseByTag, each list holds the ColladaLibrary objects of one kind in
     * document order. instance_visual_scene references are looked up in visualScenes.
     */
    protected ObjectArray images, effects, materials, geometries, visualScenes;
    
    public ColladaFile(XmlPullParser xmlParser)throws IOException, XmlPullParserException
    {
    	// The parser must stand on the COLLADA start tag; next() moves it to the first child. In
    	// any other position the problem is only logged, and parsing continues from where the
    	// parser stands.
    	if (xmlParser.getEventType() == XmlPullParser.START_TAG && xmlParser.getName().equals("COLLADA"))
    	{
    		xmlParser.next();
    	}
    	else
    	{
    		Log2.logMessage("ColladaFile141", "<init>", "Parsing must start from the the COLLADA start tag!");
    	}
    	// The tag argument passed here is null.
    	children = parseArray(xmlParser, this, null);
    }
    
    static Integer getNullMarker()
    {
    	return nullMarker;
    }

    static Integer getTextMarker()
    {
    	return textMarker;
    }
    
    static String[] getProfileNames()
    {
    	return profileNames;
    }
    
	/**
	 * Final, so the tag mapping can only be changed by overriding parseByTag; the marker is passed
	 * through unchanged.
	 */
	@Override
	protected final Object parseElement(XmlPullParser parser, String tag, Object marker) throws IOException, XmlPullParserException
	{
		return parseByTag(parser, tag, marker);
	}
    
    @Override
    public void onPrepare(ObjectStack s)
    {
    	// Null when the constructor's parse produced no array.
    	if (children != null)
    	{
    		s.addAll(children);
    	}
    }
    
	/**
	 * Returns null for any tag it does not list, and that null becomes the parsed value. Each
	 * branch leaves the parser wherever its constructor or its text read stopped, and the caller
	 * continues from there.
	 */
	protected Object parseByTag(XmlPullParser xmlParser, String tag, Object marker)throws IOException, XmlPullParserException
	{
		Object element = null;
		// All six transform tags share one class, which records which tag it came from.
		if (ArrayUtils.lastIndexOfEquals(ColladaLookup.TRANSFORM_TYPES, tag) != -1)
		{
			element = new ColladaFloatParam(this, xmlParser);
		}
		else if (tag.equals("float") || tag.equals("float2") || tag.equals("float3") || tag.equals("float4"))
		{
			// Moves past the start tag to the text and splits it on spaces, so "0.5 0.5 1" becomes
			// {0.5f, 0.5f, 1f}. The raw float[] is returned, not an element object.
			xmlParser.next();
			XmlHelper.skipToEvent(xmlParser, XmlPullParser.TEXT);
			float[] values = ArrayTypes.parseFloats(xmlParser.getText().trim(), 0, ' ');
			element = values;
		}
		else if (tag.equals("emission") ||	
				 tag.equals("ambient") ||	
				 tag.equals("diffuse") ||	
				 tag.equals("specular") ||
				 tag.equals("transparent"))
		{
			//  a color value or a texture reference
			xmlParser.next();
			// The first child start tag decides between a color and a texture; any other child
			// leaves the result null.
			XmlHelper.skipToEvent(xmlParser, XmlPullParser.START_TAG);
			if (xmlParser.getName().equals("color"))
			{
				xmlParser.next();
				XmlHelper.skipToEvent(xmlParser, XmlPullParser.TEXT);
				float[] values = ArrayTypes.parseFloats(xmlParser.getText().trim(), 0, ' ');
				// Color numbers are wrapped in FloatData; a texture child becomes a
				// ColladaTexture, which reads only its attribute.
				element = new FloatData(this, values);
			}
			else if (xmlParser.getName().equals("texture"))
			{
				ColladaTexture texture = new ColladaTexture(this, xmlParser);
				element = texture;
			}
		}
		else if (tag.equals("shininess") ||
				 tag.equals("index_of_refraction"))
		{
			//  effect/profile_COMMON/technique
			xmlParser.next();
			XmlHelper.skipToEvent(xmlParser, XmlPullParser.START_TAG);
			if (xmlParser.getName().equals("float"))
			{
				xmlParser.next();
				XmlHelper.skipToEvent(xmlParser, XmlPullParser.TEXT);
				float[] values = ArrayTypes.parseFloats(xmlParser.getText().trim(), 0, ' ');
				// Only the first number is kept, so "20 5" would give 20. A child other than float
				// leaves null.
				element = new FloatValue(this, values[0]);
			}
		}
		else if (tag.equals("node"))
		{
			//  visualScene/node
			element = new ColladaNode(this, xmlParser);
		}
		else if (tag.equals("instance_geometry"))
		{
			//  node/instance_geometry
			element = new InstanceGeometry(this, xmlParser);
		}
		else if (tag.equals("bind_material"))
		{
			element = new Technique(this, xmlParser);
		}
		else if (tag.equals("geometry"))
		{
			//  library_geometries/geometry
			element = new Geometry(this, xmlParser);
		}
		else if (tag.equals("mesh"))
		{
			//  geometry/mesh
			ColladaMeshElement mesh = new ColladaMeshElement(this, xmlParser);
			element = mesh;
		}
		else if (tag.equals("source"))
		{
			//  mesh/source
			if (marker == textMarker)
			{
				//  sampler2D/source
				XmlHelper.skipToEvent(xmlParser, XmlPullParser.TEXT);
				// Under the text marker, which ColladaSampler2D passes, source holds a plain name
				// and the trimmed string is returned. Otherwise source is a mesh data source
				// parsed into ColladaSource.
				String v = xmlParser.getText().trim();
				element = v;
			}
			else
			{
				ColladaSource mesh = new ColladaSource(this, xmlParser);
				element = mesh;
			}
		}
		else if (tag.equals("float_array"))
		{
			//  source/float_array
			FloatArray floatArray = new FloatArray(this, xmlParser);
			element = floatArray;
		}
		else if (tag.equals("technique_common"))
		{
			// Steps inside technique_common and returns its one parsed child, such as an Accessor,
			// in place of a wrapper; the marker is passed on.
			xmlParser.next();
			element = parseObjectWith(xmlParser, null, null, marker);
		}
		else if (tag.equals("accessor"))
		{
			//  technique_common/accessor
			Accessor accessor = new Accessor(this, xmlParser);
			element = accessor;
		}
		else if (tag.equals("vertices"))
		{
			//  mesh/vertices
			ColladaVertices vertices = new ColladaVertices(this, xmlParser);
			element = vertices;
		}
		else if (tag.equals("input"))
		{
			//  vertices/input
			//  polylist/input
			SourceInput input = new SourceInput(this, xmlParser);
			element = input;
		}
		else if (tag.equals("polylist"))
		{
			//  mesh/polylist
			ColladaPolylist polylist = new ColladaPolylist(this, xmlParser);
			element = polylist;
		}
		else if (tag.equals("vcount") || tag.equals("p"))
		{
			//  polylist/vcount
			//  polylist/p
			xmlParser.next();//skip start tag
			// Takes the text straight after the start tag: vcount "3 3 4" becomes {3, 3, 4}, and p
			// gives the index list in the same way.
			String v = xmlParser.getText().trim();
			short[] values = ArrayTypes.parseShorts(v, 0, ' ');
			element = values;
		}
		else if (tag.equals("image"))
		{
			//  library_images/image
			Image image = new Image(this, xmlParser);
			element = image;
		}
		else if (tag.equals("surface"))
		{
			ColladaSurface surface = new ColladaSurface(this, xmlParser);
			element = surface;
		}
		else if (tag.equals("sampler2D"))
		{
			ColladaSampler2D sampler2D = new ColladaSampler2D(this, xmlParser);
			element = sampler2D;
		}
		else if (tag.equals("newparam"))
		{
			ColladaNewParam newParam = new ColladaNewParam(this, xmlParser);
			element = newParam;
		}
		else if (tag.equals("profile_COMMON"))
		{
			ColladaProfileCommon pc = new ColladaProfileCommon(this, xmlParser);
			element = pc;
		}
		else if (tag.equals("effect"))
		{
			Effect effect = new Effect(this, xmlParser);
			element = effect;
		}
		else if (tag.equals("instance_effect"))
		{
			InstanceEffect instance = new InstanceEffect(this, xmlParser);
			element = instance;
		}
		else if (tag.equals("material"))
		{
			ColladaMaterial effect = new ColladaMaterial(this, xmlParser);
			element = effect;
		}
		else if (tag.equals("instance_material"))
		{
			ColladaInstanceMaterial instance = new ColladaInstanceMaterial(this, xmlParser);
			element = instance;
		}
		else if (tag.equals("bind_vertex_input"))
		{
			Semantic semantic = new Semantic(this, xmlParser);
			element = semantic;
		}
		else if (tag.equals("technique"))
		{
			// Without the text marker this tag is not parsed and null is returned.
			// ColladaProfileCommon passes the marker to get a ColladaTechnique.
			if (marker == textMarker)
			{
				ColladaTechnique technique = new ColladaTechnique(this, xmlParser);
				element = technique;
			}
		}
		else if (tag.equals("lambert"))
		{
			ColladaShading lambert = new ColladaShading(this, xmlParser);
			element = lambert;
			// A separate parse call after construction reads the body. ColladaPhong adds its
			// specular and shininess reading through its parseBody override.
			lambert.parse(xmlParser);
		}
		else if (tag.equals("phong"))
		{
			ColladaPhong phong = new ColladaPhong(this, xmlParser);
			element = phong;
			phong.parse(xmlParser);
		}
		else if (tag.equals("visual_scene"))
		{
			ColladaVisualScene scene = new ColladaVisualScene(this, xmlParser);
			element = scene;
		}
		else if (tag.equals("instance_visual_scene"))
		{
			ElementReference ref = new ElementReference(this, xmlParser, "url");
			// The url, with any leading # removed, is looked up in the visual scene libraries
			// already collected. So library_visual_scenes must come before the scene in the
			// document.
			ref.target = (ColladaVisualScene)ColladaLookup.findFirstElement(visualScenes, ref.url);
			element = ref;
		}
		else if (tag.equals("library_images"))
		{
			// Each library tag is returned as a ColladaLibrary of the named child kind. It is also
			// appended to that kind's list, which is created for the first library of the kind.
			element = new ColladaLibrary(this, xmlParser, "image");
			if (images == null)
			{
				images = new ObjectArray(2, 2);
			}
			images.add(element);
		}
		else if (tag.equals("library_effects"))
		{
			element = new ColladaLibrary(this, xmlParser, "effect");
			if (effects == null)
			{
				effects = new ObjectArray(2, 2);
			}
			effects.add(element);
		}
		else if (tag.equals("library_materials"))
		{
			element = new ColladaLibrary(this, xmlParser, "material");
			if (materials == null)
			{
				materials = new ObjectArray(2, 2);
			}
			materials.add(element);
		}
		else if (tag.equals("library_geometries"))
		{
			element = new ColladaLibrary(this, xmlParser, "geometry");
			if (geometries == null)
			{
				geometries = new ObjectArray(2, 2);
			}
			geometries.add(element);
		}
		else if (tag.equals("library_visual_scenes"))
		{
			element = new ColladaLibrary(this, xmlParser, "visual_scene");
			if (visualScenes == null)
			{
				visualScenes = new ObjectArray(2, 2);
			}
			visualScenes.add(element);
		}
		else if (tag.equals("scene"))
		{
			scene = new ColladaScene(this, xmlParser);
			element = scene;
		}
		else if (tag.equals("init_from"))
		{
			// Yields the trimmed text, such as an image path, as a String.
			xmlParser.next();
			XmlHelper.skipToEvent(xmlParser, XmlPullParser.TEXT);
			String v = xmlParser.getText().trim();
			element = v;
		}
		return element;
	}
    
    
    @Override
    public void dispose()
    {
    	// Each library list is disposed and then set to null, so a second dispose skips it. The
    	// scene is disposed last.
    	if (visualScenes != null)
    	{
	    	Disposer.disposeAll(visualScenes);
	    	visualScenes = null;
    	}
    	if (geometries != null)
    	{
	    	Disposer.disposeAll(geometries);
	    	geometries = null;
    	}
    	if (materials != null)
    	{
	    	Disposer.disposeAll(materials);
	    	materials = null;
    	}
    	if (scene != null)
    	{
    		scene.dispose();
    	}
    }
}
