uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTexCoord;

varying vec2 v_texCoord;
varying vec4 v_color;
void main() {
    v_texCoord = aTexCoord;

    gl_Position = uMVPMatrix * aPosition;
}
