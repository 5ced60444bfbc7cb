#version 330 core
layout(location = 0) in vec3 position;
layout(location = 1) in float alpha;
layout(location = 2) in vec3 center;
layout(location = 3) in float radius;
layout(location = 4) in float height;
layout(location = 5) in vec4 color;
uniform mat4 mvpm;
out vec4 vColor;
void main() {
	// the wall fades from the color at the bottom ring to transparent at the top ring
	vColor = vec4(color.rgb, color.a * alpha);
	gl_Position = mvpm * vec4(center + vec3(position.xy * radius, position.z * height), 1.0);
}
