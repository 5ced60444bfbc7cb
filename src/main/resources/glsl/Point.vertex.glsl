#version 330 core
layout(location = 0) in vec3 position;
layout(location = 1) in vec4 color;
uniform mat4 mvpm;
uniform float pointSize;
out vec4 vColor;
void main() {
	vColor = color;
	gl_PointSize = pointSize;
	gl_Position = mvpm * vec4(position, 1.0);
}
