package com.nornetor.gl.cache;

import com.nornetor.b.text.StringUtil;
import com.nornetor.log.Log2;

/**
 * Base of the GL ES 2 vertex and fragment shaders. getFlags holds the attribute bits found in the
 * source, and the handle is 0 until load has compiled the source.
 */
public abstract class Shader {
  /**
   * Texture matrix uniform of each texture unit.
   */
  public static final String[] texMatrixUniform = StringUtil.numberedStrings(
          "u_TexMatrix", 0, 8);

  /**
   * Sampler uniform of each texture unit.
   */
  public static final String[] texSamplerUniform = StringUtil.numberedStrings(
          "u_Texture", 0, 8);

  private final int type;
  private final String source;
  private final int flags;
  private int handle;

  protected Shader(int type, String source, int flags) {
    this.type = type;
    this.source = source;
    this.flags = flags;
  }

  /**
   * The varying array that carries the coordinates of tex texture units.
   */
  protected static String texCoordDeclaration(int tex) {
    return "vec2 v_TexCoord[" + tex + "]";
  }

  /**
   * Four vec4 slots per light, as VertexShader.buildSource reads them.
   */
  protected static String lightsDeclaration(int lights) {
    return "vec4 u_Lights[" + (lights * 4) + "]";
  }

  public final int getHandle() {
    return handle;
  }

  public final int getFlags() {
    return flags;
  }

  /**
   * Compiles the source into a new shader. A failed compile is logged, the shader deleted and the
   * handle left at 0.
   */
  public int load(GLBase gl) {
    int shader = gl.createShader(type);
    if (shader != 0) {
      gl.shaderSource(shader, source);
      gl.compileShader(shader);
      final int[] compiled = new int[1];
      // 35713 is GL_COMPILE_STATUS
      gl.getShaderiv(shader, 35713, compiled, 0);
      if (compiled[0] == 0) {
        Log2.logMessage("Shader", "load", "Could not compile shader: "
                + gl.getExtensions(shader));
        gl.deleteShader(shader);
        shader = 0;
      }
    }
    handle = shader;
    return shader;
  }
}
