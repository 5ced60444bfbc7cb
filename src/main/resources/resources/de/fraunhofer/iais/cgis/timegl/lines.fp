#version 330 core
// Fragment shader of the time graph lines: the interpolated vertex colour.
in vec4 vColor;
out vec4 fragColor;
void main() {
  fragColor = vColor;
}
