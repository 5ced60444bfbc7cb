#version 330 core
layout(points) in;
layout(line_strip, max_vertices = 2) out;
uniform mat4 mvpm;
in vec3 vP1[];
in vec4 vColor[];
out vec4 gColor;
void main() {
	gColor = vColor[0];
	gl_Position = mvpm * gl_in[0].gl_Position;
	EmitVertex();
	gColor = vColor[0];
	gl_Position = mvpm * vec4(vP1[0], 1.0);
	EmitVertex();
	EndPrimitive();
}
