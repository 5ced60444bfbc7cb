#version 330 core
flat in ivec4 vId;
out ivec4 outColor;
void main() {
	outColor = vId;
}
