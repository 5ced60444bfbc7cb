#version 330 core
// The band shape of the drawing pass, carrying the id of the nearer point of each half.
layout(lines) in;
layout(triangle_strip, max_vertices = 8) out;
uniform mat4 mvpm;
uniform sampler1D filterLUT;
uniform float filterMin;
uniform float filterMax;
uniform float height;
uniform float hiddenRatio;
in float vFilter[];
flat in int vClass[];
flat in int vId[];
flat in int vZIndex[];
flat out int gId;
void main() {
	vec4 p0 = gl_in[0].gl_Position, p1 = gl_in[1].gl_Position;
	vec4 mid = 0.5 * (p0 + p1);
	float base = float(vZIndex[0]) * height;
	for (int i = 0; i < 2; i++) {
		if (vFilter[i] < filterMin || vFilter[i] > filterMax) continue;
		float h = texelFetch(filterLUT, vClass[i], 0).r > 0.5 ? height * hiddenRatio : height;
		vec4 a = i == 0 ? p0 : mid, b = i == 0 ? mid : p1;
		gId = vId[i]; gl_Position = mvpm * vec4(a.xy, base, 1.0);     EmitVertex();
		gId = vId[i]; gl_Position = mvpm * vec4(a.xy, base + h, 1.0); EmitVertex();
		gId = vId[i]; gl_Position = mvpm * vec4(b.xy, base, 1.0);     EmitVertex();
		gId = vId[i]; gl_Position = mvpm * vec4(b.xy, base + h, 1.0); EmitVertex();
		EndPrimitive();
	}
}
