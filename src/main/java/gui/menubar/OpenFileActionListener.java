/*
 * Opens a file chosen in a file dialog and loads it into the controller's data storage as
 * settings, weights or data. The filetype given to the constructor only picks the filter the
 * dialog starts with. What gets loaded is decided later by the chosen file's extension.
 */
package gui.menubar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import main.Controller;

class OpenFileActionListener implements ActionListener {
    private final JFileChooser fc;
    private final Controller controller;

    /**
     * These values match the constructor's switch cases 0, 1 and 2.
     */
    public static int DATA = 0;
    public static int SETTINGS = 1;
    public static int WEIGHTS = 2;

    private FileFilter data_filefilter;
    private FileFilter settings_filefilter;
    private FileFilter weights_filefilter;

    public OpenFileActionListener(Controller controller, int filetype) {
        this.controller = controller;
        // The dialog starts in the working directory. The same chooser is reused on every action,
        // so it keeps its last directory between uses.
        fc = new JFileChooser(".");

        // The filters must exist before the switch below selects one.
        createFilters();

        switch (filetype) {
            case 0:
                fc.setFileFilter(data_filefilter);
                break;
            case 1:
                fc.setFileFilter(settings_filefilter);
                break;
            case 2:
                fc.setFileFilter(weights_filefilter);
                break;
            // Any other filetype leaves the chooser's default filter in place.
            default:
                break;
        }

    }

    private void createFilters() {
        // Datafilter
        data_filefilter = new FileFilter() {

            @Override
            public String getDescription() {
                return "Feature Vector 2 (.fv2)";
            }

            @Override
            public boolean accept(File f) {
                // Directories are accepted so the user can browse into them; the extension test
                // ignores case.
                return f.getName().toLowerCase().endsWith(".fv2")
                        || f.isDirectory();
            }
        };

        settings_filefilter = new FileFilter() {

            @Override
            public String getDescription() {
                return "Setting file (*.cfg)";
            }

            @Override
            public boolean accept(File f) {
                return f.isDirectory()
                        || f.getName().toLowerCase().endsWith(".cfg");
            }
        };

        weights_filefilter = new FileFilter() {

            @Override
            public String getDescription() {
                return "Weights file (*.wgt)";
            }

            @Override
            public boolean accept(File f) {
                return f.isDirectory()
                        || f.getName().toLowerCase().endsWith(".wgt");
            }
        };

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int returnVal = fc.showOpenDialog(controller.getMainWindow());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile() == null) {
                return;
            }
            File file = fc.getSelectedFile();
            // The extension, compared case-insensitively, decides the action whatever filetype the
            // listener was made with: .cfg loads settings, .wgt loads weights, and any other name
            // is loaded as data.
            if (file.getName().toLowerCase().endsWith(".cfg")) {
                controller.getDataStorage().loadSettings(file, true);
            } else {
                if (file.getName().toLowerCase().endsWith(".wgt")) {
                    controller.getDataStorage().loadWeights(file);
                } else {
                    controller.getDataStorage().loadData(file.getAbsolutePath());

                    // Data files are loaded into both the main storage and the test storage from
                    // the same path.
                    controller.getDataStorageTest().loadData(file.getAbsolutePath());
                }
            }

        }

    }

}
