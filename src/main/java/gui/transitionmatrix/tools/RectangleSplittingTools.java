package gui.transitionmatrix.tools;

import java.awt.Dimension;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class RectangleSplittingTools
{
	
	/**
	 * Divides a root rectangle based on the weight vector. If 'vertical' is true, the split is done vertically with equal
	 * width recatngles with height that is proportion to each weight value with respect to the total weight value
	 * (sum of all entries in the weight vector). Otherwise, the split is done horizontally.
	 *
	 * @param weights Weight of each child rectangle (the number of child rectangles is the size of this vector)
	 * @param root Root rectangle of the split procedure
	 * @param vertical Whether to split root rectangle vertically or not
	 * @param split_lines Vector that keeps track of the current module split lines
	 * @param space_between_adjacent_edges Gap in pixels between two adjacent rectangles
	 * @return The split vector of rectangles
	 */
	public static Vector<Rectangle2D.Double> uniformSplit(double[] weights, Rectangle2D.Double root, boolean vertical, Vector<MySplitLine> split_lines, int space_between_adjacent_edges)
	{
		// Null or empty weights give null instead of an empty vector.
		if (weights == null || weights.length == 0)
		{
			System.out.println("#Error in public Vector uniformSplit: weight vector null/empty.");
			return null;
		}
		
		/* Synopsis: we have the root rectangle and we'd like to divide it into
		n child rectangles with respect to the given weight vector. The general
		space between two adjacent rectangles is given also.
		*/
		int numberOfElements = weights.length;
		
		Vector<Rectangle2D.Double> rectangleVector = new Vector<Rectangle2D.Double>();

		// Each rectangle is drawn one pixel shorter than its share, and the +1 makes up for that.
		// Example: height 99, three equal weights, gap 2 gives 100 - 4 = 96, shares of 32,
		// rectangles 31 high at offsets 0, 34 and 68, so the last one ends at 99.
		int totalEdgeLength;
		//total available edge length (plus one pixel)
		if (vertical)
			totalEdgeLength = (int) root.getHeight() +1;
		else 
			totalEdgeLength = (int) root.getWidth() +1;
		
		//total remaining space (pixels) to split among the elements
		int totalSpaceRemaining = (totalEdgeLength - (numberOfElements - 1) * space_between_adjacent_edges);
		
		//total remaining weight value to split along totalSpaceRemaining
		double totalWeightRemaining = MathTools.sum(weights);
		
		int currentPosition;
		if (vertical)
		{
			currentPosition = (int) root.getY();
		}
		else
		{
			currentPosition = (int) root.getX();
		}
		
		// Each share is taken from the space left over divided by the weight left over, so
		// rounding errors do not add up and the last rectangle takes whatever remains.
		for (int i = 0; i < numberOfElements; i++)
		{
			//the pixel height or width of the current rectangle -- has influence on currentPosition!
			int currentSpace = (int) (Math.round(totalSpaceRemaining * (weights[i] / totalWeightRemaining)));
			
			Rectangle2D.Double rect;
			if (vertical)
			{
				rect = new Rectangle2D.Double(root.getX(), currentPosition, root.getWidth(), currentSpace - 1);
			}
			else
			{
				rect = new Rectangle2D.Double(currentPosition, root.getY(), currentSpace - 1, root.getHeight());
			}
			rectangleVector.add(rect);

			currentPosition += currentSpace + space_between_adjacent_edges;
			totalSpaceRemaining -= currentSpace;
			totalWeightRemaining -= weights[i];
			
			// A split line goes after every rectangle except the last: n rectangles give n - 1
			// lines, all at level 0.
			if(split_lines!=null && i<numberOfElements-1) 
			{
				addASplitLineToSplitLineVector(split_lines, rect, vertical, space_between_adjacent_edges, 0);
			}
		}
		
		
		return rectangleVector;
	}

	public static void addASplitLineToSplitLineVector(Vector<MySplitLine> split_lines, Rectangle2D.Double rect, boolean vertical, int spaceBetweenBorders, int pixelToTrim) {

		Line2D.Double line = new Line2D.Double();
		// The next rectangle starts gap + 1 pixels past this one's far edge, and the line sits gap
		// / 2 + 1 past it. For example, a gap of 4 puts it 3 of 5 pixels in. pixelToTrim shortens
		// both ends.
		int offset = (spaceBetweenBorders / 2) + 1;

		if(vertical) line.setLine(rect.getMinX()+pixelToTrim, rect.getMaxY() + offset, rect.getMaxX()-pixelToTrim, rect.getMaxY() + offset);
		else line.setLine(rect.getMaxX() + offset, rect.getMinY()+pixelToTrim, rect.getMaxX() + offset, rect.getMaxY()-pixelToTrim);

		split_lines.add(new MySplitLine(line,0));
	}

	public static void addSplitLinesToSplitLineVector(Vector<MySplitLine> split_lines, Rectangle2D rect, int level, int exdent) {

		// Adds the top, bottom, left and right edges, each pushed outward by exdent, all at the
		// given level.
		split_lines.add(new MySplitLine(new Line2D.Double(rect.getMinX()-exdent, rect.getMinY()-exdent, rect.getMaxX()+exdent, rect.getMinY()-exdent),level));
		split_lines.add(new MySplitLine(new Line2D.Double(rect.getMinX()-exdent, rect.getMaxY()+exdent, rect.getMaxX()+exdent, rect.getMaxY()+exdent),level));

		split_lines.add(new MySplitLine(new Line2D.Double(rect.getMinX()-exdent, rect.getMinY()-exdent, rect.getMinX()-exdent, rect.getMaxY()+exdent),level));
		split_lines.add(new MySplitLine(new Line2D.Double(rect.getMaxX()+exdent, rect.getMinY()-exdent, rect.getMaxX()+exdent, rect.getMaxY()+exdent),level));
	}

	public static Rectangle2D.Double[][] getRectangleMatrix(Rectangle2D.Double displayRectangle, int xdim, int ydim, int space_between_adjacent_edges)
	{
		// Indexed [column][row]. A zero dimension gives null weights and null splits, but the
		// loops then do nothing.
		Rectangle2D.Double rectangleMatrix[][] = new Rectangle2D.Double[xdim][ydim];
		//equal height rectangles from top to down
		Vector<Rectangle2D.Double> rowRectangles = RectangleSplittingTools.uniformSplit(getUniformWeightvector(ydim), displayRectangle, true, null, space_between_adjacent_edges);
		
		for (int y = 0; y < ydim; y++)
		{
			Rectangle2D.Double rowRect = rowRectangles.get(y);
			//equal width rectangles from left to right
			Vector<Rectangle2D.Double> colCells = RectangleSplittingTools.uniformSplit(getUniformWeightvector(xdim), rowRect, false, null,space_between_adjacent_edges);
			for (int x = 0; x < xdim; x++)
			{
				rectangleMatrix[x][y] = colCells.get(x);
			}
		}
		return rectangleMatrix;
	}
	
	/**
	 * Returns the grid sorted by rows, without having any grid information
	 *
	 * @param indent Gap in pixels between two adjacent rectangles
	 */
	public static Vector<Rectangle2D.Double> getRowPackedRectangleMatrix(Rectangle2D.Double displayRectangle, int xdim, int ydim, int indent)
	{
		Rectangle2D.Double[][] matrix = RectangleSplittingTools.getRectangleMatrix(displayRectangle, xdim, ydim, indent);
		Vector<Rectangle2D.Double> array = new Vector<Rectangle2D.Double>();
		
		// Row-major order: the first row from left to right, then the next row.
		for (int j = 0; j < ydim; j++)
			for (int i = 0; i < xdim; i++)
				array.add(matrix[i][j]);
		
		return array;
	}
	
	/**
	 * Creates unifrom vector of weights (values are just 1's) to create rectangle cells with equal width or height.
	 *
	 * @param block_count Number of different values (i.e. number of blocks to perform split with in the given direction)
	 * @return Vector of uniform weights
	 */
	public static double[] getUniformWeightvector(int block_count)
	{
		// A non-positive count gives null, which uniformSplit in turn returns as null.
		if (block_count <= 0)
		{
			return null;
		}
		
		double[] weightVector = new double[block_count];
		for (int i = 0; i < block_count; i++)
		{
			weightVector[i] = 1d;
		}
		return weightVector;
	}
	
	  /**
	   * Tries every column count from 1 to numElements with rows = ceil(n / cols) and keeps the
	   * one whose cell aspect ratio is nearest the target. On a tie the fewer columns win.
	   * Example: 6 elements, 300x200, target 1 gives 3 columns (100x100 cells).
	   */
	  public static int getBestNumberOfColumns(Rectangle2D d,int numElements,double AspectRatio_as_w_by_h){
	  	
	  	  if ( numElements <= 1 )return 1;
	  	
		  double errors[ ]= new double[ numElements ];
		  int c = 0;
		
		  for ( c = 0 ; c < numElements ; c++ ) 
		  {
		    int ncols = c + 1;
		    int nrows = numElements / ncols;
		
		    if ( ( numElements % ncols ) > 0 )
		      nrows++;
		
		    final double w_current = d.getWidth() / (double) ncols;
		    final double h_current = d.getHeight() / (double) nrows;
		
		    final double ar_current = w_current / h_current;
		    errors[ c ] = Math.abs(AspectRatio_as_w_by_h - ar_current);  
		  }
		
		  double bestError = errors[ 0 ];
		  int bestIndex = 0;
		
		  for (  c = 1 ; c < numElements ; c++ ) {
		
		    if ( errors[ c ] < bestError) {
		      bestError = errors[ c ];
		      bestIndex = c;
		
		    }
		  }
		
		  int numCols = bestIndex + 1;
		  return numCols;
	  }
	  
	  /**
	   * Shrinks each side by nPixels, so width and height lose 2 * nPixels.
	   */
	  public static Rectangle2D.Double indentRectangle(Rectangle2D r,int nPixels){
		  return new Rectangle2D.Double( r.getMinX()+nPixels, r.getMinY()+nPixels,
				  r.getWidth()-2*nPixels , r.getHeight()-2*nPixels);
	  }


	  public static Rectangle2D.Double[][] getOptimalRectangleGrid(Rectangle2D.Double rectangle,int numElements,double AspectRatio_as_w_by_h, int space_between_adjacent_edges){
			
			Dimension dim = getGridDimension(rectangle,numElements, AspectRatio_as_w_by_h);
			return getRectangleMatrix(rectangle, dim.width,dim.height,space_between_adjacent_edges);
		}
	
	  public static Dimension getGridDimension(Rectangle2D.Double d,int numElements,double AspectRatio_as_w_by_h){
		  final int columns = getBestNumberOfColumns(d,numElements, AspectRatio_as_w_by_h);
		  // Float division before ceil, so a partial last row still counts. For example, 7
		  // elements in 3 columns give 3 rows, that is 9 cells, 2 of them unused.
		  float r = (float)numElements / (float)columns;
		  final int rows = (int) Math.ceil( r );
		  Dimension dim = new Dimension();
		  dim.setSize(columns,rows);
		  return dim;
	  }
}
