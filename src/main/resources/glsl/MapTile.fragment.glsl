#version 330 core
uniform sampler2D tileTEX;
uniform float alpha;
in vec2 texCoord;
out vec4 outColor;
void main() {
	vec4 c = texture(tileTEX, texCoord);
	outColor = vec4(c.rgb, c.a * alpha);
}
