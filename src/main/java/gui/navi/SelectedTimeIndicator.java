/*
 * Draws the strip above the stacked bars. It draws a line from each selected data bar in the
 * canvas panel down to the stack with the same time index. Along the bottom it draws a row of
 * cells shaded by each time ID's transition frequency. updatedata fetches the frequencies and
 * their bounds, and each paint rebuilds the map that mousePressed searches to show a cell's value
 * in a popup.
 */
package gui.navi;

import gui.canvas.BarEdgePanel;
import gui.canvas.DataBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import main.Controller;

class SelectedTimeIndicator extends JPanel implements MouseListener, MouseMotionListener {
	Controller c;
	private final BarsContainer barsc;
	private final BarEdgePanel bep;
	private final int frequencyheight = 15;
	private final int abstand = 2;
	private HashMap<Long, Integer> frequences = null;
	/**
	 * Filled during paintFrequency, so a press only finds cells drawn by the most recent paint.
	 */
	private final HashMap<Rectangle2D.Double, Integer> values = new HashMap<Rectangle2D.Double, Integer>();
	Integer max = null;
	Integer min = null;

	public SelectedTimeIndicator(BarsContainer barsContainer, BarEdgePanel bep, Controller c) {
		this.barsc = barsContainer;
		this.bep = bep;
		this.c=c;
		this.updatedata();
		this.setBackground(Color.white);
		this.setMinimumSize(new Dimension(100, 0));
		this.setToolTipText("");
		this.addMouseListener(this);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		removeAll();
		if (barsc.getStackRects() != null) {
			paintlines(g);
			paintFrequency(g);
			this.invalidate();
		}

	}

	private void paintFrequency(Graphics g) {
		values.clear();
		if (frequences == null) {
			return;
		}
		if (max == null) {
			max = Collections.max(frequences.values());
		}
		if (min == null) {
			min = Collections.min(frequences.values());
		}
		Graphics2D g2 = (Graphics2D) g;
		for (int i = 0; i < barsc.getStackRects().size(); i++) {
			Long time=c.getDataStorage().getTimeID(i);
			if(time!=null) {
				double bx = barsc.getStackRects().get(i).getMinX();
				// Cells sit in the bottom 15 pixels and are 13 high, leaving a 2-pixel gap below.
				double by = this.getHeight() - frequencyheight;
				Rectangle2D.Double rect = new Rectangle2D.Double(bx, by,
						barsc.getStackRects().get(i).getWidth(), frequencyheight - abstand);
				Color c = Color.white;
				Integer freq = frequences.get(time);
				// Missing or zero frequencies stay white.
				if (freq != null && freq > 0) {
					c = getcolor(freq);
				}

				g2.setColor(c);
				g2.fill(rect);
				// Cells 3 pixels wide or narrower get no outline and are not registered, so
				// presses on them find nothing.
				if (rect.getWidth() > 3) {
					g2.setColor(Color.white);
					g2.draw(rect);
					values.put(rect, freq);
				}
			}
		}
	}

	private Color getcolor(Integer freq) {

		// Equal bounds would divide by zero, so every cell is plain gray.
		if (min.intValue() == max.intValue()) {
			return Color.gray;
		}
		// Frequencies map linearly to gray, from 0.8 at the minimum to black at the maximum; with
		// min 2, max 10 and frequency 6, the level is 0.8 * (1 - 0.5) = 0.4.
		float v = 0.8f * (1 - (freq.floatValue() - min.floatValue()) / (max.floatValue() - min.floatValue()));
		return new Color(v, v, v);

	}

	private void paintlines(Graphics g) {
		ArrayList<DataBar> selectedbars = this.bep.getSelectedDataBars();
		if (selectedbars != null) {
			for (DataBar db : selectedbars) {

				// The canvas bar's center is shifted by the visible rectangle's x so that the
				// line's top end follows horizontal scrolling.
				double dbx = this.getVisibleRect().x + db.getBounds().getCenterX();
				double dby = 0;
				double bx = -1;
				double by = this.getHeight() - frequencyheight;
				for (int i = 0; i < barsc.getStackRects().size(); i++) {
					if(i==db.getTimeIndex()){

						bx = barsc.getStackRects().get(i).getBounds().getCenterX();
						break;
					}
				}
				// bx stays -1 when no stack has the bar's time index, and then no line is drawn.
				if(bx>=0){
					Line2D.Double l = new Line2D.Double(dbx, dby, bx, by);
					g.setColor(Color.black);
					((Graphics2D) g).draw(l);
				}
				
			}
		}
	}

	public void updatedata() {
		frequences = c.getTransitionfrequences(1);
		if(frequences!=null){
		max = Collections.max(frequences.values());
		min = Collections.min(frequences.values());
		}
		this.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Integer getfInteger = getFrequency(e);
		if(getfInteger!=null){
			JPopupMenu p = new JPopupMenu();
			JMenuItem i = new JMenuItem(String.valueOf(getfInteger.intValue()));
			p.add(i);
			this.setComponentPopupMenu(p);
			p.show(this, e.getX(), e.getY());
		}
		
	}

	private Integer getFrequency(MouseEvent e) {
		for(Rectangle2D.Double r : values.keySet()){
			if(r.contains(e.getPoint())){
				return values.get(r);
			}
		}
		return null;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
	}
}
