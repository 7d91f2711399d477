/*
 * Produces a weighted vertex-attribute buffer from a source vertex buffer on demand. The setters
 * only record their inputs and raise flag 32 (the base must be reread from the source) or flag 64
 * (the output must be reblended). getOutput allocates the buffers on first use, rereads the base,
 * then reblends, in that order, because refreshBase raises 64. A blend writes (base minus
 * customData) times weight for each element, or copies the base unchanged when flag 16 is set.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.support.ArrayTypes;

/**
 * An interpolated morph-target
 */
public class MorphTarget extends BaseNode {
  //
  // Static methods
  //
  public static Object allocateBuffer( VtxArray src, int dstType, short[] subset) {
    // The length is the source's total count, or the subset's length when a subset is given.
    return ArrayTypes.newArray( dstType, subset == null? src.getTotalCount(): subset.length);
  }

  public static void copyVertexData(Object dst, VtxArray src, int dstType, short[] subset, boolean shiftIntsInPlace) {
    if (subset != null)
      throw new IllegalStateException( "MorphTargetData.setVertexSubset(): Unimplemented subset functionality!");
      
    int srcType = src.type;
    // Matching types are read directly; otherwise the source buffer is converted into the
    // destination type.
    if (dstType == srcType)
      src.readData( dst, dstType, 0, src.count);
    else
      ArrayUtils.convertCopy( src.createBuffer(), srcType, dst, dstType, RenderDefaults.vertexBufferBase);
    
    // Each int is shifted right by 8 bits, so 0x12345600 becomes 0x123456.
    if (shiftIntsInPlace && (dstType == 66))
      resetArray( dst);
  }

  private static void resetArray(Object dst) {
	  int[] array = (int[])dst;
	  ArrayUtils.shiftRightInPlace( array, 8, 0, array.length);
  }

  private static void blendTargets(Object base, Object compare, Object dstWork, int dstType, float weight) {
    switch (dstType) {
    case 66:
      int[] iBase = (int[])base, iCmp = (int[])compare, iDst = (int[])dstWork;
      int count = iBase.length;
      // The weight becomes a fixed-point factor: 0.5 gives 32768, shifted right by 8 to 128, so
      // each difference is multiplied by 128.
      int iWeight = (int)(weight*65536.0f) >> 8;
      for (int i = 0; i < count; i++)
        iDst[i] = (iCmp[i] - iBase[i])*iWeight;
      break;
      
    default:
      float[] fBase = (float[])base, fCmp = (float[])compare, fDst = (float[])dstWork;
      count = fBase.length;
      for (int i = 0; i < count; i++)
        fDst[i] = (fCmp[i] - fBase[i])*weight;
      break;
    }
  }


  //
  // Fields
  //
  private byte targetIndex;
  /**
   * customData is subtracted from baseBuffer in a blend; outputBuffer holds the weighted result
   * returned by getOutput.
   */
  private Object customData, baseBuffer, outputBuffer;
  private VtxBuffer source;
  private short[] subset;
  private float weight;


  public MorphTarget( int targetIndex, boolean isPrivate) {
    super( 418);
    
    this.targetIndex = (byte)targetIndex;

    if (isPrivate)
      addFlags( 16);
    addFlags( 96);  // Base and output both need refreshing
  }


  /**
   * The copy shares source, retaining it, and shares customData, but gets its own clones of both
   * buffers.
   */
  public MorphTarget( MorphTarget src) {
    super( src);

    this.targetIndex = src.targetIndex;
    this.weight = src.weight;
    this.source = src.source;
    if (source != null)
      source.retain();
    this.customData = src.customData;
    this.baseBuffer = ArrayUtils.cloneArray( src.baseBuffer);
    this.outputBuffer = ArrayUtils.cloneArray( src.outputBuffer);
  }

  private void refreshBase() {
  	// targetIndex is passed as the destination type, so 66 selects int data and the in-place
  	// shift.
  	copyVertexData( baseBuffer, source.getFirstArray(), targetIndex, subset, true);
  	removeFlags( 32);
  	// New base data makes the blended output stale.
  	addFlags( 64);
  }

  private void updateBlend() {
  	// Flag 16 comes from isPrivate and copies the base with no weighting.
  	if (hasAnyFlag( 16))
  		ArrayUtils.convertTo( baseBuffer, outputBuffer);
  	else
  	  blendTargets( customData, baseBuffer, outputBuffer, targetIndex, weight);
  	
  	removeFlags( 64);
  }


  //
  // Public methods
  //
  public void setWeight( float factor) {
    // Setting the same weight again keeps the cached output.
    if (factor != weight) {
      weight = factor;
      addFlags( 64);
    }
  }

  public void setSource( VtxBuffer src) {
    source = src;
    addFlags( 32);
  }

  public void setCustomData( Object arr) {
    customData = arr;
    addFlags( 64);
  }

  /**
   * Needs a source already set; it reallocates both buffers and marks the base for rereading.
   */
  public void setSubset( short[] indices) {
    subset = indices;
    baseBuffer = allocateBuffer( source.getFirstArray(), targetIndex, subset);
    outputBuffer = ArrayUtils.cloneArray( baseBuffer);
    addFlags( 32);
  }

  public final float getWeight() {
    return weight;
  }

  public final Object getCustomData() {
    return customData;
  }

  public final Object getOutput() {
    if (outputBuffer == null)
      setSubset( null);  // Lazily allocates the buffers
    if (hasAnyFlag( 32))
      refreshBase();
    if (hasAnyFlag( 64))
      updateBlend();
    return outputBuffer;
  }

  @Override
  public Object copy() {
    return new MorphTarget( this);
  }

}
