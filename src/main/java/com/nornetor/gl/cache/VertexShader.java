/*
 * Generates GLSL ES vertex source from a flag mask, a texture count and a light count. Bit 4
 * selects per-vertex color, the 1024 << i bits select lights, the 64 << i bits select texture
 * coordinates, 0x100 enables fog and 0x200 takes lit material color from the draw or vertex color.
 * buildSource writes the declarations first and then a main that computes vertexColor, texture
 * coordinates and fog intensity. vertexName produces a matching cache name, and sourceFlags reads
 * attribute bits back from finished source text.
 */
package com.nornetor.gl.cache;

import com.nornetor.b.support.BitMath;
import com.nornetor.b.text.StringUtil;
import com.nornetor.gfx.vertex.RenderDefaults;

/**
 * Vertex Shader
 */
public class VertexShader extends Shader {

  public static final int lightMask = BitMath.repeatBits(1024, 8);

  public static final String[] texCoordNames = StringUtil.numberedStrings(
          "a_TexCoord", 0, 2);

  public VertexShader(String source) {
    super(35633 /* GL_VERTEX_SHADER */, source, sourceFlags(source));
  }

  /**
   * Built with the same BitMath.repeatBits call as lightMask, with the count given by the caller.
   */
  protected static int lightFlags(int numLights) {
    return BitMath.repeatBits(1024, numLights);
  }

  public static String buildSource(int flags, int tex, int lights) {
    // gouraud records whether a_Color exists and decides later whether u_DrawColor has to be
    // declared.
    String source = "attribute vec4 a_Position;\nuniform mat4 u_MVPMatrix;\nvarying vec4 v_VtxColor;\n";
    boolean gouraud = false;
    if ((flags & 4) != 0) { // per-vertex color attribute
      source += "attribute vec4 a_Color;\n";
      gouraud = true;
    }
    if ((lightMask & flags) != 0) { // If any lights are used.
      source += "attribute vec3 a_Normal;\n" + "uniform mat4 u_MVMatrix;\n"
              + "uniform " + Shader.lightsDeclaration(lights) + ";\n"
              + "uniform " + "vec4 u_Material[5]" + ";\n";
      // A lit shader needs u_DrawColor only when bit 0x200 asks for direct color and there is no
      // per-vertex color to use.
      if ((flags & 0x200) != 0 && !gouraud) {
        source += "uniform vec4 u_DrawColor;\n";
      }
    } else if (!gouraud) {
      source += "uniform vec4 u_DrawColor;\n";
    }
    if ((RenderDefaults.packedFormat & flags) != 0) { // If textures are used.
      // When texMatrixUniform is set, only its first matrix is declared and applied to every
      // texture coordinate set.
      if (texMatrixUniform != null) {
        source += "uniform mat4 " + texMatrixUniform[0] + ";\n";
      }
      // Attributes, varyings
      source += "varying " + texCoordDeclaration(tex) + ";\n";
      for (int i = 0; i < tex; ++i) {
        if ((64 << i & flags) != 0) {
          source += "attribute vec2 " + texCoordNames[i] + ";\n";
        }
      }
    }
    if ((flags & 0x100) != 0) {
      source += "uniform int u_FogMode;\nuniform float u_FogData[3];\nvarying float v_FogIntensity;\n";
      // u_MVMatrix is added here only when lighting has not already declared it, so it is never
      // declared twice.
      if ((lightMask & flags) == 0) {
        source += "uniform mat4 u_MVMatrix;\n";
      }
    }
    source += "void main() {\n  vec4 vertexColor;\n";
    if ((RenderDefaults.packedFormat & flags) != 0) {
      for (int i = 0; i < tex; ++i) {
        if ((64 << i & flags) != 0) {
          if (texMatrixUniform != null) {
            source += "  v_TexCoord[" + i + "] = vec2(" + texMatrixUniform[0]
                    + " * vec4(" + texCoordNames[i] + ", 0, 1));\n";
          } else {
            source += "  v_TexCoord[" + i + "] = " + texCoordNames[i] + ";\n";
          }
        }
      }

    }

    if ((lightMask & flags) != 0) { // lighting calculations
      // With 0x200, both ambient and diffuse material colors come from a_Color or u_DrawColor;
      // otherwise they come from u_Material[0] and u_Material[1].
      if ((0x200 & flags) != 0) { // First or secondary
                                  // colors from
                                  // direct color.
        if (gouraud) {
          source += "  vec4 materialColorAmbient = a_Color;\n"
                  + "  vec4 materialColorDiffuse = a_Color;\n";
        } else {
          source += "  vec4 materialColorAmbient = u_DrawColor;\n"
                  + "  vec4 materialColorDiffuse = u_DrawColor;\n";
        }
      } else { // First, secondary colors from material properties.
        source += "  vec4 materialColorAmbient = u_Material[0];\n"
                + "  vec4 materialColorDiffuse = u_Material[1];\n";
      }
      source += "  vec3 modelViewNormal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));\n"
              + "  float diffuseIntensity;\n"
              + "  vertexColor = u_Material[3];\n";
      for (int i = 0; i < lights; ++i) {
        if ((1024 << i & flags) != 0) {
          // Each light takes four consecutive u_Lights entries: base+0 is ambient, base+1 is
          // diffuse and base+3 is the direction dotted with the normal; light 2, for example, uses
          // entries 8, 9 and 11.
          final int lightIndex = i * 4;
          source += "  vertexColor += materialColorAmbient * u_Lights["
                  + (lightIndex + 0) + "];\n"
                  + "  diffuseIntensity = dot(modelViewNormal, vec3(u_Lights["
                  + (lightIndex + 3) + "]));\n"
                  + "  diffuseIntensity = max(diffuseIntensity, 0.0);\n"
                  + "  vertexColor += materialColorDiffuse * u_Lights["
                  + (lightIndex + 1)
                  + "] * diffuseIntensity;\n";
        }
      }

    } else { // no lighting for this object
      if ((flags & 4) != 0) {
        source += "  vertexColor = a_Color;\n";
      } else {
        source += "  vertexColor = u_DrawColor;\n";
      }
    }

    if ((flags & 0x100) != 0) {
      // Mode 0 is linear, (u_FogData[0] - dist) * u_FogData[1]; mode 1 is exp2(-dist *
      // u_FogData[2]) and mode 2 squares the scaled distance first. With u_FogData[2]=0.5 and dist
      // 4 that gives 0.25 and 0.0625; negative modes keep 1.0, and the result is clamped to 0..1.
      source += "  vec3 viewPos = vec3(u_MVMatrix * a_Position);\n"
              + "  float eyeDist = length(viewPos);\n"
              + "  float fogIntensity = 1.0;\n"
              + "  if (u_FogMode == 0)\n"
              + "  {\n"
              + "    fogIntensity = (u_FogData[0] - eyeDist) * u_FogData[1];\n"
              + "  }\n"
              + "  else if (u_FogMode >= 1)\n"
              + "  {\n"
              + "    float scaledDist = eyeDist * u_FogData[2];\n"
              + "    if (u_FogMode == 2)\n"
              + "    {\n"
              + "      scaledDist *= scaledDist;\n"
              + "    }\n"
              + "    fogIntensity = exp2(-scaledDist);\n"
              + "  }\n"
              + "  v_FogIntensity = clamp(fogIntensity, 0.0, 1.0);\n";
    }

    // The vertex position is always transformed by u_MVPMatrix, whatever flags were set.
    source += "  v_VtxColor = vertexColor;\n"
            + "  gl_Position = u_MVPMatrix * a_Position;\n" + "}\n";
    return source;
  }

  private static int sourceFlags(String source) {
    // Flag bits follow the attributes found in the text: 1 for a_Position, 2 for a_Normal, 4 for
    // a_Color, and 64 << i for each texture coordinate attribute name.
    int flags = source.indexOf("a_Position") != -1 ? 1
            : 0;
    if (source.indexOf("a_Normal") != -1) {
      flags |= 2;
    }
    if (source.indexOf("a_Color") != -1) {
      flags |= 4;
    }
    for (int i = 0; i < 2; ++i) {
      if (source.indexOf(texCoordNames[i]) != -1) {
        flags |= 64 << i;
      }
    }
    return flags;
  }

  public static String vertexName(int options, int maxTex, int maxLights) {
    // The name prefix follows bit 4, then _Tex and _Lights suffixes are added with the
    // BitMath.countBits results for the texture and light bits.
    String name = ((options & 4) != 0) ? "VS_VtxColor"
            : "VS_DrawColor";
    if ((RenderDefaults.packedFormat & options) != 0) { // textures
      int texCount = BitMath.countBits(options, 64,
              maxTex);
      name += "_Tex" + texCount;
    }
    if ((lightMask & options) != 0) { // lights
      int lights = BitMath.countBits(options, 1024,
              maxLights);
      name += "_Lights" + lights;
    }
    return name;
  }

}
