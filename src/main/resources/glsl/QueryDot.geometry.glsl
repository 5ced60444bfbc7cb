#version 330 core
// A square dot of dotSize pixels at center + position * radius; hidden classes are left out.
layout(points) in;
layout(triangle_strip, max_vertices = 4) out;
uniform mat4 mvpm;
uniform vec2 center;
uniform float radius;
uniform float dotSize;
uniform float alpha;
uniform vec3 higColor;
uniform vec3 selColor;
uniform sampler1D colorLUT;
uniform sampler1D filterLUT;
flat in int vClass[];
in float vHighlighted[];
in float vSelected[];
out vec4 gColor;
void main() {
	if (texelFetch(filterLUT, vClass[0], 0).r > 0.5) return;
	vec4 c = texelFetch(colorLUT, vClass[0], 0);
	gColor = vHighlighted[0] > 0.5 ? vec4(higColor, 1.0) : vSelected[0] > 0.5 ? vec4(selColor, 1.0) : vec4(c.rgb, c.a * alpha);
	vec2 p = center + gl_in[0].gl_Position.xy * radius;
	float s = 0.5 * dotSize;
	gl_Position = mvpm * vec4(p + vec2(-s, -s), 0.0, 1.0); EmitVertex();
	gl_Position = mvpm * vec4(p + vec2( s, -s), 0.0, 1.0); EmitVertex();
	gl_Position = mvpm * vec4(p + vec2(-s,  s), 0.0, 1.0); EmitVertex();
	gl_Position = mvpm * vec4(p + vec2( s,  s), 0.0, 1.0); EmitVertex();
	EndPrimitive();
}
