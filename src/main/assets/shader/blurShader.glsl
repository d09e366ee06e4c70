// Separable 3-tap blur along blurStep (one texel on x, then on y).
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
precision mediump sampler2D;

varying vec2 vUv;
uniform sampler2D uTexture;
uniform vec2 blurStep;

void main () {
    vec4 sum = texture2D(uTexture, vUv) * 0.29411764;
    sum += texture2D(uTexture, vUv - blurStep * 1.33333333) * 0.35294117;
    sum += texture2D(uTexture, vUv + blurStep * 1.33333333) * 0.35294117;
    gl_FragColor = sum;
}
