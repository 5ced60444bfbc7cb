#version 330 core
// Raises each segment to a vertical band from zIndex * height to (zIndex + 1) * height, as two
// halves that carry the colour of their nearer point. Points of hidden classes shrink to
// hiddenRatio of the height; points outside the time filter are left out.
layout(lines) in;
layout(triangle_strip, max_vertices = 8) out;
uniform mat4 mvpm;
uniform float alpha;
uniform vec3 higColor;
uniform vec3 selColor;
uniform sampler1D colorLUT;
uniform sampler1D filterLUT;
uniform float filterMin;
uniform float filterMax;
uniform float height;
uniform float hiddenRatio;
uniform float texCorrection;
in float vFilter[];
flat in int vClass[];
in float vHighlighted[];
in float vSelected[];
flat in int vZIndex[];
in float vLength[];
out vec4 gColor;
out vec2 texCoord;
out float frame;
flat out vec3 frameColor;
void main() {
	vec4 p0 = gl_in[0].gl_Position, p1 = gl_in[1].gl_Position;
	vec4 mid = 0.5 * (p0 + p1);
	float lmid = 0.5 * (vLength[0] + vLength[1]);
	float base = float(vZIndex[0]) * height;
	for (int i = 0; i < 2; i++) {
		if (vFilter[i] < filterMin || vFilter[i] > filterMax) continue;
		bool hidden = texelFetch(filterLUT, vClass[i], 0).r > 0.5;
		float h = hidden ? height * hiddenRatio : height;
		vec4 c = texelFetch(colorLUT, vClass[i], 0);
		gColor = vec4(c.rgb, c.a * alpha);
		frame = vHighlighted[i] > 0.5 || vSelected[i] > 0.5 ? 1.0 : 0.0;
		frameColor = vHighlighted[i] > 0.5 ? higColor : selColor;
		vec4 a = i == 0 ? p0 : mid, b = i == 0 ? mid : p1;
		float la = i == 0 ? vLength[0] : lmid, lb = i == 0 ? lmid : vLength[1];
		texCoord = vec2(la * texCorrection, 0.0); gl_Position = mvpm * vec4(a.xy, base, 1.0);     EmitVertex();
		texCoord = vec2(la * texCorrection, 1.0); gl_Position = mvpm * vec4(a.xy, base + h, 1.0); EmitVertex();
		texCoord = vec2(lb * texCorrection, 0.0); gl_Position = mvpm * vec4(b.xy, base, 1.0);     EmitVertex();
		texCoord = vec2(lb * texCorrection, 1.0); gl_Position = mvpm * vec4(b.xy, base + h, 1.0); EmitVertex();
		EndPrimitive();
	}
}
