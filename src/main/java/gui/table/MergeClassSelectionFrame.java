/*
 * Lists the type names of the controller's selected class and lets the user pick several of them.
 * The button rewrites the data model entries of the picked types to the first picked type. It then
 * resets the storage order and the view, pushes the changed data, and reloads the list from the
 * storage.
 */
package gui.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import main.Controller;

import model.DataEntry;
import model.DataModel;

/**
 * Window listing the types (groups) of the selected class; the groups marked in the list are
 * merged into the first of them, in the data model itself.
 */
public class MergeClassSelectionFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private final DataModel dm;
	private final Controller controller;
	final JList<String> list;

	public MergeClassSelectionFrame(DataModel dm, Controller c, boolean selected) {
		super("Merge groups");
		this.dm = dm;
		this.controller = c;
		String cn = c.getDataStorage().getClassNames().get(c.getSelectedClassId());
		list = new JList<String>(c.getDataStorage().getTypeNames(cn).toArray(new String[0]));
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JButton merge = new JButton("merge selected groups");
		merge.addActionListener(e -> merge(list.getSelectedValuesList()));
		setLayout(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(merge, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(300, 400));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}

	/** Gives every entry of the groups the name of the first group, then shows the data again. */
	private void merge(List<String> groups) {
		// A merge needs at least two groups; with none or one selected the method returns.
		if (groups.size() < 2)
			return;
		int classId = controller.getSelectedClassId();
		String cn = dm.getClassNames().get(classId);
		// getSelectedValuesList returns values in list order, so the target is the topmost marked
		// group: marking B and D in A, B, C, D renames every D entry to B.
		String target = groups.get(0);
		// The group is read from the entry's class column at the selected class id; entries
		// already named as the target are set to the same name again.
		for (DataEntry de : dm.getAll())
			if (groups.contains(de.getTypes().get(classId)))
				dm.setType(de.getTimeID(), de.getObjectID(), cn, target);
		// The storage order is reset first, then the view of this class, then the data is updated,
		// and only after that is the list refilled.
		controller.getDataStorage().resetOrder();
		controller.resetView(classId);
		controller.updateData();
		list.setListData(controller.getDataStorage().getTypeNames(cn).toArray(new String[0]));
	}
}
