/*
 * Opens a window that shows a TransitionMatrixWeightsPane for the selected class. initview
 * computes a TMatrix from the data model with CalculateMatrix at the given interval. It then
 * copies the counts into a square array over the class's type names in reverse order and hands
 * both to the pane through init and createWeightPane. createcontentpane then swaps the new pane
 * into the frame. updateDataAndView reruns this path with the stored interval and scaling flag, so
 * new cells read their weights from the controller's model again but start with checked boxes.
 */
package gui.transitionmatrix;

import quariRix.CalculateMatrix;
import quariRix.data.TMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import main.Controller;

import model.DataModel;

public class TransitionWeightFrame extends JFrame {

    Controller controller = null;
    private TransitionMatrixWeightsPane matrixWeightPane = null;
    TMatrix matrix;
    JPanel contentpane = new JPanel(new BorderLayout());
    ArrayList<String> namesorig;
    private static final long serialVersionUID = 1L;
    private boolean logged = false;
    private Number[][] data = null;
    private boolean uselocalscaleinlinechart = false;
    /**
     * Interval given to CalculateMatrix; the constructor passes this field, so it stays 1 unless
     * initview gets another value.
     */
    private int interval = 1;

    public TransitionWeightFrame(Controller c, boolean logged) {
        // The content is built before sizing and showing, so pack measures the weight pane.
        initview(c, interval, logged);
        contentpane.setPreferredSize(new Dimension(500, 500));
        setTitle("Weightmatrix");
        setPreferredSize(new Dimension(500, 500));
        // Disposing releases this window on close, and the listener below also unregisters it.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        pack();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Removes the main window's transition frame from the frame manager when the user
                // closes the window.
                controller.getMainWindow().getFrameManager().
                        removeFrame(controller.getMainWindow().getTransitionFrame());
            }
        });
    }

    /**
     * Inits the view of the transition frame
     *
     * @param c        controller
     * @param interval interval used to calculate the transition matrix
     * @param logged   whether the weight colors are scaled logarithmically
     */
    private void initview(Controller c, int interval, boolean logged) {
        this.interval = interval;
        controller = c;
        this.logged = logged;
        String curclass = controller.getDataStorage().getClassNames().get
                (controller.getSelectedClassId());
        DataModel dm = controller.getDataStorage().getDataModel();
        // The interval is passed through unchanged to the matrix calculation.
        CalculateMatrix cama = new CalculateMatrix(dm, curclass, interval);
        TMatrix ma = cama.getMatrix();
        ArrayList<String> types0 = controller.getDataStorage().getTypeNames(curclass);
        ArrayList<String> types = new ArrayList<String>();
        // The types are taken in reverse order, so [a, b, c] becomes [c, b, a], which sets both
        // the row order and the column order of the grid.
        for (int i = types0.size() - 1; i >= 0; i--) {
            types.add(types0.get(i));
        }
        int i, j;
        Number[][] idata;
        idata = new Number[types.size()][types.size()];
        i = 0;
        j = 0;
        for (String fromt : types) {
            j = 0;
            for (String tot : types) {
                // The row is the source type and the column the target: idata[i][j] is the count
                // from types[i] to types[j].
                idata[i][j] = ma.getCount(fromt, tot);
                j++;
            }
            i++;
        }
        this.data = idata;
        if (this.data == null) {
            setContentPane(new JLabel(" empty data"));
        } else {
            namesorig = types;
            controller = c;
            matrix = ma;
            // The same reversed list names both the rows and the columns.
            init(namesorig, this.data, ma, logged);
            createcontentpane();
        }
    }

    /**
     * creates the weight pane
     *
     * @param namesorig type names
     * @param values    data-Matrix
     * @param m         Transitionmatrix
     * @param logged2   whether the weight colors are scaled logarithmically
     */
    private void init(ArrayList<String> namesorig, Number[][] values, TMatrix m,
                      boolean logged2) {
        createWeightPane(namesorig, values, m, logged2);
    }

    /**
     * creates contentpane
     */
    private void createcontentpane() {
        // Drops the previous content panel so a refresh shows only the new weight pane; JFrame.add
        // and remove act on the frame's content pane.
        if (contentpane != null) remove(contentpane);
        contentpane = new JPanel(new BorderLayout());
        contentpane.add(matrixWeightPane, BorderLayout.CENTER);
        contentpane.setOpaque(true);
        add(contentpane);
        contentpane.repaint();
        repaint();
        // validate lays out the newly added panel after the swap.
        validate();
    }


    /**
     * creates the weight pane which contains the captions and the transition weights
     *
     * @param namesorig type names
     * @param values    data-Matrix
     * @param m         Transitionmatrix
     * @param logged2   whether the weight colors are scaled logarithmically
     */
    private void createWeightPane(ArrayList<String> namesorig,
                                  Number[][] values, TMatrix m, boolean logged2) {
        String classname = controller.getDataStorage().getClassNames().get(controller.getVo()
                .getSelectedClassId());
        // Without names, it falls back to the class's type names in their stored order, not
        // reversed.
        if (namesorig == null)
            namesorig = controller.getDataStorage().getTypeNames(classname);
        String[] names = new String[namesorig.size()];
        int i = 0;
        for (String s : namesorig) {
            names[i] = s;
            i++;
        }

        // Null values leave the previous weight pane in place.
        if (values == null) {
            return;
        }
        // The row and column captions use the same names array, and min and max are passed as
        // null.
        matrixWeightPane = new
                TransitionMatrixWeightsPane("Transition matrix", values,
                names, names, null, null, m, controller, logged2);
        matrixWeightPane.setPreferredSize(new Dimension(500, 500));
        matrixWeightPane.setOpaque(true);
    }

    public void updateDataAndView() {
        // Recomputes the matrix from the current data with the stored interval and scaling flag,
        // then replaces the weight pane.
        initview(controller, interval, logged);
        repaint();
    }
}
