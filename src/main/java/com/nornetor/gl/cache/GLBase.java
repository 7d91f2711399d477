/*
 * Abstract GL interface that rendering code calls instead of a concrete GL binding. It groups
 * shader and program setup, buffer and texture upload, uniform setters, fixed-state switches and
 * draw calls as abstract methods for a subclass to implement. DepthBlendState drives the state
 * methods through it, using GL10 constants for capabilities.
 */
package com.nornetor.gl.cache;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;

public abstract class GLBase implements GL{
  /**
   * Program and shader handles are plain ints returned by createProgram and createShader and
   * passed back to attach, link, source, compile and delete.
   */
  public abstract int createProgram();
  public abstract void linkProgram(int program);
  public abstract void attachShader(int program, int shader);
  public abstract int createShader(int type);
  public abstract void deleteShader(int shader);
  public abstract void shaderSource(int shader, String source);
  /**
   * Sets an int uniform, as ConstantSlot and ViewportUpdater pass it.
   */
  public abstract void pixelStorei(int location, int value);
  /**
   * Unlike bufferData, this form also takes a count after the usage argument.
   */
  public abstract void bufferDataWithUsage(int target, int size, Buffer data, int usage, int count);
  public abstract void bindAttribLocation(int program, String attribName);
  public abstract int getUniformLocation(int program, String uniformName);
  public abstract int getAttribLocation(int program, String attribName);
  /**
   * Takes a whole float array per call, with no count or offset parameter.
   */
  public abstract void uniformMatrix4fv(int location,float[] value);
  public abstract void uniform1fv(int location, float[] value);
  public abstract void bindTexture(int type, int texture);
  public abstract void blendColor(int red, int green, int blue, int alpha);
  public abstract void clearColor(float red, float green, float blue, float alpha);
  
  /**
   * DepthBlendState calls enable and disable with GL10.GL_DEPTH_TEST, GL_BLEND and
   * GL_POLYGON_OFFSET_FILL.
   */
  public abstract void enable(int cap);
  public abstract void disable(int cap);
  public abstract void disableFeature(int features);
  public abstract void setParameterf(int target, float value);
  public abstract void setParameteri(int target, int value);
  public abstract void useProgram(int program);
  public abstract void bindBuffer(int target, int buffer);
  /**
   * DepthBlendState calls this with 0 and 0 in applyDefaults and with its two polygon offset
   * values in applyState.
   */
  public abstract void depthRange(float x, float y);
  public abstract void texParameterf(int texture_2d, int texture_wrap_s,
      float repeat);
  public abstract void texParameteri(int texture_2d, int texture_wrap_s,
int repeat);
  public abstract void setViewport(int l, int t, int w, int h);
  public abstract void activeTexture(int i);
  public abstract void texImage2D (int target, int level,
      int internalFormat, int width, int height, int border,
      int format, int type, Buffer pixels);
  public abstract void bufferData (int target, int size,
      int usage, Buffer data);
  public abstract void bufferSubData (int target, int offset, int size,
      Buffer data, int dstOffset);
  public abstract void vertexAttribPointer(int index, int size, int type,
      boolean normalized, int stride, int offset);
  public abstract void vertexAttribPointerBuffer(int index, int size, int type,
      boolean normalized, int stride, Buffer pointer);
  public abstract void drawElements(int info, int size, Buffer data,
      int modes, int type);
  public abstract void clear(int flags);
  public abstract void getIntegerv(int textureBinding2d, int[] is, int i);
	/**
	 * Takes a location, an int array and a count named untiSize.
	 */
	public abstract void setUniform1iv(int location, int[] v, int untiSize);
	public abstract void setUniform4fv(int location, float[] array);
	public abstract void setDepthMask(boolean flag);
	/**
	 * DepthBlendState passes the renderer's red, green and blue write flags ANDed with its own
	 * smooth field as the first three arguments, and clipped as the fourth.
	 */
	public abstract void setColorMask(boolean red, boolean green, boolean blue,
			boolean all);
	public abstract void clearBits(int flags);
	public abstract void enableVertexAttribArray(int index);
	/**
	 * DepthBlendState passes two entries of GlConstants.blendFactors here, the source factor first and
	 * the destination factor second.
	 */
	public abstract void blendFunc(int alpha, int mode);
	public abstract void blendEquation(int func);
	public abstract void scissor(int x, int y, int width, int height);
	public abstract String getString(int vendor);
	/**
	 * Both query methods write their result into the int array at the index given as the last
	 * argument.
	 */
	public abstract void getProgramiv(int programId, int linkStatus, int[] buffer, int x);
	public abstract void getShaderiv(int shaderId, int compileStatus, int[] buffer, int x);
	public abstract String getExtensions(int shaderId);
	public abstract void getFloatv(int funcAdd, float[] data);
	public abstract void compileShader(int shaderId);
	public abstract void cullFace(int value);
	public abstract void frontFace(int value);
	public abstract void genTextures(int b, int[] textures, int c);
	public abstract void deleteTextures(int b, int[] textures, int c);
  
}
