/*
 * Drives the SchemaBuilder panel in a real JFrame to add and edit two property rows and save them
 * with Save As. Each file dialog is answered by a background thread started through choose. The
 * saved feature type is read back through SFUtils. The file is then opened again and saved with
 * Save, and the test checks that a file holding no feature type leaves the table unchanged.
 */
package de.midazo.giub.appbuilder;

import static org.junit.jupiter.api.Assertions.*;

import de.midazo.giub.sfjava.CFeatureType;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display (run under xvfb-run). */
class SchemaBuilderTest {
    @TempDir
    Path dir;

    /**
     * Depth-first search of the component tree that returns the first JFileChooser found, or null.
     */
    static JFileChooser chooser(Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JFileChooser) return (JFileChooser) k;
            if (k instanceof Container && chooser((Container) k) != null) return chooser((Container) k);
        }
        return null;
    }

    /** picks the file in the next file dialog that opens */
    static void choose(File f) {
        // Polls up to 200 times every 50 ms, about 10 s, for a showing window that holds a file
        // chooser; it is started before the menu click so that it is already waiting when the
        // dialog appears.
        Thread t = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    JFileChooser c = w.isShowing() ? chooser(w) : null;
                    if (c != null) {
                        // The selection and approval are queued on the Swing event thread.
                        SwingUtilities.invokeLater(() -> { c.setSelectedFile(f); c.approveSelection(); });
                        // Stops after the first chooser it finds, so each call answers exactly one
                        // dialog.
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if no dialog ever appears.
        t.setDaemon(true);
        t.start();
    }

    @Test
    void addPropertiesSaveAndOpenAgain() throws Exception {
        // Skips rather than fails when there is no display.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null && !java.awt.GraphicsEnvironment.isHeadless());
        SchemaBuilder sb = new SchemaBuilder();
        JFrame frame = new JFrame();
        SchemaBuilder.frame = frame;
        frame.getContentPane().add(sb);
        frame.pack();
        frame.setVisible(true);
        try {
            sb.featureTypeName = "road";
            // The panel's fourth child is used as the add button.
            JButton add = (JButton) sb.getComponent(3);
            // Two clicks add two rows; the assertions below show that an unedited row saves as
            // Scale, int, required.
            add.doClick();
            add.doClick();
            // Row 1 becomes Border, with the type held in property[9] and the required flag set to
            // no.
            sb.model.setValueAt("Border", 1, 0);
            sb.model.setValueAt(sb.property[9], 1, 1);
            sb.model.setValueAt("no", 1, 2);
            File jft = dir.resolve("road.jft").toFile();
            choose(jft);
            sb.menuFileSaveAs.doClick();

            // The type is read back by the path without .jft.
            CFeatureType t = SFUtils.readFeatureType(dir.resolve("road").toString());
            assertEquals("road", t.name());
            assertTrue(t.get_property_def("Scale").required);
            assertFalse(t.get_property_def("Border").required);
            assertEquals("int", t.get_property_def("Scale").type);
            // Throws ClassNotFoundException, failing the test, unless Border's saved type is a
            // loadable class name.
            Class.forName(t.get_property_def("Border").type);

            // open replaces the rows, and a later save keeps the flags
            choose(jft);
            sb.menuFileOpen.doClick();
            // Two rows, not four, show that opening replaces the rows instead of appending to
            // them.
            assertEquals(2, sb.model.getRowCount());
            assertEquals("yes", sb.model.getValueAt(0, 2));
            assertEquals("no", sb.model.getValueAt(1, 2));
            // Save writes to the opened file without a dialog, so no choose call is needed.
            sb.menuFileSave.doClick();
            assertTrue(SFUtils.readFeatureType(dir.resolve("road").toString()).get_property_def("Scale").required);

            // a file that holds no feature type leaves the table as it was
            File bad = dir.resolve("bad.jft").toFile();
            java.nio.file.Files.writeString(bad.toPath(), "no");
            choose(bad);
            sb.menuFileOpen.doClick();
            // The two rows from before the bad open must still be there.
            assertEquals(2, sb.model.getRowCount());
        } finally {
            frame.dispose();
        }
    }
}
