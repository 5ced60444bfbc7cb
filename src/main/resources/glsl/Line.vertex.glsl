#version 330 core
layout(location = 0) in vec3 p0;
layout(location = 1) in vec3 p1;
layout(location = 2) in vec4 color;
out vec3 vP1;
out vec4 vColor;
void main() {
	vP1 = p1;
	vColor = color;
	gl_Position = vec4(p0, 1.0);
}
