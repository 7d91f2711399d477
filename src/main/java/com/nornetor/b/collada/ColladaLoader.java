/*
 * Loads COLLADA XML into scene nodes. parseXml checks the root and version, builds a ColladaFile
 * parse tree, and then runs passes in a fixed order. Images become bitmaps, effects become
 * appearances, and meshes become primitives, each stored in the element's value field. The visual
 * scene is then walked to make nodes that copy those primitives and receive the node transforms.
 * Because each pass reads the value fields the previous one wrote, that order must hold. Polygon
 * indices are interleaved by input offset and fan-triangulated.
 */
package com.nornetor.b.collada;

import com.nornetor.array.ObjectArray;
import com.nornetor.loader.XmlLoader;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.gfx.vertex.AnimatedNode;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.NodeGroup;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.RenderDefaults;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.gfx.vertex.Skeleton;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.gfx.vertex.VtxBuffer;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.sprite.appearance.Glow;
import com.nornetor.math.MathUtils;
import com.nornetor.math.matrix.AbstractMatrix4;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.array.DefaultArrayFactory;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.NameIndex;
import com.nornetor.xml.util.XmlHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * collada 1.4.1 loader<br>
 * this is far from a full implementation of the collada 1.4.1 spec
 * so in a sense its not really accurate to describe this as a 
 * collada 1.4.1 loader.
 */
public class ColladaLoader extends XmlLoader {
  public static final String[] EXTENSIONS = { "dae" };
  /**
   * Static, so it is shared by every loader; here it only classifies matrix values in
   * createSceneNode.
   */
  protected static final AbstractMatrix4 matrixStack = MathUtils.getStrategy();

  protected final RenderState2 document;
  protected final GeometryFactory sceneFactory;

  public ColladaLoader(ResourceBank resources, RenderState2 document) {
    super(resources, 14, ColladaLoader.EXTENSIONS,
        DefaultArrayFactory.getInstance());
    this.document = document;
    sceneFactory = document.getFactory();
  }

  /**
   * Replaces every odd-indexed float with one minus itself, in place; for example, [0.25, 0.25,
   * 0.5, 0.9] becomes [0.25, 0.75, 0.5, 0.1].
   */
  private void invertV(final float[] data) {
    for (int i = 1; i < data.length; i += 2)
      data[i] = 1f - data[i];
  }

  /**
   * Reduces a float list such as a color to the single int that setArgb takes.
   */
  protected final int countFloats(FloatData data) {
    return ColorUtil.fromFloats(2, data.values, 0);
  }

  /**
   * Builds one attribute array per input and files it under the slot that getSemanticOffset gives
   * for the input's semantic. With vertex counts, each input is fan-triangulated from the index
   * list; without them, the source floats are used as they are. Inputs whose source is not found
   * or has no Accessor are skipped.
   */
  protected VtxBuffer createPrimitives(SourceInput[] inputs, ColladaSource[] sources, short[] indices, short[] vcounts) {
    VtxBuffer retval = sceneFactory.createVertexSetOfType(0);
    ColladaSource source;
    SourceInput input;
    Accessor acc;
    int index, num;
    
    // Zero selects the untriangulated path below; a nonzero value sizes the output of
    // buildTriangleVertices.
    index = vcounts == null ? 0 : RenderDefaults.computeIndexCount(vcounts, 3);

    // The index step is the highest input offset plus one, not the number of inputs.
    int step = 0;
    // Offsets 0, 1 and 1 give a step of 2, so each polygon vertex takes two shorts in indices.
    for (int i = 0; i < inputs.length; i++) step = Math.max(step, inputs[i].offset + 1);

    for (int i = 0; i < inputs.length; i++) {
      input = inputs[i];
      // Input sources are # references; the hash is stripped and the rest is matched against
      // source ids.
      source = (ColladaSource) NameIndex.findNamed(sources, ColladaLookup.stripHash(input.source));
      if (source == null) continue;
      if (!(source.techniqueCommon instanceof Accessor)) continue;
      acc = (Accessor) source.techniqueCommon;
      num = ColladaLookup.getSemanticOffset(input.semantic);
      if (num == -1) num = 0; // <-- this is dumb. loses info!
      
      float[] vertexData;
      
      if (index == 0) // no vertex counts
        vertexData = (float[]) source.floatArray.data;
      else 
        vertexData = buildTriangleVertices((float[]) source.floatArray.data, acc.stride, indices, input.offset, step, vcounts, index);

      VtxArray va;
      
      // Null comes from a source without float data (FloatArray leaves data null when count is 0)
      // or from buildTriangleVertices rejecting an index. An attribute array is still created for
      // the slot.
      if (vertexData == null) {
        va = sceneFactory.createAttributeArray(num, 4, 3, 0);
      } else {
        // Without vertex counts, vertexData is the source's own array, so this alters the parsed
        // data itself.
        if (num == 5) invertV(vertexData);
        va = sceneFactory.createAttributeArrayFromData(num, vertexData, acc.stride);
      }
      
      if (num == 2)
        va.addFlags(32);
        
      retval.setArrayAt(num, -1, va);
    }
    return retval;
  }

  /**
   * Returns null when the node yields no geometry and no children; otherwise the result is
   * labelled with the node id and the node's transforms are applied in document order.
   */
  protected AnimatedNode createSceneNode(ColladaNode colladaNode) {
    AnimatedNode retval;
    AnimatedNode[] nodes;

    nodes = createNodeMeshes(colladaNode);

    if (nodes == null) return null;

    if (nodes.length == 1) {
      retval = nodes[0];
    } else {
      NodeGroup group = (NodeGroup) sceneFactory.newObjectOfSubtype(13, nodes.length);
      for (int i = 0; i < nodes.length; i++)
        group.setChildAt(i, nodes[i]);
      retval = group;
    }
    
    retval.setLabel(colladaNode.elementId);
        
    // This return comes before the temp transform is obtained, so no temp is left held.
    if (colladaNode.transforms == null) return retval;
    // todo: what about "lookat" and "skew" ???
    Transform xform = DefaultTarget.obtainTemp(1);
    ColladaFloatParam m;
    float[] num;
    int slot;
    
    xform.reset();

    for (int i = 0; i < colladaNode.transforms.length; i++) {
      m = colladaNode.transforms[i];
      num = m.values;
      
      if (m.tagName.equals("matrix")) {
        slot = matrixStack.computeFlags(num);
        if (slot != 0) {
          DefaultTarget tmp = DefaultTarget.obtainTemp(1);
          tmp.setMatrix(num, slot);
          xform.copyComponents(0, tmp);
          DefaultTarget.releaseTemp(1);
        }
      } else if (m.tagName.equals("translate")) {
        // Entries that change nothing are skipped: a zero offset, a zero angle or a unit scale.
        if (!Vec3.isZero(num[0], num[1], num[2]))
          xform.addComponents(0, num[0], num[1], num[2]);
      } else if (m.tagName.equals("rotate")) {
        // rotate holds an axis x, y, z and then an angle in degrees; the factor is pi/180, so 90
        // becomes about 1.5708 radians.
        if (num[3] != 0f)
          xform.setComponents(0, num[3] * 0.017453292F, num[0], num[1], num[2]);
      } else if (m.tagName.equals("scale")) {
        if (!Vec3.isOne(num[0], num[1], num[2]))
          xform.scaleComponents(0, num[0], num[1], num[2]);
      }
    }

    AnimatedNode parent = retval;
    
    // The accumulated transform is combined into the node only after every entry is read, and it
    // is released only after that.
    parent.prepareTransform().combineWith(xform);
    DefaultTarget.releaseTemp(1);
    return retval;
  }

  /**
   * Only ColladaMeshElement meshes produce a node; all others return null, and createNodeMeshes drops
   * nulls. This copies the mesh that buildMeshNodes stored in skin.value, so buildMeshNodes must
   * run first.
   */
  protected AnimatedNode createGeometryNode(InstanceGeometry geometry) {
    AnimatedNode retval = null;
    Geometry instance;
    Skeleton part;
    
    instance = (Geometry) geometry.target;
    
    if (instance.mesh instanceof ColladaMeshElement) {
      part = (Skeleton) ((Skeleton) ((ColladaMeshElement) instance.mesh).value).copy();
      
      // set surface ...
      
      if (geometry.bindMaterial != null) {
        Effect effect;
        
        if (geometry.bindMaterial.commonTechnique instanceof ColladaInstanceMaterial) {
          // bind_material's technique_common holds an instance material whose binding references
          // an effect. effect.value is the Appearance stored by bindEffects, so bindEffects must
          // run before this.
          effect = (Effect)  ((ColladaMaterial) ((ColladaInstanceMaterial) geometry.bindMaterial.commonTechnique).binding).reference.target; 
          part.setTexture(0, (ParentNode) effect.value);
        }
      }
      
      retval = part;
    }
    
    
    return retval;
  }

  /**
   * Looks each image's initFrom up as a bitmap entry joined to currentName(), and stores it in the
   * image's value, where bindEffects reads it.
   */
  protected void loadImages(ObjectArray images) {
    int i, j, count;
    ColladaLibrary library, sublibrary;
    Image img;
    String file;
    // With an IMAGE_PATH_SUFFIX property, the file's extension is replaced by the suffix and
    // UriUtils.resolve then combines the result with the original extension. With no property
    // store or no such property, the path is used as given.
    PropertyStore props = (PropertyStore) popHandle().getUserData();
    String fnp = props == null ? null : props.getString("IMAGE_PATH_SUFFIX");

    count = images.getSize();

    for (i = 0; i < count; i++) {
      library = (ColladaLibrary) images.get(i);
      sublibrary = library;

      for (j = 0; j < sublibrary.items.length; j++) {
        img = (Image) sublibrary.items[j];
        file = img.initFrom;
        if (fnp != null) {
          file = UriUtils.removeExtension(file) + fnp;
          file = UriUtils.resolve(file, UriUtils.getExtension(img.initFrom));
        }
        file = UriUtils.join(currentName(), file);
        img.value = (Bitmap2) lookupEntry(file, 2);
      }
    }
  }

  /**
   * Gives each effect a new Appearance. Surfaces get their image's bitmap, samplers attach a
   * binding to their surface's bitmap, and shading colors become a Glow. The result goes into
   * effect.value. loadImages must already have set the image values.
   */
  protected void bindEffects(ObjectArray effects, ObjectArray images) {
    int c, j, k, count;
    ColladaLibrary library, sublibrary;
    Effect effect;
    ColladaProfile profile;
    Appearance appearance;
    Glow material;
    ColladaNewParam param;
    ParamSource source;
    ColladaSurface surface;
    Image image;
    ColladaTechnique technique;
    ColladaShading shading;
    ColladaPhong phong;

    count = effects.getSize();

    // bind texture and material params to each effect
    for (c = 0; c < count; c++) {
      library = (ColladaLibrary) effects.get(c);
      sublibrary = library;

      for (j = 0; j < sublibrary.items.length; j++) {
        effect = (Effect) sublibrary.items[j];
        appearance = (Appearance) sceneFactory.newObjectOfTypeOnly(412);
        profile = (ColladaProfileCommon) effect.profiles[0]; // assume/require common profile exists!

        // Params are handled in list order and a sampler reads surface.value, so a surface holds
        // its bitmap only if it is listed before the sampler that names it.
        if (profile.newParams != null)
          for (k = 0; k < profile.newParams.length; k++) {
            param = profile.newParams[k];
            source = param.source;
            if (source instanceof ColladaSurface) {
              surface = (ColladaSurface) source;
              if (surface.initFrom != null) {
                image = (Image) ColladaLookup.findFirstElement(images, surface.initFrom);
                surface.value = (Bitmap2) image.value;
              }
            } else if (source instanceof ColladaSampler2D) {
              // lookup surface
              param = (ColladaNewParam) ColladaLookup.findElement(profile, ((ColladaSampler2D) source).source);
              surface = (ColladaSurface) param.source;
              appearance.setChild(0, sceneFactory.createVertexBinding((Bitmap2) surface.value));
            } // ends: else if (source instanceof ColladaSampler2D)
          } // for k (param)

        // bind color values of material ...
        technique = (ColladaTechnique) profile.technique;
        if (technique.shader instanceof ColladaShading) {
          // Color slots are 0 emission, 1 ambient and 3 transparent, plus 2 specular for phong;
          // each is set only when the color is given as a float list.
          material = (Glow) sceneFactory.newObjectOfTypeOnly(Glow.CODE_GLOW);

          shading = (ColladaShading) technique.shader;
          if (shading.emission instanceof FloatData) {
            material.setArgb(0, countFloats((FloatData) shading.emission));
          }
          if (shading.ambient instanceof FloatData) {
            material.setArgb(1, countFloats((FloatData) shading.ambient));
          }

          if (shading.transparent instanceof FloatData) {
            material.setArgb(3, countFloats((FloatData) shading.transparent));
          }
          if (shading instanceof ColladaPhong) {
            phong = (ColladaPhong) shading;
            if (phong.specular instanceof FloatData)
              material.setArgb(2, countFloats((FloatData) phong.specular));
            if (phong.shininess instanceof FloatValue) {
              material.setStrength(((FloatValue) phong.shininess).value2);
            }
          }

          appearance.setGlow(material);
        }
        // This is stored even when the technique has no ColladaShading; in that case setGlow is
        // never called.
        effect.value = appearance;
      } // for j (effect)
    } // for c (library)
  }

  @Override
  protected void parseXml(XmlPullParser parser, ObjectArray result) throws IOException, XmlPullParserException {
    if (parser.getEventType() != XmlPullParser.START_DOCUMENT) return;

    ColladaFile file;
    
    parser.next();
    parser.getEventType();
    if (!parser.getName().equals("COLLADA")) return;
    // check version
    if (!XmlHelper.getAttribute(parser, "version").equals("1.4.1")) return;
    
    file = new ColladaFile(parser);

    // The order matters: bindEffects reads image bitmaps, and createNodes reads effect appearances
    // and the primitives built by buildMeshNodes.
    if (file.images != null)
      loadImages(file.images);
    if (file.effects != null) 
      bindEffects(file.effects, file.images);
    if (file.geometries != null)
      buildMeshNodes(file.geometries);
    result.add(createNodes(file));
    file.dispose();
  }

  /**
   * Fan-triangulates the polygons for one input. index starts at the input's offset, and step is
   * the size of one vertex group. For a 4-vertex polygon with step 2 and offset 0, it reads
   * positions 0, 2, 4 and then 0, 4, 6, and index then moves on by 8. Each picked vertex copies
   * stride floats. Returns null on bad arguments or on any position out of range.
   */
  protected float[] buildTriangleVertices(final float[] source, int stride, short[] indices, int index, int step, short[] vcounts, int finalVertexCount) {
    if (source == null || indices == null || stride < 0 || step <= 0 || finalVertexCount < 0) return null;
    // Computed in long so that an oversized count returns null instead of wrapping around.
    long size = (long) finalVertexCount * 3 * stride;
    if (size > Integer.MAX_VALUE) return null;
    float[] retval = new float[(int) size];
    int j, k, n;
    int x = 0;
    int off;

    for (int i = 0; i < vcounts.length; i++) {
      // reuse 1st vtx index pos for each triangle of the polygon: 0,1,2 ; 0,2,3 ; 0,3,4 etc.
      off = vcounts[i] - 3 + 1;

      for (j = 0, k = index + step; j < off; j++) {
        // k + step is checked because k advances once more before the third read. x is checked so
        // that a count too small for the polygons returns null.
        if (index < 0 || index >= indices.length || k < 0 || (long) k + step >= indices.length
            || (long) x + 3L * stride > retval.length) return null;

        n = indices[index];
        if (!isVertexInRange(source, stride, n)) return null;
        System.arraycopy(source, n * stride, retval, x, stride);
        x += stride;

        n = indices[k];
        if (!isVertexInRange(source, stride, n)) return null;
        System.arraycopy(source, n * stride, retval, x, stride);
        x += stride;

        k += step;
        n = indices[k];
        if (!isVertexInRange(source, stride, n)) return null;
        System.arraycopy(source, n * stride, retval, x, stride);
        x += stride;
      }

      index += vcounts[i] * step;
    }
    
    return retval;
  }

  /**
   * True when the stride floats starting at n * stride all lie inside source; long math keeps a
   * large n from wrapping.
   */
  private static boolean isVertexInRange(final float[] source, int stride, int n) {
    return n >= 0 && (long) n * stride + stride <= source.length;
  }

  /**
   * Replaces the VERTEX input with all inputs of the vertices element and keeps the others in
   * place. The result is sized for exactly one VERTEX entry: [VERTEX, NORMAL] with [POSITION]
   * gives [POSITION, NORMAL].
   */
  protected SourceInput[] mergeVertexInputs(SourceInput[] a, SourceInput[] v) {
    SourceInput[] retval = new SourceInput[a.length + v.length - 1];
    SourceInput current;
    int i, j, t;
    
    for (i = 0, t = 0; i < a.length; i++) {
      current = a[i];
      if (current.semantic.equals("VERTEX")) {
        for (j = 0; j < v.length; j++) retval[t++] = v[j];
      } else {
        retval[t++] = current;
      }
    }
    
    return retval;
  }
  
  /**
   * Builds nodes for the top-level nodes of the visual scene that the file's scene references,
   * drops those that yield null, and sizes the array to what remains.
   */
  protected AnimatedNode[] createNodes(ColladaFile file) {
    ColladaVisualScene scene;
    AnimatedNode node;
    int i;
    ObjectArray holding;
    
    scene = (ColladaVisualScene) file.scene.visualScene.target;
    holding = new ObjectArray(scene.nodes.length, 0);
    
    for (i = 0; i < scene.nodes.length; i++) {
      node = createSceneNode(scene.nodes[i]);
      if (node != null) holding.add(node);
    }
    
    AnimatedNode[] retval = new AnimatedNode[holding.getSize()];
    holding.copyTo(retval);
    return retval;
  }
  
  /**
   * Builds a primitive only for ColladaMeshElement meshes and stores it in skin.value for
   * createGeometryNode to copy. Only the first polylist is used. With no components, the vertex
   * inputs are used without indices.
   */
  protected void buildMeshNodes(ObjectArray geometries) {
    VtxBuffer bundle;
    ColladaVertices vs;
    ColladaLibrary library, sublibrary;
    Geometry instance;
    Skeleton part;
    ColladaComponent[] comps;

    GeometryFactory factory = document.getFactory();
    int c, j, k;
    
    c = geometries.getSize();

    for (int i = 0; i < c; i++) {
      library = (ColladaLibrary) geometries.get(i);
      sublibrary = library;

      for (j = 0; j < sublibrary.items.length; j++) {
        instance = (Geometry) sublibrary.items[j];

        if (instance.mesh instanceof ColladaMeshElement) {
          ColladaMeshElement skin = (ColladaMeshElement) instance.mesh;
          vs = skin.vertices;
          part = factory.createPrimitiveByKind(0);

          comps = skin.components;

          // Non-polylist components are skipped; if none is a polylist, part is stored without a
          // mesh.
          if (comps != null) {
            // currently we support exactly 1 component.
            for (k = 0; k < comps.length; k++) {
              if (comps[k] instanceof ColladaPolylist) {
                ColladaPolylist plgon = (ColladaPolylist) comps[k];
                SourceInput[] merged = mergeVertexInputs(plgon.inputs, vs.inputs);
                bundle = createPrimitives(merged, skin.sources, plgon.indices, plgon.vertexCounts);
                part.setMesh(bundle);
                part.setPartCount(1);
                part.setShader(0, factory.createIndexBatch(3, null, null));
                break;
              }
            }
          } else {
            bundle = this.createPrimitives(vs.inputs, skin.sources, null, null);
            part.setMesh(bundle);
          }

          skin.value = part;
        } // end:  if (sublibrary.items[j].mesh instanceof ColladaMeshElement)
      }
    }

  }

  /**
   * Geometry instances come first, then child nodes, each in document order, and null results are
   * left out. Returns null rather than an empty array when nothing is produced.
   */
  protected AnimatedNode[] createNodeMeshes(ColladaNode source) {
    ObjectArray nodes = new ObjectArray(0, 4);

    if (source.geometryInstances != null) {
      for (int i = 0; i < source.geometryInstances.length; i++) {
        AnimatedNode child = createGeometryNode(source.geometryInstances[i]);
        if (child != null) nodes.add(child);
      }
    }

    if (source.childNodes != null) {
      for (int i = 0; i < source.childNodes.length; i++) {
        AnimatedNode child = createSceneNode(source.childNodes[i]);
        if (child != null) nodes.add(child);
      }
    }
    
    int count = nodes.getNonNullCount();

    if (count == 0) return null;

    AnimatedNode[] retval = new AnimatedNode[count];
    nodes.firstNonNullIndex();
    nodes.copyTo(retval);
    return retval;
  }

}
