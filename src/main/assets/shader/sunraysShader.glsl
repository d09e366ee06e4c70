// Sunrays: a radial blur of the mask towards the centre of the screen, scaled by weight.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
precision mediump sampler2D;

varying vec2 vUv;
uniform sampler2D uTexture;
uniform float weight;

#define ITERATIONS 16

void main () {
    float density = 0.3;
    float decay = 0.95;
    float exposure = 0.7;

    vec2 coord = vUv;
    vec2 dir = vUv - 0.5;
    dir *= 1.0 / float(ITERATIONS) * density;
    float illuminationDecay = 1.0;

    float color = texture2D(uTexture, vUv).a;
    for (int i = 0; i < ITERATIONS; i++) {
        coord -= dir;
        float col = texture2D(uTexture, coord).a;
        color += col * illuminationDecay * weight;
        illuminationDecay *= decay;
    }
    gl_FragColor = vec4(color * exposure, 0.0, 0.0, 1.0);
}
