/*
 * Menu action that calls the controller's highlight setter with -1 for both arguments and then
 * refreshes the main window's data.
 */
package gui.menubar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Controller;

public class RemoveHighlightActionListener implements ActionListener {

    private final Controller controller;

    public RemoveHighlightActionListener(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        controller.setHighlightFor(-1, -1);
        controller.getMainWindow().updateData();
    }

}
