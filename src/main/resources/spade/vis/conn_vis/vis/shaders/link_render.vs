#version 120
// Links as lines (LineMode) or as bands widened by Weight, in colour or in ID colours (PickMode).
// Vertices come in pairs; Position.w (-1/+1) tells the side of the band, Tangent.w the arc parameter.
attribute vec4 Position;
attribute vec4 Tangent;
attribute vec4 Normal;
attribute vec4 Color;
attribute float Weight;
attribute vec4 IdColor;

uniform bool PickMode;
uniform bool LineMode;
// DQ band: links fade out with the distance from the band's centre line on the map plane
uniform bool DQAlphaBlending;
uniform vec2 DQBandOrigin;
uniform vec2 DQBandBiTangent;
uniform float DQBandHalfWidth;

varying vec4 vColor;
varying vec3 vNormal;
varying vec3 vEyePos;

// band width per unit of weight and unit of eye distance: about 4 pixels per unit of weight
const float BAND_SCALE = 0.004;

void main() {
  vec4 eye = gl_ModelViewMatrix * vec4(Position.xyz, 1.0);
  if (!LineMode) {
    vec3 side = normalize(gl_NormalMatrix * cross(Tangent.xyz, Normal.xyz));
    eye.xyz += side * Position.w * 0.5 * Weight * BAND_SCALE * -eye.z;
  }
  vEyePos = eye.xyz;
  vNormal = gl_NormalMatrix * Normal.xyz;
  gl_Position = gl_ProjectionMatrix * eye;
  vec4 c = PickMode ? IdColor : Color;
  if (DQAlphaBlending && !PickMode) {
    float d = abs(dot(Position.xy - DQBandOrigin, DQBandBiTangent));
    c.a *= clamp(1.0 - d / DQBandHalfWidth, 0.0, 1.0);
  }
  vColor = c;
}
