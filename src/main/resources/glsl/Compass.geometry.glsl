#version 330 core
// Expands the single point into two textured unit quads: the rose and, above it, the needle.
layout(points) in;
layout(triangle_strip, max_vertices = 8) out;
uniform mat4 projectionMatrix;
uniform mat4 compassViewMatrix;
uniform mat4 needleViewMatrix;
out vec2 texCoord;
flat out int layer;
void quad(mat4 m, int l) {
	vec2 c = gl_in[0].gl_Position.xy;
	for (int i = 0; i < 4; i++) {
		vec2 corner = vec2(i % 2, i / 2);
		texCoord = corner;
		layer = l;
		gl_Position = projectionMatrix * m * vec4(c + corner * 2.0 - 1.0, 0.0, 1.0);
		EmitVertex();
	}
	EndPrimitive();
}
void main() {
	quad(compassViewMatrix, 0);
	quad(needleViewMatrix, 1);
}
