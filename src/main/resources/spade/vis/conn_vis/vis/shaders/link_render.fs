#version 120
// Colours are written premultiplied (blending with GL_ONE, GL_ONE_MINUS_SRC_ALPHA); ID colours unchanged.
uniform bool PickMode;
uniform bool LineMode;

varying vec4 vColor;
varying vec3 vNormal;
varying vec3 vEyePos;

void main() {
  if (PickMode) {
    gl_FragColor = vColor;
  } else {
    float light = 1.0;
    if (!LineMode) {
      vec3 l = normalize(gl_LightSource[0].position.xyz - vEyePos);
      light = 0.4 + 0.6 * abs(dot(normalize(vNormal), l));
    }
    gl_FragColor = vec4(vColor.rgb * light * vColor.a, vColor.a);
  }
}
