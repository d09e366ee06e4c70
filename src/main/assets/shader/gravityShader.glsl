// Gravity: dye is heavy, so velocity is pulled down in proportion to the dye's density and
// the gravity force.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
precision mediump sampler2D;

varying vec2 vUv;
uniform sampler2D uVelocity;
uniform sampler2D uDye;
uniform float gravity;
uniform float dt;

void main () {
    vec2 velocity = texture2D(uVelocity, vUv).xy;
    vec3 dye = texture2D(uDye, vUv).rgb;
    float density = clamp(max(dye.r, max(dye.g, dye.b)), 0.0, 1.0);
    velocity.y -= gravity * density * dt * 1000.0;
    gl_FragColor = vec4(velocity, 0.0, 1.0);
}
