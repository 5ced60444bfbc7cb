package util;

import gui.transitionmatrix.color.ColorScheme;
import gui.transitionmatrix.color.ColorType;

import java.awt.Color;
import java.util.ArrayList;

import main.Controller;

/**
 * The ColorFactory is responsible for providing Colors for a given index. The
 * index might be equal to an attribute. BTW: You could define how much colors
 * you want and then get them all out of the factory.
 * 
 * 
 */
public class ColorFactory {

	/**
	 * This array contains alle the predefined colors for colour printing.
	 */
	private final Color[] colors = new Color[] {
			new Color(141, 211, 199),
			new Color(190, 186, 218),
			new Color(251, 128, 114),
			new Color(128, 177, 211),
			new Color(253, 180, 98),
			new Color(179, 222, 105),
			new Color(252, 205, 229),
			new Color(188, 128, 189),
			new Color(204, 235, 197),
			new Color(255, 237, 111) };

	/**
	 * A constructor.
	 */
	public ColorFactory() {

	}

	/**
	 * Rebuilds the list from scratch on every call.
	 */
	public void makecolors(int colorCount) {
		createdcolors = new ArrayList<Color>();

		for (int index = 0; index < colorCount; index++) {
			// Either all colors come from the fixed palette, when at most 10 are needed, or all
			// come from the rainbow scheme.
			if (colorCount <= colors.length && index < colors.length) {
				createdcolors.add(colors[index]);
			} else {
				// Spreads hues over [0, 1): for 20 colors the values are 0, 0.05, up to 0.95.
				float value = index / (float) (colorCount);
				Color color;
				// come up with a new color using the Rainbow ColorScheme
				color = ColorScheme.getColor(ColorType.Rainbow, value, 0.1f,
						false);
				createdcolors.add(color);
			}
		}
	}

	public void setColor(int index, Color color) {
		// Indices outside the created list are ignored.
		if (createdcolors.size() > index && index >= 0)
			createdcolors.set(index, color);
	}

	private ArrayList<Color> createdcolors = new ArrayList<Color>();

	/**
	 * returns true if created colors are already there and have the same amount
	 * than needed to capture any object in the actual view
	 * 
	 * @param controller
	 * @return true if colors have alraedy been created and they fit with the
	 *         data, false if one has to be created.
	 */
	public boolean isColorCreated(Controller controller) {
		// The needed count is the number of type names of the currently selected class.
		if (createdcolors == null || createdcolors.isEmpty())
			return false;

		String cn = controller.getDataStorage().getClassNames()
				.get(controller.getVo().getSelectedClassId());
		int colorcount = controller.getDataStorage().getTypeNames(cn).size();

		if (createdcolors.size() == colorcount)
			return true;
		else
			return false;
	}

	/**
	 * 
	 * @param index
	 *            is a filled attribute vector. Usually this is through the
	 *            position of the attribute in the attribute vector
	 * @return a Color object.
	 */
	public Color getColor(int index, int colorCount) {

		// Colors are regenerated only when too few exist; a longer list is kept as it is.
		if (createdcolors == null || createdcolors.size() < colorCount) {
			System.err.println(" have to create colors");
			makecolors(colorCount);
		}

		if (index < createdcolors.size() && index >= 0) {
			return (createdcolors.get(index));
		}
		// Out-of-range indices fall back to black.
		return (Color.black);
	}

	public Color[] getColors() {
		Color[] res = new Color[createdcolors.size()];
		for (int i = 0; i < createdcolors.size(); i++) {
			// Passing the current size means this never regenerates the colors.
			res[i] = getColor(i, createdcolors.size());
		}
		return res;
	}
}
