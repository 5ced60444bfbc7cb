#version 330 core
layout(location = 0) in vec2 position;
layout(location = 1) in float filterCriterion;
layout(location = 2) in int colorIndex;
layout(location = 3) in int id;
layout(location = 4) in float highlighted;
layout(location = 5) in float selected;
layout(location = 6) in int zIndex;
layout(location = 7) in float length;
out float vFilter;
flat out int vClass;
flat out int vId;
out float vHighlighted;
out float vSelected;
flat out int vZIndex;
out float vLength;
void main() {
	vFilter = filterCriterion;
	vClass = colorIndex;
	vId = id;
	vHighlighted = highlighted;
	vSelected = selected;
	vZIndex = zIndex;
	vLength = length;
	gl_Position = vec4(position, 0.0, 1.0);
}
