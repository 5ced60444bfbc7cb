#version 330 core
layout(location = 0) in vec2 position;
layout(location = 1) in vec3 location;
layout(location = 2) in vec2 size;
layout(location = 3) in vec4 color;
layout(location = 4) in ivec4 id;
uniform mat4 mvpm;
out vec4 vColor;
flat out ivec4 vId;
void main() {
	vColor = color;
	vId = id;
	gl_Position = mvpm * vec4(location + vec3(position * size, 0.0), 1.0);
}
