precision mediump float;
uniform sampler2D uTexture;
uniform vec4 u_time;
varying vec2 v_texCoord;
varying vec4 v_color;
uniform vec4 uColor;
void main() {
    vec4 color = texture2D(uTexture, v_texCoord) * uColor * v_color;
    gl_FragColor = vec4(color.rgb * (0.85 + 0.15 * sin(u_time.y)), color.a);
}
