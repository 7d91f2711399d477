package com.nornetor.geometry;

public abstract class VertexTransform {

    /**
     * Remaps the coordinates of a list of floating point vertices into a new range. The
     * current range is measured from the vertices themselves. The remapped values are
     * placed into outCoords.
     * 
     * @param coordArray
     *            the vertex coordinates
     * @param outCoords
     *            the array that the new coordinates are copied to. May be null, in which case
     *            a new array is allocated and returned.
     * @param offset
     *            where measuring the current range starts
     * @param numCoordinates
     *            the number of verts used to measure the current range
     * @param numComponents
     *            the number of components per vertex
     * @param stride
     *            the stride to traverse through the coordArray
     * @param newCoords
     *            the requested new ranges of the coordinates
     * @return the array holding the remapped coordinates
     */
    public static float[] transformPoints(final float[] coordArray, float[] outCoords, final int offset, final int numCoordinates, final int numComponents, final int stride, final AxisBox newCoords) {
        // Every obtain is paired with the recycle below, once the box is no longer read.
        final AxisBox currentCoords = AxisBox.obtain();
        currentCoords.initExpandToFit();
        currentCoords.expandToFitVertices(null, coordArray, offset, numCoordinates, numComponents, stride);

        outCoords = remapCoordinates(coordArray, outCoords, numComponents, stride, currentCoords, newCoords);
        AxisBox.recycle();

        return outCoords;
    }

    /**
     * Each component maps linearly from currentCoords to newCoords. For example, an x range of
     * 0..10 mapped to 0..1 turns 5 into 0.5. Each element is read before the same index is
     * written, so outCoords may be coordArray itself. A zero width, height or depth in currentCoords
     * yields infinite or NaN values. numComponents must be 2 or 3, and a trailing partial vertex
     * overruns the array.
     */
    public static float[] remapCoordinates(final float[] coordArray, float[] outCoords, final int numComponents, final int stride, final AxisBox currentCoords, final AxisBox newCoords) {
        if (outCoords == null) {
            outCoords = new float[coordArray.length];
        }

        final float scaleX = newCoords.getWidth() / currentCoords.getWidth();
        final float scaleY = newCoords.getHeight() / currentCoords.getHeight();
        final float scaleZ = (numComponents == 2) ? 0 : newCoords.getDepth() / currentCoords.getDepth();

        // Scales and shift all vertices
        final int skip = stride - numComponents; // The cells to skip when striding which is 0 if stride == numComponents
        for (int a = 0; a < coordArray.length;) {
            // Map all X values
            outCoords[a] = newCoords.minX + (coordArray[a] - currentCoords.minX) * scaleX;
            a++;

            // Map all Y values
            outCoords[a] = newCoords.minY + (coordArray[a] - currentCoords.minY) * scaleY;
            a++;

            // Map all Z values
            if (numComponents == 3) {
                outCoords[a] = newCoords.minZ + (coordArray[a] - currentCoords.minZ) * scaleZ;
                a++;
            }

            // Skip the cells
            a += skip;
        }

        return outCoords;
    }

    public static float[] remapCoordinates2D(final float[] coordArray, float[] outCoords, final int stride, final Rect2 currentCoords, final Rect2 newCoords) {
        if (outCoords == null) {
            outCoords = new float[coordArray.length];
        }

        final float scaleX = newCoords.getWidth() / currentCoords.getWidth();
        final float scaleY = newCoords.getHeight() / currentCoords.getHeight();

        // Scales and shift all vertices
        final int skip = stride - 2; // The cells to skip when striding which is 0 if stride == 2
        // The step of skip + 1 plus the a++ in the body advances by stride. For example, stride 4
        // visits 0,1 and then 4,5.
        for (int a = 0; a < coordArray.length; a += skip + 1) {
            // Map all X values
            outCoords[a] = newCoords.minX + (coordArray[a] - currentCoords.minX) * scaleX;
            a++;

            // Map all Y values
            outCoords[a] = newCoords.minY + (coordArray[a] - currentCoords.minY) * scaleY;
        }

        return outCoords;
    }
}
