/*
 * Pairs a Line2D with an integer split level and maps that level to drawing attributes: the
 * instance getters pass the stored level to the static color and stroke lookups. Instances sort by
 * descending level, and a static helper prints a Vector of them.
 */
package gui.transitionmatrix.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Line2D;
import java.util.Vector;

/*
 * Used for keeping track of the module split lines
 */
public class MySplitLine implements Comparable
{
	private Line2D line;
	private int level;
	/**
	 * BasicStroke dash arrays; a single entry means equal dash and gap lengths, so dash3 draws 15
	 * units on and then 15 off.
	 */
	final static float dash3[] =
	{ 15.0f };
	final static float dash2[] =
	{ 10.0f };
	final static float dash1[] =
	{ 5.0f };
	
	public MySplitLine(Line2D l, int spLevel)
	{
		line = l;
		level = spLevel;
	}
	
	public Line2D getSplitLine()
	{
		return line;
	}
	
	public void updateLine(Line2D newLine)
	{
		line = newLine;
	}
	
	public Color getSplitlineColor()
	{
		return MySplitLine.getSplitlineColor(level);
	}
	
	public BasicStroke getSplitlineStroke()
	{
		return MySplitLine.getStroke(level);
	}
	
	/**
	 * Returns specific color for a given hierarchical level of module split.
	 *
	 * @param split_level Hierarchical level of module split
	 * @return Color object for the given split level
	 */
	public static Color getSplitlineColor(int split_level)
	{
		// Levels 0 through 3 all give pure red (255,0,0), levels 4 to 6 a darker red, and any
		// other level, negatives included, black.
		if (split_level == 0)
		{
			return Color.red;
		}
		else if (split_level >= 1 && split_level <= 3)
		{
			return new Color(255, 0, 0);
		}
		else if (split_level >= 4 && split_level <= 6)
		{
			return new Color(200, 0, 0);
		}
		else
		{
			return Color.BLACK;
		}
	}
	
	/**
	 * Returns specific stroke object corresponding to the hierarchical level of module split.
	 *
	 * @param split_level Hierarchical level of module split
	 * @return The corresponding stroke
	 */
	public static BasicStroke getStroke(int split_level)
	{
		
		// Width falls from 8 (levels 1-3) to 6 (4-6) to 4 (7 and up); each band runs solid, then
		// 15-unit dashes, then 5-unit dashes. Level 0 is solid width 2; levels below 0 or above 8
		// reach the final branch.
		if (split_level == 0)
		{
			return new BasicStroke(2);
		}
		else if (split_level == 1)
		{
			return new BasicStroke(8);
		}
		else if (split_level == 2)
		{
			return new BasicStroke(8, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash3, 0);
		}
		else if (split_level == 3)
		{
			return new BasicStroke(8, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash1, 0);
		}
		else if (split_level == 4)
		{
			return new BasicStroke(6);
		}
		else if (split_level == 5)
		{
			return new BasicStroke(6, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash3, 0);
		}
		else if (split_level == 6)
		{
			return new BasicStroke(6, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash1, 0);
		}
		else if (split_level == 7)
		{
			return new BasicStroke(4);
		}
		else if (split_level == 8)
		{
			return new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash3, 0);
		}
		else
		{
			return new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash1, 0);
		}
	}
	
	/**
	 * Each element must be a MySplitLine or the cast throws ClassCastException; a null vector
	 * prints nothing.
	 */
	public static void printVectorOfSplitlines(Vector slines)
	{
		if (slines == null)
			return;
		System.out.println("Vector with " + slines.size() + " split lines:");
		for (int i = 0; i < slines.size(); i++)
		{
			MySplitLine mySl = (MySplitLine) (slines.get(i));
			System.out.println(i + ". level=" + mySl.level + " " + "(" + mySl.line.getX1() + "," + mySl.line.getY1() + ")->"
					+ "(" + mySl.line.getX2() + "," + mySl.line.getY2() + ")");
		}
	}

	@Override
	public int compareTo(Object o) {
		// A higher level compares as smaller, so sorting puts level 5 before level 2.
		if (level == ((MySplitLine)o).level) return 0;
		else if (level < ((MySplitLine)o).level) return 1;
		else return -1;
	}
}
