#version 330 core
// Expands one glyph point into its quad; p0/t0 is the top left corner, p1/t1 the bottom right,
// texture coordinates in atlas pixels from the top left (the texture holds the image bottom up).
layout(points) in;
layout(triangle_strip, max_vertices = 4) out;
uniform mat4 mvpm;
uniform vec2 texSize;
in vec2 vP1[];
in vec2 vT0[];
in vec2 vT1[];
out vec2 texCoord;
void corner(float x, float y, float u, float v) {
	texCoord = vec2(u, texSize.y - v) / texSize;
	gl_Position = mvpm * vec4(x, y, 0.0, 1.0);
	EmitVertex();
}
void main() {
	vec2 p0 = gl_in[0].gl_Position.xy, p1 = vP1[0];
	vec2 t0 = vT0[0], t1 = vT1[0];
	corner(p0.x, p0.y, t0.x, t0.y);
	corner(p0.x, p1.y, t0.x, t1.y);
	corner(p1.x, p0.y, t1.x, t0.y);
	corner(p1.x, p1.y, t1.x, t1.y);
	EndPrimitive();
}
