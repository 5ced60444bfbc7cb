#version 330 core
// Query results in lens coordinates: the unit disk around the lens center.
layout(location = 0) in vec2 position;
layout(location = 1) in float timeLinkAngle;
layout(location = 2) in int colorIndex;
layout(location = 3) in float highlighted;
layout(location = 4) in float selected;
out float vAngle;
flat out int vClass;
out float vHighlighted;
out float vSelected;
void main() {
	vAngle = timeLinkAngle;
	vClass = colorIndex;
	vHighlighted = highlighted;
	vSelected = selected;
	gl_Position = vec4(position, 0.0, 1.0);
}
