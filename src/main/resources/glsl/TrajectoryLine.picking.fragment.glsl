#version 330 core
// layer 2: base line
flat in int gId;
out ivec4 outColor;
void main() {
	outColor = ivec4(2, gId, 0, 0);
}
