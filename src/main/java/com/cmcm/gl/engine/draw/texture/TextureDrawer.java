/*
 * Draws a texture through one shared LayerQuad: draw sizes the quad to the texture, binds the
 * colour-texture shader, feeds it the matrix, the quad's vertices and texture coordinates and an
 * alpha colour, draws on texture unit 0 and then undoes its bindings. Every draw is counted under
 * counterKey, and the RenderState form takes the state's world matrix and combined alpha.
 */
package com.cmcm.gl.engine.draw.texture;

import android.opengl.GLES20;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.engine.render.TexturedQuad;
import com.cmcm.gl.engine.shader.CoreShaders;
import com.cmcm.gl.engine.shader.program.ShaderProgram;

/**
 * Draws a whole texture as a width by height quad (top-left at the origin, y up) through a matrix,
 * with an alpha. Layer textures hold premultiplied colour, so all four channels take the alpha.
 */
public class TextureDrawer {
    public static final String counterKey = "texture";
    /**
     * One quad serves every draw; setSize reshapes it each time.
     */
    private static final LayerQuad quad = new LayerQuad();

    public static void draw(RenderState state, int textureId, int width, int height) {
        draw(state.worldMatrix, state.combinedAlpha, textureId, width, height);
    }

    public static void draw(float[] matrix, float alpha, int textureId, int width, int height) {
        quad.draw(matrix, alpha, textureId, width, height);
        EngineCounters.countTextureDraw(counterKey, textureId, width, height);
    }

    private static final class LayerQuad extends TexturedQuad {
        void draw(float[] matrix, float alpha, int textureId, int width, int height) {
            setSize(width, height);
            ShaderProgram program = CoreShaders.colorTexture;
            program.bind();
            GLES20.glUniformMatrix4fv(program.muMVPMatrixHandle, 1, false, matrix, 0);
            program.glVertexPointer(3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            program.glTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            // Alpha 0..1 becomes 0..255: 0.5 gives Math.round(127.5) = 128.
            int a = Math.round(255 * alpha);
            program.uniformColor(a, a, a, a);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
            // Disabling the attribute arrays and unbinding the texture leave no state for the next
            // draw to pick up.
            program.glDisableVertexPointer();
            program.glDisableCoordPointer();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
