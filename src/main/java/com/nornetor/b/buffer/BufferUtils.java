package com.nornetor.b.buffer;

import com.nornetor.b.support.ArrayTypes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Static helpers for buffer allocation and for strided copies between arrays and NIO buffers. All
 * allocation and freeing goes through one shared allocator, so setAllocator must run before
 * allocate, allocateElements, copy or free.
 */
public class BufferUtils {
	private static BufferAllocator allocator;
	
	/**
	 * Returns a typed buffer, delegating to byteBuffer.asXBuffer methods.
	 * 
	 * @param byteBuffer The ByteBuffer to get a typed buffer from.
	 * @param dataType The buffer data type; its flags are stripped before matching.
	 * @return A typed view of the buffer, or the ByteBuffer itself for other types.
	 */
	public static Buffer asTypedBuffer(ByteBuffer byteBuffer, int dataType) {
		// A stripped type code other than the three cases returns the ByteBuffer itself, untyped.
		Buffer result = byteBuffer;
		
		switch (ArrayTypes.stripFlags(dataType)) {
			// Each view starts at byteBuffer's current position and keeps its own position and
			// limit, so set the position before asking for a view.
			case 4: result =  byteBuffer.asFloatBuffer(); break;
			case 1: result =  byteBuffer.asShortBuffer(); break;
			case 2: result = byteBuffer.asIntBuffer(); break;
		}

		return result;
	}
	
	/**
	 * Allocates a ByteBuffer through the current allocator and hands it to the
	 * allocator's free(ByteBuffer) hook before returning it.
	 * 
	 * @param byteCount The number of bytes to allocate.
	 * @return The allocated ByteBuffer
	 */
	public static ByteBuffer allocate (int byteCount) {
		ByteBuffer buffer = allocator.allocate(byteCount);
		allocator.free(buffer);
		return buffer;
	}
	
	/**
	 * @param dataType One of the {@link ArrayTypes} primitive elements.
	 * @param numElements The number of elements to allocate room for.
	 * @return Allocates an array of primitive data elements of the specified count.
	 */
	public static ByteBuffer allocateElements(int dataType, int numElements) {
		// Example: an element size of 4 with 10 elements asks for 40 bytes. The product is plain
		// int arithmetic and wraps past Integer.MAX_VALUE.
		return allocate(ArrayTypes.elementSize(dataType) * numElements);
	}
	
	/**
	 * Allocator must implement {@link BufferAllocator}
	 * 
	 * @param newAllocator The allocator used by all further allocations.
	 */
	public static void setAllocator(BufferAllocator newAllocator) {
		// Applies to every later call, including free of buffers allocated earlier.
		allocator = newAllocator;
	}
	
	/**
	 * @param buffer The buffer to free
	 */
	public static void free(ByteBuffer buffer) {
		allocator.release(buffer);
	}
	
	/** Copies elements from an array into a buffer.
	 *
	 * @param target Buffer to copy into. Its position is set to <code>targetPos</code> before each write.
	 * @param source Source data.
	 * @param dataSize Size of each element.
	 * @param interval Size of each element plus any spacing.
	 * @param targetPos The starting position to store the data.
	 * @param numElements Number of data elements to store.
	 */
	public static void putBytes(ByteBuffer target, byte[] source, int dataSize, int interval, int targetPos, int numElements) {
		// When elements are packed, one bulk put copies numElements * dataSize bytes. Example:
		// dataSize 3 with 4 elements writes 12 bytes.
		if (interval == dataSize)	{
   		target.position(targetPos);
   		target.put(source, 0, numElements * dataSize);
		}
		else {
			// The source is packed and the target is spaced. Example: dataSize 3, interval 5,
			// targetPos 0 puts element i at bytes 5i to 5i+2 and leaves the gap bytes untouched.
			for (int i = 0, s = 0; i < numElements; i++, s += dataSize, targetPos += interval) {
				target.position(targetPos);
				target.put(source, s, dataSize);
			}
		}
	}
	
	/** Copies elements from an array into a buffer.
	 *
	 * @param buffer Buffer to copy into. Its position is set to <code>pos</code> before each write.
	 * @param data Source data.
	 * @param dataSize Size of each element.
	 * @param interval Size of each element plus any spacing.
	 * @param pos The starting position to store the data.
	 * @param elements Number of data elements to store.
	 */
	public static void putFloats(FloatBuffer buffer, float[] data, int dataSize, int interval, int pos, int elements) {
		// Same layout as putBytes, but positions and sizes count floats, not bytes.
		if (interval == dataSize) {
				buffer.position(pos);
				buffer.put(data, 0, elements * dataSize);
		}
		else {
			for (int i = 0, s = 0; i < elements; i++, s += dataSize, pos += interval) {
				buffer.position(pos);
				buffer.put(data, s, dataSize);
			}
		}
	}
	
	/**
	 * Same layout as putFloats, counted in ints.
	 */
	public static void putInts(IntBuffer buffer, int[] data, int dataSize, int interval, int pos, int elements) {
		if (interval == dataSize) {
				buffer.position(pos);
				buffer.put(data, 0, elements * dataSize);
		}
		else {
			for (int i = 0, s = 0; i < elements; i++, s += dataSize, pos += interval) {
				buffer.position(pos);
				buffer.put(data, s, dataSize);
			}
		}
	}
	
	/**
	 * Same layout as putFloats, counted in shorts.
	 */
	public static void putShorts(ShortBuffer buffer, short[] data, int dataSize, int interval, int pos, int elements) {
		if (interval == dataSize) {
				buffer.position(pos);
				buffer.put(data, 0, elements * dataSize);
		}
		else {
			for (int i = 0, s = 0; i < elements; i++, s += dataSize, pos += interval) {
				buffer.position(pos);
				buffer.put(data, s, dataSize);
			}
		}
	}
	
	/**
	 * Handy clone() method.
	 * @param original The ByteBuffer to copy
	 * @return A copy of the original ByteBuffer
	 */
	public static ByteBuffer copy (ByteBuffer original) {
		if (original == null) return null;
		ByteBuffer newInstance = BufferUtils.allocate(original.capacity());
		// Rewinding copies from offset 0 up to the original's limit. Bytes between limit and
		// capacity are not copied.
		original.rewind();
		newInstance.put(original);
		newInstance.rewind();
		// The original is returned at position 0, so its earlier position is lost.
		original.rewind();
		return newInstance;
	}
	
	/** Copies elements from a buffer into an array.
	 *
	 * @param source Buffer to copy from.
	 * @param target Destination array.
	 * @param dataSize Size of each element.
	 * @param interval Size of each element plus any spacing in the buffer.
	 * @param sourcePos The starting position to copy from.
	 * @param numElements Number of data elements to copy.
	 */
	public static void getBytes(ByteBuffer source, byte[] target, int dataSize, int interval, int sourcePos, int numElements)	{
  		// Mirror of putBytes: the buffer is spaced and the array is packed. Example: interval 5,
  		// dataSize 3, sourcePos 0 reads bytes 5i to 5i+2 into target[3i..3i+2].
  		if (interval == dataSize) {
   		source.position(sourcePos);
   		source.get(target, 0, numElements * dataSize);
   		return;
		}
		
  		for (int i = 0, t = 0; i < numElements; i++, t += dataSize, sourcePos += interval)	{
   		source.position(sourcePos);
   		source.get(target, t, dataSize);
		}
	}
	
	/** Copies elements from a buffer into an array.
	 *
	 * @param source Buffer to copy from.
	 * @param target Destination array.
	 * @param dataSize Size of each element.
	 * @param interval Size of each element plus any spacing in the buffer.
	 * @param sourcePos The starting position to copy from.
	 * @param numElements Number of data elements to copy.
	 */
	public static void getFloats(FloatBuffer source, float[] target, int dataSize, int interval, int sourcePos, int numElements)	{
  		// Same layout as getBytes, counted in floats.
  		if (interval == dataSize) {
   		source.position(sourcePos);
   		source.get(target, 0, numElements * dataSize);
   		return;
		}
		
  		for (int i = 0, t = 0; i < numElements; i++, t += dataSize, sourcePos += interval)	{
   		source.position(sourcePos);
   		source.get(target, t, dataSize);
		}
		
	}
	
	/** Copies elements from a buffer into an array.
	 *
	 * @param source Buffer to copy from.
	 * @param target Destination array.
	 * @param dataSize Size of each element.
	 * @param interval Size of each element plus any spacing in the buffer.
	 * @param sourcePos The starting position to copy from.
	 * @param numElements Number of data elements to copy.
	 */
	public static void getInts(IntBuffer source, int[] target, int dataSize, int interval, int sourcePos, int numElements)	{
  		// Same layout as getBytes, counted in ints.
  		if (interval == dataSize) {
   		source.position(sourcePos);
   		source.get(target, 0, numElements * dataSize);
   		return;
		}
		
  		for (int i = 0, t = 0; i < numElements; i++, t += dataSize, sourcePos += interval)	{
   		source.position(sourcePos);
   		source.get(target, t, dataSize);
		}
		
	}
	
	/** Copies elements from a buffer into an array.
	 *
	 * @param source Buffer to copy from.
	 * @param target Destination array.
	 * @param dataSize Size of each element.
	 * @param interval Size of each element plus any spacing in the buffer.
	 * @param sourcePos The starting position to copy from.
	 * @param numElements Number of data elements to copy.
	 */
	public static void getShorts(ShortBuffer source, short[] target, int dataSize, int interval, int sourcePos, int numElements)	{
  		// Same layout as getBytes, counted in shorts.
  		if (interval == dataSize) {
   		source.position(sourcePos);
   		source.get(target, 0, numElements * dataSize);
   		return;
		}
		
  		for (int i = 0, t = 0; i < numElements; i++, t += dataSize, sourcePos += interval)	{
   		source.position(sourcePos);
   		source.get(target, t, dataSize);
		}
		
	}
}
