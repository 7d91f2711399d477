/*
 * Implements GLBase's operations for the ES 2 back end by forwarding each one to the matching
 * static GLES20 call. It holds no state of its own, because GL's state lives in the context that
 * is current on the calling thread. Every method must therefore run on that thread. Most methods
 * pass their arguments straight through. A few reorder them, convert units, or take a count from
 * an array's length.
 */
package com.nornetor.android.graphics.render.opengl.gles.es2;

import android.opengl.GLES20;

import com.nornetor.gl.cache.GLBase;

import java.nio.Buffer;

/**
 * The GL operations of the ES 2 back end, each passed to Android's GLES20 on the thread that holds
 * the EGL context.
 */
class Gles20 extends GLBase
{
	/**
	 * Returns the new program's name; GL gives 0 when it cannot create one.
	 */
	@Override
	public int createProgram()
	{
		return GLES20.glCreateProgram();
	}

	@Override
	public void linkProgram(int program)
	{
		// Shaders must be attached before this; the link result is then read through getProgramiv
		// with GL_LINK_STATUS.
		GLES20.glLinkProgram(program);
	}

	@Override
	public void attachShader(int program, int shader)
	{
		GLES20.glAttachShader(program, shader);
	}

	@Override
	public int createShader(int type)
	{
		// type is GL_VERTEX_SHADER or GL_FRAGMENT_SHADER; GL returns 0 on failure.
		return GLES20.glCreateShader(type);
	}

	@Override
	public void deleteShader(int shader)
	{
		// GL only flags a shader that is still attached to a program, and frees it once it is
		// detached.
		GLES20.glDeleteShader(shader);
	}

	@Override
	public void shaderSource(int shader, String source)
	{
		// The source must be set before compileShader, and it replaces any earlier source.
		GLES20.glShaderSource(shader, source);
	}

	@Override
	public void pixelStorei(int location, int value)
	{
		GLES20.glUniform1i(location, value);
	}

	@Override
	public void bufferDataWithUsage(int target, int offset, Buffer data, int usage, int size)
	{
		// Reorders the arguments into GL's size, data, usage order; size is in bytes and replaces
		// the whole store of the buffer bound to target.
		GLES20.glBufferData(target, size, data, usage);
	}

	/** Binds the attribute to index 0, the position's. */
	@Override
	public void bindAttribLocation(int program, String attribName)
	{
		GLES20.glBindAttribLocation(program, 0, attribName);
	}

	@Override
	public int getUniformLocation(int program, String uniformName)
	{
		// Gives -1 when the name is not an active uniform of the linked program, and GL ignores
		// uniform calls on -1.
		return GLES20.glGetUniformLocation(program, uniformName);
	}

	@Override
	public int getAttribLocation(int program, String attribName)
	{
		return GLES20.glGetAttribLocation(program, attribName);
	}

	@Override
	public void uniformMatrix4fv(int location, float[] value)
	{
		// The count is the number of whole 4x4 matrices in value, so 32 floats give 2; transpose
		// must be false in ES 2, so value has to be column-major already, as writeMatrix gives
		// with a nonzero mode.
		GLES20.glUniformMatrix4fv(location, value.length / 16, false, value, 0);
	}

	@Override
	public void uniform1fv(int location, float[] value)
	{
		// Every float of value goes to consecutive elements of a float array uniform, starting at
		// location.
		GLES20.glUniform1fv(location, value.length, value, 0);
	}

	@Override
	public void bindTexture(int type, int texture)
	{
		GLES20.glBindTexture(type, texture);
	}

	/** Takes each channel as 0 to 255. */
	@Override
	public void blendColor(int red, int green, int blue, int alpha)
	{
		// For example, 255 becomes 1.0 and 128 becomes about 0.502.
		GLES20.glBlendColor(red / 255f, green / 255f, blue / 255f, alpha / 255f);
	}

	@Override
	public void clearColor(float red, float green, float blue, float alpha)
	{
		GLES20.glClearColor(red, green, blue, alpha);
	}

	@Override
	public void enable(int cap)
	{
		GLES20.glEnable(cap);
	}

	@Override
	public void disable(int cap)
	{
		GLES20.glDisable(cap);
	}

	/** Disables a vertex attribute array. */
	@Override
	public void disableFeature(int index)
	{
		GLES20.glDisableVertexAttribArray(index);
	}

	/** Sets a float uniform. */
	@Override
	public void setParameterf(int location, float value)
	{
		GLES20.glUniform1f(location, value);
	}

	/** Sets an int uniform. */
	@Override
	public void setParameteri(int location, int value)
	{
		GLES20.glUniform1i(location, value);
	}

	@Override
	public void useProgram(int program)
	{
		GLES20.glUseProgram(program);
	}

	@Override
	public void bindBuffer(int target, int buffer)
	{
		GLES20.glBindBuffer(target, buffer);
	}

	@Override
	public void depthRange(float near, float far)
	{
		// GL clamps near and far to the range 0 to 1.
		GLES20.glDepthRangef(near, far);
	}

	@Override
	public void texParameterf(int target, int name, float value)
	{
		GLES20.glTexParameterf(target, name, value);
	}

	@Override
	public void texParameteri(int target, int name, int value)
	{
		GLES20.glTexParameteri(target, name, value);
	}

	@Override
	public void setViewport(int l, int t, int w, int h)
	{
		// l and t are GL's x and y, which count from the lower left corner of the surface.
		GLES20.glViewport(l, t, w, h);
	}

	@Override
	public void activeTexture(int unit)
	{
		// unit is GL_TEXTURE0 plus the unit index, not the bare index; later bindTexture and
		// texParameter calls act on this unit.
		GLES20.glActiveTexture(unit);
	}

	@Override
	public void texImage2D(int target, int level, int internalFormat, int width, int height,
			int border, int format, int type, Buffer pixels)
	{
		GLES20.glTexImage2D(target, level, internalFormat, width, height, border, format, type,
				pixels);
	}

	@Override
	public void bufferData(int target, int size, int usage, Buffer data)
	{
		// Makes the same GL call as bufferDataWithUsage, with size taken before usage.
		GLES20.glBufferData(target, size, data, usage);
	}

	/** Writes size bytes of data, from its position, at offset in the bound buffer. */
	@Override
	public void bufferSubData(int target, int offset, int size, Buffer data, int dstOffset)
	{
		GLES20.glBufferSubData(target, offset, size, data);
	}

	@Override
	public void vertexAttribPointer(int index, int size, int type, boolean normalized,
			int stride, int offset)
	{
		// offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
	}

	@Override
	public void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized,
			int stride, Buffer pointer)
	{
		// Takes the attribute's data from client memory at pointer's position rather than from a
		// buffer object.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}

	/** Draws count indices of the given type from data in the given mode. */
	@Override
	public void drawElements(int mode, int count, Buffer data, int unused, int type)
	{
		GLES20.glDrawElements(mode, count, type, data);
	}

	@Override
	public void clear(int flags)
	{
		GLES20.glClear(flags);
	}

	@Override
	public void getIntegerv(int name, int[] params, int offset)
	{
		GLES20.glGetIntegerv(name, params, offset);
	}

	@Override
	public void setUniform1iv(int location, int[] v, int count)
	{
		// Sends count elements from v, starting at index 0, so v must hold at least count ints.
		GLES20.glUniform1iv(location, count, v, 0);
	}

	@Override
	public void setUniform4fv(int location, float[] array)
	{
		// The count is whole vec4s: 10 floats give 2, and the last 2 floats are not sent.
		GLES20.glUniform4fv(location, array.length / 4, array, 0);
	}

	@Override
	public void setDepthMask(boolean flag)
	{
		GLES20.glDepthMask(flag);
	}

	@Override
	public void setColorMask(boolean red, boolean green, boolean blue, boolean alpha)
	{
		GLES20.glColorMask(red, green, blue, alpha);
	}

	@Override
	public void clearBits(int flags)
	{
		// Issues the same glClear call as clear.
		GLES20.glClear(flags);
	}

	@Override
	public void enableVertexAttribArray(int index)
	{
		GLES20.glEnableVertexAttribArray(index);
	}

	@Override
	public void blendFunc(int source, int destination)
	{
		GLES20.glBlendFunc(source, destination);
	}

	@Override
	public void blendEquation(int mode)
	{
		GLES20.glBlendEquation(mode);
	}

	@Override
	public void scissor(int x, int y, int width, int height)
	{
		GLES20.glScissor(x, y, width, height);
	}

	@Override
	public String getString(int name)
	{
		return GLES20.glGetString(name);
	}

	@Override
	public void getProgramiv(int program, int name, int[] params, int offset)
	{
		// The result is written at params[offset], for example GL_LINK_STATUS after linkProgram.
		GLES20.glGetProgramiv(program, name, params, offset);
	}

	@Override
	public void getShaderiv(int shader, int name, int[] params, int offset)
	{
		// Used with GL_COMPILE_STATUS after compileShader; getExtensions then gives the log.
		GLES20.glGetShaderiv(shader, name, params, offset);
	}

	/** The shader's compile log. */
	@Override
	public String getExtensions(int shader)
	{
		return GLES20.glGetShaderInfoLog(shader);
	}

	@Override
	public void getFloatv(int name, float[] params)
	{
		// Writes from params[0], so params must hold as many floats as name yields.
		GLES20.glGetFloatv(name, params, 0);
	}

	@Override
	public void compileShader(int shader)
	{
		GLES20.glCompileShader(shader);
	}

	@Override
	public void cullFace(int mode)
	{
		GLES20.glCullFace(mode);
	}

	@Override
	public void frontFace(int mode)
	{
		GLES20.glFrontFace(mode);
	}

	@Override
	public void genTextures(int n, int[] textures, int offset)
	{
		// Writes n new texture names starting at textures[offset]; each is bound with bindTexture
		// before texImage2D fills it.
		GLES20.glGenTextures(n, textures, offset);
	}

	@Override
	public void deleteTextures(int n, int[] textures, int offset)
	{
		// Deletes the n names starting at textures[offset].
		GLES20.glDeleteTextures(n, textures, offset);
	}
}
