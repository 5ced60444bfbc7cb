#version 330 core
// Draws each segment on the map plane as two halves, each half carrying the id and colour of its
// nearer point. Points outside the time filter [filterMin, filterMax] and points of hidden
// classes are left out.
layout(lines) in;
layout(line_strip, max_vertices = 4) out;
uniform mat4 mvpm;
uniform float alpha;
uniform vec3 higColor;
uniform vec3 selColor;
uniform sampler1D colorLUT;
uniform sampler1D filterLUT;
uniform float filterMin;
uniform float filterMax;
in float vFilter[];
flat in int vClass[];
flat in int vId[];
in float vHighlighted[];
in float vSelected[];
out vec4 gColor;
flat out int gId;
bool shown(int i) {
	return vFilter[i] >= filterMin && vFilter[i] <= filterMax && texelFetch(filterLUT, vClass[i], 0).r < 0.5;
}
vec4 colorOf(int i) {
	if (vHighlighted[i] > 0.5) return vec4(higColor, 1.0);
	if (vSelected[i] > 0.5) return vec4(selColor, 1.0);
	vec4 c = texelFetch(colorLUT, vClass[i], 0);
	return vec4(c.rgb, c.a * alpha);
}
void main() {
	vec4 p0 = gl_in[0].gl_Position, p1 = gl_in[1].gl_Position;
	vec4 mid = 0.5 * (p0 + p1);
	for (int i = 0; i < 2; i++) {
		if (!shown(i)) continue;
		gColor = colorOf(i);
		gId = vId[i];
		gl_Position = mvpm * (i == 0 ? p0 : mid);
		EmitVertex();
		gl_Position = mvpm * (i == 0 ? mid : p1);
		EmitVertex();
		EndPrimitive();
	}
}
