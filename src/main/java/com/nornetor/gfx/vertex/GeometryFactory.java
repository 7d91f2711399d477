/*
 * Builds the engine's renderable objects. It maps numeric object type codes to concrete node
 * classes and wraps raw float and short arrays into vertex attribute arrays and index batches. It
 * also generates cylinder, sphere and wire-cube meshes, which all pass through buildModel into a
 * Binding. Image creation goes through the loader of the RenderState2 received in setScene, so the
 * image and texture calls need setScene to have run first. setScene also creates, once, a default
 * pipeline and four preset texture states that selectTexture later picks from by flag bits.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.render.anim.SceneController;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.b.o.d.particles.ColorSprite;
import com.nornetor.b.o.d.particles.FlashEffect;
import com.nornetor.b.o.d.particles.ParticleGroup;
import com.nornetor.render.sprite.BatchSprite;
import com.nornetor.render.sprite.FlaggedSprite;
import com.nornetor.render.sprite.ListSprite;
import com.nornetor.render.sprite.MovingSprite;
import com.nornetor.render.sprite.PlaneSprite;
import com.nornetor.render.sprite.QuadSprite;
import com.nornetor.render.sprite.RingSprite;
import com.nornetor.render.sprite.TextureSprite;
import com.nornetor.render.sprite.TiledSprite;
import com.nornetor.geometry.RayIntersector;
import com.nornetor.math.scene.StateNode;
import com.nornetor.b.r.transform.TransformNode;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.support.ArrayTypes;
import com.nornetor.b.core.ObjectFactory;

public abstract class GeometryFactory extends BitmapFontLoader {
    /**
     * Eight corners of the cube spanning 0 to 1, three floats each; vertex i sits at x = bit 2, y
     * = bit 1, z = bit 0 of i, so each index pair below joins two corners that differ in one bit.
     */
    private static final float[] unitCubeVertices = new float[] { 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F,
            0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F };
    // line pairs forming the twelve cube edges
    private static final short[] unitCubeIndices = new short[] { 0, 1, 1, 3, 3,
            2, 2, 0, 4, 5, 5, 7, 7, 6, 6, 4, 0, 4, 1, 5, 2, 6, 3, 7 };
    /**
     * Set by setScene; getRenderer3, getBackend and every image or texture call that depends on
     * them need it non-null.
     */
    RenderState2 renderer;
    /**
     * Created on the first setScene only; load hands nodes to it, so load cannot run before that.
     */
    private ElementVisitor defaultPipeline;
    /**
     * The four preset states built in setScene and returned by selectTexture: depth from type 8,
     * base from 0, overlay from 9, normal from 1.
     */
    private ParentNode depthTexture;
    private ParentNode baseTexture;
    private ParentNode overlayTexture;
    private ParentNode normalTexture;

    public GeometryFactory(ResourceBank bank) {
        super(bank);
    }

    @Override
    protected int layerFor(SceneNode node) {
        return node instanceof TintedSprite ? TransformNode.getSlotCount() : -1;
    }

    @Override
    public Bitmap2 createImage(int w, int h) {
        return this.getBackend().createImage(w, h);
    }

    @Override
    public Bitmap2 decodeImage(byte[] data, int off, int len) {
        return this.getBackend().decodeImage(data, off, len);
    }

    @Override
    public Bitmap2 createImageFromPixels(int[] data, int w, int h) {
        return this.getBackend().createImageFromPixels(data, w, h);
    }

    RenderState createSurfaceState(Bitmap2 tex, int ct, int ma, int mi,
            int dept, int alph, boolean cube) {
        // Builds the type-415 object that RenderState2.acquireTexture registers when no existing
        // state matches the same image and parameters.
        RenderState te = (RenderState) this.newObjectOfTypeOnly(415);
        te.setOwner(tex);
        te.setPair(ct, ma);
        te.setTriple(mi, dept, alph);
        te.setFlag(cube);
        return te;
    }

    public Appearance createVertexBinding(Bitmap2 createImage) {
        Appearance attributes = (Appearance) this.newObjectOfTypeOnly(404);
        attributes.setTarget(createImage);
        return attributes;
    }

    public MeshBuffer createBatch(int batchSize) {
        return new QuadFloatBuffer(this, batchSize);
    }

    public VtxArray createAttributeArray(int kind, int type, int factor, int capacity) {
        // Kind 4 produces type 422, the object createColorBuffer casts to IndexedArray; all other
        // kinds produce type 405. The requested element type goes through the renderer's
        // resolveUnit, so the stored layout may use a fallback or default type instead.
        VtxArray array = (VtxArray) this.newObjectOfTypeOnly(kind == 4 ? 422 : 405);
        array.setLayout(this.getRenderer3().resolveUnit(kind, type), factor, capacity);
        array.setAttribIndex(kind);
        return array;
    }

    public VtxArray createAttributeArrayFromData(int kind, Object values, int factor) {
        // Infers the element type and count from the array itself. Capacity is the array length
        // divided by factor: for the 24-float unit cube with factor 3 it is 8, and integer
        // division drops any remainder.
        int type = ArrayTypes.typeCodeOf(values);
        // Type code 2 is replaced by 66 before layout resolution, the same substitution that
        // resolveUnit's fallback makes for it.
        if (type == 2) {
            type = 66;
        }

        int capacity = ArrayTypes.lengthOf(values) / factor;
        VtxArray array = this.createAttributeArray(kind, type, factor, capacity);
        array.setData(values, type, 0, capacity);
        return array;
    }

    public VtxBuffer createVertexSet(VtxArray positions, VtxArray normals,
            VtxArray tangents, VtxArray[] texCoords, int type) {
        // Positions always go to slot 1 and are not null-checked. Normals and tangents fill slots
        // 2 and 3 only when present. Each non-null texture coordinate set goes to slot 5 at its
        // own array index, so null entries leave those indices empty.
        VtxBuffer geometry = this.createVertexSetOfType(type);
        geometry.setArray(1, positions);
        if (normals != null) {
            geometry.setArray(2, normals);
        }

        if (tangents != null) {
            geometry.setArray(3, tangents);
        }

        if (texCoords != null) {
            for (int i = 0; i < texCoords.length; ++i) {
                if (texCoords[i] != null) {
                    geometry.setArrayAt(5, i, texCoords[i]);
                }
            }
        }

        return geometry;
    }

    public FlashEffect createBillboard(float px, float py,
            Bitmap2 texture, float opacity) {
        FlashEffect sprite = (FlashEffect) this.newObjectOfTypeOnly(430);
        sprite.spawnAt(px, py, texture, opacity);
        return sprite;
    }

    public SkinnedNode createIndexBatch(int type, short[] skinRefs, short[] skinWeights) {
        // buildModel passes the mesh's index data as skinRefs and null weights.
        SkinnedNode indexSet = (SkinnedNode) this.newObjectOfTypeOnly(407);
        indexSet.setLayer(type);
        indexSet.setSkeleton(skinRefs);
        indexSet.setSkinWeights(0, skinWeights);
        return indexSet;
    }

    public IndexedArray createColorBuffer(Object colors) {
        // Builds a single-component kind-4 array; the cast relies on kind 4 yielding type 422 in
        // createAttributeArray.
        return (IndexedArray) this.createAttributeArrayFromData(4, colors, 1);
    }

    public Binding createCylinder(float height, float radius, int slices,
            int winding, boolean normals, boolean uvs, float phase) {
        // Vertex layout: a ring at +height/2 starts at index 0 and a second ring at -height/2
        // starts at topCapOffset. Then come a centre vertex at the upper end (index
        // bottomCapOffset) and one at the lower end (index topCenterIdx). With uvs each ring gets
        // an extra seam vertex at a full turn so u can reach 1. Example: 16 slices without uvs
        // give ring offsets 0 and 16, centres at 32 and 33, 34 vertices, 102 floats and 192
        // indices.
        int ringVerts = uvs ? slices + 1 : slices;
        int topCapOffset = 0 + ringVerts;
        int bottomCapOffset = topCapOffset + ringVerts;
        int topCenterIdx = bottomCapOffset + 1;
        int bottomCenterIdx = topCenterIdx + 1;
        int posOffset = bottomCapOffset * 3;
        int posEnd = topCenterIdx * 3;
        int totalFloats = bottomCenterIdx * 3;
        int posIdx = 0;
        int capIdx = topCapOffset * 3;
        int uvIdx = 0;
        int capUvIdx = 0;
        float[] positions = new float[totalFloats];
        float[] normalData;
        if (normals) {
            normalData = new float[totalFloats];
        } else {
            normalData = null;
        }

        float[] uvData;
        if (uvs) {
            uvData = new float[bottomCenterIdx * 2];
        } else {
            uvData = null;
        }

        // phase rotates every vertex by a fraction of a full turn; for example, 0.25 starts slice
        // 0 a quarter turn round.
        float angle = 6.2831855F * phase;
        float halfHeight = height / 2.0F;
        float pz = -halfHeight;
        // The centre vertices keep x and z at 0 from array creation; only their y and vertical
        // normals are set here.
        positions[posOffset + 1] = halfHeight;
        positions[posEnd + 1] = pz;
        if (normalData != null) {
            normalData[posOffset + 1] = 1.0F;
            normalData[posEnd + 1] = -1.0F;
        }

        if (uvData != null) {
            uvData[bottomCapOffset * 2] = 0.5F;
            uvData[bottomCapOffset * 2 + 1] = 0.0F;
            uvData[topCenterIdx * 2] = 0.5F;
            uvData[topCenterIdx * 2 + 1] = 1.0F;
            uvIdx = 0;
            capUvIdx = topCapOffset * 2;
        }

        int slice;
        float sinAngle;
        float x;
        for (slice = 0; slice < ringVerts; ++slice) {
            float theta = 6.2831855F * slice / slices + angle;
            sinAngle = (float) Math.sin(theta);
            float cosAngle = (float) Math.cos(theta);
            x = sinAngle * radius;
            float y = cosAngle * radius;
            positions[posIdx + 0] = x;
            positions[posIdx + 1] = halfHeight;
            positions[posIdx + 2] = y;
            positions[capIdx + 0] = x;
            positions[capIdx + 1] = pz;
            positions[capIdx + 2] = y;
            // Both rings carry the horizontal radial normal; only the two centre vertices carry
            // the +1 and -1 vertical normals.
            if (normalData != null) {
                normalData[posIdx + 0] = sinAngle;
                normalData[posIdx + 1] = 0.0F;
                normalData[posIdx + 2] = cosAngle;
                normalData[capIdx + 0] = sinAngle;
                normalData[capIdx + 1] = 0.0F;
                normalData[capIdx + 2] = cosAngle;
            }

            // u runs from 0 to 1 across the slices; the upper ring uses v 0.1 and the lower ring
            // 0.9, between the centre vertices' 0 and 1.
            if (uvData != null) {
                float u = (float) slice / slices;
                uvData[uvIdx + 0] = u;
                uvData[uvIdx + 1] = 0.1F;
                uvData[capUvIdx + 0] = u;
                uvData[capUvIdx + 1] = 0.9F;
                uvIdx += 2;
                capUvIdx += 2;
            }

            posIdx += 3;
            capIdx += 3;
        }

        slice = 0;
        // Four triangles per slice: two for the side quad and one fan triangle to each centre
        // vertex.
        short[] indices = new short[slices * 4 * 3];

        for (int i = 0; i < slices; ++i) {
            // Without uvs, next wraps the last slice back to vertex 0. With uvs ringVerts is
            // slices + 1, so next reaches the seam vertex and never wraps.
            int next = (i + 1) % ringVerts;
            indices[slice++] = (short) (0 + next);
            indices[slice++] = (short) (0 + i);
            indices[slice++] = (short) (topCapOffset + i);
            indices[slice++] = (short) (topCapOffset + next);
            indices[slice++] = (short) (0 + next);
            indices[slice++] = (short) (topCapOffset + i);
            indices[slice++] = (short) (0 + next);
            indices[slice++] = (short) bottomCapOffset;
            indices[slice++] = (short) (0 + i);
            indices[slice++] = (short) (topCapOffset + i);
            indices[slice++] = (short) topCenterIdx;
            indices[slice++] = (short) (next + topCapOffset);
        }

        // winding 1 turns the faces inside out and flips the normals with them
        if (winding == 1) {
            RayIntersector.flipTriangleWinding(indices);
            if (normalData != null) {
                ArrayUtils.negateRange(normalData, 0, normalData.length);
            }
        }

        // The UV array goes in the fourth argument, which buildModel stores as a two-component
        // kind-5 array; 3 becomes the index batch's layer.
        return this.buildModel(positions, normalData, (Object) null, uvData,
                3, indices, (Bitmap2) null);
    }

    public Binding createSphere(float radius, int sx, int sy, int winding,
            boolean normals, boolean uvs, float phase) {
        // Generates rings = sy - 1 latitude rings of columns vertices each, then a pole vertex at
        // +radius (index verticesPerRing) and one at -radius. sy must be at least 2 for the pole
        // triangles to fit the index array. Example: sx 16 and sy 8 without uvs give 7 rings of
        // 16, poles at 112 and 113, 114 vertices and 672 indices. Indices are shorts, so the
        // vertex count has to stay within the short range.
        int columns = uvs ? sx + 1 : sx;
        int rings = sy - 1;
        int verticesPerRing = columns * rings;
        int topVertexIndex = verticesPerRing;
        int bottomRingStart = 0 + (rings - 1) * columns;
        int bottomVertexIndex = topVertexIndex + 1;
        int totalVertices = bottomVertexIndex + 1;
        int topPosBase = topVertexIndex * 3;
        int bottomPosBase = bottomVertexIndex * 3;
        int posTotal = totalVertices * 3;
        int posWriter = 0;
        float[] positions = new float[posTotal];
        float[] normalData;
        if (normals) {
            normalData = new float[posTotal];
        } else {
            normalData = null;
        }

        float[] uvData;
        if (uvs) {
            uvData = new float[totalVertices * 2];
        } else {
            uvData = null;
        }

        float angle = 6.2831855F * phase;
        positions[topPosBase + 1] = radius;
        positions[bottomPosBase + 1] = -radius;
        if (normalData != null) {
            normalData[topPosBase + 1] = 1.0F;
            normalData[bottomPosBase + 1] = -1.0F;
        }

        if (uvData != null) {
            uvData[topVertexIndex * 2] = 0.5F;
            uvData[topVertexIndex * 2 + 1] = 0.0F;
            uvData[bottomVertexIndex * 2] = 0.5F;
            uvData[bottomVertexIndex * 2 + 1] = 1.0F;
        }

        int ringIdx = 0;

        float v;
        int column;
        for (int ring = 0; ring < rings; ++ring) {
            // v spaces the rings evenly strictly between the poles. With 7 rings it runs from 1/8
            // to 7/8, giving latitudes from 67.5° down to -67.5°, so ring 0 lies nearest the top
            // pole.
            v = (float) (ring + 1) / (rings + 1);
            float longitude = 1.5707964F - 3.1415927F * v;
            float sinLng = (float) Math.sin(longitude);
            float cosLng = (float) Math.cos(longitude);

            for (column = 0; column < columns; ++column) {
                // sin and cos of theta scaled by cosLng, with sinLng as the height, give a point
                // on the unit sphere. Dividing by its computed length gives the normal, and
                // multiplying by radius gives the position.
                float theta = 6.2831855F * column / sx + angle;
                float sx2 = (float) Math.sin(theta) * cosLng;
                float sy2 = (float) Math.cos(theta) * cosLng;
                float length = Vec3.lengthOf(sx2, sinLng, sy2);
                float invLen = 1.0F / length;
                float nx = sx2 * invLen;
                float ny = sinLng * invLen;
                float nz = sy2 * invLen;
                positions[posWriter + 0] = nx * radius;
                positions[posWriter + 1] = ny * radius;
                positions[posWriter + 2] = nz * radius;
                if (normalData != null) {
                    normalData[posWriter + 0] = nx;
                    normalData[posWriter + 1] = ny;
                    normalData[posWriter + 2] = nz;
                }

                if (uvData != null) {
                    uvData[ringIdx + 0] = (float) column / sx;
                    uvData[ringIdx + 1] = v;
                    ringIdx += 2;
                }

                posWriter += 3;
            }
        }

        // Each column emits rings - 1 quads of two triangles plus two pole triangles, which is 6 *
        // rings indices per column and (sy - 1) * sx * 6 in total.
        short[] indices = new short[(sy - 1) * sx * 2 * 3];
        int indexWriter = 0;

        for (column = 0; column < sx; ++column) {
            // As in createCylinder, next wraps to column 0 only when there is no uv seam column.
            int next = (column + 1) % columns;
            int ringUp = 0 + columns;
            int ringDown = 0;

            // ringDown and ringUp restart at the first two rings for each column and step down one
            // ring per quad.
            for (int ring = 0; ring < rings - 1; ++ring) {
                indices[indexWriter++] = (short) (ringDown + next);
                indices[indexWriter++] = (short) (ringDown + column);
                indices[indexWriter++] = (short) (ringUp + column);
                indices[indexWriter++] = (short) (ringUp + next);
                indices[indexWriter++] = (short) (ringDown + next);
                indices[indexWriter++] = (short) (ringUp + column);
                ringDown += columns;
                ringUp += columns;
            }

            // fans closing the first and last ring onto the two pole vertices
            indices[indexWriter++] = (short) (0 + next);
            indices[indexWriter++] = (short) topVertexIndex;
            indices[indexWriter++] = (short) (0 + column);
            indices[indexWriter++] = (short) (bottomRingStart + column);
            indices[indexWriter++] = (short) bottomVertexIndex;
            indices[indexWriter++] = (short) (bottomRingStart + next);
        }

        if (winding == 1) {
            RayIntersector.flipTriangleWinding(indices);
            if (normalData != null) {
                ArrayUtils.negateRange(normalData, 0, normalData.length);
            }
        }

        return this.buildModel(positions, normalData, (Object) null, uvData,
                3, indices, (Bitmap2) null);
    }

    public Binding createSimpleSphere(float radius, int slices, int winding,
            boolean normals, boolean uvs, float phase) {
        // Uses half the slice count as sy, so 16 slices give sy 8 and 7 rings; slices must be at
        // least 4.
        return this.createSphere(radius, slices, slices / 2, winding, normals,
                uvs, phase);
    }

    public Skeleton createModel(Binding geometry) {
        Skeleton mesh = (Skeleton) this.newObjectOfTypeOnly(400);
        mesh.addPart(geometry);
        return mesh;
    }

    public Skeleton createModelFromData(Object positions, Object normals,
            Object tangents, Object texCoords, int type, short[] indices,
            Bitmap2 texture) {
        // Builds one Binding from the raw arrays and wraps it as the only part of a new Skeleton.
        Binding geometry = this.buildModel(positions, normals, tangents,
                texCoords, type, indices, texture);
        return this.createModel(geometry);
    }

    @Override
    protected Object createObject(int nodeType, int attrCount, Object initData) {
        // Maps a numeric object type code to the class it instantiates; codes not listed go to the
        // superclass.
        switch (nodeType) {
        case 13:
            return new NodeGroup(this);
        case 105:
            return new LayeredMeshRenderer(this);
        case 111:
            // For 111, attrCount is replaced by the int that ObjectFactory reads from initData,
            // and bit 2 of that value selects FlaggedSprite over TextureSprite.
            attrCount = ObjectFactory.getIntValue(initData, 0, 1);
            return (attrCount & 2) != 0 ? new FlaggedSprite(this,
                    attrCount) : new TextureSprite(this, attrCount);
        case 112:
            return new TiledSprite(this, ObjectFactory.getIntValue(initData, 0, 1));
        case 113:
            return new RingSprite(this, ObjectFactory.getIntValue(initData, 0, 1));
        case 114:
            return new PlaneSprite(this, ObjectFactory.getIntValue(initData, 0, 1));
        case 116:
            return new ListSprite(this, ObjectFactory.getIntValue(initData, 0, 1));
        case 117:
            return new MovingSprite(this, ObjectFactory.getIntValue(initData, 0, 1));
        case 400:
            return new Skeleton(this, 0);
        case 401:
            return new Sprite(this);
        case 402:
            // attrCount 1 selects StereoCamera; createDefaultShader requests subtype 1 when the
            // renderer reports stereo support.
            return attrCount == 1 ? new StereoCamera(this) : new PerspectiveCamera(this);
        case 403:
            return new Light(this);
        case 404:
            return new Appearance(this);
        case 406:
            // The vertex set type comes from initData, which createVertexSetOfType passes as an
            // Integer.
            return new VtxBuffer(this, ObjectFactory.getIntValue(initData, 0, 0));
        case 407:
            return new SkinnedNode(this);
        case 413:
            return new ColorSprite(this);
        case 414:
            return new SkeletonMesh(this);
        case 417:
            return new Bone(this);
        case 420:
            return new ParticleGroup(this);
        case 430:
            return new FlashEffect(this);
        default:
            return super.createObject(nodeType, attrCount, initData);
        }
    }

    public void load(ParentNode pars) {
        // Requires setScene to have created the default pipeline first.
        this.defaultPipeline.handle(pars);
    }

    @Override
    protected void setScene(SceneController scene) {
        super.setScene(scene);
        // The scene passed here must be a RenderState2, since it is cast and stored as the
        // renderer.
        this.renderer = (RenderState2) scene;
        // The null check makes the pipeline and the four presets a one-time setup even if the
        // scene is set again. The pipeline is created first because each load call hands a texture
        // to it, and flag 16 is cleared on each preset before it is loaded.
        if (this.defaultPipeline == null) {
            this.defaultPipeline = (ElementVisitor) this
                    .newObjectOfTypeOnly(421);
            this.depthTexture = this.createTexture(8);
            this.depthTexture.removeFlags(16);
            this.load(this.depthTexture);
            this.baseTexture = this.createTexture(0);
            this.baseTexture.removeFlags(16);
            this.load(this.baseTexture);
            this.overlayTexture = this.createTexture(9);
            this.overlayTexture.removeFlags(16);
            this.load(this.overlayTexture);
            this.normalTexture = this.createTexture(1);
            this.normalTexture.removeFlags(16);
            this.load(this.normalTexture);
        }
    }

    public BatchSprite createSamplerBinding(int ht, int wh) {
        return new BatchSprite(this, ht, wh);
    }

    public Binding buildModel(Object positions, Object normals,
            Object tangents, Object colors, int type, short[] indexData,
            Bitmap2 tex) {
        // Positions, normals and tangents are read as three-component arrays and the fourth array
        // as a two-component kind-5 array. Any null optional array leaves its slot null in the
        // Binding.
        VtxArray position = this.createAttributeArrayFromData(1, positions, 3);
        VtxArray normal = normals == null ? null : this
                .createAttributeArrayFromData(2, normals, 3);
        VtxArray tangent = tangents == null ? null : this
                .createAttributeArrayFromData(3, tangents, 3);
        VtxArray color = colors == null ? null : this
                .createAttributeArrayFromData(5, colors, 2);
        SkinnedNode index = this.createIndexBatch(type, indexData,
                (short[]) null);
        ParentNode attrs = (ParentNode) this
                .newObjectOfTypeOnly(412);
        // The type-412 attribute node gets the image's binding at child 0 only when tex is given.
        if (tex != null) {
            attrs.setChild(0, this.createVertexBinding(tex));
        }

        return new Binding(position, normal, tangent, color, index, attrs);
    }

    @Override
    protected StateNode createRenderState(SceneNode node) {
        // TintedSprite nodes, which also get their own layer from layerFor, receive a fresh
        // StateNode with flags 24; other nodes get none.
        if (node instanceof TintedSprite) {
            StateNode bind = new StateNode();
            bind.setFlags(24);
            return bind;
        } else {
            return null;
        }
    }

    public VtxBuffer createVertexSetOfType(int type) {
        return (VtxBuffer) this.newObjectOfType(406,
                new Integer(type));
    }

    public BatchSprite createIndexedBatch(int type, int size) {
        return new BatchSprite(this, type, size);
    }

    public Skeleton createPrimitiveByKind(int kind) {
        Skeleton mesh;
        // Kind 0 gives an empty skeleton and kind 1 a unit cube drawn from line index pairs with
        // primitive type 1. Kinds 2 and 3 give a cylinder of height 1 and radius 0.5 and a sphere
        // of radius 0.5, both with 16 slices, winding 0, normals and no uvs. Any other kind
        // returns null.
        switch (kind) {
        case 0:
            mesh = (Skeleton) this.newObjectOfTypeOnly(400);
            break;
        case 1:
            mesh = this.createModelFromData(unitCubeVertices, (Object) null,
                    (Object) null, (Object) null, 1, unitCubeIndices,
                    (Bitmap2) null);
            break;
        case 2:
            mesh = this.createModel(this.createCylinder(1.0F, 0.5F, 0x10, 0, true, false, 0.0F));
            break;
        case 3:
            mesh = this.createModel(this.createSimpleSphere(0.5F, 0x10, 0, true, false, 0.0F));
            break;
        default:
            mesh = null;
        }

        return mesh;
    }

    public ParentNode createTexture(int type) {
        com.nornetor.sprite.appearance.Appearance base = (com.nornetor.sprite.appearance.Appearance) this
                .newObjectOfTypeOnly(412);
        // Bit 1 of type disables the color state. Bit 8 configures it from the renderer's
        // premultiplied-alpha preference, through setPaint when bit 16 is also set and through
        // setFlagged otherwise. Bit 8 needs the renderer to be set.
        if ((type & 1) != 0) {
            base.getOrCreateColorState().disable();
        }

        if ((type & 8) != 0) {
            boolean multiply = this.getRenderer3().supportsAlphaPremultiply();
            if ((type & 16) != 0) {
                base.getOrCreateColorState().setPaint(6, 0.01F, multiply);
            } else {
                base.getOrCreateColorState().setFlagged(multiply);
            }
        }

        return base;
    }

    public final RenderState2 getRenderer3() {
        return this.renderer;
    }

    public final BitmapFontLoader getBackend() {
        return this.getRenderer3().getLoader();
    }

    public ParentNode selectTexture(int type) {
        // Picks a preset by bits 8 and 1: both set gives overlay (made from 9), only 8 gives
        // depth, only 1 gives normal and neither gives base. It returns null before setScene has
        // run.
        return (type & 8) != 0
                ? ((type & 1) != 0 ? this.overlayTexture : this.depthTexture)
                : ((type & 1) != 0 ? this.normalTexture : this.baseTexture);
    }

    public QuadSprite createRaster(int hint, int size) {
        return new QuadSprite(this, hint, size);
    }

    public PerspectiveCamera createDefaultShader() {
        // Subtype 1 is requested only when the renderer reports stereo 3D support.
        return (PerspectiveCamera) this.newObjectOfSubtype(402,
                this.getRenderer3().supportsStereo3D() ? 1 : 0);
    }

    public QuadSprite createDefaultRaster() {
        // Hint 1 and size 16 are the defaults passed to createRaster.
        return this.createRaster(1, 16);
    }
}
