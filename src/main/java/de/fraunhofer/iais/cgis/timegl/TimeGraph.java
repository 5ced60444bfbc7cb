/*
 * Draws the records of a time graph as OpenGL line strips over its time steps and keeps their
 * colours in step with its selection. init runs on the GL thread; it registers with the
 * DrawManager singleton, writes one TimeLine of vertices per record, subscribes to the highlighter
 * and marks the selection. selectSetChanged only raises a flag and repaints; display then marks
 * the lines anew on the GL thread before drawing. The TimeLine list is indexed like the table
 * records, which markSelected relies on.
 */
package de.fraunhofer.iais.cgis.timegl;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.FPSAnimator;

import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;

/**
* The OpenGL drawing of a time graph (spade.time.vis.TimeGraph): one line
* per record over the time steps, drawn through the DrawManager. The shown
* time frame is the focus interval of the time graph. The lines of the
* objects selected in the highlighter of the time graph are drawn marked.
*/
public class TimeGraph implements GLEventListener, HighlightListener {
	public final GLCanvas drawable;
	protected final spade.time.vis.TimeGraph source;
	protected ArrayList<TimeLine> lines = new ArrayList<>();
	protected FPSAnimator animator = null;
	protected Color lineColor = new Color(60, 60, 200), selColor = Color.black;
	protected Highlighter highlighter = null;
	/** the selection has changed: the lines are marked anew on the next display */
	protected boolean selectionChanged = false;

	public TimeGraph(spade.time.vis.TimeGraph source) {
		this.source = source;
		GLCapabilities caps = new GLCapabilities(GLProfile.get(GLProfile.GL3));
		drawable = new GLCanvas(caps);
		drawable.setPreferredSize(new Dimension(500, 250));
		drawable.addGLEventListener(this);
	}

	public int getIdxTFstart() {
		return source.getFocusIndexRange()[0];
	}

	public int getIdxTFend() {
		int r[] = source.getFocusIndexRange();
		// At least one step past the start, so the interval is never empty: a focus range of [3,3]
		// gives 4.
		return Math.max(r[1], r[0] + 1);
	}

	public ArrayList<TimeLine> getLines() {
		return lines;
	}

	public boolean drawOnlySelected() {
		return false;
	}

	public boolean drawValueFlow() {
		return false;
	}

	public boolean drawGrid() {
		return false;
	}

	public boolean showLineAvg() {
		return false;
	}

	public boolean showLineMedian() {
		return false;
	}

	public boolean showTrend() {
		return false;
	}

	/** Starts or stops the repeated redrawing (while the lines move to new data). */
	public void setAnimator(boolean on) {
		if (on && animator == null) {
			animator = new FPSAnimator(drawable, 20);
			animator.start();
		} else if (!on && animator != null) {
			FPSAnimator a = animator;
			animator = null;
			// The animator is stopped on a thread of its own, so the caller, which is the GL
			// thread during dispose, does not wait for it to end.
			new Thread(a::stop).start();
		}
	}

	/** Puts the values of the records into the LINES buffer: x from the time index, y from the value range. */
	protected void uploadLines(DrawManager dm) {
		lines.clear();
		int n = source.getTimeStepCount();
		double mm[] = source.getValueRange();
		// No time steps or an undefined value range leave the list empty and the buffer untouched.
		if (n < 1 || Double.isNaN(mm[0])) {
			return;
		}
		dm.setObjectSetNeedsUpdate(DrawManager.LINES_BF, true);
		spade.vis.database.AttributeDataPortion table = source.getTable();
		dm.setUniformColor(lineColor);
		int idx = 0;
		for (int rec = 0; rec < table.getDataItemCount(); rec++) {
			int start = idx;
			for (int t = 0; t < n; t++) {
				double v = source.getValueAt(rec, t);
				// Missing values get no vertex, so the line joins the values on either side of a
				// gap; a record without any values still gets a TimeLine, of zero points.
				if (Double.isNaN(v)) {
					continue;
				}
				// x spreads the steps over -1..1 and y spreads the value range over -0.9..0.9.
				// With n=5 and t=2, x=0; with range [10,30] and v=20, y=0. A single step or a flat
				// range maps to 0.
				float x = (n > 1) ? -1f + 2f * t / (n - 1) : 0f;
				float y = (mm[1] > mm[0]) ? (float) (-0.9 + 1.8 * (v - mm[0]) / (mm[1] - mm[0])) : 0f;
				dm.setData(DrawManager.POSITION_DATA, DrawManager.LINES_BF, new float[]{x, y, 0f}, idx++);
			}
			lines.add(new TimeLine(start, idx - start));
		}
		dm.setUniformColor(null);
		dm.setLines(lines);
	}

	/** Marks the lines of the selected objects: drawn in selColor, on top of the other lines. */
	protected void markSelected(DrawManager dm) {
		spade.vis.database.AttributeDataPortion table = source.getTable();
		for (int rec = 0; rec < lines.size(); rec++) {
			TimeLine line = lines.get(rec);
			boolean sel = highlighter != null && highlighter.isObjectSelected(table.getDataItemId(rec));
			// Only lines whose state changed are recoloured; all lines start unselected and
			// already carry lineColor from uploadLines.
			if (sel == line.selected) {
				continue;
			}
			line.selected = sel;
			Color c = (sel) ? selColor : lineColor;
			for (int i = 0; i < line.getNPoints(); i++) {
				dm.setData(DrawManager.COLOR_DATA, DrawManager.LINES_BF, new float[]{c.getRed() / 255f,
						c.getGreen() / 255f, c.getBlue() / 255f, 1f}, line.getRealndex() + i);
			}
			if (sel) {
				// Lines are registered with the DrawManager by record index, which is also their
				// index in the lines list.
				dm.addLineHigh(rec);
			} else {
				dm.removeLineHigh(rec);
			}
		}
	}

	public void highlightSetChanged(Object source, String setId, java.util.Vector highlighted) {
	}

	public void selectSetChanged(Object source, String setId, java.util.Vector selected) {
		selectionChanged = true;
		drawable.repaint();
	}

	public void init(GLAutoDrawable d) {
		// The DrawManager is told which thread holds the GL context before any buffer is written.
		DrawManager.setGLCompatibleThread(Thread.currentThread().getId());
		GL3 gl = d.getGL().getGL3();
		int vao[] = new int[1];
		gl.glGenVertexArrays(1, vao, 0);
		gl.glBindVertexArray(vao[0]);
		gl.glClearColor(1f, 1f, 1f, 1f);
		DrawManager dm = DrawManager.getInstance();
		dm.addTimeGraph(this);
		uploadLines(dm);
		highlighter = source.getHighlighter();
		if (highlighter != null) {
			highlighter.addHighlightListener(this);
		}
		markSelected(dm);
		// The whole span is n-1 steps, and at least 1, so a single time step still spans
		// something.
		dm.setEntire(Math.max(source.getTimeStepCount() - 1, 1));
		dm.updateViewTransform();
	}

	public void display(GLAutoDrawable d) {
		DrawManager dm = DrawManager.getInstance();
		if (selectionChanged) {
			// Cleared before marking, so a selection change that arrives during marking is caught
			// on the next display.
			selectionChanged = false;
			markSelected(dm);
		}
		dm.updateViewTransform();
		dm.draw(d);
	}

	public void reshape(GLAutoDrawable d, int x, int y, int width, int height) {
		d.getGL().glViewport(0, 0, width, height);
	}

	public void dispose(GLAutoDrawable d) {
		setAnimator(false);
		if (highlighter != null) {
			highlighter.removeHighlightListener(this);
		}
	}
}
