/*
 * Draws one quad as two triangles, either showing a single texture or cross-fading two through a
 * blend shader. blendFactor picks the path: exactly 0 shows textureFrom, exactly 1 shows
 * textureTo, and any other value mixes them. fadeAmount darkens red, green and blue equally on
 * both paths. Positions hang down from the origin, with y running from 0 to -height, and are
 * rebuilt only when setSize gets a new size. Texture coordinates are fixed at construction.
 */
package com.cmcm.gl.engine.render;

import android.opengl.GLES20;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.draw.texture.TextureDrawer;
import com.cmcm.gl.engine.shader.BlendShaders;
import com.cmcm.gl.engine.shader.CoreShaders;
import com.cmcm.gl.engine.shader.debug.GlErrors;
import com.cmcm.gl.engine.shader.program.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturedQuad {

    /**
     * -1 marks a texture as unset; the blend path draws nothing while either one is -1.
     */
    public int textureFrom;
    public int textureTo;
    public float blendFactor;
    /**
     * Subtracted from 255 for each colour channel: 0 leaves colours unchanged, while 128 scales
     * them to 127 out of 255.
     */
    public int fadeAmount;
    protected int vertexCount;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    private float width;
    private float height;

    public TexturedQuad() {
        this.textureFrom = -1;
        this.textureTo = -1;
        this.blendFactor = 0.0f;
        this.fadeAmount = 0;
        this.vertexCount = 6;
        // 6 vertices × 3 floats × 4 bytes = 72 bytes, in a direct buffer in native order so GL can
        // read it.
        final ByteBuffer vertexBytes = ByteBuffer.allocateDirect(this.vertexCount * 3 * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vertexBytes.asFloatBuffer();
        this.vertexBuffer.position(0);
        // 6 vertices × 2 floats × 4 bytes = 48 bytes, laid out the same way as the positions.
        final ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(this.vertexCount * 2 * 4);
        texCoordBytes.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = texCoordBytes.asFloatBuffer();
        this.texCoordBuffer.position(0);
        // Paired with the vertices in order, the top edge (y = 0) samples v = 1 and the bottom
        // edge (y = -height) samples v = 0.
        final float[] texCoords = {
                0.0f, 1.0f,     0.0f, 0.0f,     1.0f, 1.0f,
                1.0f, 1.0f,     0.0f, 0.0f,     1.0f, 0.0f,
        };
        this.texCoordBuffer.put(texCoords);
        this.texCoordBuffer.position(0);
        // width and height start at 0, so this first call always fills the vertex buffer; later
        // calls with the same size are skipped.
        this.setSize(1.0f, 1.0f);
    }

    public void setSize(final float width, final float height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            // Example for setSize(2, 3): triangles (0,0) (0,-3) (2,0) and (2,0) (0,-3) (2,-3),
            // with z always 0.
            final float[] vertices = new float[18];
            vertices[0] = 0.0f;
            vertices[1] = 0.0f;
            vertices[2] = 0.0f;
            vertices[3] = 0.0f;
            vertices[4] = -height;
            vertices[5] = 0.0f;
            vertices[6] = width;
            vertices[7] = 0.0f;
            vertices[8] = 0.0f;
            vertices[9] = width;
            vertices[10] = 0.0f;
            vertices[11] = 0.0f;
            vertices[12] = 0.0f;
            vertices[13] = -height;
            vertices[14] = 0.0f;
            vertices[15] = width;
            vertices[16] = -height;
            vertices[17] = 0.0f;
            this.vertexBuffer.put(vertices);
            this.vertexBuffer.position(0);
        }
    }

    public void draw(final RenderState state) {
        final ShaderProgram program;
        // Exact comparison: a blendFactor of 0.999 still takes the cross-fade path.
        if (this.blendFactor == 1.0f || this.blendFactor == 0.0f) {
            program = CoreShaders.colorTexture;
            program.bind();
            GLES20.glUniformMatrix4fv(program.muMVPMatrixHandle, 1, false, state.worldMatrix, 0);
            program.glVertexPointer(3, GL10.GL_FLOAT, false, 0, this.vertexBuffer);
            program.glTexCoordPointer(2, GL10.GL_FLOAT, false, 0, this.texCoordBuffer);
            program.uniformColor(255, 255 - this.fadeAmount, 255 - this.fadeAmount, 255 - this.fadeAmount);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // At exactly 1 the target texture is shown, and at exactly 0 the source.
            final int textureId = (this.blendFactor == 1.0f) ? this.textureTo : this.textureFrom;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            EngineCounters.countTextureDraw(TextureDrawer.counterKey, textureId, 0, 0);
        } else {
            // Both textures must be set before the shader mixes them.
            if (this.textureFrom == -1 || this.textureTo == -1) {
                return;
            }
            program = BlendShaders.crossFade;
            program.bind();
            BlendShaders.crossFade.setBlendFactor(this.blendFactor);
            GLES20.glUniformMatrix4fv(program.muMVPMatrixHandle, 1, false, state.worldMatrix, 0);
            program.glVertexPointer(3, GL10.GL_FLOAT, false, 0, this.vertexBuffer);
            program.glTexCoordPointer(2, GL10.GL_FLOAT, false, 0, this.texCoordBuffer);
            GlErrors.check("");
            program.uniformColor(255, 255 - this.fadeAmount, 255 - this.fadeAmount, 255 - this.fadeAmount);
            GlErrors.check("");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureFrom);
            // The target texture is bound on unit 1 and the source on unit 0 for the cross-fade
            // shader.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureTo);
        }
        // Afterwards the attribute arrays are disabled and unit GL_TEXTURE0 is left active with no
        // texture. In blend mode, textureTo stays bound on GL_TEXTURE1.
        GLES20.glDrawArrays(GL10.GL_TRIANGLES, 0, this.vertexCount);
        program.glDisableVertexPointer();
        program.glDisableCoordPointer();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
