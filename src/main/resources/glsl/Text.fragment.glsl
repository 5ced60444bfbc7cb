#version 330 core
uniform sampler2D glyphTEX;
uniform vec4 color;
in vec2 texCoord;
out vec4 outColor;
void main() {
	float a = texture(glyphTEX, texCoord).a;
	if (a < 0.01) discard;
	outColor = vec4(color.rgb, color.a * a);
}
