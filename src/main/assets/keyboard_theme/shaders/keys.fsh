precision mediump float;
uniform sampler2D u_texture;
uniform vec4 u_time;
varying vec2 v_texCoord;
varying vec4 v_color;
void main() {
    vec4 color = texture2D(u_texture, v_texCoord) * v_color;
    gl_FragColor = vec4(color.rgb * (0.85 + 0.15 * sin(u_time.y)), color.a);
}
