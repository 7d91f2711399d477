/*
 * Skins mesh vertices from the bone nodes found under child 0. rebuildSkin runs when flag
 * 134217728 is set (by setMesh and by the copy constructor). It collects AnimatedNodes that have
 * skeletons, builds sorted per-vertex bone indices and normalised weights, attaches them to the
 * skin buffer as arrays 6 and 7, and bakes each vertex into the base pose of every bone that
 * influences it. computeMax then pushes the root's transforms through applyState, moves the baked
 * positions by each bone's current pose, sums them by weight and writes the result to the first
 * array. The static scratch objects are shared by every instance.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.log.Log2;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.b.support.ArrayTypes;

/**
 * Skeleton whose mesh vertices are skinned from the bones found under its root node.
 */
public class SkeletonMesh extends Skeleton {
  //
  // Shared members
  //
  private static final ObjectArray sharedGroup = new ObjectArray( 8, 8);
  
  private final static TransformUniformScale sharedTempA, sharedTempB;

  static {
    sharedTempA = new TransformUniformScale();
    sharedTempB = new TransformUniformScale();
  }

  
  private static final TransformStack sharedLight = new DefaultTarget();
  private static final Vec3 sharedVec = new Vec3();
  
  
  //
  // Shared methods
  // 
  private static int collectBones( NodeGroup rootNode, ObjectArray dstGroup) {
    // The list is walked backwards so that removeAt never shifts an entry that has not been
    // visited yet.
    NodeUtils.findInSet( rootNode, -2, -2, dstGroup);
    
    for (int i = dstGroup.getSize() - 1; i >= 0; i--) {
      AnimatedNode bone = (AnimatedNode)dstGroup.get( i);
      if (bone.getSkeleton() == null)
        dstGroup.removeAt( i);
    }

    return dstGroup.getSize();
  }

  
  /**
   * Two passes over the slots, where 127 marks an empty slot. The first counts the used
   * influences; the second writes one vtxSize-stride record per vertex and bone pair, in vertex
   * order then slot order. Each record is the position after preSkin and then that bone's base
   * pose. For example, slots [0,1,3,127] with maxBones 2 give three records.
   */
  private static Object buildVertices(
      Object vtxArray, int vtxType, TransformUniformScale preSkin, final int vtxSize, final int maxBones, SkinWeights[] bones, byte[] boneIndices) {
    float[] vecList;
    int[] fxList;
    
    final int vertexCount = ArrayTypes.lengthOf( vtxArray)/vtxSize;
    int vertexCursor = 0, vtxCursor = 0;
    int usedBones = 0;
    for (int i = 0; i < vertexCount; i++) {
      for (int j = 0; j < maxBones; j++)
        if (boneIndices[vertexCursor + j] != 127)
          usedBones++;

      vertexCursor += maxBones;
      vtxCursor += vtxSize;
    }

    if (vtxType == 66) {
      fxList = new int[usedBones*vtxSize];
      vecList = null;
    }
    else {
      vecList = new float[usedBones*vtxSize];
      fxList = null;
    }
    
    vertexCursor = 0;
    vtxCursor = 0;
    int verticesCursor = 0;
    for (int i = 0; i < vertexCount; i++) {
      for (int j = 0; j < maxBones; j++) {
        final byte boneIndex = boneIndices[vertexCursor + j];
        if (boneIndex != 127) {
          Transform pose = bones[boneIndex].getBasePose();

          sharedVec.readFromAt( (float[])vtxArray, vtxCursor);
          if (preSkin != null)
            preSkin.accumulateInto( sharedVec, 1);
          pose.accumulateInto( sharedVec, 1);
          sharedVec.writeTo( vecList, verticesCursor);
          verticesCursor += vtxSize;
        }
      }
      
      vertexCursor += maxBones;
      vtxCursor += vtxSize;
    }
    
    return vecList == null? fxList: vecList;
  }

  
  /**
   * Reads the baked records in the order buildVertices wrote them. Slot 0 overwrites the vertex's
   * output and later slots add to it, so with weights 0.75 and 0.25 the result is 0.75*p0 +
   * 0.25*p1; a weight of exactly 1 is stored unscaled.
   */
  private static void skinVertices(
      float[] vtxArray, float[] vecList, final int vertexCount, final int vtxSize, final int maxBones,
			SkinWeights[] bones, byte[] boneIndices, float[] weightList) {
    int vecCursor = 0;
    int vtxCursor = 0;
    float weight;
    
    for (int i = 0; i < vertexCount; i++) {
      for (int j = 0; j < maxBones; j++) {
        int ji = i*maxBones + j;
        final byte boneIndex = boneIndices[ji];
        if (boneIndex != 127) {
          float x = vtxArray[vtxCursor++],
                y = vtxArray[vtxCursor++],
                z = vtxArray[vtxCursor++];
          sharedVec.x = x;
          sharedVec.y = y;
          sharedVec.z = z;
          
          TransformStack pose = bones[boneIndex].currentPose;
          pose.accumulateInto( sharedVec, 1);

          if ((weight = weightList[ji]) == 1.0f) {
            vecList[vecCursor++] = sharedVec.x;
            vecList[vecCursor++] = sharedVec.y;
            vecList[vecCursor++] = sharedVec.z;
          }
          else if (j == 0) {
            vecList[vecCursor++] = sharedVec.x*weight;
            vecList[vecCursor++] = sharedVec.y*weight;
            vecList[vecCursor++] = sharedVec.z*weight;
          }
          else {
            vecList[vecCursor++] += sharedVec.x*weight;
            vecList[vecCursor++] += sharedVec.y*weight;
            vecList[vecCursor++] += sharedVec.z*weight;
          }
          vecCursor -= 3;  // All influences of a vertex add into the same slot
        }
      }

      // The cursor then moves one vertex stride to the next output slot.
      vecCursor += vtxSize;
    }
  }


  /**
   * Each rig lists vertex indices in getWeights and matching weights in getBoneIndices.
   * weightIndices[j] is bone j's cursor and advances only when its next entry equals vertex i, so
   * each list must be in ascending vertex order. Slots start as 127 (empty).
   */
  private static void initBoneInfluences( SkinWeights[] skinRigs, final int maxBones, final int vertexCount,
					byte[] boneIndices, Object dstWeights, int dstWeightsType) {
    final int boneCount = skinRigs.length;
    SkinWeights skin;

    int[] weightIndices = new int[boneCount];
    int[] weightValues = new int[vertexCount*maxBones];
    ArrayUtils.fill( boneIndices, (byte)0x7F, 0, boneIndices.length);
    
    int vertexCursor = 0;
    for (int i = 0; i < vertexCount; i++) {
      for (int j = 0; j < boneCount; j++) {
      	skin = skinRigs[j];
      	
      	short[] weightVertices = skin.getWeights();
      	int[] weightScales = skin.getBoneIndices();
        if ((weightIndices[j] >= weightVertices.length) || (weightVertices[weightIndices[j]] != i))
          continue;

        int weight = weightScales[weightIndices[j]];
        if (weight == 0)
          throw new IllegalStateException( "SkeletonMeshJMES.initBoneInfluencesFromRaw(): Zero weight detected!");
        // Keep each vertex's influences sorted by descending weight
        for (int k = maxBones - 1; k >= 0; k--)
          if ((k == 0) || (weightValues[vertexCursor + k - 1] > weight)) {
            ArrayUtils.insert( boneIndices, vertexCursor + k, maxBones - k - 1, (byte)j);
            ArrayUtils.insert( weightValues, vertexCursor + k, maxBones - k - 1, weight);
            break;
          }

        weightIndices[j]++;
      }

      vertexCursor += maxBones;
    }
    
    float[] rawWeights = new float[vertexCount*maxBones];
    vertexCursor = 0;
    for (int i = 0; i < vertexCount; i++) {
      int boneColol = 0;
      float totalWeight = 0;
      int k;
      
      for (k = 0; k < maxBones; k++)
        if (boneIndices[vertexCursor + k] != 127) {
          boneColol++;
          totalWeight += weightValues[vertexCursor + k];
        }

      // Weights are normalised per vertex by their sum, so 300 and 100 become 0.75 and 0.25.
      for (k = 0; k < maxBones; k++)
        if (boneIndices[vertexCursor + k] != 127)
          rawWeights[vertexCursor + k] = weightValues[vertexCursor + k]/totalWeight;

      vertexCursor += maxBones;
    }
    
    // vertexCursor now equals vertexCount*maxBones, the number of slots converted.
    ArrayUtils.convert( rawWeights, 0, 4, dstWeights, 0, dstWeightsType, vertexCursor, RenderDefaults.vertexBufferStream);
  }



  // 
  // Fields
  //
  private SkinWeights[] skinRigs;  // may be null if setBones() hasn't been called
  /**
   * Normalised weight per slot, in the type chosen by rebuildSkin.
   */
  private Object weightData; 
  /**
   * Bone number per slot, or 127 for an empty slot.
   */
  private byte[] boneIndices;
  private VtxBuffer skinTransform;
  private AnimatedNode[] boneNodes;
  /**
   * positionData receives the skinned positions; resultData holds the baked per-influence records.
   */
  private Object positionData, resultData;


  public SkeletonMesh( GeometryFactory master) {
    super( master, 414, 1, 0);
    
    initSkeleton();
  }


  protected SkeletonMesh( SkeletonMesh src) {
    super( src);

    this.skinTransform = VtxBuffer.copyOrNull( src.skinTransform, true);
    this.resultData = ArrayUtils.convertTo( src.resultData, resultData);
    // The copy rebuilds its skin from its own bones on the next computeMax.
    addFlags( 134217728);
  }


  private void initSkeleton() {
    initChildrenWithMode( 1, false);
    // Bit 268435456 turns on the pre- and post-skin aux handling in computeMax and keeps the aux
    // buffer in rebuildSkin.
    addFlags( 268435456);
  }

  
  /**
   * Created lazily from the superclass's active mesh in format 4; because activeMesh is overridden
   * to return this buffer, rendering uses the skinned copy once it exists.
   */
  private final VtxBuffer getSkinTransform() {
    if (skinTransform == null)
      skinTransform = VtxBuffer.copyWithFormat( super.activeMesh(), 4);
    return skinTransform;
  }


  private void rebuildSkin() {
    // The flag is cleared first, and sharedGroup is emptied because it is static and shared.
    removeFlags( 134217728);
    sharedGroup.clear();
    NodeGroup rootNode = getRoot();
    final int boneCount = collectBones( rootNode, sharedGroup);

    AnimatedNode[] tempBones = new AnimatedNode[boneCount];
    sharedGroup.copyTo( tempBones);
    setBones( tempBones);
    
    VtxBuffer triBuffer = getSkinTransform();
    int maxBones;
    VtxArray posArray = triBuffer.getFirstArray();
    final int vertexCount = posArray.count;
    final int baseType = posArray.type;
    final int dstWeightsType;

    // Type 66 allows at most 2 influences, other types take the store's limit, and the result is
    // capped by the bone count: a limit of 4 with 3 bones gives 3.
    if (baseType == 66)
      maxBones = 2;
    else
      maxBones = posArray.getContext().getBufferStore().getInt( "maxTransformsPerVertex");
    if (boneCount < maxBones)
      maxBones = boneCount;
    
    final int maxWeights = vertexCount*maxBones;
    // Float data (type 4) keeps float weights; any other type uses type 66.
    dstWeightsType = baseType != 4? 66: 4;

    GeometryFactory master = posArray.getContext().getFactory();

    boneIndices = new byte[maxWeights];
    weightData = ArrayTypes.newArray( dstWeightsType, maxWeights);
    initBoneInfluences( skinRigs, maxBones, vertexCount, boneIndices, weightData, dstWeightsType);
    if (dstWeightsType == 66)
      ArrayUtils.shiftRightInPlace( (int[])weightData, 8, 0, vertexCount*maxBones);

    VtxArray auxArray = master.createAttributeArray( 6, 0, maxBones, vertexCount);
    VtxArray valArray = master.createAttributeArray( 7, dstWeightsType, maxBones, vertexCount);
    
    auxArray.setBytes( boneIndices, 0, vertexCount);
    valArray.setData( weightData, dstWeightsType, 0, vertexCount);   
    
    triBuffer.setArray( 6, auxArray);
    triBuffer.setArray( 7, valArray);

    final int vertexPad = posArray.components;
    TransformUniformScale preSkin = getBaseMesh().auxBuffer;
    // A clean pre-skin transform is treated as absent.
    if ((preSkin != null) && preSkin.isClean())
      preSkin = null;
    
    positionData = posArray.createBuffer();
    resultData = buildVertices( positionData, baseType, preSkin, vertexPad, maxBones, skinRigs, boneIndices);

    if (baseType == 66) {
      if (preSkin == null)
        sharedTempB.reset();
      else
        sharedTempB.combineWith( preSkin);
      
      sharedTempB.setUniformScale( 2*sharedTempB.getWeight());
      triBuffer.setAuxBuffer( sharedTempB);
    }
    else if (!hasAnyFlag( 268435456))
      triBuffer.setAuxBuffer( null);
    
    NodeUtils.updateFlags( rootNode, 67108864, 33554432);
    NodeUtils.updateFlags( rootNode, 1024, 2048);
  }
  
  
  @Override
  public void setMesh( VtxBuffer ownerTransform) {
    super.setMesh( ownerTransform);
    // A new mesh schedules a rebuild for the next computeMax.
    addFlags( 134217728);
  }
  

  /**
   * Copies the array, then folds each bone's transform relative to this mesh into its skeleton's
   * base pose through the shared sharedLight. Every node must carry a skeleton, which collectBones
   * guarantees.
   */
  public void setBones( AnimatedNode[] tempBones) {
  	final int n = tempBones.length;
  	boneNodes = (AnimatedNode[])ArrayUtils.copyInto( tempBones, new AnimatedNode[ n]);
  	
  	skinRigs = new SkinWeights[n];
  	SkinWeights tempSkeleton;
  	TransformStack mv = sharedLight;

  	for (int i = 0; i < n; i++) {
  	  AnimatedNode node = boneNodes[i];
  		if (!containsBone( node)) {}
  		
  		skinRigs[i] = tempSkeleton = node.getSkeleton();
      computeRelativeTransform( node, mv);
      tempSkeleton.multiplyBasePose( mv);
      tempSkeleton.refresh();
    }
  }


  public final boolean containsBone( AnimatedNode node) {
  	NodeGroup rootNode = getRoot();
  	// True for the root itself, or when NodeUtils.isAncestor holds for the node and the root.
  	return (node == rootNode) || NodeUtils.isAncestor( node, rootNode);
  }


  //
  // Inherited methods
  //
  @Override
  public int computeMax( int dt) {
  	// The rebuild must run before the superclass step and the skinning below.
  	if (hasAnyFlag( 134217728))
  		rebuildSkin();
    int msec = super.computeMax( dt);
  
    // Skinning is skipped when the superclass returns Integer.MAX_VALUE or there are no bones.
    if ((msec != Integer.MAX_VALUE) && (skinRigs != null) && (skinRigs.length > 0)) {
      // Transform the vertices
      NodeGroup rootNode = getRoot();

      VtxBuffer skinBuffer = getSkinTransform();
      VtxArray dstArray = skinBuffer.getFirstArray();
      VtxArray srcArray = skinBuffer.getArray( 6);
      
      Object dstData = positionData;
      final int vertexCount = dstArray.count;
      final int dstType = dstArray.type;
      final int vertexPad = dstArray.components;
      // maxBones is recovered from array 6, which rebuildSkin created with maxBones components.
      final int maxBones = srcArray.components;

      ValueStack stack = AnimatedNode.getSharedPool();
      // Reset because every node shares this stack.
      stack.reset();
      
      TransformUniformScale preSkin, postSkin;
      if (hasAnyFlag( 268435456)) {
      	preSkin = getBaseMesh().auxBuffer;
      	if (preSkin != null)
      		postSkin = sharedTempA;
      	else
      		postSkin = null;
      }
      else
        postSkin = preSkin = null;
      
      // Post-skin undoes pre-skin: a scale of 0.5 with offset (1,2,3) on float data gives 2.0 and
      // (-1,-2,-3), and type 66 doubles the scale first.
      if (postSkin != null) {
      	float scale = preSkin.scale;
        if (dstType == 66)
        	scale *= 2;
      	postSkin.setUniformScale( 1.0f/scale);
      	postSkin.setTranslation( -preSkin.offsetX, -preSkin.offsetY, -preSkin.offsetZ);
      }
      // Walking the tree updates each bone's currentPose before skinVertices reads it.
      rootNode.applyState( stack, postSkin);
      
      // For type 66 nothing is skinned; positionData is written back unchanged.
      if (dstType == 66) {
        Log2.logMessage( "SkeletonMeshJMES.", "animate", "Unimplemented!");
      }
      else
        skinVertices( (float[])resultData, (float[])dstData, vertexCount, vertexPad, maxBones, skinRigs, boneIndices, (float[])weightData);
    
      dstArray.setData( dstData, dstType, 0, dstArray.count);
      invalidate();
    }

    return msec;
  }

  @Override
  protected final VtxBuffer activeMesh() {
    return getSkinTransform();
  }


  //
  // Public methods
  //
  public final NodeGroup getRoot() {
    // Child 0 must be a NodeGroup; it serves as the skeleton root.
    return (NodeGroup)getChild( 0);
  }

  @Override
  public Object copy() {
    return new SkeletonMesh( this);
  }
}
