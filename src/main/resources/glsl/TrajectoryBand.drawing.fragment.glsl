#version 330 core
// The band colour with the direction arrows on top; highlighted and selected bands get a frame
// of markRatio of the band height at top and bottom.
uniform sampler2D arrowTEX;
uniform float markRatio;
in vec4 gColor;
in vec2 texCoord;
in float frame;
flat in vec3 frameColor;
out vec4 outColor;
void main() {
	vec4 arrow = texture(arrowTEX, texCoord);
	vec3 c = mix(gColor.rgb, gColor.rgb * 0.5, arrow.a);
	if (frame > 0.5 && (texCoord.y < markRatio || texCoord.y > 1.0 - markRatio))
		c = frameColor;
	outColor = vec4(c, gColor.a);
}
