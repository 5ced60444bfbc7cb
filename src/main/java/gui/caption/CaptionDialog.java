/*
 * Shows a legend window listing the type names of the currently selected class, with the last type
 * in the top row. Every handler turns a table row into a type index as rowCount - (row + 1), and
 * updateView applies the same mapping in reverse. Table selection sets the canvas's emphasized
 * type, and the UP and DOWN buttons swap neighbouring types in the data storage and the weight
 * order. Colors can be changed with a chooser, or saved and loaded as lines of "name,r,g,b".
 * updateData must run before the table shows any types, because the constructor installs no model
 * of its own.
 */
package gui.caption;

import gui.transitionmatrix.tools.Renderer;

import io.TextIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import main.Controller;

/**
 * CaptionDialog class.
 * 
 */
public class CaptionDialog extends JFrame {

	/** The controller instance **/
	private final Controller controller;

	private JTable jt;
	/**
	 * The model stays unset until updateData replaces it with a new CaptionTableModel on each
	 * call.
	 */
	private DefaultTableModel model;
	/**
	 * Holds the type names in storage order, which is the reverse of the table's row order; every
	 * row-to-type mapping indexes into it.
	 */
	private ArrayList<String> tn = new ArrayList<>();

	/**
	 * The delimiter for the color file.
	 */
	public static final String del = ",";

	/**
	 * CaptionDialog constructor.
	 * 
	 * @param controller
	 *            the controller to use.
	 */
	public CaptionDialog(final Controller controller) {
		// setupDialog makes the frame visible before the table and menu are added.
		this.setLayout(new BorderLayout());
		this.controller = controller;
		setupDialog();
		createTable();
		createMenu();
		this.setTitle("Legend");
	}

	/**
	 * Creates the menu to move edit the order of types and the color.
	 */
	private void createMenu() {
		final JMenuBar menu = new JMenuBar();
		final JButton miup = getUPButton();
		final JButton midown = getDownButton();
		final JButton miColor = getChangeColorButton();
		final JButton saveColor = getSaveColorButton();
		final JButton loadColor = getLoadColorButton();
		menu.add(miup);
		menu.add(midown);
		menu.add(miColor);
		menu.add(saveColor);
		menu.add(loadColor);
		// The buttons sit in a menu bar at the bottom of the window rather than in the frame's own
		// menu slot.
		this.add(menu, "South");
	}

	/**
	 * Creates a Button to save a color file .
	 * 
	 * @return Button to save color.
	 */
	private JButton getSaveColorButton() {
		final JButton button = new JButton("Save");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final File file = Renderer.getFileSaveAs();
				// A null file means the save was cancelled, and nothing is written.
				if (file == null) {
					return;
				}
				saveColors(file.getAbsolutePath());

			}
		});
		return button;
	}

	/**
	 * Creates a Button to load a color file .
	 * 
	 * @return Button to load color.
	 */
	private JButton getLoadColorButton() {
		final JButton button = new JButton("Load");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final File f = Renderer.getFileOpen(".", controller.getMainWindow());
				if (f == null) {
					return;
				}
				final String filepath = f.getAbsolutePath();
				loadColorsFromFile(filepath, controller);
			}
		});
		return button;
	}

	/**
	 * Creates a Button to open a colordialog.
	 * 
	 * @return Button to change color.
	 */
	private JButton getChangeColorButton() {
		final JButton miColor = new JButton("Change color");
		miColor.setText("Change color");
		miColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (jt.getSelectedRowCount() == 0) {
					return;
				}
				// Converts the selected row to a type index; with 4 rows, row 0 is type 3.
				final int srow = jt.getRowCount() - (jt.getSelectedRows()[0] + 1);
				changeColor(srow);
			}
		});
		return miColor;
	}

	/**
	 * Opens the ColorDialog.
	 * 
	 * @param srow
	 *            the row to edit the color.
	 */
	private void changeColor(final int srow) {
		// The current color is looked up through the type's data index for the selected class,
		// which is also the key later used to store the new color.
		final Color initialColor = controller.getColorFactory().getColor(
				controller
						.getDataStorage()
						.getDataIndices()
						.get(controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId()))
						.get(tn.get(srow)), tn.size());

		final Color newcolor = JColorChooser.showDialog(this, "Choose color", initialColor);
		// The chooser returns null when cancelled, which leaves the color unchanged.
		if (newcolor != null) {
			final String srowstr = tn.get(srow);
			final int index = controller
					.getDataStorage()
					.getDataIndices()
					.get(controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId()))
					.get(srowstr);
			controller.getColorFactory().setColor(index, newcolor);
			controller.updateView();

		}
	}

	/**
	 * Creates a Button to move up the captions .
	 * 
	 * @return Button to move up.
	 */
	private JButton getUPButton() {
		final JButton miup = new JButton("UP");
		miup.setText("UP");
		miup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (jt.getSelectedRowCount() == 0) {
					return;
				}
				final int srow = jt.getRowCount() - (jt.getSelectedRows()[0] + 1);
				// The top row is the last type, so it cannot move up any further.
				if (srow >= tn.size() - 1) {
					return;
				}
				final String cn = controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId());
				final ArrayList<String> newtn = new ArrayList<>();
				// This swaps positions srow and srow + 1: for [a, b, c, d] and srow 1, the result
				// is [a, c, b, d].
				for (int i = 0; i < tn.size(); i++) {
					if (i < srow) {
						newtn.add(tn.get(i));
					}
					if (i == srow) {
						newtn.add(tn.get(srow + 1));
						newtn.add(tn.get(srow));
					}
					if (i > srow + 1) {
						newtn.add(tn.get(i));
					}
				}
				// The weight order and the stored type order are swapped the same way, and the
				// emphasized type moves to srow + 1 so the highlight follows the type that moved.
				controller.setWeightOrder(srow, srow + 1);
				controller.getDataStorage().setNewOrderforClass(cn, newtn);
				controller.setCanvasEmphasizeTypeID(srow + 1);
				controller.getMainWindow().updateData();
				controller.getMainWindow().updateView();
			}
		});
		return miup;
	}

	/**
	 * Creates a Button to move down the captions .
	 * 
	 * @return Button to move down.
	 */
	private JButton getDownButton() {
		final JButton midown = new JButton("DOWN");
		midown.setText("DOWN");
		midown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (jt.getSelectedRowCount() == 0) {
					return;
				}
				final int srow = jt.getRowCount() - (jt.getSelectedRows()[0] + 1);
				// Type 0 is the bottom row, so it cannot move down.
				if (srow <= 0) {
					return;
				}
				final String cn = controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId());
				final ArrayList<String> newtn = new ArrayList<>();
				// This swaps positions srow - 1 and srow: for [a, b, c, d] and srow 2, the result
				// is [a, c, b, d].
				for (int i = 0; i < tn.size(); i++) {
					if (i < srow - 1) {
						newtn.add(tn.get(i));
					}
					if (i == srow) {
						newtn.add(tn.get(srow));
						newtn.add(tn.get(srow - 1));
					}
					if (i > srow) {
						newtn.add(tn.get(i));
					}
				}
				// The emphasized type becomes srow - 1, so the selection follows the type that
				// moved.
				controller.setWeightOrder(srow, srow - 1);
				controller.getDataStorage().setNewOrderforClass(cn, newtn);
				controller.setCanvasEmphasizeTypeID(srow - 1);
				controller.getMainWindow().updateData();
				controller.getMainWindow().updateView();
			}
		});
		return midown;
	}

	/**
	 * Sets up the CaptionDialog.
	 */
	private void setupDialog() {
		// Closing only hides the frame, so the same instance and its table can be shown again.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.setResizable(true);
		this.setVisible(true);
		final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is placed 400 pixels right of and 300 pixels above the screen centre.
		this.setLocation((d.width / 2) + 400, (d.height / 2) - 300);
		this.setLayout(new BorderLayout());
	}

	/**
	 * Creates the table with data.
	 */
	private void createTable() {

		// model is still unset here; updateData installs the real model later.
		this.jt = new JTable(model);
		this.jt.setDefaultRenderer(String.class, new StringCellRenderer());
		// String cells are colored by the renderer below and edited with CaptionStringCellEditor.
		this.jt.setDefaultEditor(String.class, new CaptionStringCellEditor());
		this.jt.setRowMargin(0);
		this.jt.setDragEnabled(false);
		// Single selection matters because every handler reads only the first selected row.
		this.jt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		final CaptionTableSelectionListener listener = new CaptionTableSelectionListener(jt, controller);
		jt.getSelectionModel().addListSelectionListener(listener);

		// The table is not inside a scroll pane, so its header has to be added to the frame
		// directly to be visible.
		this.add(this.jt.getTableHeader(), "First");
		this.add(this.jt, "Center");
	}

	/**
	 * Updates the data in the CaptionDialog.
	 */
	public void updateData() {
		final String cn = controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId());
		this.tn = controller.getDataStorage().getTypeNames(cn);
		this.model = new CaptionTableModel();

		Vector<String> data1;
		data1 = new Vector<>();
		// Runs from the last index down to 0, so the last type ends up in the first row.
		for (int i = tn.size(); --i > -1;) {
			data1.add(tn.get(i));
		}
		// The single column is titled with the selected class name.
		this.model.addColumn(cn, data1);
		this.jt.setModel(this.model);
		this.jt.repaint();
		// pack resizes the frame to fit the new number of rows.
		this.pack();
	}

	/**
	 * Updates selection of rows.
	 */
	public void updateView() {
		final int val = controller.getCanvasEmphasizeTypeID();
		if (val > -1) {
			// A type id of -1 means nothing is emphasized; otherwise, with 4 types, id 0 maps back
			// to row 3. Selecting that row fires the selection listener, which sets the same id
			// again.
			final int cnt = tn.size() - (val + 1);
			this.jt.setRowSelectionInterval(cnt, cnt);
		} else {
			this.jt.clearSelection();
		}

	}

	/**
	 * Saves the colors of the current classtypes to a file.
	 * 
	 * @param path
	 *            the path of the file.
	 */
	public void saveColors(final String path) {

		final TextIO textIO = new TextIO();
		final ArrayList<String> al = new ArrayList<>();

		// Writes one line per type in storage order, for example "walk,255,0,0".
		for (int i = 0; i < tn.size(); i++) {
			final String colorname = tn.get(i);
			final Color initialColor = controller
					.getColorFactory()
					.getColor(
							controller.getDataStorage().getDataIndices()
									.get(controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId()))
									.get(colorname), tn.size());
			final String outclorstr = colorname + del + initialColor.getRed() + del + initialColor.getGreen() + del
					+ initialColor.getBlue();
			al.add(outclorstr);
		}
		textIO.saveFile(al, path);
	}

	/**
	 * Loads the colors of the TypeNames from a file.
	 * 
	 * @param filepath
	 *            the path for the color file.
	 * @param ctrl
	 *            the controller instance.
	 */
	public void loadColorsFromFile(final String filepath, final Controller ctrl) {
		final String cn = controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId());
		final ArrayList<String> colornames = controller.getDataStorage().getTypeNames(cn);
		final TextIO textIO = new TextIO();
		// Lines that do not split into exactly four fields are skipped, a non-numeric component
		// throws NumberFormatException, and a value outside 0 to 255 makes the Color constructor
		// throw.
		final ArrayList<String> al = textIO.readFile(filepath);
		for (final String s : al) {
			final String[] res = s.split(del);
			if (res.length == 4) {
				final String colorname = res[0];
				final int r = Integer.parseInt(res[1]);
				final int g = Integer.parseInt(res[2]);
				final int b = Integer.parseInt(res[3]);
				final Color newcolor = new Color(r, g, b);
				int itn = -1;
				// Names are matched without regard to case, and the first match wins; names not
				// found in the selected class are ignored.
				for (int it = 0; it < colornames.size(); it++) {
					if (colornames.get(it).equalsIgnoreCase(colorname)) {
						itn = it;
						break;
					}
				}
				if (itn >= 0) {
					final int index = ctrl.getDataStorage().getDataIndices()
							.get(ctrl.getDataStorage().getClassNames().get(ctrl.getVo().getSelectedClassId())).get(colornames.get(itn));
					controller.getColorFactory().setColor(index, newcolor);
				}

			}
		}
		// The view is refreshed once after the whole file is read, not once for each color.
		ctrl.getMainWindow().updateData();
		ctrl.updateView();
	}

	/**
	 * Defines a renderer class so that each of table cells can be colored according to the colors in the color map.
	 */
	private class StringCellRenderer implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {

			// A new text field is built for each cell, so background and font settings never carry
			// over between cells.
			final JTextField tf = new JTextField();
			tf.setBorder(null);

			if (value != null) {
				tf.setText(value.toString());

				final String className = controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId());
				final Hashtable<String, Integer> dataIndices = controller.getDataStorage().getDataIndices().get(className);
				if (dataIndices != null) {
					final Integer colorIndex = dataIndices.get(value);
					if (colorIndex != null) {
						final int rowCount = table.getRowCount();
						// The color comes from the type's data index, with the table's row count
						// passed as the total; if no index or no color is found, the default
						// background is kept.
						final Color color = controller.getColorFactory().getColor(colorIndex, rowCount);
						if (color != null) {
							tf.setBackground(color);
						}
					}
				}
				if (isSelected) {
					tf.setFont(new Font("SansSerif", Font.BOLD, 14));
				}
			} else {
				// A null cell value is shown as "selected".
				tf.setText("selected");
			}
			return tf;
		}
	}
}
