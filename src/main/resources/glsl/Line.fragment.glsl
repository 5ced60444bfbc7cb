#version 330 core
in vec4 gColor;
out vec4 outColor;
void main() {
	outColor = gColor;
}
