uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTexCoord;
attribute vec4 aColor;

varying vec2 v_texCoord;
varying vec4 v_color;
void main() {
    v_texCoord = aTexCoord;
    v_color = aColor;

    gl_Position = uMVPMatrix * aPosition;
}
