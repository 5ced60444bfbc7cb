/*
 * Builds the control panel that sits beside a 2D projection plot: it puts the ProjectionPlot2D
 * into a PlotCanvas, then adds colour-scale and display switches, parameter fields for the current
 * projection type, and a row of action buttons. Which buttons exist depends on the projection type
 * name, the table's metadata, and whether the items carry time references. Parameter edits reach
 * the plot's projection provider only when a Re-run button is pressed. Before a run, every button
 * in but is disabled; stateChanged enables them again and refreshes the stress when the plot sends
 * it a change event. Class numbers, coordinates and colours are copied from the plot into new or
 * reused table columns, whose indices are kept in clColN, coordColNs and colAttrIdx, and each
 * write ends with a property-change notice from the table. broadcastCB and propertyChange keep
 * colour broadcasting in step with the Supervisor.
 */
package spade.analysis.plot.projection;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Random;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spade.analysis.plot.Plot;
import spade.analysis.system.Supervisor;
import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Destroyable;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.PlotCanvas;
import spade.lib.basicwin.PopupManager;
import spade.lib.basicwin.SelectDialog;
import spade.lib.util.IdMaker;
import spade.lib.util.IntArray;
import spade.lib.util.Parameters;
import spade.lib.util.QSortAlgorithm;
import spade.lib.util.StringUtil;
import spade.time.TimeReference;
import spade.time.data.ColorTimeSeries;
import spade.time.data.TimeSeries;
import spade.time.ui.TimeUI;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

/**
* This panel allows the user to set various parameters for the projection.
*/
@SuppressWarnings("all")
public class ProjectionPlotPanel extends Panel
        implements ItemListener, ActionListener, Destroyable, PropertyChangeListener, ChangeListener {
    /**
    * A hint explaining how the user may edit the tessellation
    */
    public static final String editExpl =
            "You can edit the tessellation by moving, adding and/or removing the generating points "
                    + "(cell centroids):\n" + "move: drag the mouse;\n" + "add: click;\n"
                    + "remove: press both left and right buttons.";
    /**
    * A reference to the ProjectionPlot2D object for which this panel is
    * meant to control the parameters
    */
    protected ProjectionPlot2D projPlot = null;
    /**
    * A reference to the canvas that shows the projection
    */
    protected PlotCanvas canvas = null;
    /**
    * A field for displaying the stress after projection
    */
    protected TextField tfStress = null;
    /**
    * Switches between the color scales used for visualising groups.
    */
    protected Checkbox cbRectColorScale = null;
    protected Checkbox cbPolarColorScale = null;
    protected Checkbox cbCIELabColorScale = null;
    protected Checkbox cbNoColorScale = null;
    /**
    * For flipping and mirroring color scales
    */
    protected Checkbox cbFlip = null;
    protected Checkbox cbMirror = null;
    /**
    * Switch for showing IDs of objects
    */
    protected Checkbox cbLabels = null;
    /**
    * Switch for connecting displayed points by lines in the order
    * of clusters they belong to
    */
    protected Checkbox cbConnect = null;
    /**
    * For preserving X/Y ratio
    */
    protected Checkbox cbPreserveAspect = null;
    /**
    * Buttons: re-run or refine the projection, tessellate, put the results
    * in the table, show the colours in a timeline view
    */
    protected Button[] but = null;
    /**
    * Removes the tessellation
    */
    protected Button bTessRemove = null;
    /**
    * Text fields for showing: the number of iterations in case of the
    * Sammon mapping, the percentage of the max. distance between the
    * generating points used for constructing the tessellation
    */
    protected TextField tfNIter = null, tfRadius = null;
    /**
    * "Edit the tessellation"
    */
    protected Checkbox cbEdit = null;
    /**
    * Broadcast colors to linked components
    */
    protected Checkbox broadcastCB = null;
    /**
    * A reference to the Supervisor to communicate with other components
    */
    protected Supervisor supervisor = null;
    /**
    * The number of the attribute with class numbers in the table
    */
    protected int clColN = -1;
    /**
    * The numbers of the table columns where the coordinates of
    * the points on the plot have been stored
    */
    protected int[] coordColNs = null;

    /**
     * HTML tooltip for the "Select scaler:" label. The leading html tag makes the Swing label
     * render the table as formatted text on a pale yellow background.
     */
    public static final String sScalersTooltip =
            "<html><body style=background-color:rgb(255,255,204)>" + "<b>Commonly used scalers in Python (scikit-learn):</b><br>"
                    + "<table border='1' cellpadding='2' cellspacing='0'>"
                    + "<tr><th>Scaler</th><th>Description</th><th>When to Use</th></tr>"
                    + "<tr><td>StandardScaler</td><td>Standardizes features (mean=0, std=1)</td><td>Data is normally distributed</td></tr>"
                    + "<tr><td>MinMaxScaler</td><td>Scales features to a range (0-1)</td><td>Data not normal or bounded features</td></tr>"
                    + "<tr><td>RobustScaler</td><td>Uses median/IQR, robust to outliers</td><td>Data has outliers</td></tr>"
                    + "<tr><td>MaxAbsScaler</td><td>Scales by max abs value ([-1,1])</td><td>Sparse data</td></tr>"
                    + "<tr><td>Normalizer</td><td>Scales each row to unit norm</td><td>When direction matters more than magnitude</td></tr>"
                    + "<tr><td>QuantileTransformer</td><td>Maps data to uniform/normal distribution</td><td>Non-linear transformation needed</td></tr>"
                    + "<tr><td>PowerTransformer</td><td>Power transformations (Box-Cox, Yeo-Johnson)</td><td>To make data more normal-like</td></tr>"
                    + "</table>" + "<br>" + "<b>How to select the most appropriate scaler:</b><br>"
                    + "- If data is normally distributed: <b>StandardScaler</b>.<br>"
                    + "- If data has outliers: <b>RobustScaler</b>.<br>"
                    + "- If data is not normal/fixed range: <b>MinMaxScaler</b>.<br>"
                    + "- For sparse data: <b>MaxAbsScaler</b>.<br>"
                    + "- Try different scalers and compare performance.<br>" + "</html>";

    /**
     * Tooltip for the "Select method:" label, which the constructor creates only for the AnyProj
     * projection type.
     */
    public static final String sMethodsTooltip =
            "<html><body style=background-color:rgb(255,255,204)>" + "<b>Common dimensionality reduction methods:</b><br>"
                    + "<table border='1' cellpadding='2' cellspacing='0'>"
                    + "<tr><th>Method</th><th>Description</th><th>When to Use</th></tr>"
                    + "<tr><td>PCA</td><td>Linear projection, preserves variance</td><td>Data is numeric, features linearly related</td></tr>"
                    + "<tr><td>t-SNE</td><td>Nonlinear, preserves local structure</td><td>Visualizing clusters in high-dimensional data</td></tr>"
                    + "<tr><td>MDS</td><td>Preserves pairwise distances</td><td>Distance matrix available, interpret distances</td></tr>"
                    + "<tr><td>UMAP</td><td>Nonlinear, preserves local/global structure</td><td>Large datasets, clustering, local/global structure</td></tr>"
                    + "<tr><td>PaCMAP</td><td>Nonlinear, preserves both local/global relations</td><td>Cluster visualization, structure preservation</td></tr>"
                    + "<tr><td>LocalMAP</td><td>Nonlinear, emphasizes fine-grained <b>local structure</b> with adaptive distance sensitivity</td>"
                    + "<td>When detailed local relationships matter or clusters overlap; <br>"
                    + "offers tunable balance via MN_ratio, FP_ratio, and ow_dist_thres.</td></tr>"
                    + "<tr><td>Isomap</td><td>Nonlinear, preserves global geometry</td><td>Manifold learning, continuous structure</td></tr>"
                    + "<tr><td>SpectralEmbedding</td><td>Graph-based, nonlinear</td><td>Data as graph/adjacency, spectral analysis</td></tr>"
                    + "<tr><td>LocallyLinearEmbedding</td><td>Manifold learning, local relationships</td><td>Manifold with locally linear patches</td></tr>"
                    + "<tr><td>Sammon</td><td>Nonlinear, focuses on distance preservation</td><td>Precomputed distance matrix, small/medium datasets</td></tr>"
                    + "</table>" + "<br>" + "<b>How to select the most appropriate method:</b><br>"
                    + "- For linear structure: <b>PCA</b>.<br>" + "- For visualizing clusters: <b>t-SNE</b> or <b>UMAP</b>.<br>"
                    + "- For preserving distances: <b>MDS</b> or <b>Sammon</b>.<br>"
                    + "- For both global and local structure: <b>UMAP</b>, <b>PaCMAP</b>.<br>"
                    + "- For detailed local refinement: <b>LocalMAP</b>.<br>"
                    + "- For manifold learning: <b>Isomap</b>, <b>LocallyLinearEmbedding</b>, <b>SpectralEmbedding</b>.<br>"
                    + "- Try different methods to see which best separates your data.<br>" + "</html>";

    /**
     * Tooltip for the "Select metrics:" label, which exists only when the projection runner has no
     * precomputed distances.
     */
    public static final String sMetricsTooltip = "<html><body style=background-color:rgb(255,255,204)>" + "<table>"

            + "<tr><td><b>euclidean</b></td><td>Ordinary straight-line distance.</td></tr>"

            + "<tr><td><b>manhattan</b></td><td>Sum of absolute differences (L1 distance).</td></tr>"

            + "<tr><td><b>minkowski</b></td><td>Generalized distance metric; parameterized by power p (p=1 is Manhattan, p=2 is Euclidean).</td></tr>"

            + "<tr><td><b>chebyshev</b></td><td>Maximum absolute coordinate difference.</td></tr>"

            + "<tr><td><b>cosine</b></td><td>Distance based on angle between vectors (directional similarity).</td></tr>"

            + "<tr><td><b>correlation</b></td><td>Distance based on how the vectors\u2019 values co-vary (pattern similarity, scale-invariant).</td></tr>"

            + "<tr><td><b>mahalanobis</b></td><td>Distance that accounts for correlations between features and their variances.</td></tr>"

            + "<tr><td><b>canberra</b></td><td>Sum of fractional differences, more sensitive to small values.</td></tr>"

            + "</table>" + "</html>";

    /**
     * Parameter tooltip for AnyProj method index 0. The constructor also puts it on the parameter
     * panel and fields before any method is chosen in the chooser.
     */
    public static final String sPCAparamsTooltip =
            "<html><body style=background-color:rgb(255,255,204)>" + "<table>" +

                    "  <tr><td>n_components</td><td>Number of principal components to keep (can be int, float, None, or 'mle').</td></tr>" +

                    "  <tr><td>copy</td><td>If False, data is overwritten during transformation (default: True).</td></tr>" +

                    "  <tr><td>whiten</td><td>If True, components are scaled to have unit variance.</td></tr>" +

                    "  <tr><td>svd_solver</td><td>Algorithm for SVD computation: 'auto', 'full', 'arpack', or 'randomized'.</td></tr>" +

                    "  <tr><td>tol</td><td>Convergence tolerance for 'arpack' solver (default: 0.0).</td></tr>" +

                    "  <tr><td>iterated_power</td><td>Number of power iterations for 'randomized' solver (default: 'auto').</td></tr>"
                    +

                    "  <tr><td>random_state</td><td>Seed for reproducibility when using 'randomized' solver.</td></tr>"
                    + "</table></html>";

    /**
     * Shown on the dedicated t-SNE parameter label, and used for AnyProj method index 1.
     */
    public static final String sTSNEparamsTooltip =
            "<html><body style=background-color:rgb(255,255,204)>" + "<table>"
                    +

                    "  <tr><td>n_components</td><td>Dimension of the embedded space (usually 2 or 3).</td></tr>"
                    +

                    "  <tr><td>perplexity</td><td>Related to the number of nearest neighbors (typical values: 5\u201350).</td></tr>"
                    +

                    "  <tr><td>learning_rate</td><td>Step size for optimization (can affect the embedding quality).</td></tr>"
                    +

                    "  <tr><td>n_iter or max_iter</td><td>Number of optimization iterations (default: 1000).</td></tr>"
                    +

                    "  <tr><td>random_state</td><td>Seed for reproducibility.</td></tr>"
                    +

                    "  <tr><td>metric</td><td>Distance metric for input data (default: \"euclidean\").</td></tr>"
                    +

                    "  <tr><td>init</td><td>Initialization: \"random\", \"pca\", or ndarray.</td></tr>"
                    +

                    "  <tr><td>early_exaggeration</td><td>Controls tightness of clusters in early stages (default: 12.0).</td></tr>"
                    +

                    "  <tr><td>method</td><td>\"barnes_hut\" (default for n_components=2/3) or \"exact\".</td></tr>"
                    +

                    "  <tr><td>angle</td><td>Only for \"barnes_hut\"; tradeoff between speed and accuracy (default: 0.5).</td></tr>"
                    +

                    "  <tr><td>verbose</td><td>Verbosity level.</td></tr>"

                    + "</table></html>";

    /**
     * Referenced only from the AnyProj method switch, for index 2. The dedicated MDS branch of the
     * constructor sets no parameter tooltip.
     */
    public static final String sMDSparamsTooltip =
            "<html><body style=background-color:rgb(255,255,204)>" + "<table>" +

                    "  <tr><td>n_components</td><td>Number of dimensions in which to embed the data (default: 2).</td></tr>" +

                    "  <tr><td>metric</td><td>If True, perform metric MDS (default: True).</td></tr>" +

                    "  <tr><td>n_init</td><td>Number of times the MDS algorithm will be run with different initializations (default: 4).</td></tr>"
                    +

                    "  <tr><td>max_iter</td><td>Maximum number of iterations for each run (default: 300).</td></tr>" +

                    "  <tr><td>verbose</td><td>Level of verbosity in output (default: 0).</td></tr>" +

                    "  <tr><td>eps</td><td>Relative tolerance with respect to stress (default: 1e-3).</td></tr>" +

                    "  <tr><td>n_jobs</td><td>Number of jobs for computation (default: 1).</td></tr>" +

                    "  <tr><td>random_state</td><td>Seed for reproducibility of embedding.</td></tr>" +

                    "  <tr><td>dissimilarity</td><td>'euclidean' or 'precomputed' dissimilarities (default: 'euclidean').</td></tr>"
                    + "</table></html>";

    /**
     * Shown on the UMAP parameter label, and used for AnyProj method index 3.
     */
    public static final String sUMAPparamsTooltip =
            "<html><body style=background-color:rgb(255,255,204)>" + "<table>"
                    + "<tr><td><b>n_neighbors</b></td><td>Number of neighbors for local structure.</td></tr>"
                    + "<tr><td><b>n_components</b></td><td>Dimension of embedding (e.g., 2 or 3).</td></tr>"
                    + "<tr><td><b>metric</b></td><td>Distance metric (e.g., 'euclidean', 'cosine').</td></tr>"
                    + "<tr><td><b>min_dist</b></td><td>Minimum distance between points in embedding.</td></tr>"
                    + "<tr><td><b>spread</b></td><td>Controls how clustered/spread the embedding is.</td></tr>"
                    + "<tr><td><b>random_state</b></td><td>Seed for reproducibility.</td></tr>"
                    + "<tr><td><b>learning_rate</b></td><td>Learning rate for optimization.</td></tr>"
                    + "<tr><td><b>init</b></td><td>Initialization method ('spectral', 'random').</td></tr>"
                    + "<tr><td><b>n_epochs</b></td><td>Number of optimization epochs.</td></tr>"
                    + "<tr><td><b>set_op_mix_ratio</b></td><td>Balance between local and global structure.</td></tr>"
                    + "</table></html>";

    /**
     * Chosen for a PaCMAP-branch runner that is not a LocalMAP_Runner, and for AnyProj method
     * index 4.
     */
    public static final String sPaCMAPparamsTooltip = "<html><body style=background-color:rgb(255,255,204)>" + "<table>"
            + "<tr><td><b>n_components</b></td><td>Dimension of the embedding (e.g., 2 or 3).</td></tr>"
            + "<tr><td><b>n_neighbors</b></td><td>Number of nearest neighbors for local structure.</td></tr>"
            + "<tr><td><b>MN_ratio</b></td><td>Ratio of mid-near pairs to nearest neighbor pairs <br>"
            + "(default: 0.5; typical: 0.5\u20132.0; higher preserves local structure).</td></tr>"
            + "<tr><td><b>FP_ratio</b></td><td>Ratio of further pairs to nearest neighbor pairs <br>"
            + "(default: 2.0; typical: 1.0\u20134.0; higher enhances global separation).</td></tr>"
            + "<tr><td><b>distance</b></td><td>Distance metric (e.g., 'euclidean', 'manhattan').</td></tr>"
            + "<tr><td><b>num_iters</b></td><td>Number of optimization iterations.</td></tr>"
            + "<tr><td><b>init</b></td><td>Initialization ('pca', 'random', or ndarray).</td></tr>"
            + "<tr><td><b>random_state</b></td><td>Seed for reproducibility.</td></tr>"
            + "<tr><td><b>verbose</b></td><td>Controls output verbosity.</td></tr>" + "</table></html>";

    /**
     * Chosen when the PaCMAP-branch runner is a LocalMAP_Runner, and for AnyProj method index 5.
     */
    public static final String sLocalMAPparamsTooltip = "<html><body style=background-color:rgb(255,255,204)>" + "<table>"
            + "<tr><td><b>n_components</b></td><td>Dimension of the embedding (e.g., 2 or 3).</td></tr>"
            + "<tr><td><b>n_neighbors</b></td><td>Number of nearest neighbors used for local structure preservation.</td></tr>"
            + "<tr><td><b>MN_ratio</b></td><td>Ratio of mid-near pairs to nearest neighbor pairs <br>"
            + "(default: 0.5; typical: 0.5\u20132.0).<br>"
            + "Higher values emphasize <b>local connectivity</b> and smooth transitions.</td></tr>"
            + "<tr><td><b>FP_ratio</b></td><td>Ratio of further pairs to nearest neighbor pairs <br>"
            + "(default: 2.0; typical: 1.0\u20134.0).<br>"
            + "Higher values enhance <b>global structure</b> and separation between clusters.</td></tr>"
            + "<tr><td><b>low_dist_thres</b></td><td>Distance threshold below which pairs are considered <b>locally significant</b>.<br>"
            + "Controls how strongly very close points attract each other.<br>"
            + "(Smaller values = tighter clusters; larger values = smoother layout).</td></tr>"
            + "<tr><td><b>distance</b></td><td>Distance metric (e.g., 'euclidean', 'manhattan').</td></tr>"
            + "<tr><td><b>num_iters</b></td><td>Number of optimization iterations.</td></tr>"
            + "<tr><td><b>init</b></td><td>Initialization method ('pca', 'random', or ndarray).</td></tr>"
            + "<tr><td><b>random_state</b></td><td>Seed for reproducibility.</td></tr>"
            + "<tr><td><b>verbose</b></td><td>Controls output verbosity.</td></tr>" + "</table></body></html>";

    /**
     * Builds the canvas and the whole control column in one pass. The order matters: the buttons
     * are counted before the but array is allocated, and each later block fills the next slot
     * through the running index iBut. The counting conditions and the filling conditions therefore
     * have to stay the same, or a slot is left empty or the index runs past the array.
     */
    public ProjectionPlotPanel(ProjectionPlot2D sp) {
        super();
        // With a null plot the panel stays empty and every field keeps its null or -1 default.
        // destroy and isDestroyed then treat the panel as already destroyed.
        if (sp == null)
            return;
        projPlot = sp;
        // Registers this panel with the plot as a projection change listener. The handlers below
        // rely on the resulting stateChanged calls to show the new stress and to enable the
        // buttons they disabled before a run.
        projPlot.addProjectionChangeListener(this);
        supervisor = projPlot.getSupervisor();
        setName(sp.getName());
        canvas = new PlotCanvas();
        canvas.setBackground(Plot.plotAreaColor);
        // The plot and the canvas are linked both ways: the plot is given this canvas, and the
        // canvas takes the plot as its content.
        sp.setCanvas(canvas);
        canvas.setContent(sp);

        setLayout(new BorderLayout());
        add(canvas, BorderLayout.CENTER);

        // Becomes true only when getNatureOfItems returns 4 and the metadata names a cluster label
        // attribute, an object cluster attribute and a table_with_objects parameter that is a
        // DataTable. When it is true, the tessellation controls and the class-storing button are
        // left out, both in the button count and in the layout below.
        boolean tableDescribesClusters = false;
        if (sp.getDataTable() instanceof DataTable) {
            DataTable table = (DataTable) sp.getDataTable();
            if (table.getNatureOfItems() == 4) {
                Parameters meta = table.getMetadata();
                tableDescribesClusters = (meta != null) && (meta.getParameter("cluster_labels_attr_id") != null)
                        && (meta.getParameter("table_with_objects") != null)
                        && (meta.getParameter("table_with_objects") instanceof DataTable)
                        && (meta.getParameter("object_clusters_attr_id") != null);
            }
        }
        //the control block
        Panel controlP = new Panel(new ColumnLayout());
        // The control column is placed east of the canvas. Every later control is appended to it
        // in turn, so the order of the add calls is the top-to-bottom order on screen.
        add(controlP, BorderLayout.EAST);
        Panel p = new Panel(new BorderLayout());
        p.add(new Label("Stress:"), BorderLayout.WEST);

        // Read-only. It is filled at the end of the constructor, in stateChanged, and after a
        // Sammon refinement.
        tfStress = new TextField(5);
        tfStress.setEditable(false);

        p.add(tfStress, BorderLayout.CENTER);

        controlP.add(p);
        controlP.add(new Line(false));
        //-- color scale setter:
        Panel pTopLeft = new Panel(new ColumnLayout());

        pTopLeft.add(new Label("Color scale:"));// COLOR SCALE SWITCH!
        // A single group makes the four colour-scale boxes mutually exclusive, so itemStateChanged
        // can read the choice from whichever box is checked.
        CheckboxGroup cbg = new CheckboxGroup();

        cbRectColorScale = new Checkbox("rectangular", true, cbg);
        pTopLeft.add(cbRectColorScale);
        cbRectColorScale.addItemListener(this);

        cbPolarColorScale = new Checkbox("polar", false, cbg);
        pTopLeft.add(cbPolarColorScale);
        cbPolarColorScale.addItemListener(this);

        cbCIELabColorScale = new Checkbox("CIEL*a*b", false, cbg);
        pTopLeft.add(cbCIELabColorScale);
        cbCIELabColorScale.addItemListener(this);

        cbNoColorScale = new Checkbox("none", false, cbg);
        pTopLeft.add(cbNoColorScale);
        cbNoColorScale.addItemListener(this);

        // Flip and mirror sit side by side in a one-row grid, below the scale choices.
        p = new Panel(new GridLayout(1, 2));
        cbFlip = new Checkbox("flip v", false);
        cbFlip.addItemListener(this);
        p.add(cbFlip);
        cbMirror = new Checkbox("mirror >", false);
        cbMirror.addItemListener(this);
        p.add(cbMirror);
        pTopLeft.add(p);

        Panel pTopRight = new Panel(new ColumnLayout());
        pTopRight.add(new Label("Visualization:"));
        cbPreserveAspect = new Checkbox("Preserve X/Y ratio", false);
        pTopRight.add(cbPreserveAspect);
        cbPreserveAspect.addItemListener(this);
        cbLabels = new Checkbox("Show labels", false);
        pTopRight.add(cbLabels);
        cbLabels.addItemListener(this);
        cbConnect = new Checkbox("Connect points", false);
        pTopRight.add(cbConnect);
        cbConnect.addItemListener(this);

        pTopRight.add(new Label(""));
        broadcastCB = new Checkbox("Broadcast colors", false);
        broadcastCB.addItemListener(this);
        pTopRight.add(broadcastCB);

        Panel topP = new Panel(new GridLayout(1, 2));
        topP.add(pTopRight);
        topP.add(pTopLeft, BorderLayout.WEST);
        controlP.add(topP);
        controlP.add(new Line(false));

        // The Minkowski p field is created for every projection type because the UMAP and AnyProj
        // run handlers read it. It is placed in the panel only when the metrics chooser is shown,
        // and starts at 1.5.
        TextField tfRandomState = null, tfNcomponents = null, tfPMinkowski = new TextField("1.5", 5), tfNdim = null;

        // The preprocessing controls (PCA reduction, scaler, metric, random state and component
        // count) are tied to ProjectionRunner. They are built for every type except sammon, which
        // also never receives the tfRandomState or tfNcomponents values.
        if (!projPlot.getProjectionTypeName().equalsIgnoreCase("sammon")) {
            ProjectionRunner pr = (ProjectionRunner) projPlot.getProjectionProvider();
            // PCA pre-reduction works on the projected columns (colNs), so it is offered only when
            // the plot has no distance matrix.
            if (projPlot.distMatrix == null) {
                JCheckBox cbReduceDim =
                        new JCheckBox("<html>Reduce <b>" + projPlot.colNs.length + "</b> dimensions to </html>", false);
                JCheckBox cbReduceDimNorm =
                        new JCheckBox("<html>Normalize (<b>L2</b>) data items afterwards</html>", false);

                // The default target dimension is half the number of projected columns, rounded
                // down: 7 columns give 3, and a single column gives 0.
                tfNdim = new TextField("" + projPlot.colNs.length / 2, 5);//N_dim
                cbReduceDim.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // Each checkbox sends the current state of both boxes, so the runner
                        // always receives the present pair of flags, whichever box changed.
                        pr.setReduceDimensionalityByPCA(cbReduceDim.isSelected(), cbReduceDimNorm.isSelected());
                    }
                });
                cbReduceDimNorm.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        pr.setReduceDimensionalityByPCA(cbReduceDim.isSelected(), cbReduceDimNorm.isSelected());
                    }
                });
                cbReduceDim.setToolTipText("<html><body style=background-color:rgb(255,255,204)>"
                        + "Reduces dimensionality using Principal Component Analysis (PCA).<br>"
                        + "Transforms data to a lower-dimensional space with <b>n_components</b> principal axes.<br>"
                        + "Useful to compress high-dimensional data, remove noise, or speed up embedding.<br>"
                        + "Common before t-SNE or UMAP to reduce computational load and improve stability.<br>"
                        + "<i>Note:</i> Larger values of <b>n_components</b> retain more variance; too small may lose structure."
                        + "</html>");
                cbReduceDimNorm.setToolTipText("<html><body style=background-color:rgb(255,255,204)>"
                        + "Normalizes each data sample (row) to unit length using the specified norm.<br>"
                        + "Here, L2 norm scales each row so that the sum of squared values equals 1.<br>"
                        + "Useful when direction of feature vectors matters more than magnitude.<br>"
                        + "Can improve performance for distance-based methods like t-SNE with Euclidean or cosine metrics.<br>"
                        + "<i>Note:</i> Use with care \u2014 may distort data if magnitude carries important meaning."
                        + "</html>");

                p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                p.add(cbReduceDim);
                p.add(tfNdim);
                p.add(new JLabel("<html> by PCA</html>"));
                controlP.add(p);
                controlP.add(cbReduceDimNorm);
                controlP.add(new Line(false));
            }
            // The scaler chooser depends on the same condition as the PCA block: it appears only
            // without a distance matrix.
            if (projPlot.distMatrix == null) {
                Choice chScaler = new Choice();
                for (int i = 0; i < ProjectionRunner.scalers.length; i++)
                    chScaler.add(ProjectionRunner.scalers[i]);

                chScaler.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // The chooser is filled from ProjectionRunner.scalers in array order, so
                        // the selected index points directly into that array.
                        pr.setSelectedScaler(chScaler.getSelectedIndex());
                    }
                });
                JLabel lScaler = new JLabel("Select scaler:", SwingConstants.CENTER);
                lScaler.setToolTipText(sScalersTooltip);
                p = new Panel(new ColumnLayout());
                p.add(lScaler);
                p.add(chScaler);
                controlP.add(p);
            }
            // The metric chooser is built only when the runner has no distances of its own.
            // Otherwise tfPMinkowski stays disabled and is never added to the panel.
            if (pr.distances == null) {
                tfPMinkowski.setEnabled(false);
                Choice chMetrics = new Choice();
                for (int i = 0; i < ProjectionRunner.metrics.length; i++)
                    chMetrics.add(ProjectionRunner.metrics[i]);

                chMetrics.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        pr.setSelectedMetrics(chMetrics.getSelectedIndex());
                        // Index 2 of ProjectionRunner.metrics is the one that takes a p value. The
                        // p value is read from the field when that index is selected, and the
                        // field can be edited only while index 2 is chosen. A p value typed later
                        // reaches the runner only through the UMAP and AnyProj run handlers, which
                        // read the field again.
                        if (2 == chMetrics.getSelectedIndex())
                            pr.setpMinkowski(Float.valueOf(tfPMinkowski.getText()));

                        tfPMinkowski.setEnabled(2 == chMetrics.getSelectedIndex());
                    }
                });
                JLabel lMetrics = new JLabel("Select metrics:", SwingConstants.CENTER);
                lMetrics.setToolTipText(sMetricsTooltip);
                p = new Panel(new ColumnLayout());
                p.add(lMetrics);
                Panel pp = new Panel(new BorderLayout());
                pp.add(chMetrics, BorderLayout.CENTER);
                Panel ppp = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                ppp.add(new Label("p="));
                ppp.add(tfPMinkowski);
                pp.add(ppp, BorderLayout.EAST);
                p.add(pp);
                p.add(new Line(false));
                controlP.add(p);
            }
            // Random state and component count start from the runner's current values. Only the
            // Re-run handlers read them back, and -1 is the value the handlers use for an unset
            // seed.
            tfRandomState = new TextField(Integer.toString(pr.getRandom_state()), 4);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new JLabel("Random state: "));
            p.add(tfRandomState);
            p.add(new JLabel("<html><i> (set -1 for None)</i></html>"));
            controlP.add(p);
            tfNcomponents = new TextField(Integer.toString(pr.getN_components()), 4);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new JLabel("N components: "));
            p.add(tfNcomponents);
            controlP.add(p);
        }

        // Anonymous listeners may capture only locals that are effectively final. tfRandomState,
        // tfNcomponents and tfNdim are assigned more than once above, so final copies are made for
        // the handlers to use. For sammon they remain null, and no Sammon handler reads them.
        final TextField tfRandomStaet = tfRandomState, tfNcomponent = tfNcomponents, tfNDim = tfNdim;

        // Two slots are always reserved, for the coordinates and colours buttons. Sammon adds two
        // (refine and re-run); each other listed type adds one re-run button. Example: t-SNE on a
        // DataTable without time references gives 2 + 1 + 1 (Tessellate) + 1 (classes) = 5 slots.
        int nButtons = 2;
        if (projPlot.getProjectionTypeName().equalsIgnoreCase("sammon")) {
            nButtons += 2;
        } else if (projPlot.getProjectionTypeName().equalsIgnoreCase("t-SNE"))
            ++nButtons;
        else if (projPlot.getProjectionTypeName().equalsIgnoreCase("PaCMAP"))
            ++nButtons;
        else if (projPlot.getProjectionTypeName().equalsIgnoreCase("LocalMAP"))
            ++nButtons;
        else if (projPlot.getProjectionTypeName().equalsIgnoreCase("UMAP"))
            ++nButtons;
        else if (projPlot.getProjectionTypeName().equalsIgnoreCase("MDS"))
            ++nButtons;
        else if (projPlot.getProjectionTypeName().equalsIgnoreCase("AnyProj"))
            ++nButtons;

        // Repeats the conditions used further down to create the Tessellate and class buttons; the
        // two places must agree.
        if (!tableDescribesClusters) {
            ++nButtons; // there is a button for tessellation
            if (projPlot.getDataTable() instanceof DataTable) {
                ++nButtons; // there is a button to put classes in the table
            }
        }
        // The timeline button needs time-referenced table items and a Supervisor whose UI returns
        // a time view. The same test is made again when the button is created.
        if (projPlot.getDataTable().hasTimeReferences() && supervisor != null
                && supervisor.getUI().getTimeUI() != null) {
            ++nButtons; // there is a button to show the colours
            //in the timeline view
        }

        // Every slot starts null. Every loop over but skips null slots, and the check after the
        // type-specific branches uses a null slot to tell whether a re-run button was placed.
        but = new Button[nButtons];
        for (int i = 0; i < nButtons; i++) {
            but[i] = null;
        }

        // iBut is the next free slot in but. The Sammon branch advances it itself; the other
        // branches leave it on their re-run button and rely on the shared increment after them.
        int iBut = 0;

        // Sammon buttons use action commands that actionPerformed handles. The other projection
        // types get inline listeners that copy the field values into their own runner before
        // projecting.
        if (projPlot.getProjectionTypeName().equalsIgnoreCase("sammon")) { // in case of Sammon mapping...
            // SAMMON --- SAMMON
            but[iBut] = new Button("Refine projection");
            but[iBut].setActionCommand("refine_projection");
            but[iBut].addActionListener(this);
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);
            ++iBut;

            but[iBut] = new Button("Re-run projection");
            // reproject button
            but[iBut].setActionCommand("reproject");
            but[iBut].addActionListener(this);
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);
            ++iBut;

            // Default iteration count shown to the user. actionPerformed uses 1000 instead when
            // the text is missing, not an integer, or below 1.
            tfNIter = new TextField("150", 5);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("N iterations:"));
            p.add(tfNIter);
            controlP.add(p);
            controlP.add(new Line(false));
        } else if (projPlot.getProjectionTypeName().equalsIgnoreCase("t-SNE")) {
            // t-SNE --- t-SNE
            final TSNE_Runner tsne = (TSNE_Runner) projPlot.getProjectionProvider();
            // The status label created below is handed to the runner, which can then write into
            // this panel.
            JLabel lTSNE = new JLabel("t-SNE parameters", SwingConstants.CENTER);
            lTSNE.setToolTipText(sTSNEparamsTooltip);
            controlP.add(lTSNE);

            // Perplexity is parsed as an integer, so text with a decimal part is rejected as
            // illegal when the button is pressed.
            final TextField tfPerplex = new TextField(Integer.toString(tsne.getPerplexity()), 4);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("Perplexity:"));
            p.add(tfPerplex);
            controlP.add(p);
            // reproject button
            but[iBut] = new Button("Re-run projection");
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);
            JLabel lStatus = new JLabel("");
            tsne.setLStatus(lStatus);
            controlP.add(lStatus);
            controlP.add(new Line(false));

            // Order of checks: random state and component count are always applied, using
            // fallbacks if needed, and only then can perplexity stop the run. If it does, the
            // first two values remain set on the runner. Buttons and the edit checkbox are
            // disabled only when the run actually starts.
            but[iBut].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // A seed that is not an integer is replaced by -1 in both the runner and
                        // the field, with a message that is not marked as an error.
                        int rnd = Integer.parseInt(tfRandomStaet.getText());
                        tsne.setRandom_state(rnd);
                    } catch (Exception ex) {
                        showMessage("Illegal random state value, replaced by -1", false);
                        tsne.setRandom_state(-1);
                        tfRandomStaet.setText("-1");
                    }
                    try {
                        // Values below 1 are raised to 2 without changing the field text; only a
                        // parse failure also rewrites the field. Example: "0" runs with 2
                        // components while the field still shows 0.
                        int nc = Integer.parseInt(tfNcomponent.getText());
                        if (nc < 1) {
                            nc = 2;
                        }
                        tsne.setN_components(nc);
                    } catch (Exception ex) {
                        showMessage("Illegal n_components value, replaced by 2", false);
                        tsne.setN_components(2);
                        tfNcomponent.setText("2");
                    }
                    try {
                        // The accepted range is 1 to 100 inclusive. Zero, negatives, 101, or text
                        // that is not an integer stop the handler with an error, and no run
                        // starts.
                        int perp = Integer.parseInt(tfPerplex.getText());
                        if ((perp <= 0) || (perp > 100)) {
                            showMessage("Illegal perplexity value!", true);
                            return;
                        }
                        tsne.setPerplexity(perp);
                    } catch (Exception ex) {
                        showMessage("Illegal perplexity value!", true);
                        return;
                    }
                    // Disabling every button blocks a second run or a table write while the
                    // projection is computed. bTessRemove is not part of but, so it keeps its
                    // current state.
                    for (int i = 0; i < but.length; i++) {
                        if (but[i] != null) {
                            but[i].setEnabled(false);
                        }
                    }
                    if (cbEdit != null) {
                        cbEdit.setEnabled(false);
                    }
                    // Control returns to the panel after this call. stateChanged, on an event from
                    // the plot, is the place that enables the disabled buttons again.
                    tsne.doProjection();
                }
            });
        } else if (projPlot.getProjectionTypeName().equalsIgnoreCase("PaCMAP")
                || projPlot.getProjectionTypeName().equalsIgnoreCase("LocalMAP")) {
            // PaCMAP / LocalMAP
            final PaCMAP_Runner pacmap = (PaCMAP_Runner) projPlot.getProjectionProvider();
            // The heading uses the runner's own type name, so this shared branch labels itself
            // correctly for both PaCMAP and LocalMAP.
            JLabel lPaCMAP = new JLabel(pacmap.getProjectionTypeName() + " parameters", SwingConstants.CENTER);
            lPaCMAP.setToolTipText(pacmap instanceof LocalMAP_Runner ? sLocalMAPparamsTooltip : sPaCMAPparamsTooltip);
            controlP.add(lPaCMAP);
            // The field is parsed as a single integer when the run starts. Text with several
            // numbers fails that parse, and the run stops with an error.
            final TextField tfN_neighbors = new TextField(Integer.toString(pacmap.getNneighbors()), 20);
            new PopupManager(tfN_neighbors,
                    "N neighbors:\n" + "\n"
                            + "The size of local neighborhood (in terms of number of neighboring sample points) used for manifold approximation. "
                            + "Larger values result in more global views of the manifold, while smaller values result in more local data being preserved. "
                            + "In general values should be in the range 2 to 100.\n"
                            + "\nSet a single value or multiple values separated by space, comma etc. for running the method iteratively/",
                    true);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("N neighbors:"));
            p.add(tfN_neighbors);
            controlP.add(p);
            final TextField tfMN_ratio = new TextField(Double.toString(pacmap.getMN_ratio()), 20);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("MN_ratio:"));
            p.add(tfMN_ratio);
            controlP.add(p);
            final TextField tfFP_ratio = new TextField(Double.toString(pacmap.getFP_ratio()), 20);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("FP_ratio:"));
            p.add(tfFP_ratio);
            controlP.add(p);
            // The low_dist_thres field starts at 10.0, not at a value taken from the runner. It is
            // created for both runner kinds so the handler can capture it, but it is added to the
            // panel only for LocalMAP.
            final TextField tflow_dist_thres = new TextField("10.0", 20);
            if (pacmap instanceof LocalMAP_Runner) {
                p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                p.add(new Label("low_dist_thres:"));
                p.add(tflow_dist_thres);
                controlP.add(p);
            }
            controlP.add(new Line(false));
            // reproject button
            but[iBut] = new Button("Re-run projection");
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);
            JLabel lStatus = new JLabel("");
            pacmap.setLStatus(lStatus);
            controlP.add(lStatus);
            controlP.add(new Line(false));

            // Checks run in this order: random state, component count, n_neighbors, MN_ratio,
            // FP_ratio, then low_dist_thres for LocalMAP. The first invalid value in the last
            // group stops the handler before any button is disabled. Values already set earlier in
            // the sequence stay on the runner.
            but[iBut].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        int rnd = Integer.parseInt(tfRandomStaet.getText());
                        pacmap.setRandom_state(rnd);
                    } catch (Exception ex) {
                        showMessage("Illegal random state value, replaced by -1", false);
                        pacmap.setRandom_state(-1);
                        tfRandomStaet.setText("-1");
                    }
                    try {
                        int nc = Integer.parseInt(tfNcomponent.getText());
                        if (nc < 1) {
                            nc = 2;
                        }
                        pacmap.setN_components(nc);
                    } catch (Exception ex) {
                        showMessage("Illegal n_components value, replaced by 2", false);
                        pacmap.setN_components(2);
                        tfNcomponent.setText("2");
                    }
                    try {
                        // n_neighbors must be at least 2; 1, 0 and negative values are rejected,
                        // as is text that is not an integer.
                        int nn = Integer.parseInt(tfN_neighbors.getText());
                        if (nn <= 1) {
                            showMessage("Illegal n_neighbors value!", true);
                            return;
                        }
                        pacmap.setNneighbors(nn);
                    } catch (Exception ex) {
                        showMessage("Illegal n_neighbors value!", true);
                        return;
                    }
                    try {
                        // Both ratios must be strictly positive. Zero, negatives and text that is
                        // not a number stop the run with an error.
                        double ratio = Double.parseDouble(tfMN_ratio.getText());
                        if (ratio <= 0) {
                            showMessage("Illegal MN_ratio value!", true);
                            return;
                        }
                        pacmap.setMN_ratio(ratio);
                    } catch (Exception ex) {
                        showMessage("Illegal MN_ratio value!", true);
                        return;
                    }
                    try {
                        double ratio = Double.parseDouble(tfFP_ratio.getText());
                        if (ratio <= 0) {
                            showMessage("Illegal FP_ratio value!", true);
                            return;
                        }
                        pacmap.setFP_ratio(ratio);
                    } catch (Exception ex) {
                        showMessage("Illegal FP_ratio value!", true);
                        return;
                    }
                    if (pacmap instanceof LocalMAP_Runner) {
                        try {
                            float low_dist_thres = Float.parseFloat(tflow_dist_thres.getText());
                            if (low_dist_thres <= 0) {
                                showMessage("Illegal low_dist_thres!", true);
                                return;
                            }
                            ((LocalMAP_Runner) pacmap).setLow_dist_thres(low_dist_thres);
                        } catch (Exception ex) {
                            showMessage("Illegal low_dist_thres!", true);
                            return;
                        }
                    }
                    for (int i = 0; i < but.length; i++) {
                        if (but[i] != null) {
                            but[i].setEnabled(false);
                        }
                    }
                    if (cbEdit != null) {
                        cbEdit.setEnabled(false);
                    }
                    pacmap.doProjection();
                }
            });
        } else if (projPlot.getProjectionTypeName().equalsIgnoreCase("UMAP")) {
            // UMAP --- UMAP
            final UMAP_Runner umap = (UMAP_Runner) projPlot.getProjectionProvider();
            // UMAP keeps one list of computed values per parameter. Both lists start with the
            // runner's current n_neighbors and min_dist, so the panel first shows the values of
            // the initial run.
            JLabel lUMAP = new JLabel("UMAP parameters", SwingConstants.CENTER);
            lUMAP.setToolTipText(sUMAPparamsTooltip);
            controlP.add(lUMAP);
            final TextField tfN_neighbors = new TextField(Integer.toString(umap.getNneighbors()), 20);
            new PopupManager(tfN_neighbors,
                    "N neighbors:\n" + "\n"
                            + "The size of local neighborhood (in terms of number of neighboring sample points) used for manifold approximation. "
                            + "Larger values result in more global views of the manifold, while smaller values result in more local data being preserved. "
                            + "In general values should be in the range 2 to 100.\n"
                            + "\nSet a single value or multiple values separated by space, comma etc. for running the method iteratively/",
                    true);
            final TextField tfMinDist = new TextField(Double.toString(umap.getMinDist()), 20);
            new PopupManager(tfMinDist,
                    "Min_dist:\n" + "\n"
                            + "The effective minimum distance between embedded points. "
                            + "Smaller values will result in a more clustered/clumped embedding where nearby points on the "
                            + "manifold are drawn closer together, while larger values will result on a more even dispersal of points."
                            + "\n"
                            + "\nSet a single value or multiple values separated by space, comma etc. for running the method iteratively/",
                    true);
            // These vectors are captured by the button handler and refilled on each run that uses
            // several values. Their order sets the indices later passed to retrieveResult.
            final Vector<Integer> vNN = new Vector<Integer>();
            vNN.add(umap.getNneighbors());
            final Vector<Double> vMD = new Vector<Double>();
            vMD.add(umap.getMinDist());
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("N neighbors:"));
            p.add(tfN_neighbors);
            controlP.add(p);
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("Min_dist:"));
            p.add(tfMinDist, BorderLayout.CENTER);
            controlP.add(p);
            // reproject button
            but[iBut] = new Button("Re-run projection");
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);

            JLabel lStatus = new JLabel("");
            umap.setLStatus(lStatus);
            controlP.add(lStatus);

            //panels with the parameter values of the computed variants
            final Panel pNN = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0)),
                    pMD = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));

            // Initial rows with one entry each; the checked standalone Checkbox only displays the
            // value in use.
            pNN.add(new Label("NN="));
            pNN.add(new Checkbox(vNN.get(0).toString(), true));
            controlP.add(pNN);

            pMD.add(new Label("MD="));
            pMD.add(new Checkbox(vMD.get(0).toString(), true));
            controlP.add(pMD);
            controlP.add(new Line(false));

            // Besides checking the fields, this handler chooses between a single run and a run
            // over several values. It then rebuilds the NN and MD rows to match what was computed.
            but[iBut].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        int rnd = Integer.parseInt(tfRandomStaet.getText());
                        umap.setRandom_state(rnd);
                    } catch (Exception ex) {
                        showMessage("Illegal random state value, replaced by -1", false);
                        umap.setRandom_state(-1);
                        tfRandomStaet.setText("-1");
                    }
                    try {
                        int nc = Integer.parseInt(tfNcomponent.getText());
                        if (nc < 1) {
                            nc = 2;
                        }
                        umap.setN_components(nc);
                    } catch (Exception ex) {
                        showMessage("Illegal n_components value, replaced by 2", false);
                        umap.setN_components(2);
                        tfNcomponent.setText("2");
                    }
                    // The Minkowski p is read again here because the metrics chooser reads it only
                    // when its selection changes.
                    if (umap.selectedMetrics == 2)
                        umap.setpMinkowski(new Float(tfPMinkowski.getText()));
                    //a single value of each parameter: one run; otherwise iterative runs
                    if ((tfN_neighbors.getText().trim().indexOf(',') == -1)
                            && (tfN_neighbors.getText().trim().indexOf(' ') == -1)
                            && (tfMinDist.getText().trim().indexOf(',') == -1)
                            && (tfMinDist.getText().trim().indexOf(' ') == -1)) {
                        // Only commas and spaces send the input to the iterative path. Text such
                        // as "5;15", which uses only semicolons or colons, takes this single-value
                        // path and fails the integer parse.
                        try {
                            // n_neighbors must be positive and min_dist must lie in the closed
                            // range 0 to 1. Either failure shows an error and stops the handler
                            // before any button is disabled.
                            int nneib = Integer.parseInt(tfN_neighbors.getText().trim());
                            if ((nneib <= 0)) {
                                showMessage("Illegal N neighbors value!", true);
                                return;
                            }
                            ;
                            umap.setNneighbors(nneib);
                        } catch (Exception ex) {
                            showMessage("Illegal N neighbors value!", true);
                            return;
                        }
                        try {
                            double mindist = Double.parseDouble(tfMinDist.getText().trim());
                            if ((mindist < 0) || (mindist > 1)) {
                                showMessage("Illegal min_dist value. It should be between 0 and 1.", true);
                                return;
                            }
                            ;
                            umap.setMinDist(mindist);
                        } catch (Exception ex) {
                            showMessage("Illegal min_dist value! It should be between 0 and 1.", true);
                            return;
                        }
                        for (int i = 0; i < but.length; i++) {
                            if (but[i] != null) {
                                but[i].setEnabled(false);
                            }
                        }
                        if (cbEdit != null) {
                            cbEdit.setEnabled(false);
                        }
                        // Once the run has started, each display row is replaced by one checked
                        // box holding the runner's current value.
                        umap.doProjection();
                        pNN.removeAll();
                        pNN.add(new Label("NN="));
                        pNN.add(new Checkbox("" + umap.getNneighbors(), true));
                        pMD.removeAll();
                        pMD.add(new Label("MD="));
                        pMD.add(new Checkbox("" + umap.getMinDist(), true));
                        // invalidate followed by validate makes AWT lay out the control column
                        // again, because the children of its rows have changed.
                        controlP.invalidate();
                        controlP.validate();
                    } else {
                        // Splitting on commas, colons, semicolons or spaces can produce empty
                        // tokens; for example "5, 15" gives "5", "", "15", and the empty ones are
                        // skipped. This path makes no range checks, and a token that is not a
                        // number throws from the parse.
                        String[] vals = tfN_neighbors.getText().split("[,:; ]");
                        vNN.removeAllElements();
                        for (int i = 0; i < vals.length; ++i)
                            if ((vals[i] != null) && !vals[i].equals(""))
                                vNN.add(Integer.parseInt(vals[i]));

                        // The full value lists are handed to the runner, and
                        // doProjectionIteratively below computes results for them. The radio rows
                        // built afterwards choose among those results.
                        umap.setVNN(vNN);

                        vals = tfMinDist.getText().split("[,:; ]");
                        vMD.removeAllElements();
                        for (int i = 0; i < vals.length; ++i)
                            if ((vals[i] != null) && !vals[i].equals(""))
                                vMD.add(Double.parseDouble(vals[i]));

                        umap.setVMD(vMD);

                        for (int i = 0; i < but.length; i++) {
                            if (but[i] != null) {
                                but[i].setEnabled(false);
                            }
                        }
                        if (cbEdit != null) {
                            cbEdit.setEnabled(false);
                        }
                        umap.doProjectionIteratively();
                        pNN.removeAll();
                        pNN.add(new Label("NN="));
                        pMD.removeAll();
                        pMD.add(new Label("MD="));
                        // One radio group is built per parameter, with the first value
                        // preselected. Example: NN "5,15,30" and MD "0.1,0.5" give three and two
                        // radio buttons; choosing 15 and 0.5 calls retrieveResult(1, 1).
                        final Checkbox[] cbNN = new Checkbox[vNN.size()], cbMD = new Checkbox[vMD.size()];
                        ItemListener il = new ItemListener() {
                            @Override
                            public void itemStateChanged(ItemEvent e) {
                                // Each group allows at most one checked box, so each loop stops at
                                // the checked index. An index stays -1 only when its group has no
                                // checked box.
                                int idxNN = -1, idxMD = -1;
                                for (int i = 0; (idxNN == -1) && (i < cbNN.length); ++i)
                                    if (cbNN[i].getState())
                                        idxNN = i;

                                for (int i = 0; (idxMD == -1) && (i < cbMD.length); ++i)
                                    if (cbMD[i].getState())
                                        idxMD = i;

                                umap.retrieveResult(idxNN, idxMD);
                            }
                        };

                        CheckboxGroup cbg = new CheckboxGroup();
                        for (int i = 0; i < cbNN.length; ++i) {
                            cbNN[i] = new Checkbox(vNN.get(i).toString(), (i == 0), cbg);
                            cbNN[i].addItemListener(il);
                            pNN.add(cbNN[i]);
                        }
                        cbg = new CheckboxGroup();
                        for (int i = 0; i < cbMD.length; ++i) {
                            cbMD[i] = new Checkbox(vMD.get(i).toString(), (i == 0), cbg);
                            cbMD[i].addItemListener(il);
                            pMD.add(cbMD[i]);
                        }
                        controlP.invalidate();
                        controlP.validate();
                    }
                }
            });
        } else if (projPlot.getProjectionTypeName().equalsIgnoreCase("MDS")) {
            // MDS --- MDS
            final MDS_Runner mds = (MDS_Runner) projPlot.getProjectionProvider();
            // The checkbox starts from the runner's metric flag and is copied back to the runner
            // only when the run button is pressed.
            final Checkbox cbMetric = new Checkbox("metric MDS", mds.metric);
            controlP.add(cbMetric);
            // reproject button
            but[iBut] = new Button("Re-run projection");
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);
            JLabel lStatus = new JLabel("");
            mds.setLStatus(lStatus);
            controlP.add(lStatus);
            controlP.add(new Line(false));

            but[iBut].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    mds.setMetric(cbMetric.getState());
                    try {
                        int rnd = Integer.parseInt(tfRandomStaet.getText());
                        mds.setRandom_state(rnd);
                    } catch (Exception ex) {
                        showMessage("Illegal random state value, replaced by -1", false);
                        mds.setRandom_state(-1);
                        tfRandomStaet.setText("-1");
                    }
                    try {
                        int nc = Integer.parseInt(tfNcomponent.getText());
                        if (nc < 1) {
                            nc = 2;
                        }
                        mds.setN_components(nc);
                    } catch (Exception ex) {
                        showMessage("Illegal n_components value, replaced by 2", false);
                        mds.setN_components(2);
                        tfNcomponent.setText("2");
                    }
                    for (int i = 0; i < but.length; i++) {
                        if (but[i] != null) {
                            but[i].setEnabled(false);
                        }
                    }
                    if (cbEdit != null) {
                        cbEdit.setEnabled(false);
                    }
                    mds.doProjection();
                }
            });
        } else if (projPlot.getProjectionTypeName().equalsIgnoreCase("AnyProj")) {
            // AnyProj --- AnyProj
            final AnyProj_Runner ap = (AnyProj_Runner) (ProjectionRunner) projPlot.getProjectionProvider();
            // AnyProj runs a method chosen by the user and passes it generic parameter strings.
            // The provider is cast through ProjectionRunner to AnyProj_Runner.
            Choice chMethod = new Choice();
            // Five free-form parameter fields. Each is filled from the matching entry of
            // methodParams for the selected method; fields beyond that method's entry count are
            // left blank.
            final JTextField tfParams[] = new JTextField[5];
            final JPanel pAnyProj = new JPanel(new ColumnLayout());
            for (int i = 0; i < tfParams.length; ++i)
                tfParams[i] = new JTextField((i < AnyProj_Runner.methodParams[ap.selectedMethod].length)
                        ? AnyProj_Runner.methodParams[ap.selectedMethod][i] : "", 25);

            // A method is listed when the runner has input data; otherwise it is listed only if
            // its methodParamMatrix entry is not empty. The chooser's order can therefore differ
            // from methodNames, which is why indices are found by looking up the name.
            for (int i = 0; i < AnyProj_Runner.methodNames.length; ++i)
                if ((ap.inputData != null) || (ap.methodParamMatrix[i].length() > 0))
                    chMethod.add(AnyProj_Runner.methodNames[i]);
            // The runner follows the chooser, which may not list the runner's default method.
            if (chMethod.getItemCount() > 0 && !AnyProj_Runner.methodNames[ap.selectedMethod].equals(chMethod.getSelectedItem())) {
                ap.setSelectedMethod(Arrays.asList(AnyProj_Runner.methodNames).indexOf(chMethod.getSelectedItem()));
                for (int i = 0; i < tfParams.length; ++i)
                    tfParams[i].setText((i < AnyProj_Runner.methodParams[ap.selectedMethod].length)
                            ? AnyProj_Runner.methodParams[ap.selectedMethod][i] : "");
            }

            // The initial tooltips are the PCA ones whatever the runner's method is. The chooser
            // listener replaces them when the selection changes.
            pAnyProj.setToolTipText(sPCAparamsTooltip);
            for (int i = 0; i < tfParams.length; ++i)
                tfParams[i].setToolTipText(sPCAparamsTooltip);

            // The chosen name is looked up in methodNames, so the runner receives the index into
            // that array, not the position in the chooser.
            chMethod.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    ap.setSelectedMethod(Arrays.asList(AnyProj_Runner.methodNames).indexOf(chMethod.getSelectedItem()));
                    for (int i = 0; i < tfParams.length; ++i)
                        tfParams[i].setText((i < AnyProj_Runner.methodParams[ap.selectedMethod].length)
                                ? AnyProj_Runner.methodParams[ap.selectedMethod][i] : "");
                    // Tooltips follow the method index: 0 PCA, 1 t-SNE, 2 MDS, 3 UMAP, 4 PaCMAP,
                    // 5 LocalMAP, and none for the rest.
                    switch (ap.selectedMethod) {
                    case 0:
                        pAnyProj.setToolTipText(sPCAparamsTooltip);
                        for (int i = 0; i < tfParams.length; ++i)
                            tfParams[i].setToolTipText(sPCAparamsTooltip);

                        break;
                    case 1:
                        pAnyProj.setToolTipText(sTSNEparamsTooltip);
                        for (int i = 0; i < tfParams.length; ++i)
                            tfParams[i].setToolTipText(sTSNEparamsTooltip);

                        break;
                    case 2:
                        pAnyProj.setToolTipText(sMDSparamsTooltip);
                        for (int i = 0; i < tfParams.length; ++i)
                            tfParams[i].setToolTipText(sMDSparamsTooltip);

                        break;
                    case 3:
                        pAnyProj.setToolTipText(sUMAPparamsTooltip);
                        for (int i = 0; i < tfParams.length; ++i)
                            tfParams[i].setToolTipText(sUMAPparamsTooltip);

                        break;
                    case 4:
                        pAnyProj.setToolTipText(sPaCMAPparamsTooltip);
                        for (int i = 0; i < tfParams.length; ++i)
                            tfParams[i].setToolTipText(sPaCMAPparamsTooltip);

                        break;
                    case 5:
                        pAnyProj.setToolTipText(sLocalMAPparamsTooltip);
                        for (int i = 0; i < tfParams.length; ++i)
                            tfParams[i].setToolTipText(sLocalMAPparamsTooltip);

                        break;
                    default:
                        pAnyProj.setToolTipText("");
                        for (int i = 0; i < tfParams.length; ++i)
                            tfParams[i].setToolTipText("");
                    }
                }
            });

            p = new Panel(new ColumnLayout());
            JLabel lMethod = new JLabel("Select method:", SwingConstants.CENTER);
            lMethod.setToolTipText(sMethodsTooltip);
            p.add(new Line(false));
            p.add(lMethod);
            p.add(chMethod);
            controlP.add(p);

            for (int i = 0; i < tfParams.length; ++i)
                pAnyProj.add(tfParams[i]);
            controlP.add(pAnyProj);

            // reproject button
            but[iBut] = new Button("Re-run projection");
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);
            JLabel lStatus = new JLabel("");
            ap.setLStatus(lStatus);
            controlP.add(lStatus);
            controlP.add(new Line(false));

            but[iBut].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        int rnd = Integer.parseInt(tfRandomStaet.getText());
                        ap.setRandom_state(rnd);
                    } catch (Exception ex) {
                        showMessage("Illegal random state value, replaced by -1", false);
                        ap.setRandom_state(-1);
                        tfRandomStaet.setText("-1");
                    }
                    try {
                        int nc = Integer.parseInt(tfNcomponent.getText());
                        if (nc < 1) {
                            nc = 2;
                        }
                        ap.setN_components(nc);
                    } catch (Exception ex) {
                        showMessage("Illegal n_components value, replaced by 2", false);
                        ap.setN_components(2);
                        tfNcomponent.setText("2");
                    }
                    // The PCA target dimension is passed only when its field was built, which
                    // happens only when the plot has no distance matrix.
                    if (null != tfNDim) {
                        int nDim = Integer.parseInt(tfNDim.getText());
                        ap.setNDesiredDimensions(nDim);
                    }
                    // As in the UMAP handler, p is read again here when the runner's selected
                    // metric is index 2.
                    if (ap.selectedMetrics == 2)
                        ap.setpMinkowski(new Float(tfPMinkowski.getText()));

                    // Empty fields are dropped and the rest keep their order, so the list passed
                    // on has no gaps. Example: fields "a", "", "b" give ["a", "b"].
                    Vector<String> vs = new Vector<String>(tfParams.length);
                    for (int i = 0; i < tfParams.length; ++i) {
                        String s = tfParams[i].getText().trim();
                        if (s.length() > 0)
                            vs.add(s);
                    }
                    ap.setMethodParams(vs);
                    for (int i = 0; i < but.length; i++) {
                        if (but[i] != null) {
                            but[i].setEnabled(false);
                        }
                    }
                    if (cbEdit != null) {
                        cbEdit.setEnabled(false);
                    }

                    ap.doProjection();
                }
            });
        }
        // The Python-runner branches leave their "Re-run projection" button in the current slot.
        if (but[iBut] != null)
            ++iBut;

        // Matches the earlier count: Tessellate is always added in this block, and the class
        // button only for a DataTable.
        if (!tableDescribesClusters) {
            //the button "Tessellate"
            but[iBut] = new Button("Tessellate");
            // actionPerformed handles "tessellate", and every following command, by its action
            // command string.
            but[iBut].setActionCommand("tessellate");
            but[iBut].addActionListener(this);

            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            ++iBut;

            // Remove tessellation is kept outside but, so the run handlers never enable it. It is
            // enabled only where the plot reports classes, after tessellating and in stateChanged,
            // and disabled again once the tessellation is removed.
            bTessRemove = new Button("Remove tessellation");
            bTessRemove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    projPlot.removeTessellation();
                    bTessRemove.setEnabled(false);
                }
            });
            bTessRemove.setEnabled(false);
            p.add(bTessRemove);

            controlP.add(p);

            // The radius is a percentage; actionPerformed accepts only values strictly between 0
            // and 100.
            tfRadius = new TextField("10", 4); // the radius for tessellation
            p = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            p.add(new Label("Group radius (%):"));
            p.add(tfRadius);
            controlP.add(p);

            //"Edit the tessellation" checkbox
            cbEdit = new Checkbox("Edit the tessellation", false);
            cbEdit.addItemListener(this);
            cbEdit.setEnabled(false); // this checkbox becomes enabled only
            // after the tessellation has been performed

            new PopupManager(cbEdit,
                    "You can edit the tessellation by moving, adding and/or removing the generating points "
                            + "(cell centroids):\n" + "move: drag the mouse;\n" + "add: click;\n"
                            + "remove: press both left and right buttons.",
                    true);
            controlP.add(cbEdit);

            // The class column is written into a DataTable, so the button is offered only when the
            // plot's table is one.
            if (projPlot.getDataTable() instanceof DataTable) {
                but[iBut] = new Button("Put classes in table column");
                // put classes button
                but[iBut].setActionCommand("store_classes");
                but[iBut].addActionListener(this);
                p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
                p.add(but[iBut]);
                controlP.add(p);
                ++iBut;
            }

            controlP.add(new Line(false));
        }

        // This button and the colours button share one row, and that row is added to the column
        // only after the second button.
        but[iBut] = new Button("Put coordinates in table");
        // put coordinates button
        but[iBut].setActionCommand("coords_in_table");
        but[iBut].addActionListener(this);
        p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
        p.add(but[iBut]);
        ++iBut;

        but[iBut] = new Button("Put colours in table");
        // put colours button
        but[iBut].setActionCommand("colours_in_table");
        but[iBut].addActionListener(this);
        p.add(but[iBut]);
        controlP.add(p);
        ++iBut;

        // Uses the same test as the slot count, so the timeline button takes the last slot.
        if (projPlot.getDataTable().hasTimeReferences() && supervisor != null
                && supervisor.getUI().getTimeUI() != null) {
            //a button allowing to show the data in a timeline view
            but[iBut] = new Button("Show colours in a timeline view");
            // timeline view button
            but[iBut].setActionCommand("colours_in_timeline");
            but[iBut].addActionListener(this);
            p = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            p.add(but[iBut]);
            controlP.add(p);
            ++iBut;
        }

        // Listening to the Supervisor lets broadcastCB follow whichever component is currently the
        // object colorer.
        if (supervisor != null)
            supervisor.addPropertyChangeListener(this);
        //set the stress value
        double stress = projPlot.getStress();
        // A NaN stress means no value is available, and the field is left blank.
        if (!Double.isNaN(stress)) {
            tfStress.setText(StringUtil.doubleToStr(stress, 4));
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only events from the plot are handled; events from other sources are ignored. A NaN
        // stress clears the field here, where the constructor would just leave it untouched.
        if (e.getSource()
                .equals(projPlot)) {
            double stress = projPlot.getStress();
            if (!Double.isNaN(stress)) {
                tfStress.setText(StringUtil.doubleToStr(stress, 4));
            } else {
                tfStress.setText("");
            }
            // Enables everything that a run or a tessellation disabled. The edit-tessellation
            // checkbox is not changed here.
            if (but != null) {
                for (int i = 0; i < but.length; i++) {
                    if (but[i] != null) {
                        but[i].setEnabled(true);
                    }
                }
            }
            // Removal is offered only while the plot has classes, that is, a tessellation.
            if (bTessRemove != null) {
                bTessRemove.setEnabled(projPlot.hasClasses());
            }
        }
    }

    /**
    * Responds to user's selection of the color scale or visualization options
    */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Editing can be turned on only while a tessellation exists. Without one the box is forced
        // off and disabled first, so setEditingMode receives false.
        if (e.getSource()
                .equals(cbEdit)) {
            if (!projPlot.hasClasses()) {
                cbEdit.setState(false);
                cbEdit.setEnabled(false);
            }
            projPlot.setEditingMode(cbEdit.getState());
        } else {
            boolean colorsChanged = false;
            if (e.getSource()
                    .equals(cbRectColorScale) || e.getSource()
                            .equals(cbPolarColorScale) || e.getSource()
                                    .equals(cbCIELabColorScale) || e.getSource()
                                            .equals(cbNoColorScale)) {
                // Codes passed to the plot: none is 0, rectangular 1, polar 2 and CIELab 3.
                // Because the tests run in that order, the box that is checked in the group
                // decides the code.
                projPlot.setColorScale(cbNoColorScale.getState() ? 0
                        : cbRectColorScale.getState() ? 1 : cbPolarColorScale.getState() ? 2 : 3);
                // When the scale is none, the plot is removed as object colorer if it holds that
                // role, and the broadcast switch is unchecked and disabled. Any other scale
                // enables the switch again but does not start broadcasting.
                if (projPlot.getColorScale() == 0) {
                    if (projPlot.equals(supervisor.getObjectColorer())) {
                        supervisor.removeObjectColorer(projPlot);
                    }
                    broadcastCB.setState(false);
                    broadcastCB.setEnabled(false);
                } else {
                    broadcastCB.setEnabled(true);
                    colorsChanged = true;
                }
            } else if (e.getSource()
                    .equals(broadcastCB)) {
                // Checking the box makes the plot the Supervisor's object colorer, and unchecking
                // removes it. propertyChange keeps the box in step when another component takes
                // over.
                if (broadcastCB.getState()) {
                    supervisor.setObjectColorer(projPlot);
                } else {
                    supervisor.removeObjectColorer(projPlot);
                }
            } else if (e.getSource()
                    .equals(cbFlip)) {
                projPlot.setFlipColors(cbFlip.getState());
                colorsChanged = true;
            } else if (e.getSource()
                    .equals(cbMirror)) {
                projPlot.setMirrorColors(cbMirror.getState());
                colorsChanged = true;
            } else if (e.getSource()
                    .equals(cbLabels)) {
                projPlot.setShowLabels(cbLabels.getState());
                projPlot.invalidateImages();
                projPlot.redraw();
            } else if (e.getSource()
                    .equals(cbConnect)) {
                projPlot.setConnectPointsByLines(cbConnect.getState());
                projPlot.invalidateImages();
                projPlot.redraw();
            } else if (e.getSource()
                    .equals(cbPreserveAspect)) {
                // A change of aspect ratio is handled like a colour change, so the class column's
                // colours are recomputed below.
                projPlot.setPreserveAspectRatio(cbPreserveAspect.getState());
                colorsChanged = true;
            }

            // Once a class column has been stored, its value colours follow the current cell
            // colours. Each value must parse as a cell number and map to a colour that is not
            // null; one failure leaves all old colours in place. Example: values "0", "1", "2"
            // with three coloured cells update all three, while a value "x" cancels the update.
            if (colorsChanged && (clColN >= 0) && projPlot.hasClasses()) {
                Attribute at = projPlot.getDataTable().getAttribute(clColN);
                String[] values = at.getValueList();
                boolean ok = true;
                if (values != null) {
                    Color[] colors = new Color[values.length];
                    for (int i = 0; i < values.length && ok; i++) {
                        try {
                            // The class values are text in a character column, so they are parsed
                            // back to cell numbers here.
                            int clN = Integer.parseInt(values[i]);
                            colors[i] = projPlot.getColorForCell(clN);
                            ok = colors[i] != null;
                        } catch (Exception ex) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        at.setValueListAndColors(values, colors);
                        Vector v = new Vector(1, 1);
                        v.addElement(at.getIdentifier());
                        projPlot.getDataTable().notifyPropertyChange("values", null, v);
                    }
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both Sammon commands share the iteration parsing and the disabling of controls. They
        // then differ: re-run resets the mapping and projects again, while refine continues from
        // the current layout.
        if (e.getActionCommand()
                .equals("reproject") || e.getActionCommand()
                        .equals("refine_projection")) {
            ProjectionProvider projectionProvider = projPlot.getProjectionProvider();
            if (projectionProvider instanceof SammonsMappingRunner) {
                SammonsMappingRunner sammon = (SammonsMappingRunner) projectionProvider;
                // nIter starts at 1000, so after a parse failure it stays 1000 and the field is
                // reset to show that. A parsed value below 1 is replaced the same way. Example:
                // "abc" or "0" both run 1000 iterations.
                int nIter = 1000;
                String str = tfNIter.getText();
                if (str == null) {
                    tfNIter.setText("1000");
                } else {
                    try {
                        nIter = Integer.parseInt(str);
                    } catch (Exception ex) {
                        tfNIter.setText("1000");
                    }
                    if (nIter < 1) {
                        tfNIter.setText("1000");
                        nIter = 1000;
                    }
                }
                for (int i = 0; i < but.length; i++) {
                    if (but[i] != null) {
                        but[i].setEnabled(false);
                    }
                }
                if (bTessRemove != null) {
                    bTessRemove.setEnabled(false);
                }
                if (cbEdit != null) {
                    cbEdit.setEnabled(false);
                }
                // Re-run sets the iteration count, then resets the runner before projecting. This
                // path does not enable the buttons again itself.
                if (e.getActionCommand()
                        .equals("reproject")) {
                    sammon.setNumIterations(nIter);
                    sammon.reset();
                    sammon.doProjection();
                } else {
                    // Refinement runs nIter more iterations on the current layout. Afterwards the
                    // plot is redrawn and the stress and buttons are refreshed directly here.
                    sammon.refineProjection(nIter);
                    projPlot.redraw();
                    double stress = projPlot.getStress();
                    if (!Double.isNaN(stress)) {
                        tfStress.setText(StringUtil.doubleToStr(stress, 4));
                    } else {
                        tfStress.setText("");
                    }
                    for (int i = 0; i < but.length; i++) {
                        if (but[i] != null) {
                            but[i].setEnabled(true);
                        }
                    }
                }
            }
        } else if (e.getActionCommand()
                .equals("tessellate")) {
            // The radius text must be a number strictly between 0 and 100. Blank text, text that
            // is not a number, 0, negatives, and 100 or more each get their own error and stop
            // before tessellating.
            String str = tfRadius.getText();
            if (str == null || str.trim()
                    .length() < 1) {
                showMessage("The radius is not specified!", true);
                return;
            }
            double rad = -1;
            try {
                rad = Double.parseDouble(str.trim());
            } catch (Exception ex) {
                showMessage("The radius is not properly specified!", true);
                return;
            }
            if (rad <= 0) {
                showMessage("The radius must be positive!", true);
                return;
            }
            if (rad >= 100) {
                showMessage("The radius must be less than 100!", true);
                return;
            }
            // tessellate is called directly, so the buttons are disabled only for the length of
            // the call and enabled right after it. The edit checkbox and the removal button then
            // follow whether the plot now has classes.
            for (int i = 0; i < but.length; i++) {
                if (but[i] != null) {
                    but[i].setEnabled(false);
                }
            }
            projPlot.tessellate(rad);
            for (int i = 0; i < but.length; i++) {
                if (but[i] != null) {
                    but[i].setEnabled(true);
                }
            }
            if (cbEdit != null) {
                cbEdit.setEnabled(projPlot.hasClasses());
            }
            if (bTessRemove != null) {
                bTessRemove.setEnabled(projPlot.hasClasses());
            }
        } else if (e.getActionCommand()
                .equals("store_classes")) {
            putClassesInTable();
        } else if (e.getActionCommand()
                .equals("coords_in_table")) {
            putCoordinatesInTable();
        } else if (e.getActionCommand()
                .equals("colours_in_table")) {
            putColorsInTable();
        } else if (e.getActionCommand()
                .equals("colours_in_timeline")) {
            showColorsInTimelineView();
        }
    }

    /**
    * Adds the classification of objects (the cell in the tessellation to which
    * each object belongs) to the data table.
    */
    protected void putClassesInTable() {
        // Writes the tessellation cell number of each object into a column. When a column is
        // reused, objects outside every cell keep their old value, and new cell numbers that would
        // clash with those kept values are renumbered.
        if (!projPlot.hasClasses()) {
            showMessage("No tessellation defined!", true);
            return;
        }

        // Indexed like the table records: entry k is the cell of record k, and a negative entry
        // means the object lies in no cell.
        int[] objInCell = projPlot.getObjectClasses();

        String pref = "Class N";
        String aName = pref;

        DataTable table = (DataTable) projPlot.getDataTable();
        // Finds a free default name by adding a counter: "Class N", then "Class N (2)", "Class N
        // (3)", and so on.
        int i = 2;
        while (table.findAttrByName(aName) >= 0) {
            aName = pref + " (" + i + ")";
            ++i;
        }
        // On the first call the user only names the new column and may cancel. On later calls the
        // user picks the earlier column (option 0) or a new one (option 1).
        if (clColN < 0) {
            aName = Dialogs.askForStringValue(CManager.getAnyFrame(this), "Column name?", aName,
                    "A new column with class numbers will be added to the table.", "Column name?", true);

            if (aName == null)
                return;
        } else {
            SelectDialog selDia = new SelectDialog(CManager.getAnyFrame(this), "Column?",
                    "Put the class numbers in the previously created column or make a new column?", null);
            selDia.addOption("Use previously created column", "prev", true);
            selDia.addLabel(table.getAttributeName(clColN));
            selDia.addOption("Create a new column", "new", false);
            TextField tf = new TextField(aName);
            selDia.addComponent(tf);
            selDia.show();
            if (selDia.wasCancelled())
                return;
            // aName becomes null when the earlier column is reused; the next block reads that as
            // the signal to reuse clColN.
            aName = (selDia.getSelectedOptionN() == 1) ? tf.getText()
                    .trim() : null;
        }

        Attribute at = null;
        boolean newAttr = false;
        IntArray usedClNs = null, decodeClNs = null, replaceClNs = null;

        // A non-null name leads to a new character column. Its identifier is built by IdMaker and
        // then made unique across the table.
        if (aName != null) {
            at = new Attribute(IdMaker.makeId(aName, table), AttributeTypes.character);
            at.setName(aName);

            // The new column's index is taken before it is added, on the assumption that
            // addAttribute appends at the end. clColN keeps this index for later calls and for
            // recolouring in itemStateChanged.
            clColN = table.getAttrCount();
            table.addAttribute(at);
            table.makeUniqueAttrIdentifiers();
            newAttr = true;
        } else {
            // When the reused column has a value list, the class numbers kept by objects now
            // outside all cells are gathered in usedClNs. max becomes the largest of those and of
            // all new cell numbers. Values that are not non-negative integers are ignored.
            at = table.getAttribute(clColN);
            if (at.getValueList() != null) {
                usedClNs = new IntArray(50, 50);
                int max = -1;
                for (int k = 0; k < objInCell.length; k++) {
                    if (objInCell[k] < 0) {
                        DataRecord rec = table.getDataRecord(k);
                        String cl = rec.getAttrValueAsString(clColN);
                        if (cl != null) {
                            int clN = -1;
                            try {
                                clN = Integer.parseInt(cl);
                            } catch (Exception e) {
                            }
                            if (clN >= 0) {
                                if (clN > max) {
                                    max = clN;
                                }
                                if (usedClNs.indexOf(clN) < 0) {
                                    usedClNs.addElement(clN);
                                }
                            }
                        }
                    } else if (objInCell[k] > max) {
                        max = objInCell[k];
                    }
                }
                // New cell numbers equal to a kept number go into decodeClNs, in order of first
                // appearance, and each gets a fresh number above max in replaceClNs. Example: kept
                // {1, 3}, cells 0 to 3, max 3: decode [1, 3] if cell 1 appears first, replace [4,
                // 5], so cell 1 is written as 4 and cell 3 as 5.
                if (usedClNs.size() > 0) {
                    decodeClNs = new IntArray(50, 50);
                    for (int k = 0; k < objInCell.length; k++) {
                        if (usedClNs.indexOf(objInCell[k]) >= 0 && decodeClNs.indexOf(objInCell[k]) < 0) {
                            decodeClNs.addElement(objInCell[k]);
                        }
                    }
                    if (decodeClNs.size() < 1) {
                        decodeClNs = null;
                    } else {
                        replaceClNs = new IntArray(decodeClNs.size(), 10);
                        for (int k = 0; k < decodeClNs.size(); k++) {
                            max++;
                            replaceClNs.addElement(max);
                        }
                    }
                } else {
                    usedClNs = null;
                }
            }
        }

        // Only objects inside a cell are written. vList gathers the distinct numbers actually
        // written, after renumbering.
        IntArray vList = new IntArray(100, 100);
        for (int k = 0; k < objInCell.length; k++) {
            DataRecord rec = table.getDataRecord(k);
            if (objInCell[k] >= 0) {
                int clN = objInCell[k];
                if (decodeClNs != null) {
                    int idx = decodeClNs.indexOf(clN);
                    if (idx >= 0) {
                        clN = replaceClNs.elementAt(idx);
                    }
                }
                // Numbers are stored as text because the column is of character type.
                rec.setAttrValue(String.valueOf(clN), clColN);
                if (vList.indexOf(clN) < 0) {
                    vList.addElement(clN);
                }
            }
        }
        // Values are listed in ascending numeric order. A number found among the kept ones gets a
        // random grey, with equal red, green and blue. Otherwise the colour comes from the
        // original cell, found through decodeClNs for a renumbered one, and a random grey is used
        // when the plot returns no colour.
        int numbers[] = vList.getTrimmedArray();
        QSortAlgorithm.sort(numbers);
        Color colors[] = new Color[numbers.length];
        String values[] = new String[numbers.length];
        Random r = new Random();
        for (int k = 0; k < numbers.length; k++) {
            values[k] = String.valueOf(numbers[k]);
            colors[k] = null;
            if (usedClNs != null && usedClNs.indexOf(numbers[k]) >= 0) {
                int rnd = r.nextInt(256);
                colors[k] = new Color(rnd, rnd, rnd);
            } else {
                int idx = -1;
                if (replaceClNs != null) {
                    idx = replaceClNs.indexOf(numbers[k]);
                }
                if (idx >= 0) {
                    colors[k] = projPlot.getColorForCell(decodeClNs.elementAt(idx));
                } else {
                    colors[k] = projPlot.getColorForCell(numbers[k]);
                }
                if (colors[k] == null) {
                    int rnd = r.nextInt(256);
                    colors[k] = new Color(rnd, rnd, rnd);
                }
            }
        }
        // The value list is replaced as a whole. Listeners are then told of a new column or of
        // changed values, depending on whether the column was just created.
        at.setValueListAndColors(values, colors);

        Vector v = new Vector(1, 1);
        v.addElement(at.getIdentifier());
        if (newAttr) {
            table.notifyPropertyChange("new_attributes", null, v);
        } else {
            table.notifyPropertyChange("values", null, v);
        }
    }

    protected void putCoordinatesInTable() {
        // The plot returns one row of coordinates per object, and a row may be null. The dimension
        // is taken from the first row that is not null.
        double coords[][] = projPlot.getObjectCoordinates();
        if (coords == null) {
            showMessage("Could not get the coordinates!", true);
            return;
        }
        // Example: rows null, {x, y}, … give nDim 2. When every row is null the method reports an
        // error and writes nothing.
        int nDim = 0;
        for (int i = 0; i < coords.length && nDim < 1; i++)
            if (coords[i] != null) {
                nDim = coords[i].length;
            }
        if (nDim < 1) {
            showMessage("Could not get the coordinates!", true);
            return;
        }
        DataTable table = (DataTable) projPlot.getDataTable();
        int attrCountBefore = table.getAttrCount();
        // Earlier columns are reused only when their count equals the current dimension and the
        // user agrees. Otherwise new columns are made and the old ones stay in the table.
        if (coordColNs != null && (coordColNs.length != nDim || !Dialogs.askYesOrNo(CManager.getAnyFrame(this),
                "Write the current " + nDim + " coordinates in the earlier created " + nDim + " columns?",
                "Use existing columns?"))) {
            coordColNs = null;
        }
        if (coordColNs == null) {
            // add the coordinates in the attribute table
            if (nDim < 3) {
                // One or two dimensions become plain columns named "Projection X" and "Projection
                // Y", each made unique against the existing names.
                for (int i = 0; i < nDim; i++) {
                    String aName = (i == 0) ? "Projection X" : "Projection Y";
                    aName = table.makeUniqueAttrName(aName);
                    table.addAttribute(aName, table.makeUniqueAttrIdForName(aName), AttributeTypes.real);
                }
            } else {
                // Three or more dimensions are stored as an attribute group that depends on a
                // parameter. An existing parameter qualifies when it has exactly nDim values
                // running from 0 to nDim-1 and the user accepts it. The user may be asked about
                // several candidates in turn.
                Parameter dimParam = null;
                // try to find an existing discrete parameter
                for (int i = 0; i < table.getParamCount() && dimParam == null; i++) {
                    Parameter param = table.getParameter(i);
                    if (param.getValueCount() == nDim && param.getFirstValue()
                            .equals(new Integer(0))
                            && param.getLastValue()
                                    .equals(new Integer(nDim - 1))
                            && Dialogs.askYesOrNo(CManager.getAnyFrame(this),
                                    "Use the existing table parameter " + param.getName() + " with values from 0 to "
                                            + param.getLastValue() + "?",
                                    "Use existing parameter?")) {
                        dimParam = param;
                    }
                }
                // Otherwise a new parameter named "dim" plus the dimension, such as "dim5", is
                // given the values 0 to nDim-1.
                if (dimParam == null) {
                    // create an artificial parameter
                    dimParam = new Parameter();
                    dimParam.setName(table.makeUniqueParName("dim" + nDim));
                    for (int i = 0; i < nDim; i++) {
                        dimParam.addValue(new Integer(i));
                    }
                    table.addParameter(dimParam);
                }
                // create a grouping attribute
                String aName = table.makeUniqueAttrName(nDim + "D projection coordinates");
                // The parent attribute only groups its children and is not added to the table
                // itself. Each child becomes a table column tied to one parameter value.
                Attribute parent = new Attribute(table.makeUniqueAttrIdForName(aName), AttributeTypes.real);
                parent.setName(aName);
                for (int i = 0; i < nDim; i++) {
                    String aId = table.makeUniqueAttrId(parent.getIdentifier() + "_" + dimParam.getValue(i));
                    Attribute at = new Attribute(aId, AttributeTypes.real);
                    at.setName("coordinate " + i);
                    at.addParamValPair(dimParam.getName(), dimParam.getValue(i));
                    parent.addChild(at);
                    table.addAttribute(at);
                }
            }
            // The column indices assume the new attributes were appended after the former last
            // column, in dimension order.
            coordColNs = new int[nDim];
            for (int i = 0; i < nDim; i++) {
                coordColNs[i] = attrCountBefore + i;
            }
        }

        //set the coordinate values
        for (int i = 0; i < coords.length; i++) {
            DataRecord rec = table.getDataRecord(i);
            for (int j = 0; j < nDim; j++) {
                if (coords[i] != null) {
                    // The number is stored with a display string formatted to four decimals with
                    // grouping separators, e.g. 1234.56789 shown as "1,234.5679" in an English
                    // locale. A null coordinate row clears all of that object's columns.
                    rec.setNumericAttrValue(coords[i][j], String.format("%,.4f", coords[i][j]), coordColNs[j]);
                } else {
                    rec.setAttrValue(null, coordColNs[j]);
                }
            }
        }
        Vector v = new Vector(nDim, 1);
        for (int i = 0; i < coordColNs.length; i++) {
            v.add(table.getAttributeId(coordColNs[i]));
        }

        // Comparing the attribute count tells whether columns were added (new_attributes) or only
        // rewritten (values), and the user is told which of the two happened.
        if (table.getAttrCount() > attrCountBefore) {
            table.notifyPropertyChange("new_attributes", null, v);
            supervisor.getUI()
                    .showMessage(nDim + " new columns with projection coordinates added to the table", false);
        } else {
            table.notifyPropertyChange("values", null, v);
            supervisor.getUI()
                    .showMessage("Updated projection coordinates in " + nDim + " earlier created table columns", false);
        }
    }

    /**
     * Index of the colour column created by putColorsInTable; it is -1 until the first call, and
     * later calls rewrite the same column.
     */
    protected int colAttrIdx = -1;

    protected void putColorsInTable() {
        DataTable table = (DataTable) projPlot.getDataTable();
        // Only the first call creates the column. Its identifier is made unique from "__color",
        // and its name comes from the projection type, e.g. "Colour by t-SNE".
        boolean attrExist = colAttrIdx >= 0;
        if (!attrExist) {
            Attribute at = new Attribute(table.makeUniqueAttrId("__color"), AttributeTypes.character);
            at.setName(table.makeUniqueAttrName("Colour by " + projPlot.getProjectionTypeName()));

            colAttrIdx = table.getAttrCount();
            table.addAttribute(at);
        }

        Vector<String> cLabels = new Vector<String>(table.getDataItemCount(), 1);
        Vector<Color> cColors = new Vector<Color>(table.getDataItemCount(), 1);
        for (int i = 0; i < table.getDataItemCount(); ++i) {
            DataRecord rec = table.getDataRecord(i);
            Color c = projPlot.getColorForObject(i);
            if (c == null) {
                rec.setAttrValue(null, colAttrIdx);
                continue;
            }
            // Each colour is stored as the text "red;green;blue", e.g. pure red as "255;0;0".
            // Distinct strings are collected in the order first seen to form the value list.
            // Objects with no colour get a null value.
            String colStr = c.getRed() + ";" + c.getGreen() + ";" + c.getBlue();
            if (!cLabels.contains(colStr)) {
                cLabels.addElement(colStr);
                cColors.addElement(c);
            }
            rec.setAttrValue(colStr, colAttrIdx);
        }
        // The value list and colours are set only when at least one object had a colour; otherwise
        // the column keeps any earlier list.
        if (cLabels.size() > 0) {
            Color colors[] = new Color[cLabels.size()];
            String values[] = new String[cLabels.size()];
            for (int i = 0; i < cLabels.size(); ++i) {
                colors[i] = cColors.elementAt(i);
                values[i] = cLabels.elementAt(i);
            }
            Attribute at = table.getAttribute(colAttrIdx);
            at.setValueListAndColors(values, colors);
        }
        Vector v = new Vector(1, 1);
        v.addElement(table.getAttributeId(colAttrIdx));
        // Same notice rule as for the class column: new_attributes when the column was just
        // created, values afterwards.
        if (!attrExist) {
            table.notifyPropertyChange("new_attributes", null, v);
        } else {
            table.notifyPropertyChange("values", null, v);
        }
    }

    /**
    * Generates a colored time series and shows it in the timeline view
    */
    protected void showColorsInTimelineView() {
        // Nothing happens when the UI offers no time view.
        TimeUI timeUI = supervisor.getUI()
                .getTimeUI();
        if (timeUI == null)
            return;
        DataTable table = (DataTable) projPlot.getDataTable();
        ColorTimeSeries cts = new ColorTimeSeries();
        cts.initialize(table.getDataItemCount());
        for (int i = 0; i < table.getDataItemCount(); i++) {
            TimeReference tr = table.getObjectTime(i);
            // Objects without a time reference or without a start time are left out of the series.
            // Each other object adds one entry at its start time with its current colour, even
            // when that colour is null.
            if (tr == null || tr.getValidFrom() == null) {
                continue;
            }
            Color c = projPlot.getColorForObject(i);
            cts.add(i, tr.getValidFrom(), c);
        }
        cts.attrName = "Color from 2D projection";
        cts.objSetId = table.getEntitySetIdentifier();
        cts.objName = table.getName();
        cts.setColorer(projPlot);
        Vector<TimeSeries> vts = new Vector<TimeSeries>(1, 1);
        vts.addElement(cts);
        timeUI.showTimeSeries(vts);
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Keeps broadcastCB consistent with the Supervisor's current object colorer, including
        // when another component replaces this plot in that role.
        if (pce.getSource()
                .equals(supervisor) && pce.getPropertyName()
                        .equals("object_colors")) {
            broadcastCB.setState(projPlot.equals(supervisor.getObjectColorer()));
        }
    }

    /**
    * Passes the message to the message handler
    */
    protected void showMessage(String msg, boolean isError) {
        // Errors are also printed to standard output, so they still appear when there is no
        // Supervisor or UI.
        if (isError) {
            System.out.println("ERROR: " + msg);
        }
        if (supervisor != null && supervisor.getUI() != null) {
            supervisor.getUI()
                    .showMessage(msg, isError);
        }
    }

    @Override
    public void destroy() {
        // Destroys the plot and withdraws it from the Supervisor as object colorer. A panel built
        // without a plot has nothing to release.
        if (projPlot == null)
            return;
        projPlot.destroy();
        if (supervisor != null)
            supervisor.removeObjectColorer(projPlot);
    }

    @Override
    public boolean isDestroyed() {
        // A panel built without a plot counts as destroyed; otherwise the plot's own state is
        // reported.
        if (projPlot == null)
            return true;
        return projPlot.isDestroyed();
    }
}
