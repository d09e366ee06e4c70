// Draws the dye to the screen. The renderer puts one "#define KEYWORD" line in front of this file
// for each display effect that is on (GLProgram.setKeywords); every effect is a plain change of the
// picture. No #version line may come first, because the defines come first.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
precision mediump sampler2D;

varying vec2 vUv;
uniform sampler2D uTexture;
uniform sampler2D uBloom;
uniform sampler2D uSunrays;
uniform sampler2D uBackground;
uniform vec2 screenTexelSize;
uniform vec2 resolution;
uniform float time;
uniform float brightness;
uniform float contrast;
uniform float saturate;
uniform float dotsSize;
uniform float particleSize;
uniform float cartoonSize;
uniform float shadingMix;
uniform vec3 uColor;
uniform vec3 backgroundColor;
uniform float backgroundAlpha;
uniform float backgroundTxSize;
uniform float backgroundDepth;
uniform float backgroundLight;
uniform float backgroundAnimation;
uniform float opaque;

vec3 dye (vec2 p) {
    return texture2D(uTexture, p).rgb * brightness;
}

float lum (vec3 c) {
    return max(c.r, max(c.g, c.b));
}

// Turns a colour around the grey axis by angle (radians).
vec3 hueShift (vec3 c, float angle) {
    vec3 k = vec3(0.57735);
    float cosA = cos(angle);
    return c * cosA + cross(k, c) * sin(angle) + k * dot(k, c) * (1.0 - cosA);
}

vec2 rotate (vec2 p, float angle) {
    float s = sin(angle);
    float c = cos(angle);
    return vec2(c * p.x - s * p.y, s * p.x + c * p.y);
}

// The background motions, numbered as background_animation (0 stands still).
vec2 animate (vec2 uv, float anim, float t) {
    vec2 p = uv - 0.5;
    float r = length(p);
    float a = atan(p.y, p.x);
    if (anim == 1.0) {
        uv.y -= t * 0.1;                                    // TOP: scrolls up
    } else if (anim == 2.0) {
        uv.y += t * 0.1;                                    // BOTTOM: scrolls down
    } else if (anim == 3.0) {
        uv.x += t * 0.1;                                    // LEFT: scrolls left
    } else if (anim == 4.0) {
        uv.x -= t * 0.1;                                    // RIGHT: scrolls right
    } else if (anim == 5.0) {
        uv = 0.5 + p / (1.0 + 0.1 * sin(t * 3.0));          // PULSE: breathes in and out
    } else if (anim == 7.0) {
        uv = 0.5 + p / (1.0 + fract(t * 0.1));              // ZOOM: keeps zooming in
    } else if (anim == 8.0) {
        uv = 0.5 + rotate(p, t * 0.2);                      // ROTATE: turns about the centre
    } else if (anim == 9.0) {
        uv.x += 0.03 * sin(uv.y * 10.0 + t * 2.0);          // WAVEH: horizontal waves
    } else if (anim == 10.0) {
        uv.y += 0.03 * sin(uv.x * 10.0 + t * 2.0);          // WAVEV: vertical waves
    } else if (anim == 11.0) {
        uv = 0.5 + rotate(p, r * 6.0 - t);                  // SPIRALI: spiral winding in
    } else if (anim == 12.0) {
        uv = 0.5 + p * (1.0 + 0.05 * sin(r * 30.0 - t * 4.0)); // RIPPLE: rings running out
    } else if (anim == 13.0) {
        uv = 0.5 + rotate(p, (0.5 - r) * sin(t) * 3.0);     // TWIST: the centre twists to and fro
    } else if (anim == 14.0) {
        uv = vec2(a / 6.2831853, r - t * 0.1);              // RADIAL: rays flowing outward
    } else if (anim == 15.0) {
        vec2 cell = floor(uv * 20.0 + floor(t * 8.0));
        uv += 0.01 * (fract(sin(vec2(dot(cell, vec2(12.9898, 78.233)), dot(cell, vec2(39.346, 11.135)))) * 43758.5453) - 0.5); // NOISE: jitter
    } else if (anim == 16.0) {
        uv = 0.5 + rotate(p, t * 0.3 / (r + 0.2));          // VORTEX: faster near the centre
    } else if (anim == 17.0) {
        uv += 0.02 * vec2(sin(uv.y * 8.0 + t), cos(uv.x * 8.0 + t)); // WAVEP: waves on both axes
    } else if (anim == 18.0) {
        uv = 0.5 + p * pow(r + 0.001, 0.3 * sin(t));        // PINCH: pinches and bulges the centre
    } else if (anim == 19.0) {
        uv += 0.1 * vec2(cos(t), sin(t));                   // CIRCLE: drifts round a circle
    } else if (anim == 20.0) {
        uv += 0.02 * vec2(sin(uv.y * 7.0 + t * 1.3) + sin(uv.y * 17.0 - t * 2.1),
                          sin(uv.x * 9.0 - t * 1.7) + sin(uv.x * 23.0 + t * 2.9)); // TURBULENCE
    } else if (anim == 21.0) {
        uv = vec2(a / 6.2831853 + t * 0.05, 0.2 / (r + 0.01) + t * 0.3);  // BLACK HOLE: falls in
    } else if (anim == 22.0) {
        uv = vec2(a / 6.2831853 - t * 0.05, 0.2 / (r + 0.01) - t * 0.3);  // BLACK HOLE R: comes out
    } else if (anim == 23.0) {
        uv += 0.04 * vec2(sin(uv.y * 4.0 + t) * cos(uv.x * 3.0 + t * 0.7),
                          cos(uv.x * 4.0 - t) * sin(uv.y * 3.0 + t * 0.5)); // GOO: slow blobby warp
    } else if (anim == 24.0) {
        uv = 0.5 + p * (1.0 + fract(t * 0.1));              // VOID: keeps zooming out
    } else if (anim == 25.0) {
        uv += 0.01 * vec2(sin(uv.x * 20.0 + t * 3.0) + sin(uv.y * 15.0 + t * 2.0),
                          cos(uv.y * 20.0 + t * 3.0) + cos(uv.x * 15.0 + t * 2.0)); // WATER
    } else if (anim == 26.0) {
        uv += vec2(t * 0.2, 0.02 * sin(t * 2.0));           // FLY H: flies sideways, bobbing
    } else if (anim == 27.0) {
        uv += vec2(0.02 * sin(t * 2.0), t * 0.2);           // FLY V: flies upward, swaying
    } else if (anim == 28.0) {
        uv += t * 0.2 * vec2(cos(t * 0.1), sin(t * 0.1));   // FLY R: flies in a turning direction
    }
    return uv;
}

void main () {
    vec2 uv = vUv;

#ifdef KALEIDO
    // Six mirrored wedges around the centre.
    vec2 kp = uv - 0.5;
    float seg = 6.2831853 / 6.0;
    float ka = abs(mod(atan(kp.y, kp.x), seg) - seg * 0.5);
    uv = 0.5 + length(kp) * vec2(cos(ka), sin(ka));
#endif
#ifdef PIXELATE
    // Blocks of 8 screen pixels.
    uv = (floor(uv * resolution / 8.0) + 0.5) * 8.0 / resolution;
#endif

    vec3 c = dye(uv);
#ifdef CHROMATIC
    // Red and blue are fetched a little apart.
    c.r = dye(uv + vec2(0.006, 0.0)).r;
    c.b = dye(uv - vec2(0.006, 0.0)).b;
#endif

    // Neighbours two pixels away give the slope of the dye, used for the light and the edges.
    vec2 d = screenTexelSize * 2.0;
    float lL = lum(dye(uv - vec2(d.x, 0.0)));
    float lR = lum(dye(uv + vec2(d.x, 0.0)));
    float lT = lum(dye(uv + vec2(0.0, d.y)));
    float lB = lum(dye(uv - vec2(0.0, d.y)));
    float dx = lR - lL;
    float dy = lT - lB;
    vec3 n = normalize(vec3(dx, dy, length(screenTexelSize)));

#ifdef DOTS
    // Halftone: a dot per dotsSize cell, as wide as the dye at the cell's centre is bright.
    float cell = max(dotsSize, 2.0);
    vec2 centre = (floor(gl_FragCoord.xy / cell) + 0.5) * cell;
    float dotR = clamp(lum(dye(centre / resolution)), 0.0, 1.0) * cell * 0.5;
    c *= step(length(gl_FragCoord.xy - centre), dotR);
#endif
#ifdef PARTICLE
    // Grain: only some cells of particleSize + 2 pixels show the dye, twice as bright.
    vec2 grain = floor(gl_FragCoord.xy / (particleSize + 2.0));
    c *= step(0.6, fract(sin(dot(grain, vec2(12.9898, 78.233))) * 43758.5453)) * 2.0;
#endif
#ifdef SHADOW
    // A dark copy of the fluid, moved down and right.
    c = max(c - 0.5 * dye(uv + vec2(-0.01, 0.01)), 0.0);
#endif

#if defined(SHADING) || defined(SHADING_DEFAULT)
#ifdef SHADING_DEFAULT
    // Soft light from the viewer.
    float shade = clamp(dot(n, vec3(0.0, 0.0, 1.0)) + 0.7, 0.7, 1.0);
#else
    // Harder light from the top left.
    float shade = clamp(dot(n, normalize(vec3(-0.6, 0.6, 1.0))), 0.2, 1.0);
#endif
    if (shadingMix > 1.5) {
        c *= shade * shade;                                  // black: deeper shadows
    } else if (shadingMix > 0.5) {
        c = mix(uColor * lum(c), c, shade);                  // colour: shadows take the first colour
    } else {
        c *= shade;
    }
#endif
#ifdef METALIC
    // Grey banded reflections that follow the slope.
    c = mix(c, vec3(lum(c)) * (0.4 + 1.2 * (0.5 + 0.5 * sin((n.x + n.y) * 10.0))), 0.7);
#endif
#ifdef EMBOS
    // Grey relief of the slope over the colour.
    c = c * 0.5 + vec3(clamp(0.5 + (lL - lR + lB - lT) * 8.0, 0.0, 1.0)) * 0.5;
#endif
#ifdef REFLECTION
    // An upside-down copy of the fluid.
    c += 0.35 * dye(vec2(uv.x, 1.0 - uv.y));
#endif
#ifdef SUBSURFACE
    // Thin dye glows as if lit from behind.
    c += c * 0.6 * (1.0 - clamp(lum(c), 0.0, 1.0));
#endif
#ifdef SPECULAR
    // White highlights where the slope faces the light.
    vec3 halfway = normalize(normalize(vec3(-0.5, 0.5, 1.0)) + vec3(0.0, 0.0, 1.0));
    c += vec3(pow(max(dot(n, halfway), 0.0), 60.0)) * step(0.02, lum(c));
#endif
#ifdef SPACES
    // Empty bands between the levels of the dye.
    c *= step(0.5, fract(lum(c) * 8.0));
#endif

#ifdef SUNRAYS
    float sunrays = texture2D(uSunrays, uv).r;
    c *= sunrays;
#endif
#ifdef BLOOM
    vec3 bloom = texture2D(uBloom, uv).rgb;
#ifdef SUNRAYS
    bloom *= sunrays;
#endif
    c += bloom;
#endif

#ifdef CARTOON
    // Flat colour levels with dark outlines.
    float levels = max(cartoonSize * 0.25, 2.0);
    c = floor(c * levels + 0.5) / levels;
    c *= 1.0 - step(0.02, length(vec2(dx, dy)));
#endif
#ifdef POSTERIZE
    c = floor(c * 4.0 + 0.5) / 4.0;
#endif
#ifdef CONTRAST
    c = (c - 0.5) * contrast + 0.5;
#endif
#ifdef SATURATE
    c = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, saturate);
#endif
#ifdef PSYCH
    // Rainbow bands that cycle with time.
    c = lum(c) * (0.5 + 0.5 * cos(6.2831853 * (lum(c) * 2.0 + time * 0.2 + vec3(0.0, 0.33, 0.67))));
#endif
#ifdef LOW_LUMINANCE
    c *= 0.5;
#endif

    c = clamp(c, 0.0, 1.0);
    float alpha = lum(c);

#ifdef BACKGROUND
    float anim = floor(backgroundAnimation + 0.5);
    vec2 bgUv = animate(vUv, anim, time);
    // The fluid bends the background by its slope.
    bgUv += vec2(dx, dy) * backgroundDepth;
#ifndef BACKGROUND_HD
    // Tiles backgroundTxSize times across the height, square on screen.
    bgUv = bgUv * vec2(resolution.x / resolution.y, 1.0) * backgroundTxSize;
#endif
#ifdef BACKGROUND_SEAMLESS
    // Every other tile mirrored, so tiles meet without seams.
    bgUv = abs(mod(bgUv, 2.0) - 1.0);
#else
    bgUv = fract(bgUv);
#endif
    vec3 bg = texture2D(uBackground, bgUv).rgb;
    if (anim == 6.0) {
        bg = clamp(hueShift(bg, time), 0.0, 1.0);           // COLOR: the hue cycles
    }
#ifdef BACKGROUND_REVERSE
    bg = 1.0 - bg;
#endif
#ifdef BACKGROUND_COLOR
    bg *= backgroundColor;
#endif
    bg = clamp(bg + backgroundLight, 0.0, 1.0) * backgroundAlpha;
#ifdef BACKGROUND_HALF
    bg *= step(vUv.y, 0.5);
#endif
#ifdef BACKGROUND_MULTIPLY
    c = bg * c;
#else
    c = bg * (1.0 - alpha) + c;
#endif
    alpha = max(alpha, lum(bg));
#endif

#ifdef BLACK
    c = vec3(dot(c, vec3(0.299, 0.587, 0.114)));
#endif
#ifdef VIGNETTE
    vec2 vp = vUv - 0.5;
    c *= clamp(1.0 - dot(vp, vp) * 2.0, 0.0, 1.0);
#endif
#ifdef INVERT
    c = 1.0 - c;
    alpha = 1.0;
#endif
#ifdef TRANSPARENT
    // Faint dye fades out: the colour is weighted by its own brightness.
    c *= alpha;
#else
    alpha = 1.0;
#endif
    gl_FragColor = vec4(c, mix(alpha, 1.0, opaque));
}
