package spade.analysis.football.episodes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import spade.lib.color.CS;
import spade.vis.geometry.RealPoint;

/**
 * Table cell renderer that draws a miniature pitch with the episode data from a cell value and
 * puts a larger copy of the same drawing in an HTML tooltip. One instance is reused for every
 * cell, so all drawing state comes from the value handed in on each call.
 */
public class JLabelFootball extends JLabel implements TableCellRenderer {
	/**
	 * The hashtable
	 */
	Hashtable<String, Object> ht=null;
	/**
	 * Constructor
	 */
	public JLabelFootball(){
		super("",JLabel.LEFT);
	}
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A Hashtable value replaces the held table. Any other value drops the held reference,
		// leaving the earlier cell's own value object intact, so paintData then draws only the
		// pitch.
		if (value instanceof Hashtable<?, ?>)
			ht=(Hashtable<String, Object>) value;
		else
		if (ht!=null)
			ht=null;
		
		// The tooltip image keeps the pitch's 105 x 68 metre proportions, here 315 x 204 pixels,
		// so the X and Y scale factors stay nearly equal.
		int factor=3;
		int ttImageW = factor * 105;
		int ttImageH = factor * 68;
		
		// The legend lists every data key, each after a line break, in the Hashtable's iteration
		// order, which is not fixed.
		String sLegend="";
		if (ht!=null)
			for (String key:ht.keySet())
				sLegend+="<br>"+key;
		// The tooltip is rebuilt on every render call, and each call writes a new PNG file.
		setToolTipTextWithImage(ttImageW, ttImageH, column, row, sLegend);

		return this;
	}
	
	/**
	 * @param ttImageW width of the image of field in tooltip
	 * @param ttImageH heigth of the image of field in tooltip
	 * @param column
	 * @param row
	 * @param text	- legend text
	 */
	public void setToolTipTextWithImage(int ttImageW, int ttImageH, int column, int row, String text){
		ImageIcon tooltipImageIcon = getToolTipImage(ttImageW, ttImageH);
		File tempFile = createTempImageFile(tooltipImageIcon.getImage(), "ttImage_col_"+ column + "_row_" + row + "-");
		// Swing renders tooltip text starting with <html> as HTML, so the image is loaded from the
		// temp file through a file: URL.
		String tooltipText = "<html><img src='file:" + tempFile.getAbsolutePath() + "' width='"+ttImageW+"' height='"+ttImageH+"'>"+text+"</html>";
		setToolTipText(tooltipText);
	}
	/**
	 * creates an image of the field
	 * @param ttImageW width
	 * @param ttImageH height
	 * @return
	 */
	protected ImageIcon getToolTipImage(int ttImageW, int ttImageH) {
		BufferedImage tooltipImage = new BufferedImage(ttImageW, ttImageH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = tooltipImage.createGraphics();
		// The label is resized to the image size so that paint computes its margins and scales for
		// the image. The table sets the cell bounds again before it paints the cell.
		setSize(ttImageW, ttImageH);
		paint(g2d);
		g2d.dispose();
		return new ImageIcon(tooltipImage);
	}
	/**
	 * writes file to disk (for html tooltip)
	 * @param image
	 * @param fNamePrefix
	 * @return
	 */
	protected File createTempImageFile(Image image, String fNamePrefix){
		File tempFile;
		try {
			// Files are removed only when the JVM exits, so they accumulate while the table is
			// shown.
			tempFile = File.createTempFile(fNamePrefix, ".png");
			tempFile.deleteOnExit();
			// The image is copied into an ARGB buffer because ImageIO.write needs a RenderedImage.
			BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			g2d.drawImage(image, 0, 0, null);
			g2d.dispose();
			ImageIO.write(bufferedImage, "png", tempFile);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return tempFile;
	}
	@Override
	public void paint(Graphics g) {
		// Margins are 2 px at the sides and 1 px at top and bottom. For 315 x 204 this gives W=311
		// and H=202, so about 2.96 and 2.97 pixels per metre.
		int x=2, y=1;
		int W=getWidth()-2*x;
		int H=getHeight()-2*y;
		
		double pitchWidth=105.0;
		double pitchHeight=68.0;
		
		double scaleFactorX=W/pitchWidth;
		double scaleFactorY=H/pitchHeight;
		
		paintPitch(g, x, y, W, H,scaleFactorX, scaleFactorY);
		// The cast relies on Swing passing a Graphics2D to paint.
		paintData((Graphics2D) g, x, y, W, H,scaleFactorX, scaleFactorY);
	}
	
	/**
	 *	draws a field 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param scaleFactorX
	 * @param scaleFactorY
	 */
	protected void paintPitch(Graphics g, int x, int y, int w, int h,double scaleFactorX, double scaleFactorY) {
		// The whole label is cleared to the background first, and then the pitch area inside the
		// margins is filled white.
		g.setColor(getBackground());
		g.fillRect(0, 0,getWidth(), getHeight());
		
		g.setColor(Color.white);
		g.fillRect(x, y, w, h);
		g.setColor(Color.lightGray);
		g.drawRect(x, y, w, h);
		g.drawLine(x+w/2, y, x + w / 2, h);
		
		int centerX=x + w / 2;
		int centerY=y + h / 2;
		
		// Separate X and Y radii keep the circle true to metres when the two scales differ, so it
		// may be drawn as an ellipse.
		int centerCircleRadiusX=(int) (9.0d * scaleFactorX);
		int centerCircleRadiusY=(int) (9.0d * scaleFactorY);
		g.drawOval(centerX - centerCircleRadiusX, centerY - centerCircleRadiusY, centerCircleRadiusX*2, centerCircleRadiusY*2);

		// Penalty area is 16.5 m deep and 40.32 m wide, and goal area is 5.5 m by 18.32 m, both
		// centred on the half-way height.
		int penaltyAreaWidth=(int) (16.5 * scaleFactorX);
		int penaltyAreaHeight=(int) (40.32d * scaleFactorY);
		g.drawRect(x, centerY - penaltyAreaHeight/2, penaltyAreaWidth, penaltyAreaHeight);
		g.drawRect(x + w-penaltyAreaWidth, centerY - penaltyAreaHeight/2, penaltyAreaWidth, penaltyAreaHeight);
		
		int goalAreaWidth=(int) (5.5d * scaleFactorX);
		int goalAreaHeight=(int) (18.32d * scaleFactorY);
		g.drawRect(x, centerY - goalAreaHeight/2, goalAreaWidth, goalAreaHeight);
		g.drawRect(x +w -goalAreaWidth, centerY - goalAreaHeight/2, goalAreaWidth, goalAreaHeight);
		
		// The goal is a 7.32 m wide bar, 3 px thick and centred on each goal line.
		int goalHeight=(int) (7.32d * scaleFactorY);
		g.fillRect(x-1, centerY - goalHeight/2, 3, goalHeight);
		g.fillRect(x+w-1, centerY - goalHeight/2, 3, goalHeight);
	}
	/**
	 * colors
	 */
	protected Color cBall=Color.darkGray;
	/**
	 * Index 0 colours the left team and index 1 the right team, everywhere data is drawn.
	 */
	protected Color cTeamLeft=CS.getNiceColor(0);
	protected Color cTeamRight=CS.getNiceColor(1);
	/**
	 * draws data
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param scaleFactorX
	 * @param scaleFactorY
	 */
	protected void paintData(Graphics2D g, int x, int y, int w, int h,double scaleFactorX, double scaleFactorY) {
		// A null or empty table means the pitch alone is drawn.
		if (ht==null || ht.size()==0) return;
		
		int centerX=x + w / 2;
		int centerY=y + h / 2;
		
		// Antialiasing and stroke are saved here and restored at the end, because the helpers
		// leave a plain 1 px stroke behind.
		Object rh=g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		Stroke prevStroke=g.getStroke();
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		
		TrackFragment tf;
		// draw tf
		RealPoint []points;
		// Trajectory fragment. statusPoss sets the number of points, taken from the trajectory
		// starting at idx0. There must be at least one point.
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[0][0])){
			tf = (TrackFragment) ht.get(TableViewerGameEpisodes.sCmd[0][0]);
			int[] X=new int[tf.statusPoss.length];
			int[] Y=new int[X.length];
			for (int i=0;i<tf.statusPoss.length;i++){
				X[i]=getX(tf.trajectory.getPositionAsPoint(i+tf.idx0).x,centerX,scaleFactorX);
				Y[i]=getY(tf.trajectory.getPositionAsPoint(i+tf.idx0).y,centerY,scaleFactorY);
			}
			
			g.setColor(cBall);
			// A dotted base line in the ball colour is drawn first. Segments with possession are
			// overdrawn in team colour: status 1 is the right team, any other non-zero value is
			// the left team.
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 1f, 5f }, 0f));
			g.drawPolyline(X, Y, X.length);

			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 1f, 3f }, 0f));
			for (int i=0;i<X.length-1;i++)
				if (tf.statusPoss[i]!=0){
					g.setColor(tf.statusPoss[i]==1?cTeamRight:cTeamLeft);
					g.drawLine(X[i], Y[i],X[i+1],Y[i+1]);
				}
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(cBall);
			int r=3;
			// The start is marked by a small ring. The end gets an arrow head from the last two
			// points, or a filled dot when there is only one point.
			g.drawOval(X[0], Y[0], r, r);
			if (X.length<2)
				g.fillOval(X[X.length-1], Y[Y.length-1], r, r);
			else{
				int[] XX=new int[]{X[X.length-2],X[X.length-1]};
				int[] YY=new int[]{Y[Y.length-2],Y[Y.length-1]};
				drawArrow(g, XX, YY);
			}
		}
		// draw ball Direction
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[0][1])){
			// Needs at least two points, and only the first two are used.
			points=(RealPoint[]) ht.get(TableViewerGameEpisodes.sCmd[0][1]);
			drawVector(g, cBall, centerX, centerY, scaleFactorX, scaleFactorY, points);
		}
		// draw ball PredictedPosition
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[0][2])){
			RealPoint point=(RealPoint) ht.get(TableViewerGameEpisodes.sCmd[0][2]);
			drawPoints(g, cBall, centerX, centerY, scaleFactorX,scaleFactorY, new RealPoint[]{point});
		}
		////// team left
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[1][0])){
			Vector<Vector<RealPoint>> vpoints = (Vector<Vector<RealPoint>>) ht.get(TableViewerGameEpisodes.sCmd[1][0]);
			drawVectorOfTraj(g, cTeamLeft, centerX, centerY, scaleFactorX, scaleFactorY, vpoints);
		}
		////// team right
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[2][0])){
			Vector<Vector<RealPoint>> vpoints = (Vector<Vector<RealPoint>>) ht.get(TableViewerGameEpisodes.sCmd[2][0]);
			drawVectorOfTraj(g, cTeamRight, centerX, centerY, scaleFactorX, scaleFactorY, vpoints);
		}
		////// Players:
		////// left Players Movement
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[3][0])){
			Vector<Vector<Vector<RealPoint>>> vvpoints=(Vector<Vector<Vector<RealPoint>>>) ht.get(TableViewerGameEpisodes.sCmd[3][0]);
			for (int i=0;i<vvpoints.size();i++)
				drawVectorOfTraj(g, cTeamLeft, centerX, centerY, scaleFactorX, scaleFactorY, vvpoints.elementAt(i));
		}
		////// right Players Movement
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[4][0])){
			Vector<Vector<Vector<RealPoint>>> vvpoints=(Vector<Vector<Vector<RealPoint>>>) ht.get(TableViewerGameEpisodes.sCmd[4][0]);
			for (int i=0;i<vvpoints.size();i++)
				drawVectorOfTraj(g, cTeamRight, centerX, centerY, scaleFactorX, scaleFactorY, vvpoints.elementAt(i));
		}
		// draw Team left Direction
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[3][1])){
			Vector<RealPoint[]> vpoints = (Vector<RealPoint[]>) ht.get(TableViewerGameEpisodes.sCmd[3][1]);
			for (int i=0;i<vpoints.size();i++)
				drawVector(g, cTeamLeft, centerX, centerY, scaleFactorX, scaleFactorY, vpoints.elementAt(i));
		}
		// draw Team right Direction
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[4][1])){
			Vector<RealPoint[]> vpoints = (Vector<RealPoint[]>) ht.get(TableViewerGameEpisodes.sCmd[4][1]);
			for (int i=0;i<vpoints.size();i++)
				drawVector(g, cTeamRight, centerX, centerY, scaleFactorX, scaleFactorY, vpoints.elementAt(i));
		}
		// draw left Players PredictedPosition
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[3][2])){
			Vector<RealPoint> vpoints = (Vector<RealPoint>) ht.get(TableViewerGameEpisodes.sCmd[3][2]);
			drawPoints(g, cTeamLeft, centerX, centerY, scaleFactorX, scaleFactorY, vpoints);
		}
		// draw Team right PredictedPosition
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[4][2])){
			Vector<RealPoint> vpoints = (Vector<RealPoint>) ht.get(TableViewerGameEpisodes.sCmd[4][2]);
			drawPoints(g, cTeamRight, centerX, centerY, scaleFactorX, scaleFactorY, vpoints);
		}
		
		// lane3left
		for (int cmd=5;cmd<=9;cmd+=2)
			for (int idx=0;idx<TableViewerGameEpisodes.sCmd[cmd].length;idx++)
				if (ht.containsKey(TableViewerGameEpisodes.sCmd[cmd][idx])){
					Vector<RealPoint>[] vLanes=(Vector<RealPoint>[]) ht.get(TableViewerGameEpisodes.sCmd[cmd][idx]);
					for (int i=0; i<vLanes.length;i++)
						drawLane(g, cTeamLeft, centerX, centerY, scaleFactorX, scaleFactorY, vLanes[i], i);
				}
		// lane3Right
		for (int cmd=6;cmd<=10;cmd+=2)
			for (int idx=0;idx<TableViewerGameEpisodes.sCmd[cmd].length;idx++)
				if (ht.containsKey(TableViewerGameEpisodes.sCmd[cmd][idx])){
					Vector<RealPoint>[] vLanes=(Vector<RealPoint>[]) ht.get(TableViewerGameEpisodes.sCmd[cmd][idx]);
					for (int i=0; i<vLanes.length;i++)
						drawLane(g, cTeamRight, centerX, centerY, scaleFactorX, scaleFactorY, vLanes[i], i);
				}
		// Passes
		for (int cmd=0;cmd<TableViewerGameEpisodes.sCmd[11].length;cmd++)
			if (ht.containsKey(TableViewerGameEpisodes.sCmd[11][cmd])){
				// A pass needs both endpoints. Sender -1 is the left colour. An ok pass within one
				// team is solid 2 px, and any other pass is dotted.
				ArrayList<Pass> passes=(ArrayList<Pass>) ht.get(TableViewerGameEpisodes.sCmd[11][cmd]);
				if (passes!=null && passes.size()>0)
					for (Pass pass:passes){
						if (pass.p0!=null && pass.pEnd!=null){
							g.setColor(pass.senderTeam==-1?cTeamLeft:cTeamRight);
							if (pass.ok && pass.senderTeam==pass.receiverTeam)
								g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
							else
								g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 1f, 2f }, 0f));
							// This overload draws in the colour and stroke set just above.
							drawVector(g, centerX, centerY, scaleFactorX, scaleFactorY, new RealPoint[]{pass.p0, pass.pEnd});
						}
					}
				g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			}

		// Shots
		if (ht.containsKey(TableViewerGameEpisodes.sCmd[12][0])){
			for (Shot shot:(ArrayList<Shot>) ht.get(TableViewerGameEpisodes.sCmd[12][0]) )
				drawShot(g, centerX, centerY, scaleFactorX, scaleFactorY, shot);
		}
		
		g.setStroke(prevStroke);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,rh);
	}
	/**
	 * finds coordinate along X
	 * @param x
	 * @param centerX
	 * @param scaleFactorX
	 * @return
	 */
	protected int getX(float x,int centerX, double scaleFactorX){
		// Pitch x is in metres from the centre spot, positive to the right. For example, x=52.5 at
		// 2.96 px/m gives centerX+155.
		return (centerX + (int)Math.round(scaleFactorX*x));
	}
	/**
	 * finds coordinate along Y
	 * @param y
	 * @param centerY
	 * @param scaleFactorY
	 * @return
	 */
	protected int getY(float y,int centerY, double scaleFactorY){
		// Pitch y points up while screen y points down, hence the subtraction.
		return centerY - (int)Math.round(scaleFactorY*y);
	}
	/**
	 * draws a line from shooter to the opponent goal
	 * line is dotted for strike off the target and dashed for strike on the target
	 * @param g
	 * @param centerX
	 * @param centerY
	 * @param scaleFactorX
	 * @param scaleFactorY
	 * @param shot - the Shot object
	 */
	protected void drawShot(Graphics2D g, int centerX, int centerY, double scaleFactorX, double scaleFactorY, Shot shot){
		int X=getX(shot.p0.x,centerX,scaleFactorX);
		int Y=getY(shot.p0.y,centerY,scaleFactorY);
		
		g.setColor(shot.shooterTeam==-1?cTeamLeft:cTeamRight);
		// find goal coordinates
		int X1=centerX+(int) Math.round(scaleFactorX*(shot.shooterTeam==-1?52.5:-52.5));
		int Y1=centerY;
		// draw
		if (shot.ok){
			g.setStroke(new BasicStroke(3f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.drawOval(X-3, Y-3, 5, 5);
			g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,10f,new float[]{3f,3f}, 0f));
		} else {
			g.drawOval(X-1, Y-1, 3, 3);
			g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,10f,new float[]{1f,3f}, 0f));
		}
		
		g.drawLine(X, Y, X1, Y1);
		
		g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}
	/**
	 * dotted line across the lane
	 * @param g - the Graphics2D object to draw
	 * @param centerX - X of the center spot
	 * @param centerY - Y of the center spot
	 * @param scaleFactorX - scale factor along X (pixels per meter)
	 * @param scaleFactorY - scale factor along Y (pixels per meter)
	 * @param lane - points
	 * @param laneN - number of lane
	 */
	protected void drawLane(Graphics2D g, Color c,int centerX, int centerY, double scaleFactorX, double scaleFactorY, Vector<RealPoint> lane,int laneN){
		int X[]=new int[lane.size()];
		int Y[]=new int[lane.size()];
		for (int i=0;i<X.length;i++){
			X[i]=getX(lane.elementAt(i).x, centerX, scaleFactorX);
			Y[i]=getY(lane.elementAt(i).y, centerY, scaleFactorY);
		}
		g.setColor(c);
		for (int i=0;i<lane.size();i++)
			g.drawOval(X[i]-1, Y[i]-1, 3, 3);

		// The dash length is 2*(3-laneN): 6, 4 and 2 px for lanes 0 to 2. Lane 3 gives all-zero
		// dashes and higher lanes give negative ones, both of which BasicStroke rejects.
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 2f*(3-laneN), 2f*(3-laneN) }, 0f));
		for (int i=0;i<lane.size()-1;i++)
			g.drawLine(X[i],Y[i],X[i+1],Y[i+1]);
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}
	/**
	 * connect line for vectors
	 * @param g - the Graphics2D object to draw
	 * @param c
	 * @param centerX - X of the center spot
	 * @param centerY - Y of the center spot
	 * @param scaleFactorX - scale factor along X (pixels per meter)
	 * @param scaleFactorY - scale factor along Y (pixels per meter)
	 * @param vpoints
	 */
	protected void drawVectorOfTraj(Graphics2D g, Color c,int centerX, int centerY, double scaleFactorX, double scaleFactorY,Vector<Vector<RealPoint>> vpoints){
		// Each inner vector is one piece of path. Consecutive non-empty pieces are joined by a
		// dashed 2/2 line from the last point of one to the first point of the next.
		int Xprev=-1,Yprev=-1;
		for (int idx=0;idx<vpoints.size();idx++){
			Vector<RealPoint> points=vpoints.elementAt(idx);
			if (points.size()==0) continue;
			int[] X=new int[points.size()];
			int[] Y=new int[X.length];
			for (int i=0;i<X.length;i++){
				X[i]=getX(points.elementAt(i).x,centerX,scaleFactorX);
				Y[i]=getY(points.elementAt(i).y,centerY,scaleFactorY);
			}
            if (idx>0){
                g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,10f,new float[]{2f,2f}, 0f));
    			g.drawLine(Xprev, Yprev, X[0], Y[0]);
    			g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            }
    		g.setColor(c);
			g.drawPolyline(X, Y, X.length);
			
			int r=3;
			g.drawOval(X[0], Y[0], r, r);
			if (X.length<2)
				g.fillOval(X[X.length-1], Y[Y.length-1], r, r);
			else{
				int[] XX=new int[]{X[X.length-2],X[X.length-1]};
				int[] YY=new int[]{Y[Y.length-2],Y[Y.length-1]};
				drawArrow(g, XX, YY);
			}
			
			Xprev=X[X.length-1];
			Yprev=Y[Y.length-1];
		}
	}
	/**
	 * draws points
	 * @param g
	 * @param c
	 * @param centerX
	 * @param centerY
	 * @param scaleFactorX
	 * @param scaleFactorY
	 * @param points
	 */
	protected void drawPoints(Graphics2D g, Color c,int centerX, int centerY, double scaleFactorX, double scaleFactorY,RealPoint[] points){
		// Each point is drawn as an X cross of 5 x 5 px.
		int[] X=new int[points.length];
		int[] Y=new int[X.length];
		for (int i=0;i<X.length;i++){
			X[i]=getX(points[i].x,centerX,scaleFactorX);
			Y[i]=getY(points[i].y,centerY,scaleFactorY);
		}
		
		g.setColor(c);
		int d=2;
		for (int i=0;i<X.length;i++){
			g.drawLine(X[i]-d,Y[i]-d, X[i]+d, Y[i]+d);
			g.drawLine(X[i]-d,Y[i]+d, X[i]+d, Y[i]-d);
		}
	}
	/**
	 * draws points
	 * @param g
	 * @param c
	 * @param centerX
	 * @param centerY
	 * @param scaleFactorX
	 * @param scaleFactorY
	 * @param vpoints
	 */
	protected void drawPoints(Graphics2D g, Color c,int centerX, int centerY, double scaleFactorX, double scaleFactorY,Vector<RealPoint> vpoints){
		int[] X=new int[vpoints.size()];
		int[] Y=new int[X.length];
		for (int i=0;i<X.length;i++){
			X[i]=getX(vpoints.elementAt(i).x,centerX,scaleFactorX);
			Y[i]=getY(vpoints.elementAt(i).y,centerY,scaleFactorY);
		}
		
		g.setColor(c);
		int d=2;
		for (int i=0;i<X.length;i++)
			g.drawOval(X[i], Y[i], d, d);
	}
	/**
	 * draws vector
	 * @param g
	 * @param centerX
	 * @param centerY
	 * @param scaleFactorX
	 * @param scaleFactorY
	 * @param points
	 */
	protected void drawVector(Graphics2D g, int centerX, int centerY, double scaleFactorX, double scaleFactorY,RealPoint[] points){
		// Needs at least two points. The arrow head and a solid line are drawn between the first
		// two points in the current colour.
		int[] X=new int[points.length];
		int[] Y=new int[X.length];
		for (int i=0;i<X.length;i++){
			X[i]=getX(points[i].x,centerX,scaleFactorX);
			Y[i]=getY(points[i].y,centerY,scaleFactorY);
		}
		drawArrow(g, X, Y);
		g.drawLine(X[0], Y[0], X[1], Y[1]);
	};
	/**
	 * draws vector
	 * @param g
	 * @param c
	 * @param centerX
	 * @param centerY
	 * @param scaleFactorX
	 * @param scaleFactorY
	 * @param points
	 */
	protected void drawVector(Graphics2D g, Color c, int centerX, int centerY, double scaleFactorX, double scaleFactorY,RealPoint[] points){
		int[] X=new int[points.length];
		int[] Y=new int[X.length];
		for (int i=0;i<X.length;i++){
			X[i]=getX(points[i].x,centerX,scaleFactorX);
			Y[i]=getY(points[i].y,centerY,scaleFactorY);
		}
		g.setColor(c);
		drawArrow(g, X, Y);
		// The shaft is dotted 1/2 and the head solid.
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 1f, 2f }, 0f));
		g.drawLine(X[0], Y[0], X[1], Y[1]);
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	};
	/**
	 * direction of moving
	 * @param g
	 * @param X
	 * @param Y
	 */
	protected void drawArrow(Graphics2D g, int X[], int Y[]){
		// If both points fall on the same pixel there is no direction, so a small ring is drawn
		// instead.
		if (X[0]==X[1] && Y[0]==Y[1]){
			g.drawOval(X[0]-1, Y[0]-1, 3, 3);
			return;
		}
		int width=1;
	    double angle = Math.atan2(Y[1]-Y[0], X[1]-X[0]);
	    // ratio = (1+0.5)/3 = 0.5, so the 8 px chevron is drawn 4 px long, 2 px to each side, with
	    // its tip on the second point.
	    double ratio=(1d+width/2f)/3d;
	    AffineTransform at = AffineTransform.getTranslateInstance(X[1], Y[1]);
	    at.rotate(angle);
	    at.scale(ratio, ratio);
	    g.draw (at.createTransformedShape(getArrow(8)));
	}

	/**
	 * Open chevron with its tip at the origin, pointing along +x. Its arms run back to (-size,
	 * ±size/2), and size/2 uses integer division.
	 */
	protected GeneralPath getArrow(int arrowSize){
		GeneralPath arrowAtEnd=new GeneralPath();
		arrowAtEnd.moveTo (-arrowSize, -arrowSize/2);
		arrowAtEnd.lineTo (0, 0);
		arrowAtEnd.lineTo (-arrowSize, arrowSize/2);
		return arrowAtEnd;
	}

}
