/*
 * Builds the application's menu bar and wires each item to the shared Controller, which supplies
 * the data storage, main window and view state that the handlers read or change. The File, class,
 * settings, filter, highlight and time point menus are separate classes. The Show, Transition and
 * Selection menus and the Order item are built here with anonymous listeners. Most handlers read
 * the current selection from the controller and then either open a frame and register it with the
 * main window's frame manager, or change the selection and ask the window or controller to refresh
 * data and view.
 */
package gui.menubar;

import quariRix.DataUtils;
import quariRix.OnlyTransitions;

import data.DataStorage;

import gui.MainWindow;
import gui.histogram.CellHistPane;
import gui.linearview.LinearViewFrame;
import gui.navi.BarSelection;
import gui.table.MergeClassSelectionFrame;
import gui.transitionmatrix.TransitionLineFrame;
import gui.transitionmatrix.TransitionWeightFrame;

import io.IOUtility;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import main.Controller;

import model.DataModel;

public class MenuBar extends JMenuBar {
    private static final long serialVersionUID = 1751167176642205588L;

    /**
     * Set before any submenu is built, because each submenu receives it. Listeners read it when
     * they fire, not when they are created.
     */
    private Controller controller;

    /**
     * Kept as fields, unlike the other menus, so updateData can refresh them after the data
     * changes.
     */
    private final ClassMenu classmenu;

    private final SettingsMenu settingsMenu;

    private final FilterMenu filterMenu;

    private final HighlightMenu highlightMenu;

    /**
     * Menus appear in the order they are added: File, class, settings, filters, highlight, Show,
     * Transition, time points, Selection, and the Order item.
     */
    public MenuBar(Controller c) {
        setController(c);

        setController(c);
        add(new FileMenu(this.controller));

        add(classmenu = new ClassMenu(this.controller));
        add(settingsMenu = new SettingsMenu(this.controller));
        add(filterMenu = new FilterMenu(this.controller));
        add(highlightMenu = new HighlightMenu(this.controller));
        addShowLegend();
        addTransitionMatrix();
        addSelectTimePoints();
        addSelectObjects();
        addChangeReihenFolge();

    }

    /**
     * Adds a top-level Order item that rotates the display order of the selected class's entries
     * by count positions and then redraws the main window.
     */
    private void addChangeReihenFolge() {
        JMenuItem test = new JMenuItem("Order");
        test.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected class id indexes the class name list, so it must lie within that
                // list's range.
                int classID = controller.getSelectedClassId();
                ArrayList<String> classes = controller.getDataStorage()
                        .getClassNames();
                String currclass = classes.get(classID);

                ArrayList<String> newOrder = new ArrayList<String>();

                // getNewOrder is called again for each element, and every result is indexed with
                // the same rotation.
                int size = controller.getDataStorage().getNewOrder(currclass)
                        .size();
                for (int i = 0; i < size; i++) {
                    // Element i comes from position (i + count) mod size, a left rotation: with
                    // [a, b, c] and count 1 the new order is [b, c, a]. An empty order gives size
                    // 0, the loop never runs, and an empty list is stored.
                    int order = (i + count) % size;
                    newOrder.add(controller.getDataStorage()
                            .getNewOrder(currclass).get(order));
                }

                // count grows after every click, so the next click shifts by one more position.
                count++;

                controller.getDataStorage().setOrderForClass(currclass,
                        newOrder);

                // repaint view
                controller.getMainWindow().updateData();
                controller.getMainWindow().updateView();
            }

        });
        add(test);
    }

    /**
     * Static, so it is shared by every MenuBar instance. It starts at 1 so that the first click
     * already moves the order by one.
     */
    private static int count = 1;

    /**
     * Builds the Show menu with the legend, the full and selected-object tables, the
     * selected-object line view and the merge dialog.
     */
    private void addShowLegend() {
        JMenu showmenu = new JMenu("Show");

        JMenuItem test = new JMenuItem(" Legend ");
        test.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The legend is shown by making the main window's caption visible.
                controller.getMainWindow().getCaption().setVisible(true);
            }
        });

        JMenuItem showDataTable = new JMenuItem(" Show data table");
        showDataTable.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                DataStorage ds = controller.getDataStorage();
                DataModel dm = ds.getDataModel();
                boolean selected = false;
                // false marks this as the full-model table; the selected-objects table below
                // passes true.
                DataModelObjectSelectionFrame dsFrame = new DataModelObjectSelectionFrame(dm,
                        MenuBar.this.controller, selected);
                dsFrame.pack();
                controller.getMainWindow().getFrameManager().addFrame(dsFrame);
            }
        });

        JMenuItem showObjectTable = new JMenuItem(" Show selected objects table");
        showObjectTable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                ArrayList<Integer> ids = controller.getVo().getCanvasEmphasizeObjectIDs();
                DataModel dm = controller.getDataStorage().getDataModel();
                // The model is narrowed first to the emphasized object ids and then to the first
                // entry of getTimeIDs(false), so the table shows those objects at that one time id
                // only.
                DataModel sdm = dm.getEntriesBy(ids, DataModel.IDType.OBJECTID)
                        .getEntriesBy(dm.getTimeIDs(false).get(0));
                // A null or an empty narrowed model ends the action without opening a frame.
                if (sdm == null) {
                    return;
                }
                if (sdm.isEmtpyModel()) {
                    return;
                }
                boolean selected = true;
                DataModelObjectSelectionFrame dsFrame = new DataModelObjectSelectionFrame(sdm,
                        MenuBar.this.controller, selected);
                controller.getMainWindow().getFrameManager().addFrame(dsFrame);
                dsFrame.pack();

            }
        });
        JMenuItem showMergeTable = new JMenuItem(" Merge groups");
        showMergeTable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                DataModel dm = controller.getDataStorage().getDataModel();
                // The merge frame is built and packed but, unlike the other Show items, is not
                // registered with the frame manager here.
                MergeClassSelectionFrame dsFrame = new MergeClassSelectionFrame(dm, MenuBar.this.controller,
                        true);
                dsFrame.pack();
            }
        });

        JMenuItem showObjectLV =
                new JMenuItem(" Show selected objects line view");
        showObjectLV.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                ArrayList<Integer> ids = controller.getVo().getCanvasEmphasizeObjectIDs();
                ArrayList<Long> seltps = new ArrayList<Long>();
                // Each selected time bar is turned into a time id through its index. Bars whose
                // index maps to no time id are dropped, so the line view gets only resolvable
                // times.
                for (BarSelection b : controller.getVo().getSelectedTimeMomentBars()) {
                    Long tid = controller.getDataStorage().getTimeID(b.getIndex());
                    if (tid != null) {
                        seltps.add(tid);
                    }
                }
                LinearViewFrame dsFrame =
                        new LinearViewFrame(
                                MenuBar.this.controller,
                                ids,
                                seltps);
                dsFrame.pack();
                dsFrame.setVisible(true);
                controller.getMainWindow().getFrameManager().addFrame(dsFrame);
            }
        });

        showmenu.add(test);
        showmenu.add(showDataTable);
        showmenu.add(showObjectTable);
        showmenu.add(showObjectLV);
        showmenu.add(showMergeTable);

        add(showmenu);
    }

    /**
     * Builds the Transition menu with the weight matrix, transition matrix, TT plot,
     * transitions-only and histogram items.
     */
    private void addTransitionMatrix() {
        JMenu m = new JMenu("Transition");

        JMenuItem w_menuItem = new JMenuItem("Show weight-matrix");
        w_menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TransitionWeightFrame tw = new TransitionWeightFrame(controller, false);
                tw.pack();
                controller.getMainWindow().getFrameManager().addFrame(tw);

            }
        });
        m.add(w_menuItem);

        JMenuItem test = new JMenuItem("Show transition matrix");
        test.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // 1 is the default shown in the input dialog; the answer replaces it.
                int interval = 1;
                String res = JOptionPane.showInputDialog(controller.getMainWindow(),
                        "What intervals? e.g. each 12th point", interval);
                // dialog was cancelled
                if (res == null) {
                    return;
                }
                // The answer must parse as an int. A non-numeric answer throws
                // NumberFormatException before any frame is created.
                interval = Integer.parseInt(res);
                TransitionLineFrame tl =
                        new TransitionLineFrame(
                                controller,
                                interval,
                                false);
                tl.pack();
                controller.getMainWindow().getFrameManager().addFrame(tl);
                tl.setVisible(true);
            }
        });
        m.add(test);
        JMenuItem testNew = new JMenuItem("Show transition matrix for selected time points");
        testNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // The interval is fixed at 1 here, with no prompt.
                TransitionLineFrame tl =
                        new TransitionLineFrame(
                                controller,
                                1, false, true);
                tl.pack();
                controller.getMainWindow().getFrameManager().addFrame(tl);
                tl.setVisible(true);
            }
        });
        m.add(testNew);

        JMenuItem test2 = new JMenuItem("Show transition TT Plot");
        test2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DataUtils.showTTPlot(controller, null, null);
            }
        });
        m.add(test2);

        JMenuItem test3 = new JMenuItem("Show only transitions");
        test3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The wait cursor stays until the reset below, which runs on both the success path
                // and the IOException path.
                controller.getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
                DataModel dmout =
                        OnlyTransitions.getDataModelOnlyTransitions(
                                controller.getDataStorage().getDataModel(),
                                controller.getSelectedClassId());

                // The transitions-only model is written to one fixed relative path in the working
                // directory, so every use writes the same file, which is then opened in a new,
                // separate MainWindow.
                String path = "./dmout.fv2";
                try {
                    IOUtility.saveDataIDataFormat(dmout, new File(path));
                    MainWindow mw = new MainWindow();
                    mw.loadFile(path);
                    // The new window gets the same selected class id and, when one is set, the
                    // same selection listener, so it starts on the class the transitions were
                    // computed for.
                    mw.getController().setSelectedClassId(
                            controller.getSelectedClassId());
                    if (controller.getSelectionListener() != null) {
                        mw.getController().setSelectionListener(
                                controller.getSelectionListener());
                    }

                } catch (IOException e1) {
                    // A failed save or load is only printed, and the cursor is still reset
                    // afterwards.
                    e1.printStackTrace();
                }

                controller.getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
        m.add(test3);

        JMenuItem test4 = new JMenuItem("Show number of transitions histogram");
        test4.addActionListener(new ActionListener() {
            // One frame belongs to this listener and is reused by every click. Each click gives it
            // a new content pane, then packs and shows it again.
            JFrame f = new JFrame();

            @Override
            public void actionPerformed(ActionEvent e) {
                CellHistPane pane = new CellHistPane(controller);
                pane.setOpaque(true); // content panes must be opaque
                f.setContentPane(pane);

                f.setTitle("Distribution of the number of transitions for objects");

                // DISPOSE_ON_CLOSE releases the window but keeps the frame object, so the next
                // click can pack and show it again.
                f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                // Display the window.
                f.pack();
                f.setVisible(true);

                // A new listener is added on every click. Only windowClosed does anything: it
                // removes the frame from the frame manager.
                f.addWindowListener(new WindowListener() {

                    @Override
                    public void windowOpened(WindowEvent e) {
                    }

                    @Override
                    public void windowIconified(WindowEvent e) {
                    }

                    @Override
                    public void windowDeiconified(WindowEvent e) {
                    }

                    @Override
                    public void windowDeactivated(WindowEvent e) {
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                    }

                    @Override
                    public void windowClosed(WindowEvent e) {
                        controller.getMainWindow().getFrameManager().removeFrame(f);
                    }

                    @Override
                    public void windowActivated(WindowEvent e) {
                    }
                });
                // Registered with the frame manager on every click, after the frame is already
                // visible.
                controller.getMainWindow().getFrameManager().addFrame(f);
            }
        });
        m.add(test4);
        add(m);
    }

    private void addSelectTimePoints() {
        JMenu m = new TimePointsSelectionMenu(controller);
        add(m);
    }

    private void addSelectObjects() {
        JMenu m = new JMenu("Selection");
        m.add(selectbyobjectid());
        m.add(selectbytransitions());
        add(m);
    }

    /**
     * Groups objects by the sequence of type labels they pass through for the selected class and
     * lets the user pick one sequence. It then emphasizes that sequence's objects and selects the
     * time steps of their transitions.
     */
    private JMenuItem selectbytransitions() {
        JMenuItem mi = new JMenuItem("Select by transitions sequence");
        mi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // The sequences are built from the transitions-only model, while the transition
                // times further down come from the full model.
                DataModel dmout =
                        OnlyTransitions.getDataModelOnlyTransitions(
                                controller.getDataStorage().getDataModel(),
                                controller.getSelectedClassId());
                int id = controller.getSelectedClassId();
                dmout.getTimeIDs(true);
                // The selected class id indexes both the class names and each entry's type list.
                String classname = dmout.getClassNames().get(id);
                dmout.getTypes(classname, true);

                HashSet<String> transitionslist = new HashSet<String>();
                HashMap<String, ArrayList<Integer>> transitionsmap = new HashMap<String, ArrayList<Integer>>();
                for (Integer oid : dmout.getObjectIDs(true)) {
                    String s = "";
                    DataModel dmoid = dmout.getEntriesBy(oid.intValue());
                    ArrayList<Long> timesoid = dmoid.getTimeIDs(true);
                    for (Long aTimesoid : timesoid) {
                        // For each object, the type at index id is read at each of its time ids
                        // and joined with commas: an object with types A, B, C at its three times
                        // yields "A,B,C".
                        String s1 = dmoid.get(aTimesoid.longValue(), oid.intValue()).getTypes().get(id);
                        if (s.isEmpty()) {
                            s = s1;
                        } else {
                            s += "," + s1;
                        }
                    }
                    transitionslist.add(s);
                    // Objects with the same sequence share one list keyed by the sequence, so two
                    // objects reading "A,B" end up together under key "A,B".
                    if (transitionsmap.containsKey(s)) {
                        ArrayList<Integer> oidl = transitionsmap.get(s);
                        oidl.add(oid);
                        transitionsmap.put(s, oidl);
                    } else {
                        ArrayList<Integer> oidl = new ArrayList<Integer>();
                        oidl.add(oid);
                        transitionsmap.put(s, oidl);
                    }
                }
                System.out.println(" transitions: ");

                String[] transitionsliststring =
                        new String[transitionsmap.keySet().size()];
                // Keys are sorted so the dialog lists the sequences alphabetically, each followed
                // by its object count, for example "A,B: 2".
                ArrayList<String> ss = new ArrayList<String>(transitionsmap.keySet());
                Collections.sort(ss);

                for (int i = 0; i < ss.size(); i++) {
                    String s = ss.get(i);
                    transitionsliststring[i] = s + ": " + transitionsmap.get(s).size();
                }

                // The first sorted entry is preselected, which needs at least one object in the
                // model.
                String selection = (String) JOptionPane.showInputDialog(
                        controller.getMainWindow(),
                        "Highlight objects in this transition",
                        "Transitions", JOptionPane.QUESTION_MESSAGE, null,
                        transitionsliststring,
                        transitionsliststring[0]);
                System.out.println(selection);
                // dialog was cancelled
                if (selection == null) {
                    controller.getMainWindow().setCursor(
                            new Cursor(Cursor.DEFAULT_CURSOR));
                    return;
                }
                // The text before the first colon is used as the map key, so "A,B: 2" looks up
                // "A,B".
                ArrayList<Integer> selid =
                        transitionsmap.get(selection.split(":")[0]);
                if (selid != null) {
                    controller.setCanvasEmphasizeObjectIDs(selid);
                    // Transition times are taken from the full data model for the same class and
                    // the chosen ids. They are time ids and are converted to time steps, dropping
                    // any that have no step.
                    ArrayList<Long> newtimes =
                            OnlyTransitions.getTransitionTimesForObjectIDs(
                                    controller.getDataStorage().getDataModel(),
                                    controller.getSelectedClassId(), selid);
                    if (newtimes.size() > 0) {
                        ArrayList<Integer> tids = new ArrayList<Integer>();
                        for (Long lt : newtimes) {
                            Integer tid = controller.getDataStorage().getTimeStep(lt);
                            if (tid != null) {
                                tids.add(tid);
                            }
                        }
                        boolean show = true;
                        // More than 20 steps asks for confirmation. Only an explicit No skips the
                        // selection; Yes, Cancel or closing the dialog still selects the steps.
                        if (tids.size() > 20) {
                            int res =
                                    JOptionPane.showConfirmDialog(
                                            controller.getMainWindow(), "There are " + tids.size()
                                                    + " times to show. Do you really want to do it?");
                            if (res == JOptionPane.NO_OPTION) {
                                show = false;
                            }
                        }
                        if (show) {
                            controller.selectTimeMoments(tids, true);
                            controller.updateData();
                            controller.updateView();
                        }

                    }

                }

                // The cursor is reset on every path that reaches here, including when the chosen
                // ids or their transition times are empty.
                controller.getMainWindow().setCursor(
                        new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
        return mi;
    }

    /**
     * Parses a comma-separated list of object ids and emphasizes those objects on the canvas.
     */
    private JMenuItem selectbyobjectid() {
        JMenuItem mi = new JMenuItem("Select by object ids");
        mi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String res =
                        JOptionPane.showInputDialog(
                                controller.getMainWindow(),
                                " Object ids (comma separated) ");
                // dialog was cancelled
                if (res == null) {
                    return;
                }
                String[] ids = res.split(",");
                ArrayList<Integer> idss = new ArrayList<Integer>();

                for (String id1 : ids) {
                    try {
                        // Entries are trimmed first, so " 5" is read as 5. An empty
                        // answer gives an empty list.
                        Integer id = Integer.parseInt(id1.trim());
                        idss.add(id);
                    } catch (NumberFormatException e1) {
                        // entries that are not numbers are skipped
                    }
                }
                // The list is passed even when every entry was skipped, so an empty or all-invalid
                // answer still sets the emphasis to an empty list.
                controller.setCanvasEmphasizeObjectIDs(idss);
                controller.updateCanvasData();
                controller.updateView();

            }
        });

        return mi;
    }

    /**
     * Used by the constructor. Listeners read the field when they fire, so a later call changes
     * what they act on.
     */
    void setController(Controller c) {
        this.controller = c;
    }

    /**
     * Resolves a comma-separated list of time labels or numeric time ids, adds the matching time
     * steps to the controller's selected time moments or removes them, then refreshes the canvas,
     * the navigation and the view.
     */
    void addUserchosenTimePoints(String res, boolean add) {
        // Null or empty input returns at once, with no refresh.
        if (res == null) {
            return;
        }
        if (res.isEmpty()) {
            return;
        }
        String[] tps = res.split(",");
        ArrayList<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < tps.length; i++) {
            // Each entry becomes a time id. Ids that map to no time step are ignored in the loop
            // below.
            Long id = getTimeFromLabel(tps, ids, i);
            if (id != null) {
                ids.add(id);
            }

        }
        for (Long id : ids) {
            Integer iid = controller.getDataStorage().getTimeStep(id);
            if (iid != null)
            {
                if (add) {
                    // In add mode the step is appended without checking for duplicates, and the
                    // whole list is handed back to the controller.
                    ArrayList<Integer> iids = controller.getSelectedTimeMoments();
                    iids.add(iid);
                    controller.selectTimeMoments(iids, false);
                } else {
                    ArrayList<Integer> iids = controller.getSelectedTimeMoments();
                    // In remove mode, entries equal to the step are removed from the list before
                    // it is handed back.
                    for (int i = 0; i < iids.size(); i++) {
                        if (iids.get(i).intValue() == iid.intValue()) {
                            iids.remove(i);
                        }
                    }
                    controller.selectTimeMoments(iids, false);
                }
            }
        }
        // The refresh runs once, after all entries are handled.
        controller.getMainWindow().updateCanvasAndNavi();
        controller.getMainWindow().updateView();

    }

    /**
     * Matches the trimmed entry case-insensitively against the trimmed keys of the time label map
     * and otherwise parses it as a long. For example, with label "T1" mapped to 100, "t1" gives
     * 100 and "5" gives 5.
     */
    private Long getTimeFromLabel(String[] tps, ArrayList<Long> ids, int i) {
        Long id = null;
        String time = tps[i].trim().toLowerCase();
        HashMap<String, Long> timelabels =
                controller.getDataStorage().getTimeLabelsMapBack();
        if (timelabels != null) {
            // Every key is checked, so if several labels match, the last one in the map's
            // iteration order wins.
            for (String label : timelabels.keySet()) {
                if (time.equalsIgnoreCase((label).trim())) {
                    id = timelabels.get(label);
                }
            }
        }
        if (id == null) {
            // Text that is neither a label nor a number throws NumberFormatException. This leaves
            // addUserchosenTimePoints before any selection change or refresh.
            id = Long.parseLong(tps[i].trim());
        }
        return id;
    }

    /**
     * Refreshes the class, settings, filter and highlight menus after the data changes.
     */
    public void updateData() {
        this.classmenu.updateData();
        settingsMenu.updateData();
        filterMenu.updateData();
        highlightMenu.updateData();
    }

}
