package main;

import gui.MainWindow;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TimeParallelSets {

    /**
     * Main-Method, starting point of the program
     * 
     * @param args
     *            optional: "1" to exit on close, the data file to be loaded
     *            and a colors file
     */
    public static void main(String[] args) {
        // Start the GUI on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                MainWindow mw = new MainWindow();
                // A first argument must parse as an integer, or startup throws
                // NumberFormatException.
                if (args.length >= 1 && Integer.parseInt(args[0]) == 1) {
                    mw.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }

                // A file is only loaded with exactly two or three arguments. Colors are loaded
                // after the data file.
                if (args.length == 2) {
                    mw.loadFile(args[1]);
                }

                if (args.length == 3) {
                    mw.loadFile(args[1]);
                    mw.loadColors(args[2]);
                }
                mw.setTitle("TIPS 1: ");

            }
        });
    }
}
