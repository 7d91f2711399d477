/*
 * Generates GLSL ES fragment source from a flag mask, a texture count, per-texture blend modes and
 * an alpha-test function. The source starts from the interpolated vertex color, combines each
 * enabled texture in turn, mixes in fog and ends with the alpha test. Instances record the blend
 * modes and flags they were built for, so matches can tell whether a cached shader fits a new
 * request.
 */
package com.nornetor.gl.cache;

import com.nornetor.log.Log2;
import com.nornetor.b.support.BitMath;
import com.nornetor.b.core.ComparisonUtil;
import com.nornetor.array.ArrayUtils;
import com.nornetor.gfx.vertex.RenderDefaults;

/**
 * FragmentShader
 */
public class FragmentShader extends Shader {
  /**
   * Kept by reference, not copied, so later changes to the caller's array affect what matches
   * compares.
   */
  private final int[] blendModes;
  private final int flags2;

  public FragmentShader(String source, int[] modes, int flags) {
    super(35632 /* GL_FRAGMENT_SHADER */, source, sourceFlags(source));
    this.blendModes = modes;
    this.flags2 = flags;
  }

  /**
   * Bit 4 is not consulted here, so every fragment name starts with FS_VtxColor; a _Tex suffix is
   * added only when packedFormat bits are set.
   */
  public static String fragmentName(int options) {
    String name = "FS_VtxColor";
    if ((RenderDefaults.packedFormat & options) != 0) { // textures
      int texCount = BitMath.countBits(options, 64, 2);
      name += "_Tex" + texCount;
    }
    return name;
  }

  /**
   * Uniform and varying declarations are emitted first, then main, so any change to a body line
   * must keep its uniform declared above.
   */
  public static String buildSource(int flags, int tex, int[] modes,
          int _alphafunc) {
    String source = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_VtxColor;\n";
    if ((RenderDefaults.packedFormat & flags) != 0) {
      source += "varying " + texCoordDeclaration(tex) + ";\n" + "uniform vec4 "
              + "u_TexBlendingColor" + ";\n";
      // Each texture slot i has its own flag bit 64 << i; for example, flags 64 | 128 with tex 2
      // declares two samplers.
      for (int i = 0; i < tex; ++i) {
        if ((64 << i & flags) != 0) {
          source += "uniform sampler2D " + texSamplerUniform[i] + ";\n";
        }
      }
    }
    // Alpha functions 7 and 0 declare no threshold uniform; 7 skips the test and 0 discards
    // every fragment.
    if (_alphafunc != 7
            && _alphafunc != 0) {
      source += "uniform float " + "u_AlphaThreshold" + ";\n";
    }

    // Fog
    if ((flags & 0x100) != 0) {
      source += "uniform vec3 u_FogColor;\n" + "varying float v_FogIntensity;\n";
    }

    // fragColor starts as the interpolated vertex color and each enabled texture then modifies it
    // in order.
    source += "void main() {\n  vec4 fragColor = v_VtxColor;\n";

    if ((RenderDefaults.packedFormat & flags) != 0) {
      source += "  vec4 texColor;\n";
      // Each enabled texture takes two entries of modes; the second is the blend function.
      for (int s = 0, i = 0; i < tex; ++i) {
        if ((64 << i & flags) != 0) {
          s++;
          // s counts only enabled textures, so the k-th enabled one reads modes[2k+1]; with slots
          // 0 and 1 enabled, modes[1] and modes[3] are used.
          final int mode = modes[s++];
          source += "  texColor = texture2D(" + texSamplerUniform[i] + ", "
                  + "v_TexCoord" + "[" + i + "]);\n";
          switch (mode) {
            case 4: // replace
              source += "  fragColor = texColor;\n";
              break;
            case 3: // multiply
              source += "  fragColor *= texColor;\n";
              break;
            case 5: // multiply, doubled brightness
              source += "  fragColor *= vec4(texColor.r*2.0, texColor.g*2.0, texColor.b*2.0, texColor.a);\n";
              break;
            case 0: // add
              source += "  fragColor.rgb += texColor.rgb;\n  fragColor.a *= texColor.a;\n";
              break;
            case 1: // blend
              // Mode 1 only logs a message and emits no code, so fragColor passes through
              // unchanged for that texture.
              Log2.logMessage(
                      "FragmentShader",
                      "createSource",
                      "BLENDFUNC_BLEND not yet supported!");
              break;
            case 2: // blend by texture alpha
              source += "  fragColor.rgb = mix(fragColor.rgb, texColor.rgb, texColor.a);\n";
              break;
          }
        }
      }
    }
    // Apply fog if necessary.
    if ((flags & 0x100) != 0) {
      // An intensity of 1 keeps the computed color and 0 gives pure u_FogColor, with linear mixing
      // in between.
      source += "  fragColor.rgb = mix(u_FogColor, fragColor.rgb, v_FogIntensity);\n";
    }
    source += alphaTestCode(_alphafunc);
    source += "}\n";
    return source;
  }

  /**
   * Bits are inferred from the text: 512 when v_VtxColor appears and 64 when v_TexCoord appears
   * anywhere in the source.
   */
  private static int sourceFlags(String source) {
    int flags = 0;
    if (source.indexOf("v_VtxColor") != -1) {
      flags |= 512;
    }
    if (source.indexOf("v_TexCoord") != -1) {
      flags |= 64;
    }
    return flags;
  }

  private static String alphaTestCode(int _alphafunc) {
    String code;
    if (_alphafunc == 7) {
      code = "  gl_FragColor = fragColor;\n";
    } else if (_alphafunc == 0) {
      code = "  discard;\n";
    } else {
      // The comparison operator comes from ComparisonUtil.getTestSymbol, and fragments that fail
      // it against u_AlphaThreshold are discarded.
      code = "  if (fragColor.a "
              + ComparisonUtil.getTestSymbol(_alphafunc)
              + " "
              + "u_AlphaThreshold"
              + ")\n"
              + "    gl_FragColor = fragColor;\n"
              + "  else\n"
              + "    discard;\n";
    }
    return code;
  }

  public boolean matches(int _modes, int[] modes, int flags) {
    // All three must agree: the inherited getFlags() against _modes, the stored flags against
    // flags, and the blend mode arrays element by element.
    return getFlags() == _modes && flags2 == flags && ArrayUtils.equalsArray(blendModes, modes);
  }

}
