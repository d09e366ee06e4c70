// Semi-Lagrangian advection: the source is fetched from where the velocity came from, then faded
// by dissipation. manualFiltering > 0.5 does the bilinear filtering here when float textures
// cannot be filtered linearly. (The vertex shader's texelSize is not declared here: a uniform in
// both stages would have to match its precision.)
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
precision mediump sampler2D;

varying vec2 vUv;
uniform sampler2D uVelocity;
uniform sampler2D uSource;
uniform vec2 velocityTexelSize;
uniform vec2 dyeTexelSize;
uniform float dt;
uniform float dissipation;
uniform float manualFiltering;

vec4 bilerp (sampler2D sam, vec2 uv, vec2 tsize) {
    vec2 st = uv / tsize - 0.5;
    vec2 iuv = floor(st);
    vec2 fuv = fract(st);
    vec4 a = texture2D(sam, (iuv + vec2(0.5, 0.5)) * tsize);
    vec4 b = texture2D(sam, (iuv + vec2(1.5, 0.5)) * tsize);
    vec4 c = texture2D(sam, (iuv + vec2(0.5, 1.5)) * tsize);
    vec4 d = texture2D(sam, (iuv + vec2(1.5, 1.5)) * tsize);
    return mix(mix(a, b, fuv.x), mix(c, d, fuv.x), fuv.y);
}

void main () {
    vec4 result;
    if (manualFiltering > 0.5) {
        vec2 coord = vUv - dt * bilerp(uVelocity, vUv, velocityTexelSize).xy * velocityTexelSize;
        result = bilerp(uSource, coord, dyeTexelSize);
    } else {
        vec2 coord = vUv - dt * texture2D(uVelocity, vUv).xy * velocityTexelSize;
        result = texture2D(uSource, coord);
    }
    float decay = 1.0 + dissipation * dt;
    gl_FragColor = result / decay;
}
