package com.nornetor.gl.cache;

import java.util.Hashtable;

/**
 * The shader programs of one GL ES 2 renderer, built from generated sources. Shaders and programs
 * are kept by their source text, so states asking for the same code share them.
 */
public class ShaderCache {
	private final AbstractGlRenderer owner;
	private final Hashtable shaders = new Hashtable();
	private final Hashtable programs = new Hashtable();

	public ShaderCache(AbstractGlRenderer owner) {
		this.owner = owner;
	}

	/**
	 * format selects the vertex shader (lit lights, vertex color, texture coordinates, fog) and
	 * lights how many light slots it declares, 0 when unlit. accepted holds the textures and fog
	 * the fragment shader applies, modes two ints per accepted texture, the second its blend
	 * function, and alphaFunc the alpha test, 7 for none.
	 */
	public ShaderProgram obtainProgram(int format, int accepted, int lights, int[] modes, int alphaFunc) {
		final int tex = owner.getNumTextureUnits();
		final String vertexSource = VertexShader.buildSource(format, tex, lights);
		final String fragmentSource = FragmentShader.buildSource(accepted, tex, modes, alphaFunc);
		final String key = vertexSource + fragmentSource;
		ShaderProgram program = (ShaderProgram) programs.get(key);
		if (program == null) {
			VertexShader vertexShader = (VertexShader) shaders.get(vertexSource);
			if (vertexShader == null) {
				vertexShader = new VertexShader(vertexSource);
				shaders.put(vertexSource, vertexShader);
			}
			FragmentShader fragmentShader = (FragmentShader) shaders.get(fragmentSource);
			if (fragmentShader == null) {
				fragmentShader = new FragmentShader(fragmentSource, modes, alphaFunc);
				shaders.put(fragmentSource, fragmentShader);
			}
			program = new ShaderProgram(owner, vertexShader, fragmentShader);
			programs.put(key, program);
		}
		return program;
	}
}
