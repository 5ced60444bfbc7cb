#version 330 core
layout(location = 0) in vec2 p0;
layout(location = 1) in vec2 p1;
layout(location = 2) in float z;
layout(location = 3) in vec2 t0;
layout(location = 4) in vec2 t1;
out vec2 vP1;
out float vZ;
out vec2 vT0;
out vec2 vT1;
void main() {
	vP1 = p1;
	vZ = z;
	vT0 = t0;
	vT1 = t1;
	gl_Position = vec4(p0, z, 1.0);
}
