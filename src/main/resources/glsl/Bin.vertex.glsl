#version 330 core
// Bin bars in polar form: x is the radial fraction of the ring between innerRadius and
// outerRadius, y the angle (radians, turned by angleOffset).
layout(location = 0) in vec2 polar;
layout(location = 1) in int colorIndex;
uniform mat4 mvpm;
uniform vec2 center;
uniform float innerRadius;
uniform float outerRadius;
uniform float angleOffset;
flat out int vClass;
void main() {
	vClass = colorIndex;
	float r = innerRadius + polar.x * (outerRadius - innerRadius);
	float a = polar.y + angleOffset;
	gl_Position = mvpm * vec4(center + r * vec2(cos(a), sin(a)), 0.0, 1.0);
}
