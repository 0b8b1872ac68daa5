// Stand-in for the device's GPU: a GLES 2.0 (and GL10) object that draws nothing but answers like a
// GLES 2.0 device (ids handed out, shaders compile and link, framebuffers complete), so that libGDX's
// Android backend and the game run on a machine without a GPU.
package stub.device;

import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlStub implements GL20, GL10 {
    /**
     * One counter feeds every id returned here, for every object kind and for attribute and
     * uniform locations, and it only grows, so ids are never reused; a GLES driver keeps a name
     * space per object kind and locations per program.
     */
    private int ids;

    /**
     * Only the maximum texture size and the texture image unit count get values; every other
     * glGetIntegerv query reads 0, where a device reports its own value for each.
     */
    private static int integer(int name) {
        return name == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : name == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 8 : 0;
    }

    @Override public void glActiveTexture(int p0) {  }
    @Override public void glAttachShader(int p0, int p1) {  }
    @Override public void glBindAttribLocation(int p0, int p1, String p2) {  }
    @Override public void glBindBuffer(int p0, int p1) {  }
    @Override public void glBindFramebuffer(int p0, int p1) {  }
    @Override public void glBindRenderbuffer(int p0, int p1) {  }
    @Override public void glBindTexture(int p0, int p1) {  }
    @Override public void glBlendColor(float p0, float p1, float p2, float p3) {  }
    @Override public void glBlendEquation(int p0) {  }
    @Override public void glBlendEquationSeparate(int p0, int p1) {  }
    @Override public void glBlendFunc(int p0, int p1) {  }
    @Override public void glBlendFuncSeparate(int p0, int p1, int p2, int p3) {  }
    @Override public void glBufferData(int p0, int p1, Buffer p2, int p3) {  }
    @Override public void glBufferSubData(int p0, int p1, int p2, Buffer p3) {  }
    @Override public int glCheckFramebufferStatus(int p0) { return GL20.GL_FRAMEBUFFER_COMPLETE; }
    @Override public void glClear(int p0) {  }
    @Override public void glClearColor(float p0, float p1, float p2, float p3) {  }
    @Override public void glClearDepthf(float p0) {  }
    @Override public void glClearStencil(int p0) {  }
    @Override public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {  }
    @Override public void glCompileShader(int p0) {  }
    @Override public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) {  }
    @Override public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {  }
    @Override public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {  }
    @Override public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {  }
    @Override public int glCreateProgram() { return ++ids; }
    @Override public int glCreateShader(int p0) { return ++ids; }
    @Override public void glCullFace(int p0) {  }
    @Override public void glDeleteBuffer(int p0) {  }
    @Override public void glDeleteBuffers(int p0, IntBuffer p1) {  }
    @Override public void glDeleteFramebuffer(int p0) {  }
    @Override public void glDeleteFramebuffers(int p0, IntBuffer p1) {  }
    @Override public void glDeleteProgram(int p0) {  }
    @Override public void glDeleteRenderbuffer(int p0) {  }
    @Override public void glDeleteRenderbuffers(int p0, IntBuffer p1) {  }
    @Override public void glDeleteShader(int p0) {  }
    @Override public void glDeleteTexture(int p0) {  }
    @Override public void glDeleteTextures(int p0, IntBuffer p1) {  }
    @Override public void glDepthFunc(int p0) {  }
    @Override public void glDepthMask(boolean p0) {  }
    @Override public void glDepthRangef(float p0, float p1) {  }
    @Override public void glDetachShader(int p0, int p1) {  }
    @Override public void glDisable(int p0) {  }
    @Override public void glDisableVertexAttribArray(int p0) {  }
    @Override public void glDrawArrays(int p0, int p1, int p2) {  }
    @Override public void glDrawElements(int p0, int p1, int p2, int p3) {  }
    @Override public void glDrawElements(int p0, int p1, int p2, Buffer p3) {  }
    @Override public void glEnable(int p0) {  }
    @Override public void glEnableVertexAttribArray(int p0) {  }
    @Override public void glFinish() {  }
    @Override public void glFlush() {  }
    @Override public void glFramebufferRenderbuffer(int p0, int p1, int p2, int p3) {  }
    @Override public void glFramebufferTexture2D(int p0, int p1, int p2, int p3, int p4) {  }
    @Override public void glFrontFace(int p0) {  }
    @Override public int glGenBuffer() { return ++ids; }
    @Override public void glGenBuffers(int p0, IntBuffer p1) { for (int i = 0; i < p0; i++) p1.put(p1.position() + i, ++ids); }
    @Override public int glGenFramebuffer() { return ++ids; }
    @Override public void glGenFramebuffers(int p0, IntBuffer p1) { for (int i = 0; i < p0; i++) p1.put(p1.position() + i, ++ids); }
    @Override public int glGenRenderbuffer() { return ++ids; }
    @Override public void glGenRenderbuffers(int p0, IntBuffer p1) { for (int i = 0; i < p0; i++) p1.put(p1.position() + i, ++ids); }
    @Override public int glGenTexture() { return ++ids; }
    @Override public void glGenTextures(int p0, IntBuffer p1) { for (int i = 0; i < p0; i++) p1.put(p1.position() + i, ++ids); }
    @Override public void glGenerateMipmap(int p0) {  }
    /**
     * Null, where GLES gives the attribute's name; glGetProgramiv reports zero active attributes
     * and uniforms, so loops over that count never get here.
     */
    @Override public String glGetActiveAttrib(int p0, int p1, IntBuffer p2, IntBuffer p3) { return null; }
    @Override public String glGetActiveUniform(int p0, int p1, IntBuffer p2, IntBuffer p3) { return null; }
    @Override public void glGetAttachedShaders(int p0, int p1, Buffer p2, IntBuffer p3) {  }
    /**
     * A new, growing value on every call, even for the same name or one the shader lacks; GLES
     * gives one stable location per active attribute and -1 otherwise.
     */
    @Override public int glGetAttribLocation(int p0, String p1) { return ++ids; }
    /**
     * Like the other empty glGet bodies here, this leaves the buffer unwritten.
     */
    @Override public void glGetBooleanv(int p0, Buffer p1) {  }
    @Override public void glGetBufferParameteriv(int p0, int p1, IntBuffer p2) {  }
    /**
     * Always GL_NO_ERROR, even after calls a device would reject.
     */
    @Override public int glGetError() { return 0; }
    @Override public void glGetFloatv(int p0, FloatBuffer p1) {  }
    @Override public void glGetFramebufferAttachmentParameteriv(int p0, int p1, int p2, IntBuffer p3) {  }
    /**
     * Writes one value at the buffer's position without moving it, even for a multi-value query
     * such as GL_VIEWPORT, which fills four values on a device.
     */
    @Override public void glGetIntegerv(int p0, IntBuffer p1) { p1.put(p1.position(), integer(p0)); }
    @Override public String glGetProgramInfoLog(int p0) { return ""; }
    /**
     * All other queries read 1, so link and validate status read true whatever the sources.
     */
    @Override public void glGetProgramiv(int p0, int p1, IntBuffer p2) { p2.put(p2.position(), p1 == GL20.GL_ACTIVE_ATTRIBUTES || p1 == GL20.GL_ACTIVE_UNIFORMS || p1 == GL20.GL_INFO_LOG_LENGTH ? 0 : 1); }
    @Override public void glGetRenderbufferParameteriv(int p0, int p1, IntBuffer p2) {  }
    @Override public String glGetShaderInfoLog(int p0) { return ""; }
    @Override public void glGetShaderPrecisionFormat(int p0, int p1, IntBuffer p2, IntBuffer p3) {  }
    /**
     * Compile status reads 1 here too, and GL_SHADER_TYPE reads 1 rather than the shader's type.
     */
    @Override public void glGetShaderiv(int p0, int p1, IntBuffer p2) { p2.put(p2.position(), p1 == GL20.GL_ACTIVE_ATTRIBUTES || p1 == GL20.GL_ACTIVE_UNIFORMS || p1 == GL20.GL_INFO_LOG_LENGTH ? 0 : 1); }
    /**
     * A device's version string continues after this prefix with driver details; here the
     * extensions are empty, and vendor, renderer and shading-language version all read "stub".
     */
    @Override public String glGetString(int p0) { return p0 == GL20.GL_VERSION ? "OpenGL ES 2.0" : p0 == GL20.GL_EXTENSIONS ? "" : "stub"; }
    @Override public void glGetTexParameterfv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glGetTexParameteriv(int p0, int p1, IntBuffer p2) {  }
    /**
     * Like glGetAttribLocation, this gives a new value per call and never -1, unlike a GLES
     * uniform location.
     */
    @Override public int glGetUniformLocation(int p0, String p1) { return ++ids; }
    @Override public void glGetUniformfv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glGetUniformiv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glGetVertexAttribPointerv(int p0, int p1, Buffer p2) {  }
    @Override public void glGetVertexAttribfv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glGetVertexAttribiv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glHint(int p0, int p1) {  }
    /**
     * This and the other glIs* object checks answer true for any id, even 0 or deleted ones, where
     * GLES answers false.
     */
    @Override public boolean glIsBuffer(int p0) { return true; }
    /**
     * False even right after glEnable, as the stub keeps no state.
     */
    @Override public boolean glIsEnabled(int p0) { return false; }
    @Override public boolean glIsFramebuffer(int p0) { return true; }
    @Override public boolean glIsProgram(int p0) { return true; }
    @Override public boolean glIsRenderbuffer(int p0) { return true; }
    @Override public boolean glIsShader(int p0) { return true; }
    @Override public boolean glIsTexture(int p0) { return true; }
    @Override public void glLineWidth(float p0) {  }
    @Override public void glLinkProgram(int p0) {  }
    @Override public void glPixelStorei(int p0, int p1) {  }
    @Override public void glPolygonOffset(float p0, float p1) {  }
    /**
     * The buffer is left as the caller passed it, so nothing is read back.
     */
    @Override public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) {  }
    @Override public void glReleaseShaderCompiler() {  }
    @Override public void glRenderbufferStorage(int p0, int p1, int p2, int p3) {  }
    @Override public void glSampleCoverage(float p0, boolean p1) {  }
    @Override public void glScissor(int p0, int p1, int p2, int p3) {  }
    @Override public void glShaderBinary(int p0, IntBuffer p1, int p2, Buffer p3, int p4) {  }
    @Override public void glShaderSource(int p0, String p1) {  }
    @Override public void glStencilFunc(int p0, int p1, int p2) {  }
    @Override public void glStencilFuncSeparate(int p0, int p1, int p2, int p3) {  }
    @Override public void glStencilMask(int p0) {  }
    @Override public void glStencilMaskSeparate(int p0, int p1) {  }
    @Override public void glStencilOp(int p0, int p1, int p2) {  }
    @Override public void glStencilOpSeparate(int p0, int p1, int p2, int p3) {  }
    @Override public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {  }
    @Override public void glTexParameterf(int p0, int p1, float p2) {  }
    @Override public void glTexParameterfv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glTexParameteri(int p0, int p1, int p2) {  }
    @Override public void glTexParameteriv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {  }
    @Override public void glUniform1f(int p0, float p1) {  }
    @Override public void glUniform1fv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glUniform1fv(int p0, int p1, float[] p2, int p3) {  }
    @Override public void glUniform1i(int p0, int p1) {  }
    @Override public void glUniform1iv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glUniform1iv(int p0, int p1, int[] p2, int p3) {  }
    @Override public void glUniform2f(int p0, float p1, float p2) {  }
    @Override public void glUniform2fv(int p0, int p1, float[] p2, int p3) {  }
    @Override public void glUniform2fv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glUniform2i(int p0, int p1, int p2) {  }
    @Override public void glUniform2iv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glUniform2iv(int p0, int p1, int[] p2, int p3) {  }
    @Override public void glUniform3f(int p0, float p1, float p2, float p3) {  }
    @Override public void glUniform3fv(int p0, int p1, float[] p2, int p3) {  }
    @Override public void glUniform3fv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glUniform3i(int p0, int p1, int p2, int p3) {  }
    @Override public void glUniform3iv(int p0, int p1, int[] p2, int p3) {  }
    @Override public void glUniform3iv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glUniform4f(int p0, float p1, float p2, float p3, float p4) {  }
    @Override public void glUniform4fv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glUniform4fv(int p0, int p1, float[] p2, int p3) {  }
    @Override public void glUniform4i(int p0, int p1, int p2, int p3, int p4) {  }
    @Override public void glUniform4iv(int p0, int p1, int[] p2, int p3) {  }
    @Override public void glUniform4iv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glUniformMatrix2fv(int p0, int p1, boolean p2, FloatBuffer p3) {  }
    @Override public void glUniformMatrix2fv(int p0, int p1, boolean p2, float[] p3, int p4) {  }
    @Override public void glUniformMatrix3fv(int p0, int p1, boolean p2, float[] p3, int p4) {  }
    @Override public void glUniformMatrix3fv(int p0, int p1, boolean p2, FloatBuffer p3) {  }
    @Override public void glUniformMatrix4fv(int p0, int p1, boolean p2, float[] p3, int p4) {  }
    @Override public void glUniformMatrix4fv(int p0, int p1, boolean p2, FloatBuffer p3) {  }
    @Override public void glUseProgram(int p0) {  }
    @Override public void glValidateProgram(int p0) {  }
    @Override public void glVertexAttrib1f(int p0, float p1) {  }
    @Override public void glVertexAttrib1fv(int p0, FloatBuffer p1) {  }
    @Override public void glVertexAttrib2f(int p0, float p1, float p2) {  }
    @Override public void glVertexAttrib2fv(int p0, FloatBuffer p1) {  }
    @Override public void glVertexAttrib3f(int p0, float p1, float p2, float p3) {  }
    @Override public void glVertexAttrib3fv(int p0, FloatBuffer p1) {  }
    @Override public void glVertexAttrib4f(int p0, float p1, float p2, float p3, float p4) {  }
    @Override public void glVertexAttrib4fv(int p0, FloatBuffer p1) {  }
    @Override public void glVertexAttribPointer(int p0, int p1, int p2, boolean p3, int p4, Buffer p5) {  }
    @Override public void glVertexAttribPointer(int p0, int p1, int p2, boolean p3, int p4, int p5) {  }
    @Override public void glViewport(int p0, int p1, int p2, int p3) {  }
    @Override public void glAlphaFunc(int p0, float p1) {  }
    @Override public void glAlphaFuncx(int p0, int p1) {  }
    @Override public void glClearColorx(int p0, int p1, int p2, int p3) {  }
    @Override public void glClearDepthx(int p0) {  }
    @Override public void glClientActiveTexture(int p0) {  }
    @Override public void glColor4f(float p0, float p1, float p2, float p3) {  }
    @Override public void glColor4x(int p0, int p1, int p2, int p3) {  }
    @Override public void glColorPointer(int p0, int p1, int p2, Buffer p3) {  }
    @Override public void glDeleteTextures(int p0, int[] p1, int p2) {  }
    @Override public void glDepthRangex(int p0, int p1) {  }
    @Override public void glDisableClientState(int p0) {  }
    @Override public void glEnableClientState(int p0) {  }
    @Override public void glFogf(int p0, float p1) {  }
    @Override public void glFogfv(int p0, float[] p1, int p2) {  }
    @Override public void glFogfv(int p0, FloatBuffer p1) {  }
    @Override public void glFogx(int p0, int p1) {  }
    @Override public void glFogxv(int p0, IntBuffer p1) {  }
    @Override public void glFogxv(int p0, int[] p1, int p2) {  }
    @Override public void glFrustumf(float p0, float p1, float p2, float p3, float p4, float p5) {  }
    @Override public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) {  }
    @Override public void glGenTextures(int p0, int[] p1, int p2) { for (int i = 0; i < p0; i++) p1[p2 + i] = ++ids; }
    @Override public void glGetIntegerv(int p0, int[] p1, int p2) { p1[p2] = integer(p0); }
    @Override public void glLightModelf(int p0, float p1) {  }
    @Override public void glLightModelfv(int p0, FloatBuffer p1) {  }
    @Override public void glLightModelfv(int p0, float[] p1, int p2) {  }
    @Override public void glLightModelx(int p0, int p1) {  }
    @Override public void glLightModelxv(int p0, IntBuffer p1) {  }
    @Override public void glLightModelxv(int p0, int[] p1, int p2) {  }
    @Override public void glLightf(int p0, int p1, float p2) {  }
    @Override public void glLightfv(int p0, int p1, float[] p2, int p3) {  }
    @Override public void glLightfv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glLightx(int p0, int p1, int p2) {  }
    @Override public void glLightxv(int p0, int p1, int[] p2, int p3) {  }
    @Override public void glLightxv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glLineWidthx(int p0) {  }
    @Override public void glLoadIdentity() {  }
    @Override public void glLoadMatrixf(float[] p0, int p1) {  }
    @Override public void glLoadMatrixf(FloatBuffer p0) {  }
    @Override public void glLoadMatrixx(IntBuffer p0) {  }
    @Override public void glLoadMatrixx(int[] p0, int p1) {  }
    @Override public void glLogicOp(int p0) {  }
    @Override public void glMaterialf(int p0, int p1, float p2) {  }
    @Override public void glMaterialfv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glMaterialfv(int p0, int p1, float[] p2, int p3) {  }
    @Override public void glMaterialx(int p0, int p1, int p2) {  }
    @Override public void glMaterialxv(int p0, int p1, int[] p2, int p3) {  }
    @Override public void glMaterialxv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glMatrixMode(int p0) {  }
    @Override public void glMultMatrixf(float[] p0, int p1) {  }
    @Override public void glMultMatrixf(FloatBuffer p0) {  }
    @Override public void glMultMatrixx(int[] p0, int p1) {  }
    @Override public void glMultMatrixx(IntBuffer p0) {  }
    @Override public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) {  }
    @Override public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) {  }
    @Override public void glNormal3f(float p0, float p1, float p2) {  }
    @Override public void glNormal3x(int p0, int p1, int p2) {  }
    @Override public void glNormalPointer(int p0, int p1, Buffer p2) {  }
    @Override public void glOrthof(float p0, float p1, float p2, float p3, float p4, float p5) {  }
    @Override public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) {  }
    @Override public void glPointSize(float p0) {  }
    @Override public void glPointSizex(int p0) {  }
    @Override public void glPolygonOffsetx(int p0, int p1) {  }
    @Override public void glPopMatrix() {  }
    @Override public void glPushMatrix() {  }
    @Override public void glRotatef(float p0, float p1, float p2, float p3) {  }
    @Override public void glRotatex(int p0, int p1, int p2, int p3) {  }
    @Override public void glSampleCoveragex(int p0, boolean p1) {  }
    @Override public void glScalef(float p0, float p1, float p2) {  }
    @Override public void glScalex(int p0, int p1, int p2) {  }
    @Override public void glShadeModel(int p0) {  }
    @Override public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) {  }
    @Override public void glTexEnvf(int p0, int p1, float p2) {  }
    @Override public void glTexEnvfv(int p0, int p1, float[] p2, int p3) {  }
    @Override public void glTexEnvfv(int p0, int p1, FloatBuffer p2) {  }
    @Override public void glTexEnvx(int p0, int p1, int p2) {  }
    @Override public void glTexEnvxv(int p0, int p1, int[] p2, int p3) {  }
    @Override public void glTexEnvxv(int p0, int p1, IntBuffer p2) {  }
    @Override public void glTexParameterx(int p0, int p1, int p2) {  }
    @Override public void glTranslatef(float p0, float p1, float p2) {  }
    @Override public void glTranslatex(int p0, int p1, int p2) {  }
    @Override public void glVertexPointer(int p0, int p1, int p2, Buffer p3) {  }
}
