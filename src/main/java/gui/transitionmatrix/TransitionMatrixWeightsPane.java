/*
 * Builds an editable grid of transition weights with three kinds of control. A corner cell holds a
 * field and a checkbox that drive the diagonal. A caption row and a caption column of
 * TransitionWeightCaption drive whole columns and rows. Each pair of types gets one
 * TransitionWeightPane. Weights live in the controller's model (controller.getVo()), and every
 * edit reaches a cell's own field, whose listener stores the weight and calls setWeightColors,
 * which rescans all weights for their extrema and shades each checked cell in gray. Row, column
 * and diagonal loops use components.length for both dimensions, so the grid is expected to be
 * square.
 */
package gui.transitionmatrix;

import quariRix.data.TMatrix;

import gui.transitionmatrix.tools.MathTools;
import gui.transitionmatrix.tools.Renderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import main.Controller;

public class TransitionMatrixWeightsPane extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Both refer to the array passed to the constructor; only its shape is used here, while the
     * shown counts come from the TMatrix.
     */
    Number[][] values, origvalues;
    String title;
    Controller controller;
    String[] rownames = null, columnnames = null;
    /**
     * Grid of (rows + 1) × (columns + 1) panels: [0][0] is the corner, [0][j] and [i][0] are
     * TransitionWeightCaption, and [i][j] is the TransitionWeightPane for weight [i-1][j-1].
     */
    private JPanel[][] components;
    private JCheckBox diag_cb;
    private JTextField diag_tf;
    private final TMatrix matrix;
    /**
     * Unboxed in setComponentColors, so it must not be null; true switches the shading to a
     * logarithmic scale.
     */
    private final Boolean logged2;
    /**
     * Recomputed by computeWeightExtrema before every recoloring, so it always reflects the
     * weights as of the last call.
     */
    private double minWeight;
    private double maxWeight;

    public TransitionMatrixWeightsPane(String title, Number[][] values,
                                       String[] colnames, String[] rownames, Number min, Number max,
                                       TMatrix m,
                                       Controller c, Boolean logged2) {
        // The SpringLayout is replaced by a GridLayout in addMatrixEntries once the grid exists.
        super(new SpringLayout());
        this.title = title;
        this.logged2 = logged2;
        origvalues = values;
        matrix = m;
        controller = c;
        this.columnnames = colnames;
        this.rownames = rownames;
        setBackground(Color.white);
        if (title == null) {
            this.title = "";
        }
        this.values = values;
        // Runs last because building the cells reads columnnames, matrix and controller, which
        // must all be set first.
        createComponents();
    }

    private void createComponents() {
        // With null values no grid is built and components stays null.
        if (values == null) {
            return;
        }
        createComponentMatrix();
        addMatrixEntries();
        validate();
        setVisible(true);
    }

    public String[] getColumnnames() {
        return columnnames;
    }

    /**
     * creates a matrix of panels which are configurable
     */
    private void createComponentMatrix() {
        // One extra row and column hold the captions; the column count is taken from row 0, so
        // every row must have that length.
        components = new JPanel[values.length + 1][values[0].length + 1];
        JPanel comp = null;
        Collection<Integer> sizes = new ArrayList<Integer>();
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[0].length; j++) {
                sizes.add((Integer) matrix.getCount(columnnames[i], columnnames[j]));
            }
        }
        for (int i = 0; i < values.length + 1; i++) {
            for (int j = 0; j < values[0].length + 1; j++) {
                if (i == 0 && j == 0) { //create first panel which contains components to diagonal checked
                    comp = new JPanel();
                    diag_cb = new JCheckBox();
                    diag_cb.setSelected(true);
                    diag_cb.addActionListener(new DiagCheckBoxActionListener(this));
                    // The field gets its text before the listener is attached, so building it does
                    // not push 1.0 onto the diagonal.
                    diag_tf = new JTextField("1.0", 3);
                    diag_tf.getDocument().addDocumentListener(new TextFieldDocumentListener(this));
                    comp.add(diag_tf);
                    comp.add(diag_cb);
                } else if ((i == 0) ^ (j == 0)) { //create caption panel to change a whole row or column
                    comp = getCaptionPanel(i, j);

                } else { //create components to configure transitionweight
                    // Both indices look up names in columnnames, so rows and columns share one
                    // name order; cell [2][1] shows the count from columnnames[1] to
                    // columnnames[0].
                    int value = matrix.getCount(columnnames[i - 1], columnnames[j - 1]); //matrix starts at row/column 1
                    comp = new TransitionWeightPane(controller, values.length, values[0].length, i, j,
                            columnnames, value, this);
                }
                components[i][j] = comp;
            }
        }
        // Runs only after every cell exists, because coloring casts each inner cell to
        // TransitionWeightPane to read its checkbox.
        setWeightColors();
    }

    /**
     * updates the color of the panels based of the weightvalue
     */
    public void setWeightColors() {
        // Extrema come first because each cell's shade depends on the minimum and maximum over all
        // weights, so a single edit can change the shade of every cell.
        computeWeightExtrema();
        setComponentColors();
    }

    /**
     * sets background color to transitionweightpane based on the value
     */
    private void setComponentColors() {
        double[][] weights = controller.getVo().getWeights();
        // A range of 0, meaning all weights are equal, takes the else branch below: checked cells
        // turn white and unchecked ones the NaN gray.
        double range = maxWeight - minWeight;
        Color color = Renderer.defaultGraYScaleNaNColor;
        for (int i = 0; i < weights.length; i++) {
            for (int j = 0; j < weights[i].length; j++) {
                double w = weights[i][j];
                if (range > 0) {
                    double scale = 0d;
                    if (((TransitionWeightPane) components[i + 1][j + 1]).getCb().isSelected()) {
                        // The log scale needs a strictly positive minimum and weight; otherwise
                        // the scale is -1 and the cell is drawn in the NaN gray.
                        if (this.logged2) {
                            if ((minWeight > 0) && (w > 0)) {
                                scale = MathTools
                                        .linearScale(Math.log(minWeight), Math.log(maxWeight), Math.log(w));
                            } else {
                                scale = -1;
                            }
                        } else {
                            // On the linear scale a weight of exactly 0 is shown as no value
                            // rather than at the light end.
                            if (w == 0) {
                                scale = -1;
                            } else {
                                scale = MathTools.linearScale(minWeight, maxWeight, w);
                            }
                        }

                        int col = -1;
                        if (scale >= 0) {
                            // A higher scale gives a darker gray: scale 0 gives 250, scale 0.5
                            // gives 250 - 100 = 150, and scale 1 gives 50. TransitionWeightPane
                            // switches its text to white once the red part drops below 100.
                            col = (int) (250 - Math.round(200 * scale));
                            color = new Color(col, col, col);
                        } else {
                            color = Renderer.defaultGraYScaleNaNColor;
                        }
                    }
                } else {
                    if (!((TransitionWeightPane) components[i + 1][j + 1]).getCb().isSelected()) {
                        color = Renderer.defaultGraYScaleNaNColor;
                    } else {
                        color = Color.white;
                    }
                }
                // Paints the panel itself; setBackgroundColor then colors its checkbox and field,
                // and for an unchecked cell sets all three to the NaN gray.
                components[i + 1][j + 1].setBackground(color);
                ((TransitionWeightPane) components[i + 1][j + 1]).setBackgroundColor(color);
                components[i + 1][j + 1].repaint();
            }
        }
    }

    private void computeWeightExtrema() {
        // Double.MIN_VALUE is the smallest positive double, so maxWeight never ends below it; with
        // all weights 0 the minimum is 0 and the range is tiny but positive.
        minWeight = Double.MAX_VALUE;
        maxWeight = Double.MIN_VALUE;
        double[][] weights = controller.getVo().getWeights();
        for (int i = 0; i < weights.length; i++) {
            for (int j = 0; j < weights[i].length; j++) {
                double w = weights[i][j];
                minWeight = Math.min(minWeight, w);
                maxWeight = Math.max(maxWeight, w);
            }
        }
    }

    public JTextField getTf() {
        return diag_tf;
    }

    /**
     * @param i Coordinate of pane
     * @param j Coordinate of pane
     * @return Configurable title pane
     */
    private JPanel getCaptionPanel(int i, int j) {
        return new TransitionWeightCaption(i, j, this, controller, this.columnnames);
    }

    private void addMatrixEntries() {
        // GridLayout fills the grid row by row, so adding in row-major order puts components[i][j]
        // at row i, column j.
        setLayout(new GridLayout(components.length, components[0].length));
        Dimension d;
        for (int i = 0; i < components.length; i++) {
            for (int j = 0; j < components[i].length; j++) {
                d = new Dimension(100, 100);
                components[i][j].setPreferredSize(d);
                components[i][j].setVisible(true);
                add(components[i][j]);
            }
        }
    }

    public JComponent[][] getMatrixComponents() {
        return components;
    }

    /**
     * set weight for adjacent cells of param i,j
     *
     * @param v weight
     * @param i row of the caption
     * @param j column of the caption
     */
    public void setWeightForCells(float v, int i, int j) {
        // Each setText fires the cell's own document listener, which stores the weight and
        // recolors the grid; unchecked cells, whose field is hidden, receive and store the value
        // too.
        if (i == 0) { //column caption changed
            for (int idx = 1; idx < components.length; idx++) {
                ((TransitionWeightPane) components[idx][j]).setText(String.valueOf(v));
            }
        } else if (j == 0) { //row caption changed
            // The column loop is bounded by the row count, so this branch relies on a square grid.
            for (int idx = 1; idx < components.length; idx++) {
                ((TransitionWeightPane) components[i][idx]).setText(String.valueOf(v));
            }
        }
    }

    /**
     * Setting a caption's text or the corner's text fires its listener, which pushes 1.0 to its
     * column, row or diagonal again. setSelected on the caption and corner checkboxes fires no
     * ActionEvent, so the inner cells are re-enabled one by one instead.
     */
    public void reset() {
        //goes through all characteristics and determines what has to be reseted
        for (int i = 0; i < components.length; i++) {
            for (int j = 0; j < components.length; j++) {
                if ((i == 0) ^ (j == 0)) {
                    ((TransitionWeightCaption) components[i][j]).getTf().setText("1.0");
                    ((TransitionWeightCaption) components[i][j]).getCb().setSelected(true);
                } else if (i != 0 && j != 0) {
                    ((TransitionWeightPane) components[i][j]).setText("1.0");
                    // The text is set first because triggerCheckBox(true) parses the field, so the
                    // cell stores 1.0 rather than the 0.0 an unchecked cell holds.
                    if (!((TransitionWeightPane) components[i][j]).getCb().isSelected()) {
                        ((TransitionWeightPane) components[i][j]).triggerCheckBox(true);
                    }
                } else {
                    // The corner cell is reached only at [0][0].
                    diag_tf.setText("1.0");
                    if (!diag_cb.isSelected()) {
                        diag_cb.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Applies the corner checkbox state to every diagonal cell; triggerCheckBox sets each cell's
     * box, hides or shows its field, stores 0 or the field's value, and recolors the grid.
     */
    class DiagCheckBoxActionListener implements ActionListener {

        private final TransitionMatrixWeightsPane transitionMatrixWeightsPane;

        public DiagCheckBoxActionListener(final TransitionMatrixWeightsPane transitionMatrixWeightsPane) {
            this.transitionMatrixWeightsPane = transitionMatrixWeightsPane;
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // The loop starts at 1 to skip the corner; [i][i] uses one index for row and column,
            // which relies on a square grid.
            for (int i = 1; i < this.transitionMatrixWeightsPane.components.length; i++) {
                ((TransitionWeightPane)
                        this.transitionMatrixWeightsPane.components[i][i])
                        .triggerCheckBox(this.transitionMatrixWeightsPane.diag_cb.isSelected());
            }
        }
    }

    /**
     * Copies the corner field to every diagonal cell on each edit. Empty text, which also appears
     * briefly during setText, counts as 0. Text that is not a float leaves the cells unchanged.
     */
    private class TextFieldDocumentListener implements DocumentListener {
        private TransitionMatrixWeightsPane tmwp = null;

        public TextFieldDocumentListener(final TransitionMatrixWeightsPane tmwp) {
            this.tmwp = tmwp;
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
            String v = this.tmwp.getTf().getText();
            try {
                this.tmwp.setWeightForDiag(v.length() == 0 ? 0 : Float.parseFloat(v));
            } catch (NumberFormatException e) {
                // incomplete input; keep the current weights until the text parses
            }
        }
    }

    /**
     * Each setText fires that cell's listener, so the model and the colors are updated one cell at
     * a time.
     */
    private void setWeightForDiag(float v) {
        for (int idx = 1; idx < components.length; idx++) {
            ((TransitionWeightPane) components[idx][idx]).setText(String.valueOf(v));
        }
    }

}
