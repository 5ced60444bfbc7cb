/*
 * Asks for a target file in a save dialog and writes the data model or the weight data, depending
 * on the filetype fixed at construction. Data is written through IOUtility in the fv2 format, and
 * weights are written as plain text. The settings type writes nothing. Write errors are only
 * printed.
 */
package gui.menubar;

import io.IOUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import main.Controller;

class SaveFileActionListener implements ActionListener {

    private final JFileChooser fc;

    private final Controller controller;

    public static int DATA = 0;
    public static int SETTINGS = 1;
    public static int WEIGHTS = 2;

    private FileFilter data_filefilter;
    private FileFilter settings_filefilter;
    private FileFilter weights_filefilter;

    /**
     * Chosen once in the constructor; it decides both the starting filter and what actionPerformed
     * writes.
     */
    private int filetype;

    public SaveFileActionListener(Controller controller, int filetype) {
        this.controller = controller;
        fc = new JFileChooser(".");

        createFilters();

        this.filetype = filetype;

        switch (filetype) {
            case 0:
                fc.setFileFilter(data_filefilter);
                break;
            // Settings get no filter, so the dialog keeps its default filter.
            case 1:
                break;
            case 2:
                fc.setFileFilter(weights_filefilter);
                break;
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

        int returnVal = fc.showSaveDialog(controller.getMainWindow());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile() == null) {
                return;
            }

            File file = fc.getSelectedFile();
            if (file == null) {
                return;
            }

            try {
                switch (filetype) {
                    case 0:
                        // The data file is written under the name as entered; no extension is
                        // added here.
                        IOUtility.saveDataIDataFormat(controller
                                .getDataStorage().getDataModel(), file);
                        break;
                    case 1:
                        break;
                    case 2: {
                        // For example, "weights" becomes "weights.wgt", while "weights.txt" is
                        // kept as it is.
                        String p = file.getAbsolutePath();
                        // append the extension only if the name has none
                        if (!file.getName().contains(".")) {
                            p += ".wgt";
                        }

                        file = new File(p);
                        FileWriter outFile =
                                new FileWriter(file);
                        PrintWriter out = new PrintWriter(outFile);

                        // The weight text is also echoed to standard output before it is written
                        // to the file.
                        System.out.println(controller.getDataStorage()
                                .getWeightData());
                        out.print(controller.getDataStorage()
                                .getWeightData());
                        // Closing the PrintWriter flushes the text and closes the underlying
                        // FileWriter.
                        out.close();
                    }
                        break;

                    default:
                        break;
                }

            } catch (IOException e1) {
                // A failed write is only printed to the error stream.
                e1.printStackTrace();
            }

        }

    }

}
