/*
 * Window with a sortable, multi-select table of data entries; a button sends the object ids of the
 * selected rows to the Controller as emphasized objects. init builds the panel, table and button
 * and shows the frame. updateDataAndView rebuilds the table from the currently emphasized objects,
 * restricted to the first time id. The field dm always backs the table, so rows are mapped back to
 * entries through it. Closing the window removes the main window's selection table from the frame
 * manager.
 */
package gui.menubar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableRowSorter;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class DataModelObjectSelectionFrame extends JFrame {

	private static final long serialVersionUID = -4513386921195992269L;
	JPanel p;
	/**
	 * Model behind the current table; the button reads entries from it, so it must be replaced
	 * whenever the table is.
	 */
	DataModel dm;
	private final Controller controller;
	private JTable table;
	private TableRowSorter<DMTableModel> sorter;
	JScrollPane scrollPane;

	private boolean selected = false;

	public DataModelObjectSelectionFrame(DataModel dm, Controller controll, boolean selected) {
		this.dm = dm;
		this.selected = selected;
		this.controller = controll;
		init();

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				controller.getMainWindow().getFrameManager().removeFrame(controller.getMainWindow().getSelectionTable());
			}
		});

	}

	/**
	 * Swaps the table for one listing the emphasized objects at the first time id; if that filter
	 * leaves no entries, the table is removed and the old model stays.
	 */
	public void updateDataAndView() {
		if (this.p == null) {
			return;
		}
		if (scrollPane != null)
			p.remove(scrollPane);
		
		ArrayList<Integer> ids = controller.getVo().getCanvasEmphasizeObjectIDs();

		DataModel dm = controller.getDataStorage().getDataModel();
		DataModel sdm = dm.getEntriesBy(ids, DataModel.IDType.OBJECTID).getEntriesBy(dm.getTimeIDs(false).get(0));
		if (sdm == null) {
			if (table != null)
				scrollPane.remove(table);
			return;
		}
		if (sdm.isEmtpyModel()) {
			if (table != null)
				scrollPane.remove(table);
			return;
		}
		
		DMTableModel model1 = new DMTableModel(sdm);
		// Keeps the button's row lookup aligned with the new table, since the local dm above
		// shadows this field.
		this.dm = sdm;
		sorter = new TableRowSorter<DMTableModel>(model1);
        table = new JTable(model1);
		table.setRowSorter(sorter);

		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		scrollPane = new JScrollPane(table);
		// Index 0 puts the table back above the menu bar that init added after it.
		p.add(scrollPane, 0);
		p.revalidate();
		this.repaint();
	}

	private void init() {
		this.p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setBackground(Color.WHITE);
		p.setPreferredSize(new Dimension(1000, 700));
		this.setPreferredSize(p.getSize());

		DMTableModel model = new DMTableModel(dm);

		sorter = new TableRowSorter<DMTableModel>(model);

		table = new JTable(model);
		table.setRowSorter(sorter);

		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		scrollPane = new JScrollPane(table);
		p.add(scrollPane);

		JMenuBar menu = new JMenuBar();

		JButton showGraphsButton = new JButton("highlight selected objects");
		showGraphsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (table.getSelectedRowCount() > 0) {
					int[] rowsSelected = table.getSelectedRows();
					// A set, because several selected rows can share an object id; each id is
					// passed on once.
					Collection<Integer> elements = new HashSet<Integer>();
					for (int c : rowsSelected) {
						// Selected rows are in view order after sorting, so they are converted to
						// model rows before indexing dm.
						int modelRow = table.convertRowIndexToModel(c);
						DataEntry de = dm.getAll().get(modelRow);
						elements.add(de.getObjectID());
					}
					controller.setCanvasEmphasizeObjectIDs(new ArrayList<Integer>(elements));

				}

			}
		});
		menu.add(showGraphsButton, BorderLayout.EAST);
		p.add(menu);
		p.setOpaque(true);
		setContentPane(p);
		this.setPreferredSize(new Dimension(200, 500));
		this.pack();
		this.setVisible(true);

	}

}
