package util;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * 
 * Needed to save opened Frames in order to close them, after a chosen action in the view
 *
 */
@SuppressWarnings("serial")
public class FrameManager {

	/**
	 * List contains all opened Frames
	 */
	private ArrayList<JFrame> frameList;
	private String title;

	/**
	 * Constructor of FrameManager object
	 * 
	 * @param title
	 *            title of the view
	 */
	public FrameManager(String title) {
		this.title = title;
		frameList = new ArrayList<JFrame>();
	}

	/**
	 * Method to save a frame. Adds the frame to a list an sets a new title.
	 * 
	 * @param jf
	 *            frame that will be saved
	 */
	public void addFrame(JFrame jf) {
		if (jf != null) {
			// Removing first keeps each frame in the list at most once.
			removeFrame(jf);
			frameList.add(jf);
			// The view title is prefixed, not substituted: "View" and "Plot" give "View Plot".
			jf.setTitle(title + " " + jf.getTitle());
		}
	}

	/**
	 * Method to set title of TiPS view
	 * 
	 * @param t
	 *            Title of view
	 */
	public void setNewTitle(String t) {
		this.title = t;
		for (int i = 0; i < frameList.size(); i++) {
			// Prefixes stack: after setNewTitle("New"), "View Plot" becomes "New View Plot".
			frameList.get(i).setTitle(title + " "
					+ frameList.get(i).getTitle());
		}

	}

	/**
	 * Method to remove an existing frame
	 * 
	 * @param jf
	 *            Frame
	 */
	public void removeFrame(JFrame jf) {
		if (frameList.contains(jf)) {
			JFrame o = frameList.get(frameList.indexOf(jf));
			o.dispose();
			frameList.remove(frameList.indexOf(jf));
		}
	}

	/**
	 * Method removes all active frames of a certain object
	 */
	public void removeAll() {
		// Frames are disposed but stay in the list.
		for (int i = 0; i < frameList.size(); i++) {
			frameList.get(i).dispose();
		}
	}
}
