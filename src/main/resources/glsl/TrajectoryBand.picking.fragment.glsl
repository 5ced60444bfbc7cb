#version 330 core
// layer 3: band
flat in int gId;
out ivec4 outColor;
void main() {
	outColor = ivec4(3, gId, 0, 0);
}
