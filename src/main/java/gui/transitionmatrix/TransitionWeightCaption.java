/*
 * Builds one caption cell of the weight grid, holding a checkbox, a number field, and a read-only
 * label with the type name. The cell is colored by the controller's color factory for that type. A
 * caption in row 0 (i == 0) governs column j, and one in column 0 (j == 0) governs row i. Its
 * checkbox enables or disables every cell of that line through
 * TransitionWeightPane.triggerCheckBox. Its field pushes its number into those cells through
 * TransitionMatrixWeightsPane.setWeightForCells.
 */
package gui.transitionmatrix;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import main.Controller;

public class TransitionWeightCaption extends JPanel {
    private TransitionMatrixWeightsPane tmwp;
    /**
     * Grid coordinates of this caption; exactly one of them is 0.
     */
    private int i, j;
    private Controller controller;
    private JTextField tf;
    private JCheckBox label_cb;
    private String[] colnames;

    public TransitionWeightCaption(int i, int j, TransitionMatrixWeightsPane transitionMatrixWeightsPane,
                                   Controller controller, String[] colnames) {
        this.i = i;
        this.j = j;
        this.colnames = colnames;
        this.tmwp = transitionMatrixWeightsPane;
        this.controller = controller;
        create();
    }

    public JTextField getTf() {
        return tf;
    }

    /**
     * create panel which contains the checkbox, textfield and textarea
     */
    private void create() {
        // The non-zero coordinate minus one picks the type: for i = 0 and j = 3 this gives max(-1,
        // 2) = 2, so colnames[2].
        int m = Math.max(i - 1, j - 1);
        String ttext = colnames[m];
        label_cb = new JCheckBox();
        // The listener is attached before setSelected(true), which fires no ActionEvent, so
        // building the caption changes no cells.
        label_cb.addActionListener(new StraightCheckBoxActionListener(this, i, j));
        label_cb.setSelected(true);
        JTextArea coloredPane = new JTextArea(tmwp.getColumnnames()[m]);
        coloredPane.setToolTipText(ttext);
        // Looks up the type's data index within the selected class, and the color factory maps it,
        // given the number of types, to a color shared by the panel and the label.
        Color color = controller.getColorFactory()
                .getColor(controller.getDataStorage().getDataIndices()
                                .get(controller.getDataStorage().getClassNames()
                                        .get(controller.getVo().getSelectedClassId())).get(tmwp.getColumnnames()[m]),
                        tmwp.getColumnnames().length);
        setBackground(color);
        coloredPane.setBackground(color);
        coloredPane.setEditable(false);
        coloredPane.setVisible(true);
        // The checkbox must be the first child, because the action listener reads component 0 of
        // this caption from the grid.
        add(label_cb);
        // The text is set before the listener is attached, so creating the caption pushes nothing
        // to the cells.
        tf = new JTextField("1.0", 3);
        tf.getDocument().addDocumentListener(new TextFieldDocumentListener(this));
        tf.setToolTipText(ttext);
        add(tf);
        add(coloredPane);
        setToolTipText(ttext);
    }

    public JCheckBox getCb() {
        return label_cb;
    }

    class StraightCheckBoxActionListener implements ActionListener {
        private TransitionWeightCaption tmwc;
        private int row = -1, col = -1;

        /**
         * Swaps all checkboxes in the i/j Terminology
         * For i =0 i' = 1,... for j = 0 j' = 1,...
         * If i,j is set this means col/row was clicked
         *
         * @param tmwc caption which owns the checkbox
         * @param row  of checkbox
         * @param col  of checkbox
         */
        public StraightCheckBoxActionListener(final TransitionWeightCaption
                                                      tmwc, final int row, final int col) {
            this.tmwc = tmwc;
            this.row = row;
            this.col = col;
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // Reads the state from the caption at [row][col] in the grid, which is this caption,
            // through its checkbox at child index 0.
            boolean val = ((JCheckBox)
                    this.tmwc.tmwp.getMatrixComponents()[row][col].getComponent(0))
                    .isSelected();
            // Row 0 marks a column caption: rows 1 to n of column col are switched.
            if (row == 0) { //col was clicked
                for (int i = 1; i < this.tmwc.tmwp.getMatrixComponents().length; i++) {
                    ((TransitionWeightPane)
                            this.tmwc.tmwp.getMatrixComponents()[i][col])
                            .triggerCheckBox(val);
                }
            } else if (col == 0) { //row was clicked
                // The loop over columns is bounded by the row count, so this relies on a square
                // grid.
                for (int i = 1; i < this.tmwc.tmwp.getMatrixComponents().length; i++) {
                    ((TransitionWeightPane)
                            this.tmwc.tmwp.getMatrixComponents()[row][i])
                            .triggerCheckBox(val);
                }
            }
        }
    }

    /**
     * Every edit whose text parses as a number pushes the field's value to the whole row or column
     * and replaces values typed into single cells. Empty text counts as 0.
     */
    private class TextFieldDocumentListener implements DocumentListener {
        private TransitionWeightCaption twc = null;

        public TextFieldDocumentListener(final TransitionWeightCaption twc) {
            this.twc = twc;
        }

        @Override
        public void insertUpdate(final DocumentEvent documentEvent) {
            updateWeights();
        }

        @Override
        public void removeUpdate(final DocumentEvent documentEvent) {
            updateWeights();
        }

        @Override
        public void changedUpdate(final DocumentEvent documentEvent) {
            updateWeights();
        }

        private void updateWeights() {
            String v = this.twc.getTf().getText();
            try {
                // Uses the outer caption's i and j, so only the captioned row or column changes;
                // typing 2.5 sets every cell of that line to 2.5, and each cell stores it through
                // its own listener.
                this.twc.tmwp.setWeightForCells(v.length() == 0 ? 0 : Float.parseFloat(v),
                        TransitionWeightCaption.this.i,
                        TransitionWeightCaption.this.j);
            } catch (NumberFormatException e) {
                // incomplete input; keep the current weights until the text parses
            }
        }
    }
}
