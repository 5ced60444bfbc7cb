/*
 * Builds a Swing options window with two tabs, link options and region options, whose widgets show
 * and edit the settings held in dg and the view state held in cv. The constructor installs Nimbus
 * if it is available. The two panel builders then create every control, read its starting value
 * from dg or cv, and register this frame as its listener. Input comes back through
 * actionPerformed, stateChanged and itemStateChanged, which find the widget by reference, write
 * the new value into dg or cv, and enable or disable the related widgets. Colours are picked
 * through one modal chooser dialog that is built on first use.
 */
package spade.vis.conn_vis.vis;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spade.vis.conn_vis.math.ScoreType;

/**
 * The frame owns its option widgets and also listens to them: it registers itself as
 * ActionListener, ChangeListener and ItemListener on its own controls. Each handler therefore
 * tells events apart by comparing e.getSource() with the widget fields by identity, not by action
 * command or name.
 */
public class ConnectivityVisGUI extends JFrame implements ActionListener, ChangeListener, ItemListener {

	private static final long serialVersionUID = 5995679414097635876L;

	/**
	 * Default window size in pixels, 543 wide by 834 high; the constructor itself does not call
	 * setSize with these values.
	 */
	public static final int GUI_DEFAULT_WIDTH = 543;
	public static final int GUI_DEFAULT_HEIGHT = 834;

	/**
	 * Both are assigned once in the constructor and read by every handler. Handlers dereference
	 * them without null checks, so both must be non-null before any control can fire.
	 */
	DrawGraphics dg;
	ConnectivityVis cv;
	
	/**
	 * The chooser, its dialog and the OK listener are created together on the first selectColor
	 * call and reused afterwards; until then all three are null.
	 */
	private JColorChooser colorChooser = null;
	private JDialog colorChooserDialog = null;
	private ColorSelectionListener csl = null;
		
	private JCheckBox cbShowLinks;
	/**
	 * Two separate ButtonGroups are built from these six buttons: the first three pick the link
	 * shape, the last three pick which links a selection shows.
	 */
	private JRadioButton rbLinkTypeArcLines, rbLinkTypeArcBands, rbLinkTypeStraight, 
						 rbLinkSelectionOut, rbLinkSelectionIn, rbLinkSelectionInOut;
	private JCheckBox cbLinkSelectionFollowPath, cbLinksPropagateSelection;
	/**
	 * These three opacity modes share one ButtonGroup: a fixed alpha from the slider, an alpha
	 * mapped from an attribute, and the DQ-Band filter driven by cv's focus area.
	 */
	private JRadioButton rbLinkOpacitySet, rbLinkOpacityMapped, rbLinkOpacityDQBand;
	private JLabel lblLinkOpacityMin, lblLinkOpacityMax, lblLinkOpacityValue, 
				   lblLinkOpacityMappedAttrib, lblLinkOpacityScale,
				   lblDQBandHeight, lblDQBandPosY;
	/**
	 * Slider range 0..100 stands for alpha in hundredths, so a slider value of 37 means an alpha
	 * of 0.37.
	 */
	private JSlider sldLinkOpacityRange;
	private JTextField tfLinkOpacityMappedAttrib;
	private JButton btnChangeLinkOpacityMapping;
	/**
	 * The opacity scale spinner and the two DQ-Band spinners hold Float values; stateChanged casts
	 * their values to Float.
	 */
	private JSpinner spnLinkOpacityScale, spnDQBandHeight, spnDQBandPosY;

	/**
	 * This checkbox is usable only in DQ-Band mode, and its state is passed straight to
	 * dg.setDirectionFiltering.
	 */
	private JCheckBox cbDQBandDirectionFlitering;
	private JRadioButton rbLinkWidthSet, rbLinkWidthMapped;
	private JLabel lblLinkWidthValue, lblLinkWidthMappedAttrib, lblLinkWidthScale;
	private JSpinner spnLinkWidthValue, spnLinkWidthScale;
	private JTextField tfLinkWidthMappedAttrib;
	private JButton btnChangeLinkWidthMapping;
	
	private JRadioButton rbLinkColorSet, rbLinkColorMappedToAreaColor;
	private JButton btnChangeLinkStartColor, btnChangeLinkEndColor;
	private JLabel lblLinkColorMappedAttrib;
	private JTextField tfLinkColorMappedAttrib;
	
	private JCheckBox cbPolygonShowPolygons, cbPolygonShowCentroids, cbPolygonShowWireframe;
	/**
	 * A raw JComboBox filled with the ScoreType constants; the selected constant controls how
	 * mapped polygon heights are scored in dg.
	 */
	private JComboBox jcbPolygonScoreType;
	
	private JRadioButton rbPolygonOpacitySet, rbPolygonOpacityMapped;
	private JLabel lblPolygonOpacityMin, lblPolygonOpacityMax, lblPolygonOpacityValue, lblPolygonOpacityMappedAttrib,
	lblPolygonOpacityScale;
	private JSlider sldPolygonOpacityRange;
	private JTextField tfPolygonOpacityMappedAttrib;
	private JButton btnChangePolygonOpacityMapping;
	private JSpinner spnPolygonOpacityScale;

	private JRadioButton rbPolygonHeightSet, rbPolygonHeightMapped;
	private JLabel lblPolygonHeightValue, lblPolygonHeightMappedAttrib, lblPolygonHeightScale;
	private JSpinner spnPolygonHeightValue, spnPolygonHeightScale;
	private JTextField tfPolygonHeightMappedAttrib;
	private JButton btnChangePolygonHeightMapping;
	
	private JRadioButton rbPolygonColorSet, rbPolygonColorMapped;
	
	/**
	 * In set mode the MIN button is relabelled as the SET colour button, but its handler still
	 * reads and writes dg's min colour; the MAX button is enabled only while polygon colour is
	 * mapped.
	 */
	private JButton btnChangePolygonMinColor, btnChangePolygonMaxColor;
	private JLabel lblPolygonColorMappedAttrib;
	private JTextField tfPolygonColorMappedAttrib;
	private JButton btnChangePolygonColorMapping;
	
	public ConnectivityVisGUI(DrawGraphics dg, ConnectivityVis cv) 
	{
		this.dg = dg;
		this.cv = cv;
        // The look and feel is set through UIManager, which affects the whole application, and it
        // is set before any widget here is created so that the new components pick it up. If
        // Nimbus is not installed, the loop finds no match and the current look and feel stays.
        UIManager.LookAndFeelInfo laf[] = UIManager.getInstalledLookAndFeels();
        for (UIManager.LookAndFeelInfo info : laf)
        {  
            if ("Nimbus".equals(info.getName()))
            {
                try
                {
                    UIManager.setLookAndFeel(info.getClassName());
                }
                catch (Exception e)
                {
                    // If Nimbus fails to load, the system look and feel is tried instead. A
                    // failure there is ignored, and the look and feel that was current stays in
                    // place.
                    try
                    {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }
                    catch (Exception exc)
                    {
                    }
                }
                // The loop stops at the first look and feel named Nimbus, whether or not
                // installing it succeeded.
                break;
            }
        }
		setTitle("Options GUI - Flowcube ");
		// Closing the window only hides it, so the same frame and its widget state can be shown
		// again later.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);		

		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.add(tabbedPane);
		
		// The link tab is added first and the region tab second, which fixes the tab order. Both
		// builders must run before the lines below, because they create the text fields those
		// lines fill in.
		createLinkPanel(tabbedPane);
		createPolygonPanel(tabbedPane);

		// These lines reload the attribute names from dg after both tabs exist, overwriting the
		// text each field was given when it was created.
		tfPolygonColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
		tfPolygonOpacityMappedAttrib.setText(dg.getPolygonOpacityMappedAttribName());
		tfPolygonHeightMappedAttrib.setText(dg.getPolygonHeightMappedAttribName());
		tfLinkWidthMappedAttrib.setText(dg.getLinkWidthMappedAttribName());
		tfLinkOpacityMappedAttrib.setText(dg.getLinkOpacityMappedAttribName());
		// The link colour field shows the polygon colour attribute name, because link colour can
		// only be mapped to the region colour and never to an attribute of its own.
		tfLinkColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
	}
	
    /**
     * Logs the frame's logical location and its on-screen location to standard output whenever a
     * move event arrives. The super call comes first so that normal ComponentListener dispatch
     * still happens.
     */
    @Override
    protected void processComponentEvent(ComponentEvent e)
    {
        super.processComponentEvent(e);
        if (e.getID() == ComponentEvent.COMPONENT_MOVED) {
            Point pos = getLocation();
            Point sPos = getLocationOnScreen();
        	System.out.printf("Logical position: (%d, %d)\nOn-screen position: (%d, %d)\n", 
        			pos.x, pos.y, sPos.x, sPos.y);
        }
    }
    
    /**
     * Builds the LINK OPTIONS tab as four titled sections stacked vertically: visibility, opacity,
     * width and colour. Each widget takes its starting state from dg or cv and gets this frame as
     * its listener. The widget fields assigned here are later used by actionPerformed and
     * stateChanged, so this method must run before any event can arrive.
     */
    private void createLinkPanel(JTabbedPane tabbedPane) {
		JPanel linkPanel = new JPanel();
		linkPanel.setBorder(new TitledBorder(null, " LINK OPTIONS ", TitledBorder.LEADING,
				TitledBorder.TOP, null, Color.BLACK));
		tabbedPane.addTab("LINK OPTIONS", null, linkPanel, null);
		linkPanel.setLayout(new BoxLayout(linkPanel, BoxLayout.Y_AXIS));

		JPanel linkVisibilityPanel = new JPanel();
		linkVisibilityPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), " VISIBILITY ",
				TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
		linkPanel.add(linkVisibilityPanel);
		linkVisibilityPanel.setLayout(new BoxLayout(linkVisibilityPanel,
				BoxLayout.Y_AXIS));

		JPanel chbxPanel = new JPanel();
		chbxPanel.setBorder(null);
		linkVisibilityPanel.add(chbxPanel);
		// The grid has two rows: the first holds the show-links checkbox and the second holds the
		// row of link-type buttons.
		chbxPanel.setLayout(new GridLayout(2, 1, 5, 5));

		cbShowLinks = new JCheckBox("Show links");
		cbShowLinks.setSelected(dg.isDrawLinks());
		cbShowLinks.addActionListener(this);
		chbxPanel.add(cbShowLinks);
		cbShowLinks.setHorizontalAlignment(SwingConstants.LEFT);

		// The ButtonGroup makes the three link shapes mutually exclusive. The initially selected
		// button is the one whose LinkType equals dg.getLinkType(); if dg reports any other value,
		// no shape button starts selected.
		ButtonGroup linksTypeGroup = new ButtonGroup();

		JPanel linkTypePanel = new JPanel();
		chbxPanel.add(linkTypePanel);
		// A row count of zero lets GridLayout add rows as needed with four columns, here one label
		// followed by three radio buttons.
		linkTypePanel.setLayout(new GridLayout(0, 4, 0, 0));

		JLabel lblLinkType = new JLabel("Type of link:  ");
		linkTypePanel.add(lblLinkType);

		rbLinkTypeArcLines = new JRadioButton("arc line",
				dg.getLinkType() == LinkType.Curve);
		linkTypePanel.add(rbLinkTypeArcLines);
		rbLinkTypeArcLines.addActionListener(this);
		linksTypeGroup.add(rbLinkTypeArcLines);

		rbLinkTypeArcBands = new JRadioButton("arc band",
				dg.getLinkType() == LinkType.Band);
		linkTypePanel.add(rbLinkTypeArcBands);
		rbLinkTypeArcBands.addActionListener(this);
		linksTypeGroup.add(rbLinkTypeArcBands);

		rbLinkTypeStraight = new JRadioButton("straight line",
				dg.getLinkType() == LinkType.Straight);
		linkTypePanel.add(rbLinkTypeStraight);
		rbLinkTypeStraight.addActionListener(this);
		linksTypeGroup.add(rbLinkTypeStraight);

		JPanel rdbtPanel = new JPanel();
		linkVisibilityPanel.add(rdbtPanel);
		rdbtPanel.setBorder(null);
		rdbtPanel.setLayout(new GridLayout(0, 4, 5, 5));

		// In this group the button selected at start is the one matching dg.getLinkMode():
		// OutLinks, InLinks or Both.
		ButtonGroup linksGroup = new ButtonGroup();

		JLabel lblOnSelectionShow = new JLabel("On selection show:  ");
		rdbtPanel.add(lblOnSelectionShow);

		rbLinkSelectionOut = new JRadioButton("out links",
				dg.getLinkMode() == LinkMode.OutLinks);
		rbLinkSelectionOut.addActionListener(this);
		linksGroup.add(rbLinkSelectionOut);
		rdbtPanel.add(rbLinkSelectionOut);

		rbLinkSelectionIn = new JRadioButton("in links",
				dg.getLinkMode() == LinkMode.InLinks);
		rbLinkSelectionIn.addActionListener(this);
		linksGroup.add(rbLinkSelectionIn);
		rdbtPanel.add(rbLinkSelectionIn);

		rbLinkSelectionInOut = new JRadioButton("both in/out links",
				dg.getLinkMode() == LinkMode.Both);
		rbLinkSelectionInOut.addActionListener(this);
		linksGroup.add(rbLinkSelectionInOut);
		rdbtPanel.add(rbLinkSelectionInOut);
		
		JPanel linkFollowModePanel = new JPanel();
		linkVisibilityPanel.add(linkFollowModePanel);
		linkFollowModePanel.setLayout(new GridLayout(0, 2, 5, 5));

		// The two checkboxes are independent toggles copied from dg; each click passes the
		// checkbox state back to dg in actionPerformed.
		cbLinkSelectionFollowPath = new JCheckBox("On selection follow path", 
												  dg.isSelectionSequence() );
		cbLinkSelectionFollowPath.setHorizontalAlignment(SwingConstants.LEFT);
		cbLinkSelectionFollowPath.addActionListener(this);
		linkFollowModePanel.add(cbLinkSelectionFollowPath);
		
		cbLinksPropagateSelection = new JCheckBox("Propagate selection", 
												   dg.isPropageateSelection() );
		cbLinksPropagateSelection.setHorizontalAlignment(SwingConstants.LEFT);
		cbLinksPropagateSelection.addActionListener(this);
		linkFollowModePanel.add(cbLinksPropagateSelection);
		
		JPanel linkOpacitySettingsPanel = new JPanel();
		linkOpacitySettingsPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), " OPACITY ",
				TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
		linkPanel.add(linkOpacitySettingsPanel);
		linkOpacitySettingsPanel.setLayout(new BoxLayout(
				linkOpacitySettingsPanel, BoxLayout.Y_AXIS));

		JPanel linkOpacityOptionsPanel = new JPanel();
		linkOpacitySettingsPanel.add(linkOpacityOptionsPanel);
		linkOpacityOptionsPanel.setLayout(new GridLayout(0, 4, 5, 5));

		JLabel lblLinkOpacity = new JLabel("Opacity:  ");
		linkOpacityOptionsPanel.add(lblLinkOpacity);

		// The Set and Map buttons start in opposite states, both taken from
		// dg.isLinkOpacitySetValue(), while the DQ-Band button starts from
		// dg.isDQBandFilterActive().
		ButtonGroup linkOpacityGroup = new ButtonGroup();
		rbLinkOpacitySet = new JRadioButton("SET value",
				dg.isLinkOpacitySetValue());
		rbLinkOpacitySet.addActionListener(this);
		linkOpacityGroup.add(rbLinkOpacitySet);
		linkOpacityOptionsPanel.add(rbLinkOpacitySet);

		rbLinkOpacityMapped = new JRadioButton("MAP attribute",
				!dg.isLinkOpacitySetValue());
		rbLinkOpacityMapped.addActionListener(this);
		linkOpacityGroup.add(rbLinkOpacityMapped);
		linkOpacityOptionsPanel.add(rbLinkOpacityMapped);
		 
		rbLinkOpacityDQBand = new JRadioButton("DQ-Band", 
							  dg.isDQBandFilterActive());
		rbLinkOpacityDQBand.addActionListener(this);
		linkOpacityGroup.add(rbLinkOpacityDQBand);
		linkOpacityOptionsPanel.add(rbLinkOpacityDQBand);
				
		JPanel linkAlphaSettingsPanel = new JPanel();
		linkOpacitySettingsPanel.add(linkAlphaSettingsPanel);
		linkAlphaSettingsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10,
				0));

		JPanel alphaSliderPanel      = new JPanel();
		alphaSliderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		linkAlphaSettingsPanel.add(alphaSliderPanel);

		lblLinkOpacityMin = new JLabel("0.0");
		
		alphaSliderPanel.add(lblLinkOpacityMin);

		// The slider works in hundredths. dg's opacity is multiplied by 100 and truncated by the
		// int cast, so 0.375 becomes 37. The change listener is attached after setValue, so this
		// first value does not trigger stateChanged.
		sldLinkOpacityRange = new JSlider(0, 100);
		// The sizeVariant client property is honoured by Nimbus, which is installed above, to draw
		// a smaller slider; look and feels that do not know the property ignore it.
		sldLinkOpacityRange.putClientProperty("JComponent.sizeVariant", "mini");
		sldLinkOpacityRange.setValue((int)(dg.getLinkOpacitySetValue()*100));
		sldLinkOpacityRange.addChangeListener(this);
		sldLinkOpacityRange.setMajorTickSpacing(50);
		sldLinkOpacityRange.setMinorTickSpacing(10);
		sldLinkOpacityRange.setPaintTicks(true);
		alphaSliderPanel.add(sldLinkOpacityRange);

		lblLinkOpacityMax = new JLabel("1.0");
		alphaSliderPanel.add(lblLinkOpacityMax);

		JPanel alphaValuePanel = new JPanel();
		alphaValuePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		linkAlphaSettingsPanel.add(alphaValuePanel);
		
		// The label turns the slider value back into alpha by dividing by 100f, so 37 is shown as
		// "Alpha value: 0.37"; stateChanged uses the same formula when the slider moves.
		lblLinkOpacityValue = new JLabel("Alpha value: "
				+ String.valueOf(sldLinkOpacityRange.getValue() / 100f));
		lblLinkOpacityValue.setHorizontalAlignment(SwingConstants.RIGHT);
		alphaValuePanel.add(lblLinkOpacityValue);

		JPanel opacityMapPanel = new JPanel();
		linkOpacitySettingsPanel.add(opacityMapPanel);
		opacityMapPanel.setLayout(new BoxLayout(opacityMapPanel,
				BoxLayout.Y_AXIS));

		JPanel opacityValueMap = new JPanel();
		opacityMapPanel.add(opacityValueMap);
		opacityValueMap.setLayout(new GridLayout(0, 3, 5, 5));

		// The whole mapping row starts disabled whatever dg's mode is; it becomes usable only
		// through the rbLinkOpacityMapped handler once an attribute ID is known.
		lblLinkOpacityMappedAttrib = new JLabel("Mapped attribute: ");
		lblLinkOpacityMappedAttrib.setEnabled(false);
		opacityValueMap.add(lblLinkOpacityMappedAttrib);

		tfLinkOpacityMappedAttrib = new JTextField(
				dg.getLinkOpacityMappedAttribName());
		tfLinkOpacityMappedAttrib.setEnabled(false);
		tfLinkOpacityMappedAttrib.setEditable(false);
		tfLinkOpacityMappedAttrib.setColumns(10);
		opacityValueMap.add(tfLinkOpacityMappedAttrib);

		btnChangeLinkOpacityMapping = new JButton("Change...");
		btnChangeLinkOpacityMapping.setEnabled(false);
		btnChangeLinkOpacityMapping.addActionListener(this);
		opacityValueMap.add(btnChangeLinkOpacityMapping);

		JPanel opacityValueScale = new JPanel();
		opacityMapPanel.add(opacityValueScale);
		opacityValueScale.setLayout(new GridLayout(0, 3, 5, 5));

		lblLinkOpacityScale = new JLabel("Scale attribute value: ");
		lblLinkOpacityScale.setEnabled(false);
		opacityValueScale.add(lblLinkOpacityScale);

		spnLinkOpacityScale = new JSpinner();
		spnLinkOpacityScale.setEnabled(false);
		// The model holds Float objects, so getValue returns a Float and the cast in stateChanged
		// works. Its minimum is 0, it has no maximum, and it steps by 0.1.
		spnLinkOpacityScale.setModel(new SpinnerNumberModel(new Float(1.0f),
				new Float(0.0f), null, new Float(.1f)));
		spnLinkOpacityScale.addChangeListener(this);

		opacityValueScale.add(spnLinkOpacityScale);
		
		JPanel dqBandSettingsPanel = new JPanel();
		linkOpacitySettingsPanel.add(dqBandSettingsPanel);
		dqBandSettingsPanel.setLayout(new GridLayout(0, 2, 5, 5));
		
		JPanel dqBandPositionPanel = new JPanel();
		dqBandSettingsPanel.add(dqBandPositionPanel);
		dqBandPositionPanel.setLayout(new GridLayout(2, 2, 0, 0));
		
		lblDQBandHeight = new JLabel("DQ-Band height: ");
		lblDQBandHeight.setEnabled(false);
		dqBandPositionPanel.add(lblDQBandHeight);
		
		spnDQBandHeight = new JSpinner();
		spnDQBandHeight.setEnabled(false);
		// new Float(1.0) uses the double constructor but still produces a Float. The band height
		// starts at 1 with a minimum of 1, no maximum and a step of 1, until cv's real values are
		// copied in below.
		spnDQBandHeight.setModel(new SpinnerNumberModel(new Float(1.0), new Float(1.0), null, new Float(1.0)));
		spnDQBandHeight.addChangeListener(this);
		dqBandPositionPanel.add(spnDQBandHeight);
		
		lblDQBandPosY = new JLabel("DQ-Band Y position: ");
		lblDQBandPosY.setEnabled(false);
		dqBandPositionPanel.add(lblDQBandPosY);
		
		spnDQBandPosY = new JSpinner();
		spnDQBandPosY.setEnabled(false);
		spnDQBandPosY.setModel(new SpinnerNumberModel(new Float(1.0), new Float(1.0), null, new Float(1.0)));
		spnDQBandPosY.addChangeListener(this);
		dqBandPositionPanel.add(spnDQBandPosY);
		
		// Copies cv's current focus area height and position into the band spinners. Any exception
		// from cv leaves both at the model's starting 1.0. The change listeners are already
		// attached, so a value different from 1.0 fires stateChanged, which writes the same number
		// straight back through cv.setFocusAreaHeight or cv.setFocusAreaPosition.
		try {
			spnDQBandHeight.setValue(cv.getFocusAreaHeight());
			spnDQBandPosY.setValue(cv.getFocusAreaPosition());
		} catch (Exception e) {}
				
		// The direction filter checkbox always starts unchecked and disabled; dg is told about it
		// only when the user clicks it.
		cbDQBandDirectionFlitering = new JCheckBox("Only Right to Left direction");
		cbDQBandDirectionFlitering.setHorizontalAlignment(SwingConstants.LEFT);
		cbDQBandDirectionFlitering.setEnabled(false);
		cbDQBandDirectionFlitering.addActionListener(this);
		dqBandSettingsPanel.add(cbDQBandDirectionFlitering);
		
		JPanel linkWidthPanel = new JPanel();
		linkPanel.add(linkWidthPanel);
		linkWidthPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), " WIDTH ",
				TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));

		JPanel lineWidthOptionsPanel = new JPanel();
		lineWidthOptionsPanel.setBorder(null);
		ButtonGroup lineWidthGroup = new ButtonGroup();
		lineWidthOptionsPanel.setLayout(new GridLayout(0, 3, 5, 5));

		JLabel lblLineWidth = new JLabel("Line width value:  ");
		lineWidthOptionsPanel.add(lblLineWidth);

		rbLinkWidthSet = new JRadioButton("SET value",
				dg.isLinkWidthSetValue());
		rbLinkWidthSet.addActionListener(this);
		lineWidthGroup.add(rbLinkWidthSet);
		lineWidthOptionsPanel.add(rbLinkWidthSet);

		rbLinkWidthMapped = new JRadioButton("MAP attribute",
				!dg.isLinkWidthSetValue());
		rbLinkWidthMapped.addActionListener(this);
		lineWidthGroup.add(rbLinkWidthMapped);
		lineWidthOptionsPanel.add(rbLinkWidthMapped);

		JPanel lineWidthValueSetPanel = new JPanel();
		// The width section stacks its three rows vertically: the mode buttons, the fixed-value
		// row and the attribute mapping rows.
		linkWidthPanel.setLayout(new BoxLayout(linkWidthPanel,
				BoxLayout.Y_AXIS));
		linkWidthPanel.add(lineWidthOptionsPanel);
		linkWidthPanel.add(lineWidthValueSetPanel);
		lineWidthValueSetPanel.setLayout(new GridLayout(0, 3, 5, 5));

		lblLinkWidthValue = new JLabel("Set link width value: ");
		lblLinkWidthValue.setEnabled(dg.isLinkWidthSetValue());
		lineWidthValueSetPanel.add(lblLinkWidthValue);

		spnLinkWidthValue = new JSpinner();
		spnLinkWidthValue.setEnabled(false);
		lineWidthValueSetPanel.add(spnLinkWidthValue);
		spnLinkWidthValue.addChangeListener(this);
		// The change listener sits on the JSpinner and not on the model, so it still receives
		// changes after setModel replaces the model. dg.getLinkWidth() must lie between 0 and 4:
		// SpinnerNumberModel's constructor throws IllegalArgumentException for a value outside its
		// bounds, and that would abort building this frame.
		spnLinkWidthValue.setModel(new SpinnerNumberModel(new Float(dg.getLinkWidth()), 
														  new Float(0f), 
														  new Float(4f), 
														  new Float(.1f)));

		JPanel lineWidthValueMapPanel = new JPanel();
		lineWidthValueMapPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		lineWidthValueMapPanel.setLayout(new BoxLayout(lineWidthValueMapPanel, BoxLayout.Y_AXIS));
		linkWidthPanel.add(lineWidthValueMapPanel);

		JPanel mapValuePanel = new JPanel();
		mapValuePanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		lineWidthValueMapPanel.add(mapValuePanel);
		mapValuePanel.setLayout(new GridLayout(0, 3, 5, 5));

		lblLinkWidthMappedAttrib = new JLabel("Mapped attribute: ");
		mapValuePanel.add(lblLinkWidthMappedAttrib);

		// The field is read-only because the attribute is changed only through the Change button,
		// which asks cv for a new mapping.
		tfLinkWidthMappedAttrib = new JTextField(dg.getLinkWidthMappedAttribName());
		tfLinkWidthMappedAttrib.setEditable(false);
		mapValuePanel.add(tfLinkWidthMappedAttrib);

		btnChangeLinkWidthMapping = new JButton("Change...");
		mapValuePanel.add(btnChangeLinkWidthMapping);
		btnChangeLinkWidthMapping.setEnabled(!dg.isLinkWidthSetValue());
		btnChangeLinkWidthMapping.addActionListener(this);

		JPanel scaleValuePanel = new JPanel();
		scaleValuePanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		lineWidthValueMapPanel.add(scaleValuePanel);
		scaleValuePanel.setLayout(new GridLayout(0, 3, 0, 0));

		lblLinkWidthScale = new JLabel("Scale attribute value: ");
		scaleValuePanel.add(lblLinkWidthScale);

		spnLinkWidthScale = new JSpinner();
		// dg's link width scaling factor must not be negative, since the model's minimum is 0 and
		// the constructor rejects a starting value below it.
		spnLinkWidthScale.setModel(new SpinnerNumberModel(new Float(dg.getLinkWidthScalingFactor()), 
														  new Float(0f), null, 
														  new Float(.1f)));
		spnLinkWidthScale.setEnabled(!dg.isLinkWidthSetValue());
		spnLinkWidthScale.addChangeListener(this);
		
		scaleValuePanel.add(spnLinkWidthScale);

		JPanel linkColorPanel = new JPanel();
		linkColorPanel.setBorder(new TitledBorder(null, " COLOR ",
				TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
		linkPanel.add(linkColorPanel);
		// A single-column grid gives the four colour rows equal heights: the mode buttons, the
		// start colour, the end colour and the mapped attribute.
		linkColorPanel.setLayout(new GridLayout(0, 1, 0, 0));

		JPanel linkColorOptionsPanel = new JPanel();
		linkColorPanel.add(linkColorOptionsPanel);
		linkColorOptionsPanel.setLayout(new GridLayout(0, 3, 0, 0));

		JLabel lblLineColour = new JLabel("Link color:  ");
		linkColorOptionsPanel.add(lblLineColour);

		ButtonGroup linkColorGroup = new ButtonGroup();

		rbLinkColorSet = new JRadioButton("SET value",
										  dg.isLinkColorSetValue());
		rbLinkColorSet.addActionListener(this);
		linkColorOptionsPanel.add(rbLinkColorSet);
		linkColorGroup.add(rbLinkColorSet);

		rbLinkColorMappedToAreaColor = new JRadioButton("MAP region color",
				!dg.isLinkColorSetValue());
		rbLinkColorMappedToAreaColor.addActionListener(this);
		linkColorOptionsPanel.add(rbLinkColorMappedToAreaColor);
		linkColorGroup.add(rbLinkColorMappedToAreaColor);

		JPanel linkStartColorSettingsPanel = new JPanel();
		linkColorPanel.add(linkStartColorSettingsPanel);
		linkStartColorSettingsPanel.setLayout(new GridLayout(0, 2, 0, 0));

		JLabel lblLinkStartColor = new JLabel("Link START color value: ");
		linkStartColorSettingsPanel.add(lblLinkStartColor);

		btnChangeLinkStartColor = new JButton("Change color ...");
		// The button's background shows the current start colour; the click handler repaints it
		// with each colour the user confirms.
		btnChangeLinkStartColor.setBackground(dg.getLinkStartColor());
		btnChangeLinkStartColor.setEnabled(dg.isLinkColorSetValue());
		btnChangeLinkStartColor.addActionListener(this);
		linkStartColorSettingsPanel.add(btnChangeLinkStartColor);

		JPanel linkEndColorSettingsPanel = new JPanel();
		linkColorPanel.add(linkEndColorSettingsPanel);
		linkEndColorSettingsPanel.setLayout(new GridLayout(0, 2, 0, 0));

		JLabel lblLinkEndColor = new JLabel("Link END color value: ");
		linkEndColorSettingsPanel.add(lblLinkEndColor);

		btnChangeLinkEndColor = new JButton("Change color ...");
		btnChangeLinkEndColor.setBackground(dg.getLinkEndColor());
		btnChangeLinkEndColor.setEnabled(dg.isLinkColorSetValue());
		btnChangeLinkEndColor.addActionListener(this);
		linkEndColorSettingsPanel.add(btnChangeLinkEndColor);

		JPanel colorMapPanel = new JPanel();
		linkColorPanel.add(colorMapPanel);
		colorMapPanel.setLayout(new GridLayout(0, 2, 0, 0));

		lblLinkColorMappedAttrib = new JLabel("Mapped region color attribute:  ");
		lblLinkColorMappedAttrib.setEnabled(!dg.isLinkColorSetValue());
		colorMapPanel.add(lblLinkColorMappedAttrib);

		// The link colour field is filled from the polygon colour attribute name, not from any
		// link attribute.
		tfLinkColorMappedAttrib = new JTextField();
		tfLinkColorMappedAttrib.setEnabled(!dg.isLinkColorSetValue());
		colorMapPanel.add(tfLinkColorMappedAttrib);
		tfLinkColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
		tfLinkColorMappedAttrib.setEditable(false);
		tfLinkColorMappedAttrib.setColumns(10);
		// validate lays out the finished tab once all of its child panels have been added.
		linkPanel.validate();
    }

    /**
     * Builds the REGION OPTIONS tab with four titled sections: visibility, opacity, height and
     * colour. It follows the same pattern as the link tab: starting values come from dg and this
     * frame listens to every control. The height section also holds the score type combo box.
     */
    private void createPolygonPanel(JTabbedPane tabbedPane) {
		JPanel polygonPanel = new JPanel();
		polygonPanel.setBorder(new TitledBorder(null, " REGION OPTIONS ", TitledBorder.LEADING,
				TitledBorder.TOP, null, Color.BLACK));
		tabbedPane.addTab("REGION OPTIONS", null, polygonPanel, null);
		polygonPanel.setLayout(new BoxLayout(polygonPanel, BoxLayout.Y_AXIS));

		JPanel polygonVisibilityPanel = new JPanel();
		polygonVisibilityPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), " VISIBILITY ",
				TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
		polygonPanel.add(polygonVisibilityPanel);
		polygonVisibilityPanel.setLayout(new GridLayout(0, 1, 0, 0));

		JPanel chbxPolygonPanel = new JPanel();
		chbxPolygonPanel.setBorder(null);
		polygonVisibilityPanel.add(chbxPolygonPanel);
		// The three visibility checkboxes sit side by side, each copied from dg and written back
		// to dg when clicked.
		chbxPolygonPanel.setLayout(new GridLayout(0, 3, 5, 5));

		cbPolygonShowPolygons = new JCheckBox("Show polygons");
		cbPolygonShowPolygons.setHorizontalAlignment(SwingConstants.LEFT);
		cbPolygonShowPolygons.setSelected(dg.isDrawAreas());
		cbPolygonShowPolygons.addActionListener(this);
		chbxPolygonPanel.add(cbPolygonShowPolygons);

		cbPolygonShowCentroids = new JCheckBox("Show centroids");
		cbPolygonShowCentroids.setHorizontalAlignment(SwingConstants.LEFT);
		cbPolygonShowCentroids.setSelected(dg.isDrawCentroids());
		cbPolygonShowCentroids.addActionListener(this);
		chbxPolygonPanel.add(cbPolygonShowCentroids);

		cbPolygonShowWireframe = new JCheckBox("Show wireframe");
		cbPolygonShowWireframe.setHorizontalAlignment(SwingConstants.LEFT);
		cbPolygonShowWireframe.setSelected(dg.isDrawWireframe());
		cbPolygonShowWireframe.addActionListener(this);
		chbxPolygonPanel.add(cbPolygonShowWireframe);

		JPanel polygonOpacitySettingsPanel = new JPanel();
		polygonOpacitySettingsPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), " OPACITY ",
				TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
		polygonPanel.add(polygonOpacitySettingsPanel);
		polygonOpacitySettingsPanel.setLayout(new BoxLayout(
				polygonOpacitySettingsPanel, BoxLayout.Y_AXIS));

		JPanel polygonOpacityModePanel = new JPanel();
		polygonOpacityModePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		polygonOpacitySettingsPanel.add(polygonOpacityModePanel);

		polygonOpacityModePanel.add(new JLabel("Opacity:   "));

		ButtonGroup polygonOpacityGroup = new ButtonGroup();
		rbPolygonOpacitySet = new JRadioButton("SET value",
				dg.isPolygonOpacitySetValue());
		rbPolygonOpacitySet.addActionListener(this);
		polygonOpacityGroup.add(rbPolygonOpacitySet);
		polygonOpacityModePanel.add(rbPolygonOpacitySet);

		rbPolygonOpacityMapped = new JRadioButton("MAP attribute",
				!dg.isPolygonOpacitySetValue());
		rbPolygonOpacityMapped.addActionListener(this);
		polygonOpacityGroup.add(rbPolygonOpacityMapped);
		polygonOpacityModePanel.add(rbPolygonOpacityMapped);

		JPanel polygonAlphaPanel = new JPanel();
		polygonAlphaPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));

		polygonOpacitySettingsPanel.add(polygonAlphaPanel);

		JPanel polygonAlphaSliderPanel = new JPanel();
		polygonAlphaSliderPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5,
				0));
		polygonAlphaPanel.add(polygonAlphaSliderPanel);

		lblPolygonOpacityMin = new JLabel("0.0");
		polygonAlphaSliderPanel.add(lblPolygonOpacityMin);

		sldPolygonOpacityRange = new JSlider(0, 100);
		sldPolygonOpacityRange.putClientProperty("JComponent.sizeVariant",
				"small");
		// Same hundredths encoding as the link slider: a polygon opacity of 0.5 puts the slider at
		// 50 and the label at "Alpha value: 0.5".
		sldPolygonOpacityRange.setValue((int)(dg.getPolygonOpacity()*100) );
		sldPolygonOpacityRange.addChangeListener(this);
		sldPolygonOpacityRange.setMajorTickSpacing(50);
		sldPolygonOpacityRange.setMinorTickSpacing(10);
		sldPolygonOpacityRange.setPaintTicks(true);
		polygonAlphaSliderPanel.add(sldPolygonOpacityRange);

		lblPolygonOpacityMax = new JLabel("1.0");
		polygonAlphaSliderPanel.add(lblPolygonOpacityMax);

		lblPolygonOpacityValue = new JLabel("Alpha value: "
				+ String.valueOf(sldPolygonOpacityRange.getValue() / 100f));
		lblPolygonOpacityValue.setHorizontalAlignment(SwingConstants.RIGHT);
		polygonAlphaPanel.add(lblPolygonOpacityValue);

		JPanel opacityPlgnMapPanel = new JPanel();
		polygonOpacitySettingsPanel.add(opacityPlgnMapPanel);
		opacityPlgnMapPanel.setLayout(new BoxLayout(opacityPlgnMapPanel,
				BoxLayout.Y_AXIS));

		JPanel opacityPlgnValueMap = new JPanel();
		opacityPlgnMapPanel.add(opacityPlgnValueMap);
		opacityPlgnValueMap.setLayout(new GridLayout(0, 3, 5, 5));

		lblPolygonOpacityMappedAttrib = new JLabel("Mapped attribute: ");
		// The mapped-attribute label, field and Change button start enabled only when dg reports
		// polygon opacity as mapped.
		lblPolygonOpacityMappedAttrib.setEnabled(!dg.isPolygonOpacitySetValue());
		opacityPlgnValueMap.add(lblPolygonOpacityMappedAttrib);

		tfPolygonOpacityMappedAttrib = new JTextField(dg
				.getPolygonOpacityMappedAttribName());
		tfPolygonOpacityMappedAttrib.setEnabled(!dg.isPolygonOpacitySetValue());
		tfPolygonOpacityMappedAttrib.setEditable(false);
		tfPolygonOpacityMappedAttrib.setColumns(10);
		opacityPlgnValueMap.add(tfPolygonOpacityMappedAttrib);

		btnChangePolygonOpacityMapping = new JButton("Change...");
		btnChangePolygonOpacityMapping.setEnabled(!dg.isPolygonOpacitySetValue());
		btnChangePolygonOpacityMapping.addActionListener(this);
		opacityPlgnValueMap.add(btnChangePolygonOpacityMapping);

		JPanel opacityPlgnValueScale = new JPanel();
		opacityPlgnMapPanel.add(opacityPlgnValueScale);
		opacityPlgnValueScale.setLayout(new GridLayout(0, 3, 5, 5));

		lblPolygonOpacityScale = new JLabel("Scale attribute value: ");
		lblPolygonOpacityScale.setEnabled(!dg.isPolygonOpacitySetValue());
		opacityPlgnValueScale.add(lblPolygonOpacityScale);

		spnPolygonOpacityScale = new JSpinner();
		// dg's polygon opacity scaling factor must be at least 0, or the model constructor throws.
		spnPolygonOpacityScale.setModel(new SpinnerNumberModel(new Float(dg
				.getPolygonOpacityScalingFactor()), new Float(0f), null,
				new Float(.1f)));
		spnPolygonOpacityScale.addChangeListener(this);
		// The scale spinner always starts disabled; only the polygon opacity Set and Map handlers
		// change whether it is enabled.
		spnPolygonOpacityScale.setEnabled(false);
		opacityPlgnValueScale.add(spnPolygonOpacityScale);

		JPanel polygonHeightSettingsPanel = new JPanel();
		polygonHeightSettingsPanel.setLayout(new BoxLayout(
				polygonHeightSettingsPanel, BoxLayout.Y_AXIS));
		polygonPanel.add(polygonHeightSettingsPanel);
		polygonHeightSettingsPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), " HEIGHT ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));

		JPanel polygonHeightModePanel = new JPanel();
		polygonHeightModePanel.setBorder(null);
		polygonHeightSettingsPanel.add(polygonHeightModePanel);
		// Despite its name, this ButtonGroup joins the two polygon height mode buttons.
		ButtonGroup polygonWidthGroup = new ButtonGroup();
		polygonHeightModePanel.setLayout(new GridLayout(0, 3, 5, 5));

		JLabel lbPlgnHeight = new JLabel("Polygon height value:  ");
		polygonHeightModePanel.add(lbPlgnHeight);

		rbPolygonHeightSet = new JRadioButton("SET value",
				dg.isPolygonHeightSetValue());
		rbPolygonHeightSet.addActionListener(this);
		polygonWidthGroup.add(rbPolygonHeightSet);
		polygonHeightModePanel.add(rbPolygonHeightSet);

		rbPolygonHeightMapped = new JRadioButton("MAP attribute",
				!dg.isPolygonHeightSetValue());
		rbPolygonHeightMapped.addActionListener(this);
		polygonWidthGroup.add(rbPolygonHeightMapped);
		polygonHeightModePanel.add(rbPolygonHeightMapped);

		JPanel polygonHeightValueSetPanel = new JPanel();
		polygonHeightValueSetPanel.setLayout(new GridLayout(0, 3, 5, 5));
		polygonHeightSettingsPanel.add(polygonHeightValueSetPanel);

		lblPolygonHeightValue = new JLabel("Set polygon height value: ");
		lblPolygonHeightValue.setEnabled(dg.isPolygonHeightSetValue());
		polygonHeightValueSetPanel.add(lblPolygonHeightValue);

		spnPolygonHeightValue = new JSpinner();
		// dg's polygon height must be at least 0, or the SpinnerNumberModel constructor throws
		// while this panel is being built.
		spnPolygonHeightValue.setModel(new SpinnerNumberModel(new Float(dg
				.getPolygonHeight()), new Float(0f), null, new Float(.1f)));
		spnPolygonHeightValue.setEnabled(dg.isPolygonHeightSetValue());
		polygonHeightValueSetPanel.add(spnPolygonHeightValue);
		spnPolygonHeightValue.addChangeListener(this);

		JPanel polygonHeightValueMapPanel = new JPanel();
		polygonHeightValueMapPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		polygonHeightValueMapPanel.setLayout(new BoxLayout(
				polygonHeightValueMapPanel, BoxLayout.Y_AXIS));
		polygonHeightSettingsPanel.add(polygonHeightValueMapPanel);

		JPanel mapPlgnHeightValuePanel = new JPanel();
		mapPlgnHeightValuePanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		polygonHeightValueMapPanel.add(mapPlgnHeightValuePanel);
		mapPlgnHeightValuePanel.setLayout(new GridLayout(0, 3, 5, 5));

		lblPolygonHeightMappedAttrib = new JLabel("Mapped attribute: ");
		mapPlgnHeightValuePanel.add(lblPolygonHeightMappedAttrib);

		tfPolygonHeightMappedAttrib = new JTextField(dg
				.getPolygonHeightMappedAttribName());
		tfPolygonHeightMappedAttrib.setEditable(false);
		mapPlgnHeightValuePanel.add(tfPolygonHeightMappedAttrib);
		tfPolygonHeightMappedAttrib.setColumns(10);

		btnChangePolygonHeightMapping = new JButton("Change...");
		btnChangePolygonHeightMapping.setEnabled(!dg.isPolygonHeightSetValue());
		mapPlgnHeightValuePanel.add(btnChangePolygonHeightMapping);
		btnChangePolygonHeightMapping.addActionListener(this);
		
		JPanel polygonScoreTypePanel = new JPanel();
		polygonScoreTypePanel.setBorder(null);
		polygonScoreTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		
		polygonScoreTypePanel.add(new JLabel("Choose score type for mapped polygon heights:"));
		
		// The combo box lists every ScoreType constant in declaration order. Order is selected
		// before the ItemListener is attached, so that first selection is not passed to dg; dg is
		// told only when the user picks an entry.
		jcbPolygonScoreType = new JComboBox(ScoreType.values());
		jcbPolygonScoreType.setSelectedItem(ScoreType.Order);
		jcbPolygonScoreType.setEditable(false);
		jcbPolygonScoreType.addItemListener(this);		
		polygonScoreTypePanel.add(jcbPolygonScoreType);
		
		// The score type row is added to the height section after the mapping panel, so it appears
		// beneath the mapping and scale rows in the BoxLayout.
		polygonHeightSettingsPanel.add(polygonScoreTypePanel);

		JPanel scalePlgnHeightValuePanel = new JPanel();
		scalePlgnHeightValuePanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		polygonHeightValueMapPanel.add(scalePlgnHeightValuePanel);
		scalePlgnHeightValuePanel.setLayout(new GridLayout(0, 3, 0, 0));

		lblPolygonHeightScale = new JLabel("Scale attribute values by:");
		scalePlgnHeightValuePanel.add(lblPolygonHeightScale);

		spnPolygonHeightScale = new JSpinner();
		// The height scale steps by whole units (1f), unlike the 0.1 steps of the other scale
		// spinners, and must start at 0 or above.
		spnPolygonHeightScale.setModel(new SpinnerNumberModel(new Float(dg
				.getPolygonHeightScalingFactor()), new Float(0f), null,
				new Float(1f)));
		spnPolygonHeightScale.setEnabled(!dg.isPolygonHeightSetValue());
		spnPolygonHeightScale.addChangeListener(this);
		scalePlgnHeightValuePanel.add(spnPolygonHeightScale);

		JPanel polygonColorPanel = new JPanel();
		polygonColorPanel.setBorder(new TitledBorder(null, " COLOR ",
				TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
		polygonPanel.add(polygonColorPanel);
		polygonColorPanel.setLayout(new GridLayout(0, 1, 0, 0));

		JPanel polygonColorOptionsPanel = new JPanel();
		polygonColorPanel.add(polygonColorOptionsPanel);
		polygonColorOptionsPanel.setLayout(new GridLayout(0, 3, 0, 0));

		JLabel lblPolygonColour = new JLabel("Polygon color:  ");
		polygonColorOptionsPanel.add(lblPolygonColour);

		ButtonGroup polygonColorGroup = new ButtonGroup();

		rbPolygonColorSet = new JRadioButton("SET value",
				dg.isPolygonColorSetValue());
		rbPolygonColorSet.addActionListener(this);
		polygonColorOptionsPanel.add(rbPolygonColorSet);
		polygonColorGroup.add(rbPolygonColorSet);

		rbPolygonColorMapped = new JRadioButton("MAP attribute",
				!dg.isPolygonColorSetValue());
		rbPolygonColorMapped.addActionListener(this);
		polygonColorOptionsPanel.add(rbPolygonColorMapped);
		polygonColorGroup.add(rbPolygonColorMapped);

		JPanel polygonColorRangePanel = new JPanel();
		polygonColorPanel.add(polygonColorRangePanel);
		polygonColorRangePanel.setLayout(new GridLayout(1, 2, 10, 0));

		// Computed once so that the max colour button, the attribute label, the field and the
		// Change button all start in the same enabled state.
		boolean mappingEnabled = !dg.isPolygonColorSetValue();
		
		// One button serves both modes: in set mode it is labelled SET and in mapped mode MIN,
		// while its handler always edits dg's min colour.
		String btnText = dg.isPolygonColorSetValue() ? "Change polygon SET color" :
													   "Change polygon MIN color";
		btnChangePolygonMinColor = new JButton(btnText);
		// The MIN/SET button stays enabled in both modes, because a colour can be chosen in either
		// of them.
		btnChangePolygonMinColor.setEnabled(true);
		btnChangePolygonMinColor.addActionListener(this);
		polygonColorRangePanel.add(btnChangePolygonMinColor);

		btnChangePolygonMaxColor = new JButton("Change polygon MAX color");
		btnChangePolygonMaxColor.setEnabled(mappingEnabled);
		btnChangePolygonMaxColor.addActionListener(this);
		polygonColorRangePanel.add(btnChangePolygonMaxColor);

		JPanel polygonColorMappingPanel = new JPanel();
		
		polygonColorPanel.add(polygonColorMappingPanel);
		polygonColorMappingPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));

		lblPolygonColorMappedAttrib = new JLabel("Mapped attribute: ");
		lblPolygonColorMappedAttrib.setEnabled(mappingEnabled);
		polygonColorMappingPanel.add(lblPolygonColorMappedAttrib);

		tfPolygonColorMappedAttrib = new JTextField(dg.getPolygonColorMappedAttribName());
		tfPolygonColorMappedAttrib.setEditable(false);
		tfPolygonColorMappedAttrib.setColumns(10);
		tfPolygonColorMappedAttrib.setEnabled(mappingEnabled);
		polygonColorMappingPanel.add(tfPolygonColorMappedAttrib);

		btnChangePolygonColorMapping = new JButton("Change color attribute...");
		btnChangePolygonColorMapping.setEnabled(mappingEnabled);
		btnChangePolygonColorMapping.addActionListener(this);
		polygonColorMappingPanel.add(btnChangePolygonColorMapping);
		polygonPanel.validate();
    }
	
	/**
	 * Shows a modal colour chooser and returns the colour confirmed with OK, or null if the dialog
	 * was closed any other way. The chooser, its OK listener and the dialog are built once, on the
	 * first call, with this frame as parent; every later call reuses them. The dialog title says
	 * link colour even when the polygon colour buttons call it.
	 */
	private Color selectColor(Color oldColor)
	{
		if ( colorChooser == null) {
			colorChooser = new JColorChooser(oldColor);
			csl = new ColorSelectionListener();
			colorChooserDialog = JColorChooser.createDialog(this,
					"Choose link colour", true, colorChooser, csl, null);
		}
		// The chooser is reused, so the colour it starts from must be set on every call; the
		// constructor argument only affects the first call.
		colorChooser.setColor(oldColor);
		// Clearing the last pick first is what lets a cancelled dialog return null: the cancel
		// listener passed to createDialog is null, so nothing else writes selectedColor.
		csl.reset();
		// A modal dialog blocks here until it is closed. By the time the next line runs, the OK
		// listener has either stored a colour or left selectedColor null.
		colorChooserDialog.setVisible(true);
		return csl.selectedColor;
	}
	
	/**
	 * One dispatcher for every button, radio button and checkbox. The checks are separate ifs, not
	 * else-ifs, but the widget fields are distinct objects, so one event matches at most one
	 * branch. Mapping branches follow the same pattern: they reuse the attribute ID dg already
	 * holds or ask cv to pick one, and a null result means no attribute, which puts the mode back
	 * to set value. The method always finishes with cv.repaint(), so a branch needs to repaint
	 * this frame only when its own widgets changed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();
		String selAttrib = null;

		if(source == rbLinkSelectionIn) {
			dg.setLinkMode(LinkMode.InLinks);
		}

		if (source == rbLinkSelectionOut) {
			dg.setLinkMode(LinkMode.OutLinks);
		}

		if (source == rbLinkSelectionInOut) {
			dg.setLinkMode(LinkMode.Both);
		}

		if (source == rbLinkTypeArcLines) {
			dg.setLinkType(LinkType.Curve);
		}

		if (source == rbLinkTypeArcBands) {
			dg.setLinkType(LinkType.Band);
		}

		if (source == rbLinkTypeStraight) {
			dg.setLinkType(LinkType.Straight);
		}
		
		// The Change button always asks cv for a new attribute. A null answer leaves dg's mapping
		// and the text field as they were.
		if( source == btnChangeLinkWidthMapping) {
			selAttrib = cv.selectLinkWidthMapping();
			if (selAttrib != null) {
				dg.mapLinkWidthTo(selAttrib);
				tfLinkWidthMappedAttrib.setText(dg.getLinkWidthMappedAttribName());
				repaint();
			}
		}
		
		// Switching to a fixed width disables the mapping and scale widgets, enables the width
		// value widgets, and sets dg to set-value mode.
		if (source == rbLinkWidthSet) {
			lblLinkWidthMappedAttrib.setEnabled(false);
			tfLinkWidthMappedAttrib.setEnabled(false);
			btnChangeLinkWidthMapping.setEnabled(false);
			lblLinkWidthScale.setEnabled(false);
			spnLinkWidthScale.setEnabled(false);
			lblLinkWidthValue.setEnabled(true);
			spnLinkWidthValue.setEnabled(true);
			dg.setLinkWidthSetValue(true);
			repaint();
		}

		// The attribute dg already has is reused, and cv is asked only when there is none. If the
		// user then selects nothing, attrSelected is false and the handler falls back to set mode.
		// For example, a first click with no mapping followed by a cancel selects rbLinkWidthSet
		// again and calls dg.setLinkWidthSetValue(true).
		if (source == rbLinkWidthMapped) {
			selAttrib = dg.getLinkWidthMappedAttribID();
			if (selAttrib == null) {
				selAttrib = cv.selectLinkWidthMapping();
				if (selAttrib != null) {
					dg.mapLinkWidthTo(selAttrib);
					tfLinkWidthMappedAttrib.setText(dg.getLinkWidthMappedAttribName());
				}
			}
			boolean attrSelected = (selAttrib != null);
			lblLinkWidthMappedAttrib.setEnabled(attrSelected);
			tfLinkWidthMappedAttrib.setEnabled(attrSelected);
			btnChangeLinkWidthMapping.setEnabled(attrSelected);
			lblLinkWidthScale.setEnabled(attrSelected);
			spnLinkWidthScale.setEnabled(attrSelected);
			lblLinkWidthValue.setEnabled(attrSelected);
			spnLinkWidthValue.setEnabled(attrSelected);			
			dg.setLinkWidthSetValue(!attrSelected);
			rbLinkWidthSet.setSelected(!attrSelected);
			rbLinkWidthMapped.setSelected( attrSelected );
			repaint();
		}
		
		if(source == cbShowLinks) {
			dg.setDrawLinks(cbShowLinks.isSelected());
		}
		
		// Fixed opacity enables the slider and its labels, disables the mapping and DQ-Band
		// widgets, and switches off dg's DQ-Band filter as well as selecting set-value mode.
		if (source == rbLinkOpacitySet) {
			lblLinkOpacityMappedAttrib.setEnabled(false);
			tfLinkOpacityMappedAttrib.setEnabled(false);
			btnChangeLinkOpacityMapping.setEnabled(false);
			lblLinkOpacityScale.setEnabled(false);
			spnLinkOpacityScale.setEnabled(false);
			lblLinkOpacityMin.setEnabled(true);
			sldLinkOpacityRange.setEnabled(true);
			lblLinkOpacityMax.setEnabled(true);
			lblLinkOpacityValue.setEnabled(true);
			lblDQBandHeight.setEnabled(false);
			spnDQBandHeight.setEnabled(false);
			lblDQBandPosY.setEnabled(false);
			spnDQBandPosY.setEnabled(false);
			cbDQBandDirectionFlitering.setEnabled(false);
			dg.setLinkOpacitySetValue(true);
			dg.setDQBandFilterActive(false);
		}

		// Same reuse-or-ask pattern as link width. Both outcomes clear dg's DQ-Band filter, and
		// the radio selection is set explicitly so that an empty selection selects Set again.
		if (source == rbLinkOpacityMapped) {
			selAttrib = dg.getLinkOpacityMappedAttribID();
			if (selAttrib == null) {
				selAttrib = cv.selectLinkOpacityMapping();
				if (selAttrib != null) {
					dg.mapLinkOpacityTo(selAttrib);
					tfLinkOpacityMappedAttrib.setText(dg.getLinkOpacityMappedAttribName());
				}
			}
			boolean attrSelected = (selAttrib != null);
			
			lblLinkOpacityMappedAttrib.setEnabled(attrSelected);
			tfLinkOpacityMappedAttrib.setEnabled(attrSelected);
			btnChangeLinkOpacityMapping.setEnabled(attrSelected);
			lblLinkOpacityScale.setEnabled(attrSelected);
			spnLinkOpacityScale.setEnabled(attrSelected);
			lblLinkOpacityMin.setEnabled(attrSelected);
			sldLinkOpacityRange.setEnabled(attrSelected);
			lblLinkOpacityMax.setEnabled(attrSelected);
			lblLinkOpacityValue.setEnabled(attrSelected);
			lblDQBandHeight.setEnabled(attrSelected);
			spnDQBandHeight.setEnabled(attrSelected);
			lblDQBandPosY.setEnabled(attrSelected);
			spnDQBandPosY.setEnabled(attrSelected);
			cbDQBandDirectionFlitering.setEnabled(attrSelected);
			
			dg.setLinkOpacitySetValue(!attrSelected);
			dg.setDQBandFilterActive(false);
			
			rbLinkOpacitySet.setSelected(!attrSelected);
			rbLinkOpacityMapped.setSelected(attrSelected);
		}
		
		// DQ-Band mode disables the slider and mapping widgets and enables the band spinners and
		// direction checkbox. It then copies cv's current focus area into the spinners; any
		// exception leaves them unchanged. Those setValue calls fire stateChanged, which writes
		// the values back into cv before the rest of this branch runs.
		if (source == rbLinkOpacityDQBand) {
			lblLinkOpacityMappedAttrib.setEnabled(false);
			tfLinkOpacityMappedAttrib.setEnabled(false);
			btnChangeLinkOpacityMapping.setEnabled(false);
			lblLinkOpacityScale.setEnabled(false);
			spnLinkOpacityScale.setEnabled(false);
			lblLinkOpacityMin.setEnabled(false);
			sldLinkOpacityRange.setEnabled(false);
			lblLinkOpacityMax.setEnabled(false);
			lblLinkOpacityValue.setEnabled(false);
			lblDQBandHeight.setEnabled(true);
			spnDQBandHeight.setEnabled(true);
			lblDQBandPosY.setEnabled(true);
			spnDQBandPosY.setEnabled(true);
			cbDQBandDirectionFlitering.setEnabled(true);
			try {
				spnDQBandHeight.setValue(cv.getFocusAreaHeight());
				spnDQBandPosY.setValue(cv.getFocusAreaPosition());
			} catch (Exception ex) {};
			// The float overload of setLinkOpacitySetValue gets 1.0f and the boolean overload gets
			// true. The filter is switched on before updateLinkOpacitiesFor is called with cv's
			// focus area.
			dg.setLinkOpacitySetValue(1.0f);
			dg.setLinkOpacitySetValue(true);
			dg.setDQBandFilterActive(true);
			dg.updateLinkOpacitiesFor(cv.getFocusArea());
		}

		// Unlike the Map radio button, this button always asks cv for an attribute, even when dg
		// already has one; a null answer changes nothing.
		if (source == btnChangeLinkOpacityMapping) {
			selAttrib = cv.selectLinkOpacityMapping();
			if (selAttrib != null) {
				dg.mapLinkOpacityTo(selAttrib);
				tfLinkOpacityMappedAttrib.setText(dg.getLinkOpacityMappedAttribName());
				repaint();
			}    
		}
		
		// A fixed link colour enables the start and end colour buttons and disables the region
		// colour field.
		if (source == rbLinkColorSet) {
			btnChangeLinkStartColor.setEnabled(true);
			btnChangeLinkEndColor.setEnabled(true);
			lblLinkColorMappedAttrib.setEnabled(false);
			tfLinkColorMappedAttrib.setEnabled(false);
			dg.setLinkColorSetValue(true);
			repaint();
		}

		// Link colour can only be mapped to the polygon colour attribute. If dg has none, cv is
		// asked to choose one, and that attribute is then mapped to both polygons and links, with
		// both text fields updated. With no attribute, the colour buttons stay usable and dg stays
		// in set-value mode.
		if (source == rbLinkColorMappedToAreaColor) {
			selAttrib = dg.getPolygonColorMappedAttribID();
			if (selAttrib == null) {
				selAttrib = cv.selectPolygonColorMapping();
				if (selAttrib != null) {
					dg.mapPolygonColorTo(selAttrib);
					dg.mapLinkColorTo(selAttrib);
					tfPolygonColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
					tfLinkColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
				}
			}
			boolean attrSelected = (selAttrib != null);
			
			btnChangeLinkStartColor.setEnabled(!attrSelected);
			btnChangeLinkEndColor.setEnabled(!attrSelected);
			lblLinkColorMappedAttrib.setEnabled(attrSelected);
			tfLinkColorMappedAttrib.setEnabled(attrSelected);
			dg.setLinkColorSetValue(!attrSelected);
			repaint();
		}

		// selectColor returns null when the dialog is cancelled, in which case dg, the button
		// background and the view are left unchanged.
		if (source == btnChangeLinkStartColor) {
			Color c = selectColor(dg.getLinkStartColor());
			if (c != null) {
				dg.setLinkStartColor(c);
				btnChangeLinkStartColor.setBackground(c);
				cv.repaint();
			}
		}

		if (source == btnChangeLinkEndColor) {
			Color c = selectColor(dg.getLinkEndColor());
			if (c != null) {
				dg.setLinkEndColor(c);
				btnChangeLinkEndColor.setBackground(c);
				cv.repaint();
			}
		}
		
		if(source == cbLinkSelectionFollowPath ) {
			dg.setSelectionSequence(cbLinkSelectionFollowPath.isSelected());
		}
		
		if(source == cbLinksPropagateSelection ) {
			dg.setPropagateSelection( cbLinksPropagateSelection.isSelected() );
		}
		
		// The checkbox state goes directly to dg; the checkbox is enabled only while DQ-Band mode
		// is selected.
		if( source == cbDQBandDirectionFlitering ) {
			dg.setDirectionFiltering( cbDQBandDirectionFlitering.isSelected() );
		}
		
		
		// POLYGONS
		if (source == btnChangePolygonHeightMapping) {
			// Always asks cv for a new height attribute; a null answer leaves dg's mapping and the
			// text field as they were.
			selAttrib = cv.selectPolygonHeightMapping();
			if (selAttrib != null) {
				dg.mapPolygonHeightsTo(selAttrib);
				tfPolygonHeightMappedAttrib
						.setText(dg.getPolygonHeightMappedAttribName());
				repaint();
			}
		}
		
		// Besides switching dg to fixed heights, this resets dg's polygon height scaling factor to
		// 1.0 and disables the mapping widgets.
		if (source == rbPolygonHeightSet) {
			lblPolygonHeightMappedAttrib.setEnabled(false);
			tfPolygonHeightMappedAttrib.setEnabled(false);
			btnChangePolygonHeightMapping.setEnabled(false);
			lblPolygonHeightScale.setEnabled(false);
			spnPolygonHeightScale.setEnabled(false);
			lblPolygonHeightValue.setEnabled(true);
			spnPolygonHeightValue.setEnabled(true);
			dg.setPolygonHeightScalingFactor(1.0f);
			dg.setPolygonHeightSetValue(true);
		}
		
		// The attribute dg already has is reused, and cv is asked only when there is none. The
		// mapping widgets follow attrSelected and the fixed-height spinner takes the opposite
		// state, while the Change button is enabled in both cases.
		if (source == rbPolygonHeightMapped) {
			selAttrib = dg.getPolygonHeightMappedAttribID();
			if (selAttrib == null) {
				selAttrib = cv.selectPolygonHeightMapping();
				if (selAttrib != null) {
					dg.mapPolygonHeightsTo(selAttrib);
					tfPolygonHeightMappedAttrib.setText(dg.getPolygonHeightMappedAttribName());
				}
			}
			boolean attrSelected = (selAttrib != null);
			
			lblPolygonHeightMappedAttrib.setEnabled(attrSelected);
			tfPolygonHeightMappedAttrib.setEnabled(attrSelected);
			btnChangePolygonHeightMapping.setEnabled(true);
			lblPolygonHeightScale.setEnabled(attrSelected);
			spnPolygonHeightScale.setEnabled(attrSelected);
			lblPolygonHeightValue.setEnabled(attrSelected);
			spnPolygonHeightValue.setEnabled(!attrSelected);
			dg.setPolygonHeightSetValue(!attrSelected);
		}
		
		if (source == cbPolygonShowPolygons) {
			dg.setDrawAreas(cbPolygonShowPolygons.isSelected());
		}

		if (source == cbPolygonShowCentroids) {
			dg.setDrawCentroids(cbPolygonShowCentroids.isSelected());
		}

		if (source == cbPolygonShowWireframe) {
			dg.setDrawWireframe(cbPolygonShowWireframe.isSelected());
		}
		
		// A fixed polygon opacity enables the slider and its labels, disables the mapping row and
		// the scale spinner, and puts dg into set-value mode.
		if (source == rbPolygonOpacitySet) {
			lblPolygonOpacityMappedAttrib.setEnabled(false);
			tfPolygonOpacityMappedAttrib.setEnabled(false);
			btnChangePolygonOpacityMapping.setEnabled(false);
			lblPolygonOpacityScale.setEnabled(false);
			spnPolygonOpacityScale.setEnabled(false);
			lblPolygonOpacityMin.setEnabled(true);
			sldPolygonOpacityRange.setEnabled(true);
			lblPolygonOpacityMax.setEnabled(true);
			lblPolygonOpacityValue.setEnabled(true);
			dg.setPolygonOpacitySetValue(true);
		}
		
		// Same reuse-or-ask pattern. When an attribute is found the slider is disabled and the
		// scale spinner enabled; without one the slider stays usable and dg stays in set-value
		// mode.
		if (source == rbPolygonOpacityMapped) {
			selAttrib = dg.getPolygonOpacityMappedAttribID();
			if (selAttrib == null) {
				selAttrib = cv.selectPolygonOpacityMapping();
				if (selAttrib != null) {
					dg.mapPolygonOpacityTo(selAttrib);
					tfPolygonOpacityMappedAttrib.setText(dg.getPolygonOpacityMappedAttribName());
				}
			}
			boolean attrSelected = (selAttrib != null);
			
			lblPolygonOpacityMappedAttrib.setEnabled(attrSelected);
			tfPolygonOpacityMappedAttrib.setEnabled(attrSelected);
			btnChangePolygonOpacityMapping.setEnabled(true);
			lblPolygonOpacityScale.setEnabled(attrSelected);
			spnPolygonOpacityScale.setEnabled(attrSelected);
			sldPolygonOpacityRange.setEnabled(!attrSelected);
			dg.setPolygonOpacitySetValue(!attrSelected);
		}

		if (source == btnChangePolygonOpacityMapping) {
			selAttrib = cv.selectPolygonOpacityMapping();
			if (selAttrib != null) {
				dg.mapPolygonOpacityTo(selAttrib);
				tfPolygonOpacityMappedAttrib.setText(dg.getPolygonOpacityMappedAttribName());
			}    
		}
		
		// The MIN button is relabelled to SET; it stays enabled while the MAX button and the
		// mapping row are disabled.
		if (source == rbPolygonColorSet) {
			btnChangePolygonMinColor.setText("Change polygon SET color");
			btnChangePolygonMaxColor.setEnabled(false);
			lblPolygonColorMappedAttrib.setEnabled(false);
			tfPolygonColorMappedAttrib.setEnabled(false);
			btnChangePolygonColorMapping.setEnabled(false);
			dg.setPolygonColorSetValue(true);
		}

		// When no polygon colour attribute exists, cv is asked for one. If links are already
		// mapped rather than set, dg maps link colour to the same attribute. The link text field
		// is refreshed in both cases, because it always shows the polygon colour name. With no
		// attribute, the Set radio button is selected again and the button is labelled SET.
		if (source == rbPolygonColorMapped) {
			selAttrib = dg.getPolygonColorMappedAttribID();
			if (selAttrib == null) {
				selAttrib = cv.selectPolygonColorMapping();
				if (selAttrib != null) {
					dg.mapPolygonColorTo(selAttrib);
					tfPolygonColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
					if (!dg.isLinkColorSetValue()) {
						dg.mapLinkColorTo(selAttrib);
					}
					tfLinkColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
				}
			}
			boolean attrSelected = (selAttrib != null);
		
			btnChangePolygonMaxColor.setEnabled(attrSelected);
			lblPolygonColorMappedAttrib.setEnabled(attrSelected);
			tfPolygonColorMappedAttrib.setEnabled(attrSelected);
			btnChangePolygonColorMapping.setEnabled(attrSelected);
			dg.setPolygonColorSetValue(!attrSelected);
			String btnText = attrSelected ? "Change polygon MIN color" :
				   							"Change polygon SET color"; 
			btnChangePolygonMinColor.setText(btnText);
			
			rbPolygonColorSet.setSelected(!attrSelected);
			rbPolygonColorMapped.setSelected(attrSelected);
		}

		// Used in both colour modes, this button always edits dg's min colour; a cancelled dialog
		// returns null and changes nothing.
		if (source == btnChangePolygonMinColor) {
			Color c = selectColor(dg.getPolygonMinColor());
			if (c != null) {
				dg.setPolygonMinColor(c);
				btnChangePolygonMinColor.setBackground(c);
				cv.repaint();
			}
		}
		
		if (source == btnChangePolygonMaxColor) {
			Color c = selectColor(dg.getPolygonMaxColor());
			if (c != null) {
				dg.setPolygonMaxColor(c);
				btnChangePolygonMaxColor.setBackground(c);
				cv.repaint();
			}
		}
		
		// Always asks cv for a polygon colour attribute; a null answer leaves the mapping and the
		// text field as they were.
		if (source == btnChangePolygonColorMapping) {
			selAttrib = cv.selectPolygonColorMapping();
			if (selAttrib != null) {
				dg.mapPolygonColorTo(selAttrib);
				tfPolygonColorMappedAttrib.setText(dg.getPolygonColorMappedAttribName());
				repaint();
			}    
		}

		// The final repaint runs for every action event, including sources that matched no branch.
		cv.repaint();
	}

	/**
	 * Handles the continuous controls, the spinners and sliders. Each branch reads the widget
	 * value, falls back to a default when the Float cast throws (1 for widths, scales and polygon
	 * height, 30 for band height, half of cv's view height for band position), prints the
	 * exception, and passes the value to dg or, for the DQ-Band spinners, to cv. It always
	 * finishes with cv.repaint().
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		
		if (source == spnLinkWidthValue) {
			float thickness = 1f;
			try {
				thickness = (Float) spnLinkWidthValue.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			// The float overload of setLinkWidthSetValue receives the spinner value; the boolean
			// overload with the same name switches the mode.
			dg.setLinkWidthSetValue(thickness);
		}
		
		if (source == spnLinkWidthScale) {
			float scaleFactor = 1f;
			try {
				scaleFactor =  (Float) spnLinkWidthScale.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			dg.setLinkWidthScalingFactor(scaleFactor);
		}
		
		if (source == sldLinkOpacityRange) {
			float alpha = 1f;
			try {
				// Integer slider values become alpha by dividing by 100f, so 65 becomes 0.65. The
				// label is refreshed before dg gets the value, so it always shows what was sent.
				alpha = sldLinkOpacityRange.getValue() / 100f;
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			lblLinkOpacityValue.setText("Alpha value: " + String.valueOf(alpha));
			dg.setLinkOpacitySetValue(alpha);
		}

		if (source == spnLinkOpacityScale) {
			float scaleFactor = 1f;
			try {
				scaleFactor = (Float) spnLinkOpacityScale.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			dg.setLinkOpacityScalingFactor(scaleFactor);
		}
		
		// Band height and position go to cv, not dg, because they describe cv's focus area.
		if (source == spnDQBandHeight) {
			float height = 30.0f;
			try {
				height = (Float) spnDQBandHeight.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			cv.setFocusAreaHeight(height);
		}
		
		if (source == spnDQBandPosY) {
			// If the cast fails, the position defaults to cv.getViewHeight()/2, the middle of the
			// view height.
			float position = cv.getViewHeight()/2;
			try {
				position = (Float) spnDQBandPosY.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			cv.setFocusAreaPosition(position);
		}
		
		if (source == spnPolygonHeightValue) {
			float height = 1.0f;
			try {
				height = (Float) spnPolygonHeightValue.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			dg.setPolygonHeight(height);
		}
		
		if (source == spnPolygonHeightScale) {
			float scaleFactor = 1.0f;
			try {
				scaleFactor = (Float) spnPolygonHeightScale.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			dg.setPolygonHeightScalingFactor(scaleFactor);
		}
		
		// Same hundredths conversion as the link slider; the result goes to dg.setPolygonOpacity,
		// so 20 on the slider gives an alpha of 0.2.
		if (source == sldPolygonOpacityRange) {
			float alpha = 1f;
			try {
				alpha = sldPolygonOpacityRange.getValue() / 100f;
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			lblPolygonOpacityValue.setText("Alpha value: " + String.valueOf(alpha));
			dg.setPolygonOpacity(alpha);
		}
		
		if (source == spnPolygonOpacityScale) {
			float scaleFactor = 1f;
			try {
			scaleFactor = (Float) spnPolygonOpacityScale.getValue();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			dg.setPolygonOpacityScalingFactor(scaleFactor);
		}
		
		cv.repaint();
	}

	/**
	 * A JComboBox selection change fires two ItemEvents, DESELECTED for the old item and then
	 * SELECTED for the new one. Because the state change is not checked, dg first receives the old
	 * ScoreType and then the new one. For example, changing from Order to another type sends Order
	 * first and then the new type, so dg ends up with the new type.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == jcbPolygonScoreType) {
			dg.setPolygonHeightMappingScoreType((ScoreType)e.getItem());
			cv.repaint();
		}
	}
	
	/**
	 * Listener for the chooser dialog's OK button. It copies the chooser's colour when OK is
	 * pressed. selectColor calls reset before each showing, so a selectedColor that is still null
	 * afterwards means the dialog was cancelled or closed.
	 */
	private class ColorSelectionListener implements ActionListener {
		Color selectedColor = null;

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Reads the outer frame's colorChooser field, which selectColor has already created
			// before the dialog can be shown.
			selectedColor = colorChooser.getColor();
		}

		public void reset() {
			selectedColor = null;
		}
	}
}
