#version 330 core
// Links each dot to its time on the lens rim: the angle timeLinkAngle + angleOffset at radius.
layout(points) in;
layout(line_strip, max_vertices = 2) out;
uniform mat4 mvpm;
uniform vec2 center;
uniform float radius;
uniform float angleOffset;
uniform float alpha;
uniform vec3 higColor;
uniform vec3 selColor;
uniform sampler1D colorLUT;
uniform sampler1D filterLUT;
in float vAngle[];
flat in int vClass[];
in float vHighlighted[];
in float vSelected[];
out vec4 gColor;
void main() {
	if (texelFetch(filterLUT, vClass[0], 0).r > 0.5) return;
	vec4 c = texelFetch(colorLUT, vClass[0], 0);
	gColor = vHighlighted[0] > 0.5 ? vec4(higColor, 1.0) : vSelected[0] > 0.5 ? vec4(selColor, 1.0) : vec4(c.rgb, c.a * alpha);
	float a = vAngle[0] + angleOffset;
	gl_Position = mvpm * vec4(center + gl_in[0].gl_Position.xy * radius, 0.0, 1.0);
	EmitVertex();
	gl_Position = mvpm * vec4(center + vec2(cos(a), sin(a)) * radius, 0.0, 1.0);
	EmitVertex();
	EndPrimitive();
}
