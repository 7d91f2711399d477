/*
 * Holds the vertex arrays of one polygon mesh together with the shaders and textures for its
 * parts; Skeleton.addPart builds a mesh from these arrays and binds the shaders and textures. The
 * first constructor wraps one shader, one texture and an optional single extra buffer into arrays
 * and delegates to the second, which stores each array through ArrayUtils.copyInto into a newly
 * allocated array.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;

/**
 * Maps the parts of a polygon mesh to materials and shaders.
 */
public class Binding {
	public Binding(VtxArray positions, VtxArray normals, VtxArray uv,
			VtxArray uv2, SkinnedNode shader, ParentNode texture) {
		this(positions, normals, uv,
				uv2 == null ? null : new VtxArray[] { uv2 },
				new SkinnedNode[] { shader }, new ParentNode[] { texture });
	}

	public Binding(VtxArray positions, VtxArray normals, VtxArray uv,
			VtxArray[] uv2, SkinnedNode[] shader, ParentNode[] texture) {
		this.positions = positions;
		this.normals = normals;
		this.tangents = uv;
		this.extraBuffers = uv2 == null ? null : (VtxArray[]) ArrayUtils
				.copyInto(uv2, new VtxArray[uv2.length]);
		this.shaders = (SkinnedNode[]) ArrayUtils.copyInto(shader,
				new SkinnedNode[shader.length]);
		this.textures = (ParentNode[]) ArrayUtils.copyInto(texture,
				new ParentNode[shader.length]);
	}

	public VtxArray positions;
	public VtxArray normals;
	public VtxArray tangents;
	public VtxArray[] extraBuffers;
	public SkinnedNode[] shaders;
	public ParentNode[] textures;
}
