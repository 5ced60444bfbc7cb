/*
 * Static AWT drawing helpers paint bar charts, stacked bar charts, histograms, heat maps, line and
 * parallel-coordinate charts, colour ramps and label distributions into a caller's Graphics2D, and
 * map screen points back to the drawn cells. Most chart methods first compute plain Rectangle2D or
 * Line2D geometry with helpers such as getRectangleforValue, getStackedRectangles and getLine, and
 * then fill or stroke it. Many return that geometry so the caller can keep it for picking with
 * getPickedRectangle, getRGridIDforPicked or getPickedBarIDInBarChart. The public static fields
 * are shared, mutable style settings read by many methods, and the drawing methods leave whatever
 * colour, font or stroke they set on the Graphics2D in place. The file helpers at the end show
 * Swing file choosers and write PNG images of components or buffered images with ImageIO.
 */
package gui.transitionmatrix.tools;

import Jama.Matrix;

import gui.transitionmatrix.color.ColorScheme;
import gui.transitionmatrix.color.ColorType;
import gui.transitionmatrix.color.HSVColor;
import gui.transitionmatrix.color.ScaleType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Class of static methods for several renderings like heat maps, bar charts
 * etc.
 */
public class Renderer {
    
    /**
     * Point size of defaultTextFont and the pixel offset that raises the stacked bar chart title;
     * the fonts below are built from it once at class load, so changing it later does not resize
     * them.
     */
    public static int defalutFontSize = 10;
    
    /**
     * Point size of defaultTitleFont, read only when that font is created.
     */
    public static int titleFontSize = 16;
    
    /**
     * Font used to measure and draw most labels; getTextWidth and getFontHeight are mostly called
     * with it, so replacing it changes both the placement and the look of labels.
     */
    public static Font defaultTextFont = new Font("Arial", Font.PLAIN, defalutFontSize);

    public static Font defaultTextFont12 = new Font("Arial", Font.PLAIN, 12);
    
    /**
     * Colour for labels and axis values; several methods also reset the Graphics2D to it after
     * filling a cell.
     */
    public static Color defaultFontColor = Color.black;
    
    public static int defaultGap = 30;
    
    public static int defalutBarGap = 1;
        
    /**
     * Fill for the plot area of the renderBarChart overloads, painted before any bar.
     */
    public static Color defaultbarchartbackground = Color.getHSBColor(43, 31, 255);
    
    /**
     * Number of decimal places that formatString gets for axis legends, the mean label and the
     * equal-values text; e.g. 3 turns 0.5 into "0.500" in a locale that uses a decimal point.
     */
    public static int defaultstringmaxlength=3;
    
    /**
     * Font of the title in renderStackBarChartByStacks.
     */
    public static Font defaultTitleFont = new Font("Serif", Font.PLAIN, titleFontSize);
    
    public static Font defaultTextFont8 = new Font("Arial", Font.PLAIN, 8);
    
    /**
     * Fill for NaN or missing heat map cells of non-GrayScale colour types; also the background of
     * drawLineChart with double values.
     */
    public static Color defaultNaNColor = Color.LIGHT_GRAY;
    
    
    public static float BUNDLE_SCALE = 1.0f;
    
    /**
     * Used in place of defaultNaNColor by the Number heat map when the colour type is GrayScale.
     */
    public static Color defaultGraYScaleNaNColor = new Color(0.8f, 1f, 1f);
    
    // PNG image format.
    public static final String png = "png";
        
    
    /**
     * Returns the width of the widest String in text.
     * @param text
     * @param g2
     * @param font2
     * @return
     */
    public static int getMaxTextWidth(String[] text, Graphics2D g2, Font font2) {
	    // Starts at 0, so a null or empty array gives width 0; a string replaces the maximum only
	    // if it is strictly wider, e.g. widths 12, 30 and 18 give 30.
	    int width = 0;
	    if (text == null) return 0;
	    for (int i = 0; i < text.length; i++) {
	    	if (getTextWidth(g2, font2, text[i]) > width) {
	    		width = getTextWidth(g2, font2, text[i]);
	    	}
	    }
		return width;
	}

	/**
     * Draws a grid and fills the subfields of a rectangle whose dimension is contained in vertexdims.
     * @param color
     * @param g2
     * @param wholeShape
     * @param vertexdims
     * @param nrdimensions
     * @param dimensions
     */
    public static void drawSublinkDimensionsGrid(Color color, Graphics2D g2, java.awt.geom.Rectangle2D.Double wholeShape, Collection<Integer> vertexdims, int nrdimensions, ArrayList<Integer> dimensions) {   

    	// Only one colour is used; cells of dimensions absent from vertexdims are not painted, so
    	// whatever was drawn there before shows through.
    	g2.setColor(color);
    	// create rectangle grid
    	Rectangle2D[][] grid = RectangleSplittingTools.getOptimalRectangleGrid(wholeShape, nrdimensions, 1.0, 0);
    	// Number of columns; the grid is indexed row first, so the cells are visited row by row,
    	// left to right.
    	int xdim = grid[0].length;    	    	
    	    	
    	// x and y walk the grid in step with the index into dimensions, so entry i uses grid[i /
    	// xdim][i % xdim]; e.g. with 3 columns, index 4 uses row 1, column 1. The grid must hold
    	// at least dimensions.size() cells.
    	int x = 0;    	
    	int y = 0;
    	for (int i=0; i<dimensions.size(); i++) {    	    		
    		// A cell is filled only when its dimension is in vertexdims; contains compares Integer
    		// values by equals.
    		if (vertexdims.contains(dimensions.get(i))) {
    			g2.fill(grid[y][x]);
    		}
    	
    		// The pre-increment moves to the next column and wraps to the start of the next row
    		// after the last column.
    		if (++x==xdim) {
    			x=0;
        		y++;
    		}
    	}       					
	}


	/**
     * Draws a histogram of category-based values.
     * @param cplane_rectangle
     * @param values
     * @param g2
     */
    public static void drawHistogram(String componentName, Rectangle2D.Double cplane_rectangle, double[] values, Graphics2D g2, int bins, double minx, double maxx, int gapwidth, boolean drawXlegend, boolean drawYLegend) {

    	// Yellow background with a grey border; in the bar-chart branch, renderBarChart paints its
    	// own background over it.
    	g2.setFont(defaultTextFont);
        g2.setColor(Color.YELLOW);
        g2.fill(cplane_rectangle);
        g2.setColor(Color.GRAY);
        g2.draw(cplane_rectangle);

        // A value range narrower than 1E-6 is shown as a single value: only the "equal values"
        // text with minx is drawn, e.g. minx = maxx = 2.0 prints "equal values 2.000".
        if (Math.abs(maxx-minx)<1E-6) {
        	drawEqualtext(cplane_rectangle, g2, minx);
        }
        else {

        	// MathTools.getHistogram counts the values per bin over [minx, maxx], with the given
        	// number of bins.
        	double[] histvalues = MathTools.getHistogram(values,  bins, minx, maxx);

        	// The y axis runs from 0 to the largest bin count, so the tallest bin fills the
        	// rectangle height; minx and maxx only label the x legend.
        	renderBarChart(componentName, cplane_rectangle, histvalues, 0, MathTools.getMax(histvalues), minx, maxx, gapwidth, Color.BLUE, g2, drawXlegend, drawYLegend);
        }        
	}

    public static Vector<Rectangle2D> drawHistogramValues(String componentName, Rectangle2D.Double cplane_rectangle, double[] histvalues, Graphics2D g2, int bins, double minx, double maxx, int gapwidth, boolean drawXlegend, boolean drawYLegend) {

    	// Takes bin values that are already computed instead of raw data; the y scale runs from 0
    	// to their maximum, as in drawHistogram, and the returned bar rectangles follow the order
    	// of histvalues.
    	g2.setFont(defaultTextFont);
        g2.setColor(Color.YELLOW);
        g2.fill(cplane_rectangle);
        g2.setColor(Color.GRAY);
        g2.draw(cplane_rectangle);

        return renderBarChart(componentName, cplane_rectangle, histvalues, 0, MathTools.getMax(histvalues), minx, maxx, gapwidth, Color.BLUE, g2, drawXlegend, drawYLegend);
	}

    
    public static Vector<Rectangle2D> drawBarChart(String componentName, Rectangle2D.Double cplane_rectangle, double[] histvalues, Graphics2D g2, int bins, double minx, double maxx, int gapwidth, boolean drawXlegend, boolean drawYLegend) {
    
    	// Bars are scaled from 0 to the largest value, so a negative value yields an empty bar,
    	// because getRectangleforValue clamps the scale at 0.
    	g2.setFont(defaultTextFont);
        g2.setColor(Color.YELLOW);
        g2.fill(cplane_rectangle);
        g2.setColor(Color.GRAY);
        g2.draw(cplane_rectangle);
        
        return renderBarChart(componentName, cplane_rectangle, histvalues, 0, MathTools.getMax(histvalues), minx, maxx, gapwidth, Color.BLUE, g2, drawXlegend, drawYLegend);
	}

    public static Vector<Rectangle2D> drawBarChart(String componentName, Rectangle2D.Double cplane_rectangle, double[] histvalues, Graphics2D g2, int bins, double minx, double maxx, int gapwidth, String[] legendX, boolean drawYLegend) {
        
    	// Variant with one category label per bar; legendX must be non-null and have an entry for
    	// each value, because renderBarChart reads legendX[i] for every bar.
    	g2.setFont(defaultTextFont);
        g2.setColor(Color.YELLOW);
        g2.fill(cplane_rectangle);
        g2.setColor(Color.GRAY);
        g2.draw(cplane_rectangle);
        
        // null is passed as the highlight flags, so every bar is plain blue.
        return renderBarChart(componentName, cplane_rectangle, histvalues, 0, MathTools.getMax(histvalues), minx, maxx, gapwidth, Color.BLUE, g2, legendX, drawYLegend, null);
	}

    public static String formatString(double value, int length){
		
		String result=""+value;
		
        // Builds a fixed-point pattern such as "%.3f" for length 3, so 3.14159 becomes "3.142",
        // rounded half-up; length 0 gives "%.0f", e.g. "3". String.format uses the default locale,
        // so the decimal separator may be a comma.
        String WEIGHT_FORMAT="%."+length+"f";
        
        result=String.format(WEIGHT_FORMAT, value);
		
		return result;
	}
    
	
	/**
     * Draws the text "equal values" followed by the value into the rectangle.
     * @param g2
     * @param cplane_rectangle
     * @param min
     */
    public static void drawEqualtext(java.awt.geom.Rectangle2D.Double cplane_rectangle, Graphics2D g2, double min) {		
    	
		// get center of rectangle
        int y = (int)((int)cplane_rectangle.getY()+cplane_rectangle.getHeight()/2.0);        
        // The baseline is the vertical centre (top plus half the height, truncated), held to at
        // least the rectangle's top; text rises above its baseline, so it appears in the upper
        // half of the rectangle.
        if (y < cplane_rectangle.getY()) y = (int)cplane_rectangle.getY();        
        
        g2.setColor(defaultFontColor);        
        
        // The value is written with defaultstringmaxlength decimals, e.g. 0.25 gives "equal values
        // 0.250".
        String minstr = formatString(min, defaultstringmaxlength);        		
		
		String valstr ="equal values "+minstr;		
		// The text starts 2 pixels right of the left edge.
		g2.drawString(valstr, (int)cplane_rectangle.getX()+2, y);
	}

    /**
     * Draws the value as text into the rectangle; the alternative is drawn if the value is NaN.
     * @param g2
     * @param cplane_rectangle
     * @param min
     */
    public static void drawTextinRectangle(java.awt.geom.Rectangle2D.Double cplane_rectangle, Graphics2D g2, double min, double alternative, int nrdec) {		
    	
		// get center of rectangle
        int y = (int)((int)cplane_rectangle.getY()+cplane_rectangle.getHeight()/2.0);        
        // Same baseline rule as drawEqualtext: the centre of the rectangle, never above its top.
        if (y < cplane_rectangle.getY()) y = (int)cplane_rectangle.getY();        
        
        g2.setColor(defaultFontColor);        
        
        String minstr;
        
        // A NaN value is replaced by alternative before it is formatted with nrdec decimals; the
        // Number heat map passes 0 and 0, so a NaN cell there reads "0".
        if (Double.isNaN(min)) {
    
        	minstr = formatString(alternative, nrdec);
        }
        else {
        	minstr = formatString(min, nrdec);
        }
		
		String valstr =""+minstr;		
		g2.drawString(valstr, (int)cplane_rectangle.getX()+2, y);
	}
    
    public static void drawColormap(ColorType type, float color, Rectangle2D rect, Graphics2D g, boolean sqrt, boolean reverse) {
    
    	// One vertical line per whole pixel of width: column i gets colour position i/w, or
    	// (w-i)/w when reverse is set. With w = 100 the forward ramp runs from 0.00 to 0.99 and
    	// the reversed one from 1.00 down to 0.01. A width below one pixel draws no stripes, only
    	// the outline.
    	int w = (int)rect.getWidth();
    	int h = (int)rect.getHeight();
    	for (int i=0; i<w; i++) {
    		if (reverse) {
    			g.setColor(ColorScheme.getColor(type, (float)(w-i)/w, color, sqrt));
    		}
    		else {
    			g.setColor(ColorScheme.getColor(type, (float)i/w, color, sqrt));
    		}
    		g.drawLine((int)rect.getX()+i,(int) rect.getY(), (int)rect.getX()+i, (int)rect.getY()+h);
    	}
    	// The outline is drawn after the stripes so that it stays on top.
    	g.setColor(defaultFontColor);
    	g.draw(rect);
    }


	/**
	 * Same as the labelled drawColormap, with sqrt placed before the rectangle in the argument
	 * list.
	 */
	public static void drawColormap(ColorType type, float color,
			boolean sqrt, Rectangle2D rect, Graphics2D g, String label1, String label2) {
		drawColormap(type, color, rect, g, sqrt, label1, label2);		
	}
    
    public static void drawReverseColormap(ColorType type, float color, Rectangle2D rect, Graphics2D g, boolean sqrt, String label1, String label2) {
        
    	// Always reversed: column i of w gets colour position (w-i)/w, from 1.0 at the left edge
    	// toward 0 at the right.
    	int w = (int)rect.getWidth();
    	int h = (int)rect.getHeight();
    	for (int i=0; i<w; i++) {
    		
    		g.setColor(ColorScheme.getColor(type, (float)(w-i)/w, color, sqrt));
    		
    		g.drawLine((int)rect.getX()+i, (int)rect.getY(), (int)rect.getX()+i, (int)rect.getY()+h);
    	}
    	g.setColor(defaultFontColor);
    	g.draw(rect);    	
    	
    	// Labels use fixed offsets instead of measured text: label1 sits 5 pixels from the left
    	// edge and label2 starts 30 pixels in from the right edge, both with a baseline 12 pixels
    	// below the top, so a label2 wider than 30 pixels extends past the right edge.
    	if (label1!=null) {
    		g.drawString(label1, (int)rect.getMinX()+5, (int)rect.getMinY()+12);
        }    	
    	if (label2!=null) {
    		g.drawString(label2, (int)rect.getMaxX()-30, (int)rect.getMinY()+12);
        }    	
     }

    public static void drawColormap(ColorType type, float color, Rectangle2D rect, Graphics2D g, boolean sqrt, String label1, String label2) {
    
    	// Forward ramp: column i gets position i/w, starting at 0 on the left edge.
    	int w = (int)rect.getWidth();
    	int h = (int)rect.getHeight();
    	for (int i=0; i<w; i++) {
    		g.setColor(ColorScheme.getColor(type, (float)i/w, color, sqrt));
    		g.drawLine((int)rect.getX()+i,(int) rect.getY(), (int)rect.getX()+i, (int)rect.getY()+h);
    	}
    	g.setColor(defaultFontColor);
    	g.draw(rect);    	
    	
    	if (label1!=null) getTextWidth(g, defaultTextFont, label1);
    	// label2 is right-aligned, so its width in defaultTextFont is measured; a null label
    	// counts as width 0.
    	int l2w = (label2!=null) ? getTextWidth(g, defaultTextFont, label2) : 0;

    	// The baseline offset from the top is getFontHeight, half the font height plus one, which
    	// places both labels inside the top part of the ramp.
    	int lh = getFontHeight(g, defaultTextFont);
    	
    	if (label1!=null) {
    		g.drawString(label1, (int)rect.getMinX(), (int)rect.getMinY()+lh);
        }    	
    	if (label2!=null) {
    		g.drawString(label2, (int)rect.getMaxX()-l2w, (int)rect.getMinY()+lh);
        }    	
     }

    public static void draw2ColorColormap(ColorType type, float color1, float color2, Rectangle2D rect, Graphics2D g, boolean sqrt, String label1, String label2) {
    	
    	// The rectangle is split into two equal halves: the left half runs reversed in color2 and
    	// the right half forward in color1. Both ramps are at their low end where the halves meet
    	// in the middle and at their high end at the outer edges.
    	Rectangle2D rectl = new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth()/2.0, rect.getHeight());
    	Rectangle2D rectr = new Rectangle2D.Double(rect.getX()+rect.getWidth()/2.0, rect.getY(), rect.getWidth()/2.0, rect.getHeight());
    	
    	// The inner labels are empty strings, so text appears only at the far left (label1) and
    	// the far right (label2).
    	drawReverseColormap(type, color2, rectl, g, sqrt, label1, "");
    	drawColormap(type, color1, rectr, g, sqrt, "", label2);
 
    }
    
    /**
     * Draws a barchart with bars of a specific color. Do not draw values.     
     * The bars of the barchart are in the order of the values. 
     * @param focusrectangle
     * @param series
     * @param miny
     * @param maxy
     * @param gapwidth
     * @param color
     * @param g2
     */
    public static Vector<Rectangle2D> renderBarChart(String title, java.awt.geom.Rectangle2D.Double focusrectangle, double[] series, double miny, double maxy, double minx, double maxx, int gapwidth, Color color, Graphics2D g2, boolean drawXlegend, boolean drawYLegend, boolean[] highlighted) {

    	// The background and border are painted first so that bars and labels land on top of them.
    	g2.setFont(defaultTextFont);
        g2.setColor(defaultbarchartbackground);
        g2.fill(focusrectangle);
        g2.setColor(Color.GRAY);
        g2.draw(focusrectangle);
        
        int sheight2 = 0;

        // add title to each barchart
        if (title!=null) {
	         // The baseline is the top edge of the rectangle, so the title sits just above the
	         // chart.
	         g2.drawString(title, (int)focusrectangle.getX(), (int)focusrectangle.getY()-sheight2);
        }

        // Geometry for all bars is computed before any bar is filled; boxes.get(i) belongs to
        // series[i], and this vector is returned for picking.
        Vector<Rectangle2D> boxes = new Vector<Rectangle2D>();
        	
        	for (int i=0; i<series.length; i++) {
        		// Each bar gets an equal share of the width and a height scaled between miny and
        		// maxy, clamped to the rectangle.
        		Rectangle2D box = getRectangleforValue(focusrectangle, i, series.length, series[i], miny, maxy, gapwidth);
        		boxes.add(box);        		
        	}        	
    	
    	for (int i=0; i<series.length; i++) {
    		
    		g2.setColor(color);
    		// A bar is highlighted only if highlighted is non-null, covers index i and is true
    		// there; highlighted bars use the colour from HSVColor.getOpposite.
    		if ((highlighted!=null) && (i<highlighted.length) && (highlighted[i])){
    			g2.setColor(HSVColor.getOpposite(color));
    		}    	
    	
    		g2.fill(boxes.get(i));
    	}
    	
    	// draw legend
    	if (drawXlegend) {
        	g2.setColor(defaultFontColor);
        	// X legend: minx goes at the bottom-left corner and maxx near the bottom-right, both
        	// with a baseline getFontHeight below the rectangle and defaultstringmaxlength
        	// decimals.
        	String minxstr= formatString(minx, defaultstringmaxlength);
        	String maxxstr= formatString(maxx, defaultstringmaxlength);
        	int swidth=getTextWidth(g2, defaultTextFont, minxstr);
        	int sheight=getFontHeight(g2, defaultTextFont);
        	//bottom right
        	g2.drawString(maxxstr, (int)focusrectangle.getX()+(int)focusrectangle.getWidth()-swidth, (int)focusrectangle.getY()+(int)focusrectangle.getHeight()+sheight);        	
        	// bottom left
        	g2.drawString(minxstr, (int)focusrectangle.getX(), (int)focusrectangle.getY()+sheight+(int)focusrectangle.getHeight());        	
        }
    	// draw legend
    	if (drawYLegend) {
        	g2.setColor(defaultFontColor);
        	// Y legend: each label is right-aligned against the left edge, maxy at the top and
        	// miny at the bottom, so both lie outside the rectangle on its left.
        	String minystr= formatString(miny, defaultstringmaxlength);
        	String maxystr= formatString(maxy, defaultstringmaxlength);
        	
        	int swidth1=getTextWidth(g2, defaultTextFont, minystr);
        	int swidth2=getTextWidth(g2, defaultTextFont, maxystr);
        	int sw=swidth1;
        	if (swidth2>swidth1) sw=swidth2;
        	int sheight=getFontHeight(g2, defaultTextFont);                
        	
        	//top left
        	g2.drawString(maxystr, (int)focusrectangle.getX()-swidth2, (int)focusrectangle.getY());
			
        	// bottom left
        	g2.drawString(minystr, (int)focusrectangle.getX()-swidth1, (int)focusrectangle.getY()+(int)focusrectangle.getHeight());
        }
    	
    	
    	// The returned boxes are in series order, so getPickedRectangle(Point, Vector) or
    	// getPickedRectangleY can map a click back to its bar.
    	return boxes;
	}
    
    /**
     * Draws a barchart with bars of a specific color. Do not draw values.     
     * The bars of the barchart are in the order of the values. 
     * @param focusrectangle
     * @param series
     * @param miny
     * @param maxy
     * @param gapwidth
     * @param color
     * @param g2
     */
    public static Vector<Rectangle2D> renderBarChart(String title, java.awt.geom.Rectangle2D.Double focusrectangle, double[] series, double miny, double maxy, double minx, double maxx, int gapwidth, Color color, Graphics2D g2, String[] legendX, boolean drawYLegend, boolean[] highlighted) {

    	// Same layout as the overload with boolean legends, except that the category labels from
    	// legendX replace the minx/maxx x legend.
    	g2.setFont(defaultTextFont);
        g2.setColor(defaultbarchartbackground);
        g2.fill(focusrectangle);
        g2.setColor(Color.GRAY);
        g2.draw(focusrectangle);
        
        int sheight2 = 0;

        // add title to each barchart
        if (title!=null) {
	         g2.drawString(title, (int)focusrectangle.getX(), (int)focusrectangle.getY()-sheight2);
        }

        Vector<Rectangle2D> boxes = new Vector<Rectangle2D>();
        	
        	for (int i=0; i<series.length; i++) {
        		// Labels are drawn in this first loop, before the bars are filled in the second
        		// loop. Each label starts at its bar's horizontal centre, with a baseline
        		// getFontHeight plus 5 pixels below the bar's lower edge.
        		Rectangle2D box = getRectangleforValue(focusrectangle, i, series.length, series[i], miny, maxy, gapwidth);
        		boxes.add(box);
        		    		
        		g2.setColor(Color.BLACK);
                g2.setFont(defaultTextFont);  
                // legendX must be non-null with at least series.length entries; a null entry
                // leaves that bar without a label.
                if (legendX[i] != null) {
                	g2.drawString(legendX[i], (int) (box.getX() + box.getWidth() / 2),
                		(int) box.getY() + (int) box.getHeight()+ getFontHeight(g2, defaultTextFont) + 5);        	
                }
        	}        	
    	
    	for (int i=0; i<series.length; i++) {
    		
    		g2.setColor(color);
    		if ((highlighted!=null) && (i<highlighted.length) && (highlighted[i])){
    			g2.setColor(HSVColor.getOpposite(color));
    		}    	
    	
    		g2.fill(boxes.get(i));
    	}
    	
    	// draw legend
    	if (drawYLegend) {
        	g2.setColor(defaultFontColor);
        	String minystr= formatString(miny, defaultstringmaxlength);
        	String maxystr= formatString(maxy, defaultstringmaxlength);
        	
        	int swidth1=getTextWidth(g2, defaultTextFont, minystr);
        	int swidth2=getTextWidth(g2, defaultTextFont, maxystr);
        	int sw=swidth1;
        	if (swidth2>swidth1) sw=swidth2;
        	int sheight=getFontHeight(g2, defaultTextFont);                
        	
        	//top left
        	g2.drawString(maxystr, (int)focusrectangle.getX()-swidth2, (int)focusrectangle.getY());
			
        	// bottom left
        	g2.drawString(minystr, (int)focusrectangle.getX()-swidth1, (int)focusrectangle.getY()+(int)focusrectangle.getHeight());
        }
    	
    	
    	return boxes;
	}
    

    /**
     * Draws a barchart with bars of a specific color. Do not draw values.     
     * The bars of the barchart are in the order of the values. 
     * @param focusrectangle
     * @param series
     * @param miny
     * @param maxy
     * @param gapwidth
     * @param color
     * @param g2
     */
    public static Vector<Rectangle2D> renderBarChart(String title, java.awt.geom.Rectangle2D.Double focusrectangle, double[] series, double miny, double maxy, int gapwidth, Color color, Graphics2D g2, String[] xlegend, boolean drawYLegend, boolean[] highlighted) {

    	// Overload without an x range: when xlegend is given, each bar's label is drawn right
    	// after the bar is filled, starting at the bar's left edge with a baseline 10 pixels below
    	// the rectangle.
    	g2.setFont(defaultTextFont);
        g2.setColor(defaultbarchartbackground);
        g2.fill(focusrectangle);
        g2.setColor(Color.GRAY);
        g2.draw(focusrectangle);
        
        int sheight2 = 0;

        // add title to each barchart
        if (title!=null) {
	         g2.drawString(title, (int)focusrectangle.getX(), (int)focusrectangle.getY()-sheight2);
        }

        Vector<Rectangle2D> boxes = new Vector<Rectangle2D>();
        	
        	for (int i=0; i<series.length; i++) {
        		Rectangle2D box = getRectangleforValue(focusrectangle, i, series.length, series[i], miny, maxy, gapwidth);
        		boxes.add(box);        		
        	}        	
    	
    	for (int i=0; i<series.length; i++) {
    		
    		g2.setColor(color);
    		if ((highlighted!=null) && (i<highlighted.length) && (highlighted[i])){
    			g2.setColor(HSVColor.getOpposite(color));
    		}    	
    	
    		g2.fill(boxes.get(i));
    		
    		// When xlegend is non-null, it needs an entry for every bar.
    		if (xlegend!=null) {
    			g2.setColor(defaultFontColor);
    		    g2.drawString(xlegend[i], (int)boxes.get(i).getX(), (int)focusrectangle.getY()+10+(int)focusrectangle.getHeight());
    		}
    	}
    	
    	// draw legend
    	if (drawYLegend) {
        	g2.setColor(defaultFontColor);
        	String minystr= formatString(miny, defaultstringmaxlength);
        	String maxystr= formatString(maxy, defaultstringmaxlength);
        	
        	int swidth1=getTextWidth(g2, defaultTextFont, minystr);
        	int swidth2=getTextWidth(g2, defaultTextFont, maxystr);
        	int sw=swidth1;
        	if (swidth2>swidth1) sw=swidth2;
        	int sheight=getFontHeight(g2, defaultTextFont);                
        	
        	//top left
        	g2.drawString(maxystr, (int)focusrectangle.getX()-swidth2, (int)focusrectangle.getY());
			
        	// bottom left
        	g2.drawString(minystr, (int)focusrectangle.getX()-swidth1, (int)focusrectangle.getY()+(int)focusrectangle.getHeight());
        }
    	
    	
    	return boxes;        
	}
    

    /**
     * Draws a stacked barchart with one bar per stack. The sums of the stacks
     * are drawn as text if drawwerte is set.
     * @param focusrectangle
     * @param stacks
     * @param miny
     * @param maxy
     * @param gapwidth
     * @param color
     * @param g2
     */
    public static Vector<Rectangle2D> renderStackBarChartByStacks(String title, java.awt.geom.Rectangle2D.Double focusrectangle, double[][] stacks, double miny, double maxy, int gapwidth, float color, Graphics2D g2, boolean drawXlegend, boolean drawYLegend, boolean drawwerte, boolean[] highlighted) {
    	
    	// No background is painted here; each stack becomes one bar whose height is the sum of its
    	// parts, scaled between miny and maxy by getRectangleforValue.
    	Vector<Rectangle2D> boxes = new Vector<Rectangle2D>();
        
    	for (int i=0; i<stacks.length; i++) {
    		
    		// The stack total from MathTools.getSum sets the height of the outer bar.
    		double summe = MathTools.getSum(stacks[i]);
    		Rectangle2D box = getRectangleforValue(focusrectangle, i, stacks.length, summe, miny, maxy, gapwidth);
    		// With drawwerte set, the unrounded sum is printed through String.valueOf, with its
    		// baseline on the bar's top edge, e.g. "12.5".
    		if (drawwerte) {
    			g2.setColor(Color.black);
        		g2.setFont(defaultTextFont);        		        		
    			g2.drawString(String.valueOf(summe), (int)box.getX(), (int)box.getY());
    		}
    		if (title!=null) {
    			// The title is drawn only once, with the first stack, in the title font and raised
    			// defalutFontSize pixels above the rectangle.
    			if (i==0) {
    				g2.setColor(Color.black);
            		g2.setFont(defaultTitleFont);
    				g2.drawString(title, (int)focusrectangle.getX(), (int)focusrectangle.getY()-Renderer.defalutFontSize);
    			}
    		}
    		//use summe to determine sizes of the different nested boxes
    		Vector<Rectangle2D> stackboxes = getStackedRectangles(box, stacks[i], miny, summe);

    		
    		// The segments are split inside the bar with maxy = summe, so with miny 0 their
    		// heights are exact shares of the bar. Saturation drops by 1/(n+1) per segment, e.g.
    		// three segments use 1.0, 0.75 and 0.5, so the bottom segment is the most saturated.
    		float s = 1f / (stackboxes.size() + 1.0f);

    		float currcolor = 1f;
    		
    		//draw stacked boxes
    		for (Rectangle2D b : stackboxes) {
    			//add one color saturation step
    			g2.setColor(ColorScheme.getColor(ColorType.Saturation, currcolor, color, true));
    			currcolor = currcolor-s;
    			// Segments of 0.1 pixels or less are skipped; this includes those that the
    			// under-one-pixel rule set to 0.
    			if (b.getHeight()>0.1) {
    				g2.draw(b);
    				g2.fill(b);
    			}    			
    		}    		    		
    		
    		// The whole bar, not its segments, is returned for picking.
    		boxes.add(box);
    	}
    	    	    	
        return boxes;
	}

    
    
    public static Vector<Rectangle2D> renderStackBarChartByArrayListOfIntegerArrays(java.awt.geom.Rectangle2D.Double focusrectangle, ArrayList<double[]> al, double miny, double maxy, int gapwidth, Color[] colors, Graphics2D g2, boolean[] highlighted) {
    	
    	// range is shared by all bars, so their totals compare on one scale; inside a bar the
    	// segments are scaled by summe - miny, so with miny 0 they fill exactly that bar.
    	Vector<Rectangle2D> boxes = new Vector<Rectangle2D>();
    	double range=maxy-miny;
        	for (int i=0; i<al.size(); i++) {
        		
        		double summe = MathTools.getSum(al.get(i));
        		Rectangle2D box = getRectForVal(focusrectangle, i, al.size(), summe, miny, range, gapwidth);
        		
        		Vector<Rectangle2D> stackboxes = getStackedRects(box, al.get(i), miny, summe-miny);
        		
        		for (int j=0; j<stackboxes.size(); j++) {
        			// colors needs an entry for each segment index, and highlighted needs one for
        			// each bar, since it is read without a null check; highlighted bars use
        			// Color.darker of each segment colour.
        			g2.setColor(highlighted[i] ? colors[j].darker() : colors[j]);
        			// Each segment is outlined and filled in the same colour.
        			g2.draw(stackboxes.get(j));
            		g2.fill(stackboxes.get(j));
        		}
        		
        		boxes.add(box);        		
        	}        	
    	
    	return boxes;
    	
	}
    
    /**
     * Same geometry as getRectangleforValue, but the caller passes the range instead of max. E.g.
     * rect x = 10, width 100, height 50, length 4, position 2, gap 2: the slot is 25 wide, the bar
     * starts at 10 + 50 + 1 = 61 and is 23 wide. Value 3 with min 0 and range 4 gives scale 0.75,
     * height 37.5 and top y0 + 12.5.
     */
    public static Rectangle2D getRectForVal(java.awt.geom.Rectangle2D.Double rect, int position, int length, double value, double min, double range, int gapwidth) {  
    	int y0 = (int)rect.getY();
    	int h0 = (int)rect.getHeight();
    
    	// The slot width is truncated to whole pixels, so the bars may stop short of the right
    	// edge, e.g. width 100 with 3 bars gives slots of 33.
    	int x=(int) (rect.getWidth()/(length));        
        int x_current=(int) rect.getX()+position*x;
        
        // A positive gap narrows the bar and centres it in its slot by shifting it half the gap; a
        // zero or negative gap keeps the full slot.
        if (gapwidth>0) x=x-gapwidth;
        if (gapwidth>0) x_current=(int) (x_current+((double)gapwidth/2.0));
        
        double scale = (value-min)/range;                      
        
        // The scale is clamped to [0, 1], so values outside the range give empty or full-height
        // bars instead of bars that leave the rectangle.
        if (scale<0) scale=0;                    
        if (scale>1) scale=1;
        
        double height = (double)h0*scale;
        // omit too small rectangles to avoid moiree patterns.
        if (height<1) height=0;        
        
        // Bars grow upward from the bottom edge: the top is y0 plus the unfilled part h0 * (1 -
        // scale).
        return new Rectangle2D.Double(x_current, y0+h0*(1.0-scale), x, height);
	}
    

    private static Vector<Rectangle2D> getStackedRects(Rectangle2D rect, double[] values, double miny, double range) {
    	// Segments are stacked upward from the bottom of the bar, each h0 * value / range tall and
    	// clamped to [0, h0].
    	Vector<Rectangle2D> boxes = new Vector<Rectangle2D>();
    	
    	double y0 = rect.getY();
        double h0 = rect.getHeight();
      
        double min = miny;
        
        double vsum = 0;
        
        double y_current = (y0+h0);
        
		for (int i = 0; i < values.length; i++) {
			
			// use fixed min and maximum to scale
			double scale = values[i]/(range);

			// values below the minimum get height 0
			if (vsum < min) {
				scale = 0;
			}
			// chop value at minimum
			if ((vsum < min) && (vsum + values[i] > min)) {
				// E.g. miny 1 with values 2 and 3: the first segment starts below miny, so only
				// its part above miny counts, (0 + 2 - 1) / range; the second starts at vsum 2,
				// above miny, and keeps its full share.
				scale = ((vsum+values[i])-min)/(range);
			}

			if (scale<0) scale=0;                    
	        if (scale>1) scale=1;
			// vsum is the running total of the values before the next segment; the miny checks
			// above test it.
			vsum += values[i];

			double height = h0*scale;
			// omit too small rectangles to avoid moiree patterns.
	        if (height<1) height=0;       
			
        	// The top is truncated to an integer at each step, so segments meet on whole pixels; x
        	// and width are truncated as well.
        	y_current = (int)(y_current-height);
			boxes.add(new Rectangle2D.Double((int)rect.getX(), y_current, (int)rect.getWidth(),height));
			
		}
    	
    	return boxes;
	}
    
    /**
     * Integer-pixel counterpart of getStackedRects that takes maxy and scales each value by max -
     * min; renderStackBarChartByStacks passes the stack sum as maxy. E.g. bar height 100, values 2
     * and 3, miny 0, maxy 5: heights 40 and 60, with tops at bottom - 40 and bottom - 100.
     */
    private static Vector<Rectangle2D> getStackedRectangles(Rectangle2D focusrectangle, double[] values, double miny, double maxy) {

    	Vector<Rectangle2D> boxes = new Vector<Rectangle2D>();
    	
    	int y0 = (int)focusrectangle.getY();
        int h0 = (int)focusrectangle.getHeight();
      
        double min = miny;
        
        double max=maxy;
        
        double vsum = 0;
        
        int y_current = (y0+h0);
        
		for (int i = 0; i < values.length; i++) {
			
			// use fixed min and maximum to scale
			double scale = values[i]/(max-min);

			// values below the minimum get height 0
			if (vsum < min) {
				scale = 0;
			}
			// chop value at minimum
			if ((vsum < min) && (vsum + values[i] > min)) {
				// Only the part of the value above min counts, e.g. min 2, vsum 0, value 5 gives
				// (5 - 2) / (max - min).
				scale = ((vsum+values[i])-min)/(max-min);
			}

			if (scale<0) scale=0;                    
	        if (scale>1) scale=1;
			vsum += values[i];        	
				
			double height = h0*scale;
			// omit too small rectangles to avoid moiree patterns.
	        if (height<1) height=0;       
			
        	// Subtracting each height from the running bottom stacks the segments upward; when the
        	// values sum to max - min and min is 0, the last top reaches the bar's top, apart from
        	// rounding.
        	y_current = (int)(y_current-height);
			boxes.add(new Rectangle2D.Double((int)focusrectangle.getX(), y_current, (int)focusrectangle.getWidth(),height));
			
		}    			 
    	
    	return boxes;
	}


	/**
     * Draws a barchart with bars of a specific color. Do not draw values.     
     * The bars of the barchart are in the order of the values. 
     * @param focusrectangle
     * @param series
     * @param miny
     * @param maxy
     * @param gapwidth
     * @param color
     * @param g2
     */
     public static Vector<Rectangle2D> renderBarChart(String title, java.awt.geom.Rectangle2D.Double focusrectangle, double[] series, double miny, double maxy, double minx, double maxx, int gapwidth, Color color, Graphics2D g2, boolean drawXlegend, boolean drawYLegend) {

        	// Delegates with highlighted = null, so no bar is highlighted.
        	return renderBarChart(title, focusrectangle, series, miny, maxy, minx, maxx, gapwidth, color, g2, drawXlegend, drawYLegend, null);	        
	}
    
     
     
     
     /**
      * Slot width is the truncated width / length, the bar is inset by half the gap, and its
      * height is (value - min) / (max - min) of the rectangle, clamped to [0, 1] and drawn up from
      * the bottom edge. E.g. height 50, value 3, min 0, max 4 gives scale 0.75, height 37.5 and
      * top y0 + 12.5; bars under one pixel tall get height 0.
      */
     public static java.awt.geom.Rectangle2D getRectangleforValue(java.awt.geom.Rectangle2D.Double focusrectangle, int position, int length, double value, double min, double max, int gapwidth) {  
     	int y0 = (int)focusrectangle.getY();
     	int h0 = (int)focusrectangle.getHeight();
     	
     	int x=(int) (focusrectangle.getWidth()/(length));        
         int x_current=(int) focusrectangle.getX()+position*x;
         
         if (gapwidth>0) x=x-gapwidth;
         if (gapwidth>0) x_current=(int) (x_current+((double)gapwidth/2.0));
         
         double scale = (value-min)/(max-min);                      
         
         if (scale<0) scale=0;                    
         if (scale>1) scale=1;
         
         double height = (double)h0*scale;
         // omit too small rectangles to avoid moiree patterns.
         if (height<1) height=0;        
         
         return new Rectangle2D.Double(x_current, y0+h0*(1.0-scale), x, height);
 	}
     
     
     /**
      * Returns the position of the clicked bar in a bar chart. 
      * @param p
      * @param focusrectangle
      * @param length
      * @param gapwidth
      * @return
      */
     public static int getPickedBarIDInBarChart(Point2D p, java.awt.geom.Rectangle2D.Double focusrectangle, int length, int gapwidth) {
    	 // A point outside the chart rectangle gives -1 at once.
    	 int position = -1;
        	
     	if (!focusrectangle.contains(p)) {
    	 return -1;
 		}
     	
 		// Each slot is tested as a full-height bar (value 1 on a 0..1 scale), so a click anywhere
 		// in a bar's column counts, not only on its filled part, while clicks in the gaps give -1.
 		// length and gapwidth must match the values used for drawing.
 		for (position=0; position<length; position++) {
 			java.awt.geom.Rectangle2D rect = getRectangleforValue(focusrectangle, position, length, 1.0, 0, 1.0, gapwidth);
 			if (rect.contains(p)) {
 				return position;
 			}	    			
 		}

    	 return -1;
 	}
     
    /**
     * Draws a heatmap for the values of a matrix.
     * @param cplane_rectangle
     * @param values
     * @param g2
     */
    public static Rectangle2D[][] drawHeatMap(String[] rowComponentNames, String[] columnComponentNames, java.awt.geom.Rectangle2D.Double cplane_rectangle, Matrix values, Graphics2D g2, ColorType colortype, float color, ScaleType scale_type) {
        
    	// Cells come from RectangleSplittingTools.getRectangleMatrix with the matrix's row and
    	// column counts; cplaneCells[x][y] is the cell of matrix entry (x, y), with x a row and y
    	// a column.
    	g2.setFont(defaultTextFont);
        
        Rectangle2D[][] cplaneCells = RectangleSplittingTools.getRectangleMatrix(cplane_rectangle, values.getRowDimension(), values.getColumnDimension(), 0);                                

        // The outer loop runs over columns and the inner over rows; column labels are drawn once
        // per column, and row labels only during the first column (y == 0).
        for (int y=0; y<values.getColumnDimension(); y++) {            	
        	
        	
        	g2.setColor(defaultFontColor);
    	    String cs = null;
    	    if ((columnComponentNames != null) && (columnComponentNames.length > y)) {
    	    	cs = columnComponentNames[y];
    	    }
    	    // A missing column name falls back to the 1-based column number, while a missing row
    	    // name below falls back to the 0-based row index, so column 0 reads "1" and row 0
    	    // reads "0".
    	    if (cs == null) cs = ""+(y+1);
    	    // The column label is right-aligned against the left edge of that column's first cell,
    	    // with its baseline at the cell's vertical centre.
    	    g2.drawString(cs, (int)cplaneCells[0][y].getX()-getTextWidth(g2, defaultTextFont, cs), (int)(cplaneCells[0][y].getY()+cplaneCells[0][y].getHeight()/2.0));
        	        	    
        	for (int x=0; x<values.getRowDimension(); x++) {
        		
        		if (y == 0) {        			
            		g2.setColor(defaultFontColor);
        		    String rs = null;
        		    if ((rowComponentNames != null) && (rowComponentNames.length > x)) {
        		    	rs = rowComponentNames[x];
        		    }
        		    if (rs == null) {
        		    	rs = ""+x;
        		    }
        		    // The row label's baseline is the top-left corner of the row's first cell, so
        		    // the label appears just above that cell.
        		    g2.drawString(rs, (int)cplaneCells[x][0].getX(), (int)cplaneCells[x][0].getY());
        		}
        		
        		// Double.compare treats NaN as equal to NaN, so this is a NaN test; NaN entries
        		// get defaultNaNColor.
        		if (Double.compare(values.get(x, y), Double.NaN) != 0) {
        			
        			if (scale_type == ScaleType.SCALE_LOCAL_MIN_MAX) {
        				
        				// Matrix values are passed unscaled as the colour position, so any scaling
        				// must happen before the call.
        				g2.setColor(ColorScheme.getColor(colortype, (float)values.get(x, y), color, false));
        				
        			}
        			else {
        				// Any other scale type gets the same colour plus an error message on
        				// standard error for every non-NaN cell.
        				g2.setColor(ColorScheme.getColor(colortype, (float)values.get(x, y), color, false));
        				
        				System.err.println("Utils.SomRenderer.drawCplane: invalid color scaling option.");
        			}
        		}
        		else {
        			
        			g2.setColor(defaultNaNColor);	
        		}        		

        		// Outline and fill use the same colour, so the cells show no border lines.
        		g2.draw(cplaneCells[x][y]);
        		g2.fill(cplaneCells[x][y]);
        		g2.setColor(defaultFontColor);

        	}
        }
        
        // The grey border goes on last, over the cells.
        g2.setColor(Color.GRAY);
        g2.draw(cplane_rectangle);        
        // Returned so that callers can map clicks back to matrix entries.
        return cplaneCells;
	}
    
    
    /**
     * Returns half the height of the font f plus one pixel.
     * @param g2
     * @param f
     * @return
     */
    public static int getFontHeight(Graphics2D g2, Font f){
    	// E.g. a metrics height of 13 gives 13 / 2.0 = 6.5, truncated to 6, plus 1 = 7; callers
    	// use it as a small baseline offset below or inside a rectangle.
    	FontMetrics metrics2 = g2.getFontMetrics(f);
		return (int)(metrics2.getHeight()/2.0)+1; 
    }
	
    /**
     * Returns the width in pixels of the given string
     * @param g2
     * @param font2
     * @param text
     * @return
     */
    public static int getTextWidth(Graphics2D g2, Font font2, String text){
		// Measured for font2 with g2's font render context, not with the font currently set on g2;
		// the fractional width is truncated.
		FontMetrics metrics2 = g2.getFontMetrics(font2);
		return (int)metrics2.getStringBounds(text,g2).getWidth();			
	}
    
    
    /**
     * Draws a heatmap of the cell values, scaled linearly between min and max.
     * @param title
     * @param rownames
     * @param columnnames
     * @param displayrect
     * @param cellValues
     * @param g2
     * @param colortype
     * @param color
     * @param min
     * @param max
     * @param drawvalues
     * @param logged
     */
    public static Rectangle2D[][] drawHeatMap(String title, String[] rownames, String[] columnnames, java.awt.geom.Rectangle2D.Double displayrect, Number[][] cellValues, Graphics2D g2, ColorType colortype, float color, Number min, Number max, boolean drawvalues, boolean logged) {
       	    	     	
    	// Null inputs draw nothing and return null; cellValues needs at least one row, and every
    	// row is read as being as long as the first.
    	if (cellValues==null) return null;
    	if (displayrect==null) return null;
    	    	
    	// The whole area is first filled with the missing-value colour for the chosen colour type.
    	if (colortype!=ColorType.GrayScale) {
        	g2.setColor(defaultNaNColor);
    	}
    	else {
        	g2.setColor(defaultGraYScaleNaNColor);        		
    	}
        
        g2.draw(displayrect);
        g2.fill(displayrect);                
                
        g2.setFont(defaultTextFont);
        
        // One cell per entry; cplaneCells[x][y] matches cellValues[x][y].
        Rectangle2D[][] cplaneCells = RectangleSplittingTools.getRectangleMatrix(displayrect, cellValues.length, cellValues[0].length, 0);                

        for (int y=0; y<cellValues[0].length; y++) {            	
        	
        	g2.setColor(defaultFontColor);
    	    String cs = null;
    	    if ((columnnames != null) && (columnnames.length > y)) {
    	    	cs = columnnames[y];
    	    }
    	    // Here a missing column name falls back to the 0-based column index, unlike in the
    	    // Matrix heat map.
    	    if (cs == null) cs = ""+y;    	    
    	    
    	    int  x1 = (int)cplaneCells[0][y].getX()-getTextWidth(g2, defaultTextFont, cs);
    	    int  y1 = (int)(cplaneCells[0][y].getY()+cplaneCells[0][y].getHeight()/2.0);

    	    // Each label is drawn twice: first a white copy one pixel down and to the right, then
    	    // the dark text on top, which sets the label off from the cells behind it.
    	    g2.setColor(Color.white);
    	    g2.drawString(cs, x1+1, y1+1);
    	    g2.setColor(defaultFontColor);
            g2.drawString(cs, x1, y1);
        	        	    
        	for (int x=0; x<cellValues.length; x++) {
        		
        		// Row labels are drawn only during the first column, at the top-left corner of
        		// each row's first cell, with the same white shadow.
        		if (y == 0) {        			
        		    String rs = null;
        		    if ((rownames != null) && (rownames.length > x)) {
        		    	rs = rownames[x];
        		    }
        		    if (rs == null) {
        		    	rs = ""+x;
        		    }        		   
                    int  x2 = (int)cplaneCells[x][0].getX();
                    int  y2 = (int)cplaneCells[x][0].getY();

                    g2.setColor(Color.white);
                    g2.drawString(rs, x2+1, y2+1);
                    g2.setColor(defaultFontColor);
                    g2.drawString(rs, x2, y2);
        		    
        		}
        		
        		if (cellValues[x][y]!=null) {
        			
        			// An explicit max or min is used if given; otherwise the bound comes from
        			// MathTools over all of cellValues, and it is computed again for every
        			// non-null cell.
        			Number maxi = null;
        			if (max!=null) maxi=max;
        			else {
        				maxi = MathTools.getMax(cellValues);
        			}        			
        			Number mini = null;
        			if (min!=null) mini=min;
        			else {
        				mini = MathTools.getMin(cellValues);
        			}
        			
        			// Both operands are already evaluated, so the non-short-circuit & acts like &&
        			// here; if either bound is null, the cell keeps the current colour,
        			// defaultFontColor.
        			if (mini!=null & maxi!=null) {

	        			if (Double.compare(cellValues[x][y].doubleValue(), Double.NaN) != 0) {
	
	        				// MathTools.linearScale maps the value from [mini, maxi] before it is
	        				// coloured; NaN values get the missing-value colour instead.
	        				float value = (float)MathTools.linearScale(mini.doubleValue(), maxi.doubleValue(), cellValues[x][y].doubleValue());
	        				g2.setColor(ColorScheme.getColor(colortype, value, color, false));
	        				
	        			}
	        			else {
	        				if (colortype!=ColorType.GrayScale) {	        				
	        					g2.setColor(defaultNaNColor);
	        				}
	        				else {
	        			    	g2.setColor(defaultGraYScaleNaNColor);
	        				}        			    			
	        			}
        			}

        		}
        		else {
        			if (colortype!=ColorType.GrayScale) {
        				g2.setColor(defaultNaNColor);
        			}
        			else {
        		    	g2.setColor(defaultGraYScaleNaNColor);
        			}        			
        		}        		

        		g2.draw(cplaneCells[x][y]);
        		g2.fill(cplaneCells[x][y]);
        		g2.setColor(defaultFontColor);

        		// Values are printed with no decimals, with NaN shown as 0; with logged set the
        		// cell holds a logarithm and Math.exp undoes it, e.g. 2.302585 prints "10". The
        		// cast requires getRectangleMatrix to return Rectangle2D.Double cells.
        		if (drawvalues) {
        			if (cellValues[x][y]!=null) {
	        			if (!logged) {
	        				drawTextinRectangle((java.awt.geom.Rectangle2D.Double)cplaneCells[x][y], g2, cellValues[x][y].doubleValue(), 0, 0);
	        			}
	        			else {
	        				drawTextinRectangle((java.awt.geom.Rectangle2D.Double)cplaneCells[x][y], g2, Math.exp(cellValues[x][y].doubleValue()), 0, 0);
	        			}
        			}
        		}
        	}
        }
        
        g2.setColor(Color.GRAY);
        g2.draw(displayrect);
        
        return cplaneCells;
	}
    
    public static HashMap<Integer, Point2D[]> drawLineCharts(String title, String[] legend, java.awt.geom.Rectangle2D.Double rect, Number[][] values, Graphics2D g2, Number min, Number max, ColorType colortype, Color[] color, int yAxisDivisions, int decp) {
    	// Returns the vertex points of each line, keyed by line index and in category order; a
    	// null values array gives an empty map.
    	HashMap<Integer, Point2D[]> returnme = new HashMap<Integer, Point2D[]>();
    	if (values==null) return returnme;
    	
    	// Every row is read as having as many categories as the first; color needs an entry for
    	// each line.
    	int nrlines = values.length;
    	int nrcategories = values[0].length;
    	
    	// White background, then a 2-pixel stroke that stays set for the axes and lines below.
    	g2.setColor(Color.white);
    	g2.draw(rect);
    	g2.fill(rect);

    	Color[] col = color;
    	g2.setColor(col[0]);
    	g2.setStroke(new BasicStroke(2));

    	// With fewer than two categories no segment exists, so only the background is drawn and
    	// the map stays empty.
    	if (nrcategories<2) return returnme;    		

    	drawXAxisLine(g2, rect, Color.black);	
    	drawYAxisLine(g2, rect, Color.black);

    	
    	// Plot range: the explicit min and max if given, otherwise the extremes of values from
    	// MathTools.
    	double mini =0;
    	if (min!=null) mini=min.doubleValue();
    	else mini = MathTools.getMin(values).doubleValue();
    	double maxi =0;
    	if (max!=null) maxi=max.doubleValue();
    	else maxi = MathTools.getMax(values).doubleValue();
    	
    	g2.setColor(Color.black);
			
    	Point2D.Double p1 = new Point2D.Double(rect.getX(), rect.getY());
    	Point2D.Double p2 = new Point2D.Double(rect.getX(), rect.getY()+rect.getHeight());
    	
    	String mins = "";
    	if (min!=null) mins = formatString(min.doubleValue(),decp);
    	String maxs = "";
    	if (max!=null) maxs = formatString(max.doubleValue(),decp);
    	
    	// Without both bounds nothing more is drawn and a new empty map is returned, so the axis
    	// labels and the lines require min and max.
    	if (max == null || min == null) {
    		System.err.println(" null min or max in renderer drawLineChart");
    		return new HashMap<Integer, Point2D[]>();
    	}
    	
    	double maxY = max.doubleValue();
    	double minY = min.doubleValue();
    	// With yAxisDivisions > 0 the axis gets labels at min, at max and at each division in
    	// between. stepY is negative because y grows downward, so posY climbs from the bottom.
    	// E.g. min 0, max 10 and 5 divisions put the inner labels 2, 4, 6 and 8 at 1/5, 2/5, 3/5
    	// and 4/5 of the height above the bottom.
    	if (yAxisDivisions>0) {
    		double stepYLabel =  (maxY-minY)/yAxisDivisions;
    		double stepY = (p1.getY()-p2.getY())/yAxisDivisions;
    		double diff = p1.getX() - getTextWidth(g2, defaultTextFont, maxs);
    		// diff is left of the axis whenever the label has any width, so a non-empty label is
    		// drawn at x = 2, and only an empty one at the axis position.
    		if (diff<p1.getX()){
    			g2.drawString(maxs, 2, (int)p1.getY());
			}
    		else{
    			g2.drawString(maxs, (int)diff, (int)p1.getY());
    		}
    		
    		for (int i = 1; i < yAxisDivisions; i++) {
    			double posY = p2.getY()+stepY*i;
    			String yLabel = formatString(minY+stepYLabel*i, decp);
    			diff = p1.getX() - getTextWidth(g2, defaultTextFont, yLabel);
    			if (diff<p1.getX()){
        			g2.drawString(yLabel, 2, (int)posY);
    			}
        		else{
        			g2.drawString(yLabel, (int)diff, (int)posY);
        		}
			}
    		
    		diff = p2.getX() - getTextWidth(g2, defaultTextFont, mins);
    		if (diff<p2.getX()){
    			g2.drawString(mins, 2, (int)p2.getY());
			}
    		else{
    			g2.drawString(mins, (int)diff, (int)p2.getY());
    		}
    	}
    	
    	// The title's baseline is the top-left corner of the chart.
    	if (title!=null) g2.drawString(title, (int)rect.getMinX(), (int)rect.getMinY());

    	for (int i=0; i<nrlines; i++) {

    		// points1[j] gets the start of segment j, and for the last segment also its end; a
    		// segment skipped for a null value leaves its slots null, so callers must handle null
    		// points.
    		Point2D[] points1 = new Point2D[nrcategories];
    		
    		for (int j=0; j<nrcategories-1; j++) {

    			// A segment is drawn only when both of its end values are non-null, so missing
    			// data breaks the line.
    			if (values[i][j]!=null && values[i][j+1]!=null) {
    				double value1 = values[i][j].doubleValue();
    				double value2 = values[i][j+1].doubleValue();    			
    				g2.setColor(col[i]);
    				// getLine spreads the categories evenly across the width and scales both
    				// values onto the height with the shared range.
    				Line2D.Double tmp = Renderer.getLine(value1, value2, j, nrcategories, mini, maxi, rect);
    				points1[j] = tmp.getP1();
    				if (j==nrcategories-2){
    					points1[j+1] = tmp.getP2();
    				}
    				g2.draw(tmp);
    				g2.setColor(color[i]);
    			}

    			// Category labels are drawn only during the first line: a tick mark "'"
    			// getFontHeight below the axis and the label 4 pixels lower, both starting at the
    			// category's x.
    			if (legend != null){
    				if (i==0 && legend.length>j && legend[j]!=null) {
    					g2.setColor(Color.BLACK);
    					g2.setFont(defaultTextFont);
    					g2.drawString("'", (int)Renderer.getXCoordinateForLineChart(j, nrcategories, rect), (int)rect.getY()+(int)rect.getHeight()+getFontHeight(g2, defaultTextFont));
    					g2.drawString(legend[j], (int)Renderer.getXCoordinateForLineChart(j, nrcategories, rect), (int)rect.getY()+(int)rect.getHeight()+getFontHeight(g2, defaultTextFont)+4);
    				}
    			}
    		}
    		// Stored even when some points are null.
    		returnme.put(i,points1);
    		g2.setColor(Color.BLACK);
    		g2.setFont(defaultTextFont);
    		// No segment starts at the last category, so its label is drawn here, once after every
    		// line; a non-null legend needs at least nrcategories entries.
    		if (legend!=null && legend[nrcategories-1]!=null) {
    			g2.drawString(legend[nrcategories-1], (int)Renderer.getXCoordinateForLineChart(nrcategories-1, nrcategories, rect), (int)rect.getY()+(int)rect.getHeight()+getFontHeight(g2, defaultTextFont)+4);
    		}
    	}

    	return returnme;
    	    	    	    	
    }
    
    /**
     * Single-colour variant: every line uses the colour at position 1 of the colour scheme.
     */
    public static void drawLineChart(String title, String[] legend, java.awt.geom.Rectangle2D.Double rect, Number[][] values, Graphics2D g2, Number min, Number max, ColorType colortype, float color) {
    	if (values==null) return;
    	
    	int nrlines = values.length;
    	int nrcategories = values[0].length;
    	
    	g2.setColor(Color.white);
    	g2.draw(rect);
    	g2.fill(rect);

    	Color col = ColorScheme.getColor(colortype, 1, color, false);
    	g2.setColor(col);
    	g2.setStroke(new BasicStroke(2));

    	// With fewer than two categories only the background is drawn.
    	if (nrcategories<2) return;    		

    	drawXAxisLine(g2, rect, Color.black);	
    	drawYAxisLine(g2, rect, Color.black);

    	
    	double mini =0;
    	if (min!=null) mini=min.doubleValue();
    	else mini = MathTools.getMin(values).doubleValue();
    	double maxi =0;
    	if (max!=null) maxi=max.doubleValue();
    	else maxi = MathTools.getMax(values).doubleValue();
    	
    	g2.setColor(Color.black);
			
    	Point2D.Double p1 = new Point2D.Double(rect.getX(), rect.getY());
    	Point2D.Double p2 = new Point2D.Double(rect.getX(), rect.getY()+rect.getHeight());
    	
    	// The labels need non-null min and max and use two decimals, e.g. 0.5 gives "0.50".
    	String mins = formatString(min.doubleValue(),2);
    	String maxs = formatString(max.doubleValue(),2);
    	
    	double diff = p1.getX() - getTextWidth(g2, defaultTextFont, maxs);
		// Same placement rule as in drawLineCharts: a non-empty label goes at x = 2.
		if (diff<p1.getX()){
			g2.drawString(maxs, 2, (int)p1.getY());
		}
		else{
			g2.drawString(maxs, (int)diff, (int)p1.getY());
		}
		diff = p2.getX() - getTextWidth(g2, defaultTextFont, mins);
		if (diff<p2.getX()){
			g2.drawString(mins, 2, (int)p2.getY());
		}
		else{
			g2.drawString(mins, (int)diff, (int)p2.getY());
		}

    	
    	for (int i=0; i<nrlines; i++) {

    		for (int j=0; j<nrcategories-1; j++) {

    			// A segment with a null end is skipped, which breaks the line there.
    			if (values[i][j]==null || values[i][j+1]==null) {
    				continue;
    			}
    			double value1 = values[i][j].doubleValue();
    			double value2 = values[i][j+1].doubleValue();    			
    			g2.setColor(col);
    			g2.draw(Renderer.getLine(value1, value2, j, nrcategories, mini, maxi, rect));
    			g2.setColor(ColorScheme.getColor(colortype, (float) 1, color, false));

    			// legend must be non-null; labels are drawn during the first line only, 4 pixels
    			// below getFontHeight under the axis, and the last category, where no segment
    			// starts, gets no label.
    			if (i==0 && legend.length>j && legend[j]!=null) {
    				g2.setColor(Color.BLACK);
    				g2.setFont(defaultTextFont);
    				g2.drawString(legend[j], (int)Renderer.getXCoordinateForLineChart(j, nrcategories, rect), (int)rect.getY()+(int)rect.getHeight()+getFontHeight(g2, defaultTextFont)+4);
    			}
    		}
    	}

    	    	    	    	
    }
    
    /**
     * Returns the start point of every segment drawn, with lines in order and categories in order
     * within each line; the end point of a line's last segment is not included.
     */
    public static LinkedList<Point2D> drawLineChart(String title, String[] legend, java.awt.geom.Rectangle2D.Double rect, Number[][] values, Graphics2D g2, Number min, Number max, ColorType colortype, Color[] color) {
    	LinkedList<Point2D> returnme = new LinkedList<Point2D>();
    	if (values==null) return returnme;
    	
    	int nrlines = values.length;
    	int nrcategories = values[0].length;
    	
    	g2.setColor(Color.white);
    	g2.draw(rect);
    	g2.fill(rect);

    	Color[] col = color;
    	// color needs an entry for each line.
    	g2.setColor(col[0]);
    	g2.setStroke(new BasicStroke(2));

    	if (nrcategories<2) return returnme;    		

    	drawXAxisLine(g2, rect, Color.black);	
    	drawYAxisLine(g2, rect, Color.black);

    	
    	double mini =0;
    	if (min!=null) mini=min.doubleValue();
    	else mini = MathTools.getMin(values).doubleValue();
    	double maxi =0;
    	if (max!=null) maxi=max.doubleValue();
    	else maxi = MathTools.getMax(values).doubleValue();
    	
    	g2.setColor(Color.black);
			
    	Point2D.Double p1 = new Point2D.Double(rect.getX(), rect.getY());
    	Point2D.Double p2 = new Point2D.Double(rect.getX(), rect.getY()+rect.getHeight());
    	
    	// The labels need non-null min and max and use two decimals.
    	String mins = formatString(min.doubleValue(),2);
    	String maxs = formatString(max.doubleValue(),2);
    	
    	double diff = p1.getX() - getTextWidth(g2, defaultTextFont, maxs);
		if (diff<p1.getX()){
			g2.drawString(maxs, 2, (int)p1.getY());
		}
		else{
			g2.drawString(maxs, (int)diff, (int)p1.getY());
		}
		diff = p2.getX() - getTextWidth(g2, defaultTextFont, mins);
		if (diff<p2.getX()){
			g2.drawString(mins, 2, (int)p2.getY());
		}
		else{
			g2.drawString(mins, (int)diff, (int)p2.getY());
		}

    	
    	for (int i=0; i<nrlines; i++) {

    		for (int j=0; j<nrcategories-1; j++) {

    			if (values[i][j]==null || values[i][j+1]==null) {
    				continue;
    			}
    			double value1 = values[i][j].doubleValue();
    			double value2 = values[i][j+1].doubleValue();    			
    			g2.setColor(col[i]);
    			Line2D.Double tmp = Renderer.getLine(value1, value2, j, nrcategories, mini, maxi, rect);
    			// Only the start point of the segment is collected.
    			returnme.add(tmp.getP1());
    			g2.draw(tmp);
    			g2.setColor(color[i]);

    			if (i==0 && legend.length>j && legend[j]!=null) {
    				g2.setColor(Color.BLACK);
    				g2.setFont(defaultTextFont);
    				g2.drawString(legend[j], (int)Renderer.getXCoordinateForLineChart(j, nrcategories, rect), (int)rect.getY()+(int)rect.getHeight()+getFontHeight(g2, defaultTextFont)+4);
    			}
    		}
    	}

    	    	    	    	
    	return returnme;
    }
    
    /**
     * Draws a line chart of the given values, scaled between min and max.
     * @param title
     * @param legend
     * @param rect
     * @param values
     * @param g2
     * @param min
     * @param max
     * @param colortype
     * @param color
     */
    public static void drawLineChart(String title, String[] legend, java.awt.geom.Rectangle2D.Double rect, double[][] values, Graphics2D g2, double min, double max, ColorType colortype, float color) {

    	// values needs at least one row; min and max set the fixed plot range, and no axis values
    	// are printed.
    	int nrlines = values.length;
    	int nrcategories = values[0].length;
    	
        // The background uses defaultNaNColor regardless of the colour type.
        g2.setColor(defaultNaNColor);
        g2.draw(rect);
        g2.fill(rect);

        Color col = ColorScheme.getColor(colortype, 1, color, false);
    	g2.setColor(col);
    	g2.setStroke(new BasicStroke(2));

    	if (nrcategories<2) return;    		
    	
    	// The title's baseline is the top-left corner of the chart.
    	if (title!=null) {
        	g2.setFont(defaultTextFont);
        	g2.setColor(Color.black);
        	g2.drawString(title, (int)rect.getX(), (int)rect.getY());
        }

    	drawXAxisLine(g2, rect, Color.black);	
    	drawYAxisLine(g2, rect, Color.black);

    	    	
    	for (int i=0; i<nrlines; i++) {

    		for (int j=0; j<nrcategories-1; j++) {

    			double value1 = values[i][j];
    			double value2 = values[i][j+1];    			

    			g2.setColor(col);

    			g2.draw(Renderer.getLine(value1, value2, j, nrcategories, min, max, rect));

    			// legend must be non-null; labels sit getFontHeight below the axis, without the
    			// extra 4 pixels used by the Number variants.
    			if (i==0 && legend.length>j && legend[j]!=null) {
    				g2.setColor(Color.BLACK);
    				g2.setFont(defaultTextFont);
    				g2.drawString(legend[j], (int)Renderer.getXCoordinateForLineChart(j, nrcategories, rect), (int)rect.getY()+(int)rect.getHeight()+getFontHeight(g2, defaultTextFont));
    			}    			
    		}

    	}

	}

    /**
     * The x axis runs along the bottom edge; the colour parameter can be any colour despite its
     * name.
     */
    private static void drawXAxisLine(Graphics2D g2, java.awt.geom.Rectangle2D.Double rect, Color black) {
    	Point2D.Double p1 = new Point2D.Double(rect.getX(), rect.getY()+rect.getHeight());
    	Point2D.Double p2 = new Point2D.Double(rect.getX()+rect.getWidth(), rect.getY()+rect.getHeight());
    	Line2D.Double line = new Line2D.Double(p1, p2);
    	g2.setColor(black);
    	g2.draw(line);
    }
    
    /**
     * The y axis runs along the left edge from top to bottom.
     */
    private static void drawYAxisLine(Graphics2D g2, java.awt.geom.Rectangle2D.Double rect, Color black) {
    	Point2D.Double p1 = new Point2D.Double(rect.getX(), rect.getY());
    	Point2D.Double p2 = new Point2D.Double(rect.getX(), rect.getY()+rect.getHeight());
    	Line2D.Double line = new Line2D.Double(p1, p2);
    	g2.setColor(black);
    	g2.draw(line);
    }

    
	/**
     * Returns the x coordinate of category j in a line chart with nrcategories categories.
     * @param j
     * @param nrcategories
     * @param rect
     * @return
     */
    public static double getXCoordinateForLineChart(int j, int nrcategories, java.awt.geom.Rectangle2D.Double rect) {
    	// Categories are spread evenly from the left edge to the right edge, both ends included: x
    	// = left + width * j / (n - 1), e.g. category 2 of 5 on width 200 starting at x 0 gives
    	// 100. A single category sits on the left edge.
    	if (nrcategories>1) {
    		double x1n = (double)j/(double)(nrcategories-1);
            double x1 = rect.getX()+rect.getWidth()*x1n;                   	
    		return x1;
    	}
    	else {
    		return rect.getX();
    	}
    }
    /**
     * Returns the y coordinate of value1 scaled between min and max within rect.
     * @param value1
     * @param min
     * @param max
     * @param rect
     * @return
     */
    public static double getYCoordinateForLineChart(double value1, double min, double max, java.awt.geom.Rectangle2D.Double rect) {

    	// The scaled value is subtracted from 1 because screen y grows downward, so larger values
    	// are drawn higher; e.g. a scaled value of 0.25 lands three quarters of the way down the
    	// rectangle.
    	double y1n = 1.0-MathTools.linearScale(min, max, value1);
    	double y1 = y1n*rect.getHeight()+rect.getY();
    	
    	return y1;

    }
    
    /**
     * Returns the x coordinate of value1 scaled between min1 and max1 within rect.
     * @param value1
     * @param min1
     * @param max1
     * @param rect
     * @return
     */
    private static double getXCoordinateForScatterPlot(double value1, double min1, double max1, Rectangle2D.Double rect) {

    	// Not inverted: the scaled value is measured from the left edge across the width.
    	double y1n = MathTools.linearScale(min1, max1, value1);
    	double y1 = y1n*rect.getWidth()+rect.getX();
    	
    	return y1;

    }
    
    /**
     * 
     * @param value1
     * @param value2
     * @param min1
     * @param max1
     * @param min2
     * @param max2
     * @param rect
     * @return
     */
    public static java.awt.geom.Point2D.Double getPoint(double value1, double value2, double min1, double max1, double min2, double max2, java.awt.geom.Rectangle2D.Double rect) {

    	// Scatter point: value1 sets x on [min1, max1] across the width, and value2 sets y on
    	// [min2, max2] up the height.
    	double y1 = getYCoordinateForLineChart(value2, min2, max2, rect);
    	double x1 = getXCoordinateForScatterPlot(value1, min1, max1, rect);
    	
    	java.awt.geom.Point2D.Double p1 = new java.awt.geom.Point2D.Double(x1, y1);
    	
    	return p1;
	}
    
    /**
     * 
     * @param value1 
     * @param j
     * @param nrcategories
     * @param min1
     * @param max1
     * @param rect
     * @return
     */
    public static java.awt.geom.Point2D.Double getPCPoint(double value1, int j, int nrcategories, double min1, double max1, java.awt.geom.Rectangle2D.Double rect) {

    	// Point on parallel axis j: x is the category position, and y is value1 scaled by that
    	// axis' own min1 and max1.
    	double y1 = getYCoordinateForLineChart(value1, min1, max1, rect);
    	double x1 = getXCoordinateForLineChart(j, nrcategories, rect);
    	
    	java.awt.geom.Point2D.Double p1 = new java.awt.geom.Point2D.Double(x1, y1);
    	
    	return p1;
		
		
    }

    /**
     * 
     * @param value1 
     * @param value2 
     * @param j
     * @param nrcategories
     * @param min1
     * @param max1
     * @param min2
     * @param max2
     * @param rect
     * @return
     */
    public static java.awt.geom.Line2D.Double getPCLine(double value1, double value2, int j, int nrcategories, double min1, double max1, double min2, double max2, java.awt.geom.Rectangle2D.Double rect) {

    	// Each end is scaled with its own axis range, value1 on axis j with min1/max1 and value2
    	// on axis j + 1 with min2/max2, so neighbouring axes may use different units.
    	double y1 = getYCoordinateForLineChart(value1, min1, max1, rect);
    	double y2 = getYCoordinateForLineChart(value2, min2, max2, rect);
    	double x1 = getXCoordinateForLineChart(j, nrcategories, rect);
    	double x2 = getXCoordinateForLineChart(j+1, nrcategories, rect);
    	
    	java.awt.geom.Point2D.Double p1 = new java.awt.geom.Point2D.Double(x1, y1);
    	java.awt.geom.Point2D.Double p2 = new java.awt.geom.Point2D.Double(x2, y2);
    	java.awt.geom.Line2D.Double line = new java.awt.geom.Line2D.Double(p1, p2);
    	
    	return line;
		
    }
    
    public static java.awt.geom.Line2D.Double getLine(double value1, double value2, int j, int nrcategories, double min, double max, java.awt.geom.Rectangle2D.Double rect) {

    	// Both ends share one range, as in a line chart where all categories use the same scale.
    	double y1 = getYCoordinateForLineChart(value1, min, max, rect);
    	double y2 = getYCoordinateForLineChart(value2, min, max, rect);
    	double x1 = getXCoordinateForLineChart(j, nrcategories, rect);
    	double x2 = getXCoordinateForLineChart(j+1, nrcategories, rect);
    	
    	java.awt.geom.Point2D.Double p1 = new java.awt.geom.Point2D.Double(x1, y1);
    	java.awt.geom.Point2D.Double p2 = new java.awt.geom.Point2D.Double(x2, y2);
    	java.awt.geom.Line2D.Double line = new java.awt.geom.Line2D.Double(p1, p2);
    	
    	return line;
		
    }
    
    
    /**
     * Draws a colored rectangle for each float value.
     * @param cplane_rectangle
     * @param values
     * @param g2
     * @param ydim
     * @param xdim
     */
    public static void drawHeatMap(String[] componentNames, java.awt.geom.Rectangle2D.Double cplane_rectangle, float[][] values, Graphics2D g2, int ydim, int xdim, ColorType colortype, float color, ScaleType scale_type) {

    	// The cells form an xdim by ydim grid, and cplaneCells[x][y] pairs with values[x][y], so
    	// values must be at least xdim by ydim.
    	Rectangle2D[][] cplaneCells = RectangleSplittingTools.getRectangleMatrix(cplane_rectangle, xdim, ydim, 0);
        
        for (int y=0; y<ydim; y++) {
        	
        	for (int x=0; x<xdim; x++) {

        		// Names are drawn at the top-left corner of each x's first cell (y == 0); missing
        		// names are skipped, not replaced.
        		if (y == 0) {
                	
                	String cs = null;
            		if (componentNames != null && componentNames.length>x) {
                		cs = componentNames[x];
            		}
                	if (cs != null) {
                		g2.drawString(cs, (int)cplaneCells[x][y].getX(), (int)cplaneCells[x][y].getY());	
                	}

        		}
        		
        		// A NaN test through Double.compare; the values are used unscaled as the colour
        		// position.
        		if (Double.compare(values[x][y], Double.NaN) != 0) {
        			
        			if (scale_type == ScaleType.SCALE_LOCAL_MIN_MAX) {
        				
        				g2.setColor(ColorScheme.getColor(colortype, values[x][y], color, false));
        				
        			}
        			else {
        				g2.setColor(ColorScheme.getColor(colortype, values[x][y], color, false));
        				
        				// Any scale type other than SCALE_LOCAL_MIN_MAX prints this message for
        				// every non-NaN cell.
        				System.err.println("Utils.SomRenderer.drawCplane: invalid color scaling option.");
        			}
        		}
        		else {
        			
        			g2.setColor(defaultNaNColor);	
        		}        		

        		g2.draw(cplaneCells[x][y]);
        		g2.fill(cplaneCells[x][y]);
        		g2.setColor(defaultFontColor);

        	}

        }
        
        g2.setColor(Color.GRAY);
        g2.draw(cplane_rectangle);
	}

    
    /**
     * Draws a mean line in the current g2 graphics.
     * @param cplane_rectangle
     * @param mean
     * @param color
     */
    public static void drawMeanLine(java.awt.geom.Rectangle2D.Double cplane_rectangle, double mean, double min, double max, Color color, Graphics2D g2, boolean drawlegend) {
    	// Colour and paint are set before the range check, so they stay changed even when nothing
    	// is drawn.
    	g2.setColor(color);
    	g2.setPaint(color);
    	
    	// A range below 1E-6 draws nothing, which avoids dividing by a zero range.
    	if (Math.abs(max-min)<1E-6) {
			return;
    	}
    	
		// Position as a fraction of the range, e.g. mean 5, min 0, max 10 on a rectangle at x 100
		// with width 200 gives a vertical line at x 200; nothing clamps the position, so a mean
		// outside the range lands outside the rectangle.
		double x =(mean-min)/(max-min);
    	g2.setStroke(new BasicStroke(1));
    	x = cplane_rectangle.getX()+x*cplane_rectangle.getWidth();
    	java.awt.geom.Line2D.Double l = new java.awt.geom.Line2D.Double(
    			x,
    			cplane_rectangle.getY(),
    			x, 
    			cplane_rectangle.getY()+cplane_rectangle.getHeight()
    			);         
    	g2.draw(l);
    	
    	
    	// The mean label starts at the line, with its baseline getFontHeight below the rectangle.
    	if (drawlegend) {
    		String means=formatString(mean, defaultstringmaxlength);
    		g2.drawString(means, (int)x, (int)(cplane_rectangle.getY()+cplane_rectangle.getHeight()+getFontHeight(g2, defaultTextFont)));
    	}
    	
    	
    }

    
    /**
     * Returns the picked rectangle.
     * @param point
     * @param rgrid
     * @return
     */
    public static java.awt.geom.Rectangle2D.Double getPickedRectangle(Point point, java.awt.geom.Rectangle2D.Double[][] rgrid) {

    	// rgrid is indexed [x][y] and needs at least one column; the scan goes row by row and
    	// returns the first cell containing the point, or null.
    	java.awt.geom.Rectangle2D.Double res = null;

    	int cols = rgrid.length;
    	int rows = rgrid[0].length;

    	for (int y = 0; y < rows; y++) {
    		for (int x = 0; x < cols; x++) {
    			if (rgrid[x][y].contains(point)) {
    				return rgrid[x][y];
    			}
    		}
    	}
    	return res;
    }
    
    
    /**
     * Returns the index of the picked cell within the rgrid.
     * @param p
     * @param rgrid
     * @return
     */
    public static int getRGridIDforPicked(java.awt.geom.Point2D p, java.awt.geom.Rectangle2D.Double[][] rgrid) {

       	// res counts cells in scan order, y outer and x inner, so the id is y * cols + x; e.g.
       	// with 3 columns, cell x 1, y 2 gives 7. The result is -1 when no cell contains p.
       	int res = -1;

       	int cols = rgrid.length;
       	int rows = rgrid[0].length;


       	for (int y=0; y<rows; y++) {
           	for (int x=0; x<cols; x++) {
           		res++;
           		if (rgrid[x][y].contains(p)) return res;
           	}
       	}
           
       	return -1;
   		}

	
    /**
     * Returns the index of the clicked cell in the rgrid for the x dimension.
     * @param point
     * @param rgrid
     * @return
     */
    public static int getPickedRectangleX(Point point, java.awt.geom.Rectangle2D.Double[][] rgrid) {

    	// Returns the first index of the first containing cell, in the same scan order as
    	// getRGridIDforPicked; -1 if none contains the point.
    	int cols = rgrid.length;    	
    	int rows = rgrid[0].length;

    	for (int y = 0; y < rows; y++) {
    		for (int x = 0; x <cols; x++) {
    			if (rgrid[x][y].contains(point)) {
    				return x;
    			}		    
    		}
    	}
    	return -1;
    }
    
    
    /**
     * Returns the index of the clicked cell in the rgrid for the y dimension.
     * @param point
     * @param rgrid
     * @return
     */
    public static int getPickedRectangleY(Point point, java.awt.geom.Rectangle2D.Double[][] rgrid) {

    	// Returns the second index of the first containing cell, scanning row by row; -1 if none
    	// contains the point.
    	int cols = rgrid.length;    	
    	int rows = rgrid[0].length;

    	for (int y = 0; y < rows; y++) {
    		for (int x = 0; x <cols; x++) {
    			if (rgrid[x][y].contains(point)) {
    				return y;
    			}		    
    		}
    	}
    	return -1;
    }
    

    /**
     * Saves a print of the passed component in png.
     * @param comp
     */
    public static void savePicture(Component comp) {
    	// A null component returns before any dialog is shown; a cancelled dialog saves nothing.
    	if (comp==null) return;

    	File file = getFileSaveAs();

    	if (file != null) {
    		savePicture(file, comp);
    	}
    }
    
    public static String getFileSaveAsName() {
    	
    	// Only the file name without its directory is returned; null if the dialog is cancelled.
    	File file = getFileSaveAs();
    	
    	if (file != null) {
    	  return file.getName();	
    	}
        return null;
	}



	/**
     * Returns a file for saving only. 
     * @return
     */
    public static File getFileSaveAs() {
    	// Modal save dialog with no parent; any result other than approve, including cancel or
    	// error, gives null.
    	JFileChooser fc = new JFileChooser();
    	int returnVal = fc.showSaveDialog(null);
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		return fc.getSelectedFile();
    	}    	
    	return null;
	}

     /**
     * Returns a file for opening, starting the chooser at startPath.     
     * @return
     */
    public static File getFileOpen(String startPath, Component component) {
    	// A null start path opens the chooser in the current working directory.
    	if (startPath == null) {
    		startPath = ".";
    	}
    	JFileChooser fc = new JFileChooser(startPath);
    	// The dialog is shown over component, and only approve returns a file.
    	int returnVal = fc.showOpenDialog(component);
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		return fc.getSelectedFile();
    	}    	
    	return null;
	}
    
    /**
     * Checks whether the name of the passed file ends with png (case insensitive).
     * @param f
     * @return
     */
    public static boolean checkExtension(File f) {
		// Compares the last three letters of the name in any case, e.g. "chart.PNG" passes and
		// "chart.jpg" fails; the save methods refuse names that fail.
		return f.getName().toLowerCase().endsWith("png");
	}
    
    public static void savePicture(java.awt.image.BufferedImage image) {
    	
    	// A null image returns before any dialog is shown.
    	if (image == null) return;
    	
    	JFileChooser fc = new JFileChooser();
    	int returnVal = fc.showSaveDialog(null);
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		// No extension is added: the chosen name must already end in png, or savePicture(File,
    		// BufferedImage) refuses it.
    		savePicture(fc.getSelectedFile(), image);
    	}    	
	}
    
    /**
     * Returns a buffered image of the passed panel.
     * @param p
     * @return
     */
    public static java.awt.image.BufferedImage getBufferedImage(JPanel p) {
    	// The image takes the panel's current size, so a panel with zero width or height makes the
    	// BufferedImage constructor throw IllegalArgumentException; the panel paints itself into
    	// an RGB image without alpha.
    	if (p == null) return null;
    	BufferedImage image = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
    	Graphics2D graphics = image.createGraphics();
        p.paint(graphics);
        // The graphics context is released after painting; the image keeps the drawn pixels.
        graphics.dispose();
    	return image;
    }

    
    /**
     * Saves a png of the buffered image in the given file.
     * @param file
     * @param image
     */
    public static void savePicture(File file, java.awt.image.BufferedImage image) {
    	// A null file is ignored without a message; a wrong extension prints an error and writes
    	// nothing.
    	if (file == null) return;
    	
    	if (checkExtension(file)) {

    		System.out.println("saving into file "+file.getName());

    		try {
    			// Write errors are reported on standard error and not rethrown, so callers get no
    			// failure signal.
    			ImageIO.write(image, png, file);
    		}
    		catch (IOException e) {
    			System.err.println("error writing image into file "+file.getName());
    			e.printStackTrace();
    		}    		
    	}
    	else {
    		System.err.println("wrong file extension");
    	}    	
    }
    
    
    /**
     * Save a print of the given component.
     * @param file
     * @param comp
     */
    public static void savePicture(File file, Component comp) {
    	// comp must be non-null here, since its size is read below.
    	if (file == null) return;

    	if (checkExtension(file)) {
    		System.out.println("saving into file "+file.getName());

    		// The image takes the component's current size, and the component paints itself into
    		// it; a zero width or height makes the constructor throw.
    		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(comp.getWidth(), comp.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
    		Graphics2D graphics = image.createGraphics();
    		comp.paint(graphics);

    		// The graphics context is released before writing; the image already holds the pixels.
    		graphics.dispose();
    		try {
    			ImageIO.write(image, png, file);
    		}
    		catch (IOException e) {
    			System.err.println("error writing image into file "+file.getName());
    			e.printStackTrace();
    		}    		
    	}
    	else {
    		System.err.println("wrong file extension");
    	}    	
    }
	
    public static void drawDistanceBalken(Graphics2D g2, Color bgcolor, int x, int y, int wi, int height, boolean normalized) {
		// The outline and the fill both use bgcolor, so the bar is one solid colour; drawRect
		// covers one extra pixel to the right and below compared with the fill.
		g2.setColor(bgcolor);
		Rectangle2D ri = new Rectangle2D.Double(x, y, wi, height);
		g2.drawRect(x, y, wi, height);
		g2.fill(ri);		
	}

	public static void drawVertexLabelDistributionHorizontal(Rectangle2D.Double wholeShape, SortedMap<Integer,Double> labeldistributionmap, Graphics2D g2, HashMap<Integer, Color> labelcolormap, int space) {
		// A null map prints a message and draws nothing; labelcolormap must be non-null.
		if (labeldistributionmap == null) {
			System.err.println("null labeldistribution map. Distribution cannot be drawn");
			return;
		}   
		
		// compute rectangle for drawing with border
		Rectangle2D.Double drawRect = new Rectangle2D.Double(wholeShape.getX()+space, wholeShape.getY()+space, wholeShape.getWidth()-2*space, wholeShape.getHeight()-2*space);
			
		// Keys are visited in the sorted map's ascending order, so the segments run left to right
		// by label.
		Iterator<Integer> iterator = labeldistributionmap.keySet().iterator();
		double x = drawRect.getX();
		while (iterator.hasNext()) {
			
			Integer label = iterator.next();
			Double value = labeldistributionmap.get(label);
			
			// A null value is skipped without advancing x, so the next segment starts where the
			// previous one ended.
			if (value == null) continue;
			
			// Each value is a fraction of the inset width, e.g. an inset width of 200 with values
			// 0.25 and 0.75 gives segments 50 and 150 pixels wide; values summing to more than 1
			// extend past the inset edge.
			double width = value*drawRect.getWidth();
			
			Rectangle2D.Double distrRect = new Rectangle2D.Double(x, drawRect.getY(), width, drawRect.getHeight());
			x=x+width;

			Color color = labelcolormap.get(label);
			// Labels without a colour are filled white.
			if (color == null) color = Color.white;
			
			g2.setColor(color);
			g2.fill(distrRect);
		}			
	}
	
	public static void drawVertexLabelDistributionVertical(Rectangle2D.Double wholeShape, SortedMap<Integer,Double> labeldistributionmap, Graphics2D g2, HashMap<Integer, Color> labelcolormap, int space) {
		if (labeldistributionmap == null) {
			System.err.println("null labeldistribution map. Distribution cannot be drawn");
			return;
		} 
		
		// compute rectangle for drawing with border
		Rectangle2D.Double drawRect = new Rectangle2D.Double(wholeShape.getX()+space, wholeShape.getY()+space, wholeShape.getWidth()-2*space, wholeShape.getHeight()-2*space);
		
		// Keys are visited in ascending order, so the segments run top to bottom by label.
		Iterator<Integer> iterator = labeldistributionmap.keySet().iterator();
		double y = drawRect.getY();
		while (iterator.hasNext()) {
			
			Integer label = iterator.next();
			Double value = labeldistributionmap.get(label);
			
			if (value == null) continue;
			
			// Each value is a fraction of the inset height; a null value is skipped above without
			// advancing y.
			double height = value*drawRect.getHeight();
			
			Rectangle2D.Double distrRect = new Rectangle2D.Double(drawRect.getX(), y, drawRect.getWidth(), height);
			y=y+height;

			Color color = labelcolormap.get(label);
			if (color == null) color = Color.white;
			
			g2.setColor(color);
			g2.fill(distrRect);
		}			
	}
	
	
	public static Rectangle2D getPickedRectangle(Point point, Vector<Rectangle2D> rvector) {
		// Every rectangle is tested and the last one containing the point wins, so where
		// rectangles overlap the later one is returned; null if none contains it.
		Rectangle2D returnRectangle = null;

		Iterator<Rectangle2D> vertices_it = rvector.iterator();		
		while (vertices_it.hasNext()) {
			Rectangle2D next = vertices_it.next();

			if (next.contains(point)) {  
				returnRectangle = next;  
			} 			
		}	

		return returnRectangle;
	}
	
	public static int getPickedRectangleY(Point point, Vector<Rectangle2D> rvector) {
		// Index, counted from 0 in vector order, of the last rectangle containing the point; -1 if
		// none does.
		int y = -1;

		Iterator<Rectangle2D> vertices_it = rvector.iterator();		
		int counter = 0;
		while (vertices_it.hasNext()) {
			Rectangle2D next = vertices_it.next();

			if (next.contains(point)) {
				y = counter;
			} 	
			
			counter++;
		}	

		return y;
	}


	public static void drawLine(Graphics2D g2,
			Point2D p1, Point2D p2,
			Color selectorLine_color) {
		// Uses whatever stroke is currently set on g2.
		java.awt.geom.Line2D.Double line = new java.awt.geom.Line2D.Double(p1, p2);
		g2.setColor(selectorLine_color);
		g2.draw(line);
	}


		
}
