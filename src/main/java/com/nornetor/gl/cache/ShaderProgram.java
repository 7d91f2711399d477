/*
 * Links a vertex and a fragment shader into a GL program, then finds which known attribute and
 * uniform names the linked program exposes. link loads each shader whose handle is 0, then creates
 * and links the program. It stores the handle through setValue, 0 on failure, and runs
 * setupAttributes only on success. setupAttributes records attribute locations with a type code
 * each and builds one updater per uniform found. use makes the program current, reports the
 * attribute count, prepares every updater and counts the call, so it needs a successful link
 * first.
 */
package com.nornetor.gl.cache;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.buffer.IntCell;
import com.nornetor.log.Log2;

public class ShaderProgram implements IntCell {
	public ShaderProgram(final AbstractGlRenderer renderer,
			final VertexShader vertexShader, final FragmentShader fragmentShader) {
		owner = renderer;
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}

	final VertexShader vertexShader;
	final FragmentShader fragmentShader;

	private final AbstractGlRenderer owner;

	int[] attributeIndices;
	int[] attributeSizes;

	// Described input
	protected ShaderAttribute[] attributes;

	// Program handle, 0 if not linked
	int handle = 0;
	/**
	 * Starts at -1, so the first use brings it to 0.
	 */
	int drawCount = -1;

	/**
	 * Names starting with "a_" are looked up as attributes, all others as uniforms; callers treat
	 * -1 as absent.
	 */
	private int getLocation(final GLBase gl, final String string) {
		return string.startsWith("a_") ? gl.getAttribLocation(handle, string)
				: gl.getUniformLocation(handle, string);
	}

	/* @return null if the first name is missing, else the locations found before the first missing one */
	private int[] getLocations(final GLBase gl, final String[] names) {
		final int terseCount = names.length;
		final int[] terse = new int[terseCount];
		int uc = 0;
		for (; uc < terseCount; uc++) {
			// This local shadows the handle field, but getLocation still reads the field.
			final int handle = getLocation(gl, names[uc]);
			if (handle == -1)
				break;
			terse[uc] = handle;
		}
		// With names {t0,t1,t2} and t1 missing, the result is t0's location alone; if t0 is
		// missing it is null even when later names exist.
		return uc == 0 ? null : ArrayUtils.copyInto(terse, new int[uc]);
	}

	/**
	 * Adds an updater only for uniforms the program has, so the order of loadUniforms follows the
	 * order of these lookups.
	 */
	private void bindUniforms(final GlBatchRenderer renderer,
			final ObjectArray loadUniforms) {
		final GLBase gl = renderer.gl;

		int uniform = getLocation(gl, "u_MVMatrix");
		if (uniform != -1)
			loadUniforms.add(new MatrixUpdater(renderer, uniform));

		uniform = getLocation(gl, "u_MVPMatrix");
		if (uniform != -1)
			loadUniforms.add(new TransformUpdater(renderer, uniform));

		// CONSTANT color
		uniform = getLocation(gl, "u_DrawColor");
		if (uniform != -1)
			loadUniforms.add(new FloatArrayUpdater(renderer, uniform));

		// Shader.texSamplerUniform needs at least getNumTextureUnits entries; texture matrix
		// uniforms are skipped when that table is null.
		final int texCount = owner.getNumTextureUnits();
		for (int tex = 0; tex < texCount; tex++) {
			if (Shader.texMatrixUniform != null) {
				uniform = getLocation(gl, Shader.texMatrixUniform[tex]);
				if (uniform != -1)
					loadUniforms.add(new AttribUpdater(renderer,
							uniform, tex));
			}
			uniform = getLocation(gl, Shader.texSamplerUniform[tex]);
			if (uniform != -1) {
				/* Add only bound samplers for shader */
				loadUniforms.add(new ConstantSlot(renderer, uniform, tex));
			}
		}
		uniform = getLocation(gl, "u_Lights");
		if (uniform != -1)
			loadUniforms.add(new VertexDataUpdater(renderer, uniform));
		uniform = getLocation(gl, "u_Material");
		if (uniform != -1)
			loadUniforms.add(new AmbientUpdater(renderer, uniform));
		uniform = getLocation(gl, "u_AlphaThreshold");
		if (uniform != -1)
			loadUniforms.add(new TextureSlotUpdater(renderer, uniform));

		uniform = getLocation(gl, "u_FogMode");
		// Only u_FogMode is checked; the fog data and color locations are passed as found,
		// possibly -1.
		if (uniform != -1) {
			loadUniforms.add(new ViewportUpdater(renderer, uniform, getLocation(gl,
					"u_FogData"), getLocation(gl, "u_FogColor")));
		}
	}

	private void setupAttributes(final GlBatchRenderer renderer) {
		final GLBase gl = renderer.gl;
		final ObjectArray loadUniforms = new ObjectArray(4, 8);
		final IntArray attributes = new IntArray(4, 4);
		final IntArray sizes = new IntArray(4, 4);

		int attribute;
		// sizes gets a type code per attribute: 1 position, 2 normal, 3 color, 5 for each texture
		// coordinate set, the same codes VboVertexState checks through getFormat.
		attribute = getLocation(gl, "a_Position");
		if (attribute != -1) {
			attributes.add(attribute);
			sizes.add(1);
		}
		attribute = getLocation(gl, "a_Normal");
		if (attribute != -1) {
			attributes.add(attribute);
			sizes.add(2);
		}
		attribute = getLocation(gl, "a_Color");
		if (attribute != -1) {
			attributes.add(attribute);
			sizes.add(3);
		}
		// Texture coordinates are looked up in order until one is missing
		final int[] terse = getLocations(gl, VertexShader.texCoordNames);
		if (terse != null) {
			attributes.addAll(terse);
			for (int i = 0; i < terse.length; i++) {
				sizes.add(5);
			}
		}
		// The two arrays stay parallel: entry i of each refers to the same attribute.
		this.attributeIndices = attributes.toArray();
		this.attributeSizes = sizes.toArray();
		bindUniforms(renderer, loadUniforms);

		this.attributes = new ShaderAttribute[loadUniforms.getSize()];
		loadUniforms.copyTo(this.attributes);
	}

	/**
	 * Returns the program handle, or 0 when creation or linking fails.
	 */
	protected int link(final GlBatchRenderer renderer) {
		final GLBase gl = renderer.gl;
		int vertexShader = this.vertexShader.getHandle();
		// A shader with a nonzero handle is not loaded again.
		if (vertexShader == 0)
			vertexShader = this.vertexShader.load(gl);
		int fragmentShader = this.fragmentShader.getHandle();
		if (fragmentShader == 0)
			fragmentShader = this.fragmentShader.load(gl);
		int program = gl.createProgram();
		if (program == 0)
			Log2.logMessage("ShaderProgram", "load", "Could not create program!");
		else {
			gl.attachShader(program, vertexShader);
			gl.attachShader(program, fragmentShader);
			gl.linkProgram(program);
			final int[] linkStatus = new int[1];
			// 35714 is GL_LINK_STATUS
			gl.getProgramiv(program, 35714, linkStatus, 0);
			// Any status other than 1 counts as failure, and the handle is reset to 0.
			if (linkStatus[0] != 1) {
				final String error = gl.getString(program);
				gl.compileShader(program);
				Log2.logMessage("ShaderProgram", "load", "Could not link program: "
						+ error);
				program = 0;
			}
		}
		// Stored even on failure, so getValue reads 0, which is the value
		// ShaderState.getOrCreateProgram tests before it calls link.
		setValue(program);
		if (program != 0)
			setupAttributes(renderer);
		return program;
	}

	void enableAttributes() {
		final int ac = attributes.length;
		for (int i = 0; i < ac; i++) {
			attributes[i].enable();
		}
	}

	/**
	 * The updaters' prepare runs after useProgram, with this program current.
	 */
	public void use(final GlBatchRenderer renderer) {
		renderer.gl.useProgram(handle);

		renderer.setAttribCount(attributeIndices.length);

		final int ac = attributes.length;
		for (int i = 0; i < ac; i++) {
			attributes[i].prepare();
		}
		drawCount++;
	}

	/**
	 * getValue and setValue expose handle as the IntCell value.
	 */
	@Override
	public final int getValue() {
		return handle;
	}

	@Override
	public void setValue(final int value) {
		handle = value;
	}
}
