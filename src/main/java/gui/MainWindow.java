package gui;

import data.DataStorage;

import gui.canvas.CanvasPanel;
import gui.caption.CaptionDialog;
import gui.linearview.LinearViewFrame;
import gui.menubar.DataModelObjectSelectionFrame;
import gui.menubar.MenuBar;
import gui.navi.NaviPanel;
import gui.transitionmatrix.TransitionFrame;
import gui.transitionmatrix.TransitionLineFrame;
import gui.transitionmatrix.TransitionWeightFrame;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import main.Controller;
import main.GlobalKeyEventDispatcher;

import util.FrameManager;

/** Main window of the program. */
public class MainWindow extends JFrame {

	private static final long serialVersionUID = 4146608651590201863L;

	/** default width of main window (800)*/
	public static final int WIDTH = 800;
	/** default height of main window (600)*/
	public static final int HEIGHT = 600;
	/** minimum width of the main window (480)*/
	private static final int MINWIDTH = 480;
	/** minimum height of the main window (320)*/
	private static final int MINHEIGHT = 320;
	/** Title of the program*/
	public static final String TITLE = "TiPS";
	/** Menubar as {@link MenuBar}*/
	private final MenuBar menu;
	/** Navigation panel as {@link NaviPanel}*/
	private final NaviPanel navi;
	/** CanvasPanel for bar chart visualization as {@link CanvasPanel}*/
	private final CanvasPanel canvas;
	/** main {@link Controller} instance*/
	private final Controller controller;
	/** caption dialog as {@link CaptionDialog}*/
	private final CaptionDialog caption;
	/** table dialog as {@link DataModelObjectSelectionFrame}*/
	private DataModelObjectSelectionFrame selectiontable = null;
	/** dialog as {@link LinearViewFrame}*/
	private LinearViewFrame linearView = null;
	/** dialog as {@link TransitionLineFrame}*/
	private TransitionLineFrame transionframe = null;
	/** similarity dialog */
	private JFrame similarityFrame = null;
	/** interpolation dialog */
	private JFrame itpframe = null;
	/** second interpolation dialog */
	private JFrame itpframe2 = null;
	/** dialog as {@link TransitionFrame}*/
	private TransitionFrame transionframett;
	/** dialog for fuzzy lines */
	private JFrame histframe;
	/** dialog for linear ITP computation */
	private JFrame linearITPF;

	public JFrame getlinearITPF() {
		return this.linearITPF;
	}
	
	/** dialog for weight functions */
	private TransitionWeightFrame weightframe;
	/** @see FrameManager */
	private FrameManager frameManager;

	/**
	 * @return the frameManager
	 */
	public FrameManager getFrameManager() {
		return this.frameManager;
	}

	/**
	 * Builds the controller and the panels that share it, hands this window to the controller,
	 * then creates the frame manager and caption dialog and shows the frame.
	 */
	public MainWindow() {
		super(TITLE);
		setSize(new Dimension(MainWindow.WIDTH, MainWindow.HEIGHT));
		setMinimumSize(new Dimension(MainWindow.MINWIDTH, MainWindow.MINHEIGHT));

		final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window on the screen, e.g. a 1920x1080 screen and 800x600 window give (560,
		// 240); a screen smaller than the window gives negative coordinates.
		this.setLocation((d.width - getSize().width) / 2, (d.height - getSize().height) / 2);

		// Closing disposes the frame instead of exiting, which fires windowClosed in
		// MainWindowAdapter so the managed frames are removed too.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.controller = new Controller();
		menu = new MenuBar(this.controller);
		this.canvas = new CanvasPanel(this.controller);
		this.setBackground(this.controller.getBackgroundColor());
		this.navi = new NaviPanel(this.canvas, this.controller);
		// From here the controller holds this window while caption and frameManager are still
		// null, so a callback to updateView or getFrameManager before the next two lines would
		// fail.
		this.controller.setMainWindow(this);
		this.frameManager = new FrameManager(this.getTitle());
		this.frameManager.addFrame(this.caption = new CaptionDialog(this.controller));

		final JSplitPane s = new JSplitPane(JSplitPane.VERTICAL_SPLIT, canvas, this.navi);
		// The canvas gets the top 400 pixels of the default 600 high window, the navigation panel
		// the rest.
		s.setDividerLocation(400);
		getContentPane().add(s);

		setJMenuBar(menu);
		setVisible(true);
		setFocusable(true); // so that key presses are forwarded here
		// Registered with the global focus manager, the dispatcher sees key events of every window
		// in the application, not only this frame.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(new GlobalKeyEventDispatcher(this.controller));
		this.addWindowListener(new MainWindowAdapter(this));
	}

	/** loads a settings file (.cfg) and the data file it names, or a data file directly */
	public void loadFile(final String path) {
		final File file = new File(path);
		// The extension check ignores case, so a name ending in .CFG is also read as settings.
		if (file.getName().toLowerCase().endsWith(DataStorage.SUFFIX_CFG)) {
			// if settings file: the data path comes from the settings
			this.controller.getDataStorage().loadSettings(file, true);
		} else {
			// if data points (no crf)
			this.controller.getDataStorage().loadData(file.getAbsolutePath());
		}
	}

	/** updates canvas and navigation view*/
	public void updateCanvasView() {

		this.canvas.updateView();
		this.navi.updateView();
	}

	/** 
	 * updates all views
	 * @see CanvasPanel, NaviPanel, Caption 
	 * */
	public void updateView() {
		// Optional frames are null until opened and are skipped; they get updateDataAndView here
		// as well as in updateData.
		this.navi.updateView();
		this.canvas.updateView();
		this.caption.updateView();
		if (this.selectiontable != null) {
			this.selectiontable.updateDataAndView();
		}
		if (this.linearView != null) {
			this.linearView.updateDataandView();
		}
		if (this.transionframe != null) {
			this.transionframe.updateDataAndView();
		}

		if (this.weightframe != null) {
			this.weightframe.updateDataAndView();
		}

	}

	/** 
	 * updates all data and views
	 * @see MenuBar, CanvasPanel, NaviPanel, Caption 
	 * */
	public void updateData() {
		// Unlike updateView, this also refreshes the menu bar and reads new data into every view.
		this.caption.updateData();
		this.menu.updateData();
		this.navi.updateData();
		this.canvas.updateData();
		if (this.selectiontable != null) {
			this.selectiontable.updateDataAndView();
		}
		if (this.linearView != null) {
			this.linearView.updateDataandView();
		}
		if (this.transionframe != null) {
			this.transionframe.updateDataAndView();
		}
		if (this.weightframe != null) {
			this.weightframe.updateDataAndView();
		}
	}

	/** updates only the canvas data */
	public void updateOnlyCanvas() {
		// Navigation panel, caption and optional frames keep their previous state.
		this.canvas.updateData();
	}
	
	/** updates canvas and navigation data */
	public void updateCanvasAndNavi() {
		this.canvas.updateData();
		this.navi.updateData();
	}
	
	/** @see Controller#selectionChanged(String[]) */
	public void selectionChanged(final String[] ids) {
		this.controller.selectionChanged(ids);
	}

	/** @see Controller#selectIDs(String[]) */
	public void selectIDs(final String[] ids) {
		this.controller.selectIDs(ids);
	}

	/** @see Controller#selectIDs(int[]) */
	public void selectIDs(final int[] ids) {
		this.controller.selectIDs(ids);
	}

	/** @see Controller#timeMomentsSelected(long[]) */
	public void timeMomentsSelected(final long[] idx) {
		this.controller.timeMomentsSelected(idx);
	}
	
	/** @see Controller#timeMomentsSelected(int[]) */
	public void timeMomentsSelected(final int[] idx) {
		this.controller.timeMomentsSelected(idx);
	}
	
	/** @see Controller#setTimeLabels(HashMap) */
	public void setTimeLabelsbyOrder(final HashMap<Integer, String> timeLabelsMap) {
		// Labels here are keyed by order index, unlike setTimeLabelsbyTimeIDs which keys by time
		// id.
		this.controller.setTimeLabels(timeLabelsMap);
	}

	/** @see Controller#setTimeLabelsbyTimeIDs(HashMap) */
	public void setTimeLabelsbyTimeIDs(final HashMap<Long, String> timeLabelsMap) {
		this.controller.setTimeLabelsbyTimeIDs(timeLabelsMap);
	}

	/** @see Controller#setTimeLabels(Vector) */
	public void setTimeLabels(final Vector<String> timeLabels) {
		this.controller.setTimeLabels(timeLabels);
	}

	/**
	 * @return the controller
	 */
	public Controller getController() {
		return this.controller;
	}

	/** @return the caption @see CaptionDialog*/
	public CaptionDialog getCaption() {
		return this.caption;
	}

	/** @see CaptionDialog#loadColorsFromFile*/
	public void loadColors(final String filename) {
		this.caption.loadColorsFromFile(filename, this.controller);
	}

	/**
	 * @return the selectiontable
	 */
	public DataModelObjectSelectionFrame getSelectionTable() {
		return this.selectiontable;
	}

	/**
	 * @return the linearView
	 */
	public LinearViewFrame getLinearView() {
		return this.linearView;
	}

	/**
	 * @return the transitionframe
	 */
	public TransitionLineFrame getTransitionFrame() {
		return this.transionframe;
	}

	/**
	 * @return the navi
	 */
	public NaviPanel getNavigationPanel() {
		return this.navi;
	}

	/**
	 * @return the similarityFrame
	 */
	public JFrame getSimilarityFrame() {
		return this.similarityFrame;
	}

	/**
	 * @return the itpFrame
	 */
	public JFrame getITPFrame() {
		return this.itpframe;
	}
	public JFrame getITPFrame2() {
		return this.itpframe2;
	}

	public void setNewTitle(final String title) {
		final JFrame f = transionframett;

		// The frame manager gets the same title so its frames follow this window.
		this.setTitle(title);

		this.frameManager.setNewTitle(title);
	}
}
