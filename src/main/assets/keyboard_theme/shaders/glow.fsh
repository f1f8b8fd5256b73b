precision mediump float;
uniform sampler2D uTexture;
uniform vec2 u_resolution;
uniform vec4 u_time;
uniform vec3 u_touches[5];
uniform float u_intensities[5];
uniform vec4 u_colors[2];
uniform float u_floatparams[2];
uniform float u_scale;
varying vec2 v_texCoord;
void main() {
    vec2 p = gl_FragCoord.xy;
    float glow = 0.0;
    for (int i = 0; i < 5; i++) {
        float age = u_time.y - u_touches[i].z;
        float d = distance(p, u_touches[i].xy) / (80.0 * u_scale);
        glow += max(0.0, 1.0 - d) * max(0.0, 1.0 - age * u_floatparams[1]) * (1.0 - 0.5 * u_intensities[i]);
    }
    vec4 tint = mix(u_colors[0], u_colors[1], p.x / u_resolution.x);
    gl_FragColor = texture2D(uTexture, v_texCoord) * tint * glow * u_floatparams[0];
}
