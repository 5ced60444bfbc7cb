/*
 * Draws one or more value series as a line chart through Renderer.drawLineCharts. paint stores the
 * pixel position of every sample, and LineChartObserver uses these positions to turn a click into
 * a sample index. drawMark, normally called by the observer, sets the flags and indices that paint
 * then uses to draw a vertical guide line, a horizontal guide line, a value label and a dot. A
 * popup menu switches between linear and base-10 log values, lets the user type new min and max
 * bounds, and opens a copy of the chart in its own frame. The original values and bounds are kept
 * separately, so switching back from log scale restores them.
 */
package gui.linechart;

import gui.transitionmatrix.color.ColorScheme;
import gui.transitionmatrix.color.ColorType;
import gui.transitionmatrix.tools.MathTools;
import gui.transitionmatrix.tools.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * This JPane displays a linechart using the render function
 * from the tools package.
 *
 */
 public class LineChartPane extends JPanel implements ActionListener {

	private static final long serialVersionUID = 2381784266530088431L;
	/**
	 * Current y-axis bounds passed to the renderer; changeScale and setMinMax replace them.
	 */
	Number min;          // minimum of the values
	Number max;          // maximum of the values
	Number origmin;      // copy of the original minimum
	Number origmax;      // copy of the original maximum
	/**
	 * Rows are lines and columns are sample positions; paint and changeScale index every row with
	 * the same column.
	 */
	Number[][] values;   // values to be displayed
	Number[][] origvalues;// original value copy
	LineChartObserver lo;
    String title;
	String legend[];
	boolean showinonewindow = true;
	boolean uselogarithmicscale = false;
	Color[] lineColor;
	/**
	 * Pixel coordinates of each drawn sample, keyed by line index. It is written only by paint, so
	 * it is null until the first paint.
	 */
	private HashMap<Integer, Point2D[]> list_line_coordinates;
	private boolean selectorLine = false;
	private Point2D selectorLine_start;
	private Point2D selectorLine_end;
	private Color selectorLine_color;
	private int yAxisDivisions = 0;
	/**
	 * Top inset of the plot area in pixels; curry and currx are the top and left insets.
	 */
	int defabstand = 10;
	int curry = defabstand;
	int currx = 30;
	int colormapheight = 0;
	/**
	 * Sample index chosen by drawMark; paint uses it to index both values and
	 * list_line_coordinates.
	 */
	private int selectorLine_posX_relative;
	private boolean selectorLineY;
	private boolean selectorLineX;
	private double selectorLine_posY_relative;
	private boolean showpoint;
	private boolean showValue;
	private Color markColor;
	private int selectedLine;


	public LineChartPane( LineChartObserver lo,Number[][] values,
			String[] legend,Number min,
			Number max){
		this.lo = lo;
		this.values = values;
		this.legend = legend;
		this.min = min;
		if (min == null) {
			min = MathTools.getMin(values);
		}
		this.max = max;
		if (max == null) {
			max = MathTools.getMax(values);
		}
		this.title = "";

		// The popup menu is built and set twice; the second menu replaces the first.
		this.setComponentPopupMenu(setPopUp());
		this.origvalues = values;
		this.origmax = max;
		this.origmin = min;
		// Every line is drawn blue, since this constructor takes no colours.
		lineColor = new Color[values.length];
		for(int i = 0 ; i < lineColor.length ; i++){
			lineColor[i] = Color.blue;
		}
		this.setComponentPopupMenu(setPopUp());
	}

	/**
	 * Moves the plot's left edge. getLeftMargin reports this value, so the observer's left-margin
	 * cutoff moves with it.
	 */
	public void setLeftAbstand(int x){
		this.currx = x;
		this.repaint();
	}

	public LineChartPane( LineChartObserver lo,String title,Number[][] values,
			String[] legend,Number min,
			Number max){
		this.lo = lo;
		this.values = values;
		lineColor = new Color[values.length];
		for(int i = 0 ; i < lineColor.length ; i++){
			lineColor[i] = Color.blue;
		}
		this.legend = legend;
		this.min = min;
		if (min == null) {
			min = MathTools.getMin(values);
		}
		this.max = max;
		if (max == null) {
			max = MathTools.getMax(values);
		}
		this.title = title;

		this.setComponentPopupMenu(setPopUp());
		this.origvalues = values;
		this.origmax = max;
		this.origmin = min;

	}


	public LineChartPane( LineChartObserver lo,String title,Number[][] values,
			String[] legend,Number min,
			Number max, int yaxisdiv){
		this.lo = lo;
		this.values = values;
		this.yAxisDivisions = yaxisdiv;
		lineColor = new Color[values.length];
		for(int i = 0 ; i < lineColor.length ; i++){
			lineColor[i] = Color.blue;
		}
		this.legend = legend;
		this.min = min;
		if (min == null) {
			min = MathTools.getMin(values);
		}
		this.max = max;
		if (max == null) {
			max = MathTools.getMax(values);
		}
		this.title = title;

		this.setComponentPopupMenu(setPopUp());
		this.origvalues = values;
		this.origmax = max;
		this.origmin = min;

	}

	/**
	 * The colours array becomes the per-line colours. The renderer reads it per line, so it should
	 * hold one entry per row of values.
	 */
	public LineChartPane( LineChartObserver lo,String title,Number[][] values,
			String[] legend, Number min, Number max, Color[] colors){
		this.lo = lo;
		this.values = values;
		this.legend = legend;
		this.min = min;
		if (min == null) {
			min = MathTools.getMin(values);
		}
		this.max = max;
		if (max == null) {
			max = MathTools.getMax(values);
		}
		this.title = title;

		this.setComponentPopupMenu(setPopUp());
		this.origvalues = values;
		this.origmax = max;
		this.origmin = min;
		lineColor = colors;
		this.selectorLine = false;
	}

	public LineChartPane( LineChartObserver lo,String title,Number[][] values,
			String[] legend, Number min, Number max, Color[] colors, int yAxisDivisions){
		this.values = values;
		this.legend = legend;
		this.lo = lo;
		this.min = min;
		if (min == null) {
			min = MathTools.getMin(values);
		}
		this.max = max;
		if (max == null) {
			max = MathTools.getMax(values);
		}
		this.title = title;

		this.setComponentPopupMenu(setPopUp());
		this.origvalues = values;
		this.origmax = max;
		this.origmin = min;
		lineColor = colors;
		this.selectorLine = false;
		this.yAxisDivisions = yAxisDivisions;
	}

	/**
	 * Saturation is (max−min)/max over the three channels. For example, r=0.8, g=0.4, b=0.2 gives
	 * delta 0.6 and s=0.75. All-zero input gives s=0. The hue is computed along the way but is not
	 * part of the result.
	 */
	public static float convertRGBtoHSV(float r, float g, float b)
   {
      float h = (float) 0.0;
      float s = (float) 0.0;
      float v = (float) 0.0;

      float max = ( r > g )?r:g;
      max = ( max > b )? max:b;

      float min = ( r < g )?r:g;
      min = ( min < b )? min:b;

      v = max;
      if( max == 0.0 )
      {
         s = (float) 0.0;
         h = Float.NaN;
      }else{
         float delta = (max - min);
         s = delta / max;

         if( r == max )
            h = ( g - b ) / delta;
         else if( g == max )
            h = 2.0f + ( b - r ) / delta;
         else if( b == max )
            h = 4.0f + ( r - g ) / delta;

         h *= 60;

         if( h < 0.0f )
            h += 360;
      }
      // only the saturation is returned
      return s;
   }

	public LineChartPane( LineChartObserver lo,Number[][] values,String title,
			String[] legend,Number min,
			Number max,boolean showinonewindow){
		this.values = values;
		this.lo = lo;
		this.legend = legend;
		this.min = min;
		// This constructor fills the fields themselves with the computed bounds when none are
		// given, so the originals saved below are never null when values has data.
		if (this.min == null) {
			this.min = MathTools.getMin(values);
		}
		this.max = max;
		if (this.max == null) {
			this.max = MathTools.getMax(values);
		}
		this.title = title;
		this.showinonewindow = showinonewindow;
		this.setComponentPopupMenu(setPopUp());
		lineColor = new Color[values.length];
		for(int i = 0 ; i < lineColor.length ; i++){
			lineColor[i] = Color.blue;
		}
		this.origvalues = values;
		this.origmax = this.max;
		this.origmin = this.min;

	}


	/***************************************************************************
	 *  Constructor.
	 *  Computes minimum and maximum from the values and assigns
	 *  rainbow colors to the lines.
	 **************************************************************************/
	public LineChartPane( LineChartObserver lo,Number[][] values, String[] legend){
		this.title = "";
		this.lo = lo;
		this.values = values;
		this.legend = legend;
		this.min = MathTools.getMin(values);
		this.max = MathTools.getMax(values);

		this.setComponentPopupMenu(setPopUp());
		this.origvalues = values;
		this.origmax = this.max;
		this.origmin = this.min;
		lineColor = new Color[values.length];
		for(int i = 0 ; i < lineColor.length ; i++){
			// Spreads the lines evenly over the rainbow scale; four lines get positions 0, 0.25,
			// 0.5 and 0.75.
			float color = 1.0f*i/lineColor.length;
			lineColor[i] = ColorScheme.getColor(ColorType.Rainbow,color, 1.0f,false);
		}

	}

	/**
	 * The labels here are the exact action commands that actionPerformed compares against, so
	 * renaming one means changing both.
	 */
	private JPopupMenu setPopUp(){
		JPopupMenu popup = new JPopupMenu();
		JMenuItem item = new JMenuItem("Change scale");
		item.addActionListener(this);
		popup.add(item);
		JMenuItem item2 = new JMenuItem("Change minmax");
		item2.addActionListener(this);
		popup.add(item2);
		JMenuItem item31 = new JMenuItem("Show in new frame");
		item31.addActionListener(this);
		popup.add(item31);
		return popup;
	}
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if(this.values == null)
			return;

		// Missing bounds are computed here at first paint and saved as the originals as well. If
		// they still cannot be computed, nothing is drawn.
		if(this.max == null){
			this.max = MathTools.getMax(values);
			this.origmax = this.max;
		}
		if(this.min == null){
			this.min = MathTools.getMin(values);
			this.origmin = this.min;
		}
		if(this.min == null){
			return;
		}
		if(this.max == null){
			return;
		}

		Graphics2D g2 = (Graphics2D) g;
		int width = this.getWidth();
		int height = this.getHeight();
		g2.setColor(Color.black);
		g2.setFont(Renderer.defaultTextFont);

		int legendheight = 10;
		if(this.legend == null) legendheight = 0;
		// The plot area leaves currx on the left, curry on top, 2 px on the right and the legend
		// height at the bottom. A 500×500 pane with a legend gets (30, 10, 468, 480).
		Rectangle2D.Double displayrect = new Rectangle2D.Double(currx, curry,
				width - currx-2, height-curry-legendheight);

		ColorType colortype = ColorType.Saturation;
		// Drawing also returns the sample pixel positions that the observer's hit test relies on.
		list_line_coordinates = Renderer.drawLineCharts(this.title, this.legend, displayrect,
				this.values, g2, this.min, this.max, colortype,lineColor,yAxisDivisions,0);


		//show a selected border
		g2.setColor(this.markColor);
		g2.setStroke(new BasicStroke(1.0f));
		// Set only through drawLine; start x is a sample index that gets converted to pixels,
		// while the y values are used as given.
		if(this.selectorLine){
			Double a = this.selectorLine_start.getX();
			Point2D p1 = new Point2D.Double(Renderer.getXCoordinateForLineChart(a.intValue(),
					this.values[this.selectedLine].length, displayrect), this.selectorLine_start.getY());
			Point2D p2 = new Point2D.Double(Renderer.getXCoordinateForLineChart(a.intValue(),
					this.values[this.selectedLine].length, displayrect), this.selectorLine_end.getY());
			Renderer.drawLine(g2, p1, p2, selectorLine_color);
		}


		// Vertical guide line from the bottom margin to the top inset, at the pixel x of the
		// marked sample.
		if(selectorLineY){
			double selectorLine_posX_absolute = Renderer.getXCoordinateForLineChart(selectorLine_posX_relative,
					this.values[this.selectedLine].length, displayrect);
			Point2D p1 = new Point2D.Double(selectorLine_posX_absolute,getHeight()-curry-colormapheight);
			Point2D p2 = new Point2D.Double(selectorLine_posX_absolute,curry);
			Renderer.drawLine(g2, p1, p2,this.selectorLine_color);
		}
		// Horizontal guide line across the plot at the marked point's pixel height.
		if(selectorLineX){
			Point2D p = list_line_coordinates.get(selectedLine)[this.selectorLine_posX_relative];
			if(p == null){
				System.err.println(" no point found for "+this.selectorLine_posX_relative);
			}else{
				double selectorLine_posY_absolute = p.getY();
				Point2D p2a = new Point2D.Double(getWidth()-currx,selectorLine_posY_absolute);
				Point2D p1a = new Point2D.Double(currx,selectorLine_posY_absolute);
				Renderer.drawLine(g2, p1a, p2a,this.selectorLine_color);
			}
		}
		if(this.showValue){
			// show value at the corresponding place
			Point2D p = list_line_coordinates.get(0)[this.selectorLine_posX_relative];
			double value = this.values[this.selectedLine][this.selectorLine_posX_relative].doubleValue();
			double selectorLine_posY_absolute = p.getY();
			double selectorLine_posX_absolute = Renderer.getXCoordinateForLineChart(selectorLine_posX_relative,
					this.values[this.selectedLine].length, displayrect);

			String s = Renderer.formatString(value, 0);
			g2.drawString(s,(int)selectorLine_posX_absolute,(int)selectorLine_posY_absolute);
		}

		if(this.showpoint){
			// show a point

			Point2D p = list_line_coordinates.get(this.selectedLine)[this.selectorLine_posX_relative];
			double selectorLine_posY_absolute = p.getY();
			double selectorLine_posX_absolute = Renderer.getXCoordinateForLineChart(selectorLine_posX_relative,
					this.values[0].length, displayrect);
			// The 5×5 dot's top-left corner sits on the sample position, so it is drawn slightly
			// down and to the right of the point.
			Ellipse2D ellipse = new Ellipse2D.Double(selectorLine_posX_absolute, selectorLine_posY_absolute, 5,5);
			g2.draw(ellipse);
			g2.fill(ellipse);
		}
	}

	/**
	 * Only stores the line; it shows on the next paint, which uses start.getX() as a sample index.
	 */
	public void drawLine(Point2D start, Point2D end,Color color){
		selectorLine = true;
		this.selectorLine_start = start;
		this.selectorLine_end = end;
		this.selectorLine_color = color;
	}

	public void drawLineX(int posY,Color color){
		selectorLineX = true;
		this.selectorLine_posY_relative = posY;
		this.selectorLine_color = color;
	}

	/**
	 * posX is a sample index, turned into pixels during paint.
	 */
	public void drawLineY(int posX,Color color){
		this.selectorLineY = true;
		this.selectorLine_posX_relative = posX;
		this.selectorLine_color = color;
	}

	private void setMinMax() {
		// Each dialog shows the original bound in its prompt and the current one as the default. A
		// cancelled or non-numeric entry makes parseDouble throw; if that happens in the second
		// dialog, max has already changed.
		this.max = Double.parseDouble(JOptionPane.showInputDialog("max "+ origmax.doubleValue(),this.max.doubleValue()));
		this.min = Double.parseDouble(JOptionPane.showInputDialog("min "+origmin.doubleValue(),this.min.doubleValue()));

	}

	private void changeScale() {
		this.uselogarithmicscale = !this.uselogarithmicscale;
		// Toggling back from log scale puts back the saved originals rather than reversing the
		// logs.
		if(!this.uselogarithmicscale){
			this.values = this.origvalues;
			this.min = this.origmin;
			this.max = this.origmax;
			return;
		}

		int logscale = 10;
		// In log mode min is fixed at 0 and max is log10 of the original max, so an original max
		// of 1000 gives 3.
		this.min = new Double(0);
		if (logscale == 10) {
			this.max = new Double(Math.log10(this.origmax.doubleValue()));
		}else{
			this.max = new Double(Math.log(this.origmax.doubleValue()));
		}
		// work on a copy so the original values stay untouched
		this.values = new Number[this.origvalues.length][];
		for(int i = 0 ; i < this.origvalues.length ; i++){
			this.values[i] = this.origvalues[i].clone();
			// The inner loop uses the first row's length for every row. Null and non-positive
			// values become null, so log10 is only taken of positive numbers.
			for(int j = 0 ; j < this.origvalues[0].length;j++){
				if(this.origvalues[i][j]==null){
					this.values[i][j] = null;
				}else if(this.origvalues[i][j].doubleValue()<=0){
					this.values[i][j] = null;
				}else if (logscale == 10) {
					this.values[i][j] = new Double(Math.log10(this.origvalues[i][j].doubleValue()));
				}else{
					this.values[i][j] = new Double(Math.log(this.origvalues[i][j].doubleValue()));
				}

			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equalsIgnoreCase("Change scale")){
			changeScale();
		}
		if(e.getActionCommand().equalsIgnoreCase("Change minmax")){
			setMinMax();
		}
		if(e.getActionCommand().equalsIgnoreCase("Show in new frame")){
			JFrame f = new JFrame(this.title);
			// The copy starts from the original values on a linear scale but keeps the current
			// bounds. Joining the same observer keeps its selection linked to this chart.
			LineChartPane lc = new LineChartPane(this.lo,this.title,this.origvalues,
					this.legend,this.min,this.max,this.lineColor,this.yAxisDivisions);
			f.setContentPane(lc);
			if(this.lo != null)
				this.lo.add(lc);
			f.setTitle(this.title);
			f.setPreferredSize(new Dimension(500,500));
			f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			f.setVisible(true);
			f.pack();
		}
		// Repaints after every action so a changed scale or bounds shows right away.
		this.repaint();
	}

	public String getTitle() {
		return this.title;
	}

	public HashMap<Integer, Point2D[]> getList_line_coordinates() {
		return list_line_coordinates;
	}

	public int getLeftMargin() {

		return this.currx;
	}

	/**
	 * The y pixel below which clicks count as outside the plot. With curry 10 and colormapheight
	 * 0, a 500-pixel-tall pane gives 490.
	 */
	public int getBottomMargin() {

		return getHeight()-curry-colormapheight;
	}

	/**
	 * Turns off the guide lines, dot and value label. A line set by drawLine stays visible.
	 */
	public void hideSelectorLine() {
		selectorLineY = false;
		selectorLineX = false;
		showpoint = false;
		showValue = false;
	}

	/**
	 * Sample count of the first original row, or -1 when there are no values.
	 */
	public int getNoValues() {
		if (this.origvalues != null) {
			return this.origvalues[0].length;
		}else return -1;
	}

	/**
	 * Stores the flags and indices for the next paint; callers repaint afterwards.
	 */
	public void drawMark(int minposX, int selectedline,boolean showXline, boolean showYline, boolean showPoint,boolean showValue, Color color) {

		selectorLineY = showYline ;

		selectorLineX = showXline;

		showpoint = showPoint;

		this.showValue = showValue;

		this.markColor = color;

		this.selectorLine_posX_relative = minposX;

		this.selectedLine = selectedline;
	}
}
