#version 330 core
uniform sampler2D compassTEX;
uniform sampler2D needleTEX;
in vec2 texCoord;
flat in int layer;
out vec4 outColor;
void main() {
	outColor = layer == 0 ? texture(compassTEX, texCoord) : texture(needleTEX, texCoord);
	if (outColor.a < 0.01) discard;
}
