/*
 * Compiles and caches a SpriteBatch shader that paints every visible texel in the batch colour and
 * keeps only the texture's alpha as a mask. getSingleColorShader compiles it on the first call and
 * returns the same instance after that. A failed compile throws GdxRuntimeException with the GL
 * log and leaves the cache empty, so the next call tries again. dispose frees the program and
 * clears the cache, so a later get compiles a fresh one and no batch may keep the old reference.
 */
package com.tallerex.kasukabecity.component.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Shared shader programs for SpriteBatch, compiled once on first use.
 */
public final class ShaderProgramHolder {

  /**
   * Uses the attribute and uniform names SpriteBatch binds. The alpha rescale lets a fully opaque
   * packed batch colour, whose alpha tops out just under 1, reach exactly 1.0.
   */
  private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
      + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
      + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
      + "uniform mat4 u_projTrans;\n"
      + "varying vec4 v_color;\n"
      + "varying vec2 v_texCoords;\n"
      + "void main() {\n"
      + "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
      + "  v_color.a = v_color.a * (255.0/254.0);\n"
      + "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
      + "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
      + "}\n";

  /** The batch colour with the texture's alpha: a silhouette in one colour. */
  private static final String SINGLE_COLOR_FRAGMENT = "#ifdef GL_ES\n"
      + "precision mediump float;\n"
      + "#endif\n"
      + "varying vec4 v_color;\n"
      + "varying vec2 v_texCoords;\n"
      + "uniform sampler2D u_texture;\n"
      + "void main() {\n"
      + "  gl_FragColor = vec4(v_color.rgb, v_color.a * texture2D(u_texture, v_texCoords).a);\n"
      + "}\n";

  /**
   * Shared by every caller; null before the first get and again after dispose.
   */
  private static ShaderProgram singleColorShader;

  private ShaderProgramHolder() {
  }

  public static ShaderProgram getSingleColorShader() {
    if (singleColorShader == null) {
      ShaderProgram shader = new ShaderProgram(VERTEX, SINGLE_COLOR_FRAGMENT);
      if (!shader.isCompiled()) {
        // Read before dispose, so the log outlives the freed program.
        String log = shader.getLog();
        shader.dispose();
        throw new GdxRuntimeException("single color shader: " + log);
      }
      singleColorShader = shader;
    }
    return singleColorShader;
  }

  public static void dispose() {
    if (singleColorShader != null) {
      singleColorShader.dispose();
      singleColorShader = null;
    }
  }
}
