#version 330 core
// Hidden classes are drawn faint.
uniform float alpha;
uniform sampler1D colorLUT;
uniform sampler1D filterLUT;
flat in int vClass;
out vec4 outColor;
void main() {
	vec4 c = texelFetch(colorLUT, vClass, 0);
	float hidden = texelFetch(filterLUT, vClass, 0).r;
	outColor = vec4(c.rgb, c.a * alpha * (1.0 - 0.8 * hidden));
}
