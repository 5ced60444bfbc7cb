package gui.transitionmatrix;

import gui.transitionmatrix.tools.Renderer;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import main.Controller;

/**
 * One editable cell of the weight grid: a checkbox deciding whether the transition is weighted,
 * and a field holding its weight.
 */
public class TransitionWeightPane extends JPanel {
    private JTextField tf;
    private JCheckBox cb;
    private final Controller controller;
    private final double weight;
    private final int i;
    private final int j;
    private final int w;
    private final int h;
    private final String[] colnames;
    private final float cval;
    private final TransitionMatrixWeightsPane twp;

    public TransitionWeightPane(final Controller controller, final int w,
                                final int h, final int i, final int j, final String[] colnames,
                                final float cval, final TransitionMatrixWeightsPane twp) {
        this.controller = controller;
        this.twp = twp;
        // Grid coordinates start at 1 because row and column 0 hold captions; i and j are kept as
        // 0-based matrix indices.
        this.i = i - 1;
        this.cval = cval;
        this.j = j - 1;
        this.colnames = colnames;
        this.w = w;
        this.h = h;
        // The field starts from the weight stored in getVo(), not from the count cval, which only
        // appears in the tooltip.
        weight = controller.getVo().getWeight(w, h, this.i, this.j);
        create();
    }

    /**
     * creates panel wich is later used as an element in the transtion-weight-matrix
     */
    private void create() {
        setLayout(new GridLayout(2, 1));
        cb = new JCheckBox();
        cb.setSelected(true);
        cb.addActionListener(new WeightPaneCheckboxActionListener(this));
        tf = new JTextField(Double.toString(weight), 3);
        tf.getDocument().addDocumentListener(new TextFieldDocumentListener(this));
        add(cb);
        add(tf);
        String ttext = "<html>" + colnames[this.i] + "->" + colnames[this.j] +
                "<br>" + "Transition-Value:" + cval + "</html>";
        setToolTipText(ttext);
        tf.setToolTipText(ttext);
        cb.setToolTipText(ttext);
    }


    /**
     * Sets the checkbox and calls triggerCheckBox(boolean, boolean)
     *
     * @param selected visibility of the component | editability of it
     */
    public void triggerCheckBox(final boolean selected) {
        // setSelected fires no ActionEvent, so the new state is applied explicitly.
        getCb().setSelected(selected);
        triggerCheckBox(selected, true);
    }

    public void setText(final String s) {
        tf.setText(s);
    }

    /**
     * Disables and hides components if not selected
     * Enables and shows components it it is selected
     *
     * @param selected whether the transition is weighted
     */
    public void triggerCheckBox(final boolean selected, final boolean mouseclick) {
        getTf().setEditable(selected);
        getTf().setVisible(selected);
        // Re-enabling parses the current text, which is 0.0 after an earlier uncheck unless it was
        // changed first. Non-numeric text makes parseFloat throw.
        if (selected) {
            setWeight(Float.parseFloat(tf.getText()));
        } else {
            // Unchecking stores 0 and shows 0.0. The text change also fires the field listener,
            // which stores 0 again.
            setWeight(0);
            getTf().setText(String.valueOf(0d));
        }
        twp.setWeightColors(); // Rectify color
    }

    private void setWeight(final float val) {
        controller.getVo().setWeight(val, w, h, i, j);
    }

    /**
     * Sets background-color of components and changes
     * foreground-color of text if the background too dark
     *
     * @param color background color
     */
    public void setBackgroundColor(final Color color) {
        // Unchecked cells ignore the given color and use the NaN color.
        if (cb.isSelected()) {
            tf.setBackground(color);
            cb.setBackground(color);
            // The grays have equal channels, so red stands for brightness. Below 100, which a
            // scale above 0.75 reaches, the text turns white.
            if (color.getRed() < 100) {
                tf.setForeground(Color.white);
            } else {
                tf.setForeground(Color.black);
            }
        } else {
            setBackground(Renderer.defaultGraYScaleNaNColor);
            tf.setBackground(Renderer.defaultGraYScaleNaNColor);
            cb.setBackground(Renderer.defaultGraYScaleNaNColor);
        }
        repaint();
    }


    public JTextField getTf() {
        return tf;
    }

    public JCheckBox getCb() {
        return cb;
    }

    public float getWeight() {
        String v = getTf().getText();
        return v.length() == 0 ? 0 : Float.parseFloat(v);
    }

    private class WeightPaneCheckboxActionListener implements ActionListener {
        private TransitionWeightPane twp = null;

        private WeightPaneCheckboxActionListener(final TransitionWeightPane twp) {
            this.twp = twp;
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            this.twp.triggerCheckBox(this.twp.getCb().isSelected(), true);
        }
    }

    private class TextFieldDocumentListener implements DocumentListener {
        private TransitionWeightPane twp = null;

        public TextFieldDocumentListener(final TransitionWeightPane twp) {
            this.twp = twp;
        }

        @Override
        public void insertUpdate(final DocumentEvent documentEvent) {
            updateWeight();
        }

        @Override
        public void removeUpdate(final DocumentEvent documentEvent) {
            updateWeight();
        }

        @Override
        public void changedUpdate(final DocumentEvent documentEvent) {
            updateWeight();
        }

        /**
         * Every keystroke leaving numeric text stores the weight and recolors the whole grid, since the extrema may
         * change. Empty text, also seen in the middle of setText, counts as 0.
         */
        private void updateWeight() {
            String v = this.twp.getTf().getText();
            try {
                setWeight(v.length() == 0 ? 0 : Float.parseFloat(v));
            } catch (NumberFormatException e) {
                // Incomplete or non-numeric text keeps the last stored weight.
                return;
            }
            this.twp.twp.setWeightColors();
        }
    }
}
