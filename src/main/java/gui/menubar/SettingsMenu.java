/*
 * Builds a Settings menu whose entries are titled panels, each holding one slider or one checkbox
 * bound to a display setting on the Controller. Each control takes its starting value from a
 * Controller getter, and its change listener writes the new value back through the matching
 * setter. Float settings are scaled to integer slider positions (times 100, or times 200 for the
 * edge-to-box ratio) and divided back on change. Discrete settings use small integer ranges with
 * snapped ticks and a label per position. The panel fields let updateData reach six of the sliders
 * later and resync them from the controller.
 */
package gui.menubar;

import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import main.Controller;

/**
 * A JMenu filled with JPanels instead of JMenuItems, so the controls stay inside the open menu.
 */
class SettingsMenu extends JMenu
{
	private static final long serialVersionUID = -1499012672806959863L;
	
	private static final String label_title = "Settings";
	
	private static final String label_barAlpha_title = "Unselected Bar Alpha";
	private static final String label_edgeAlpha_title = "Unselected Edge Alpha";
	private static final String label_boxAlpha_title = "Unselected Box Alpha";

	private static final String label_alpha_min = "Transparent";
	private static final String label_alpha_max = "Opaque";
	
	
	private static final String label_edgeBarRatio_title = "Bar to Edge - Ratio";
	private static final String label_edgeBarRatio_min = "Bar";
	private static final String label_edgeBarRatio_max = "Edge";
	
	private final String label_edgeBoxRatio_title = "Edge to Box - Ratio";
	private final String label_edgeBoxRatio_min = "Edge";
	private final String label_edgeBoxRatio_max = "Box";
	
	private static final String label_edgeType_title = "Edge-Type";
	private static final String label_edgeType_0 = "Boxes";
	private static final String label_edgeType_1 = "Both";
	
	private static final String label_edgeColor_title = "Edge-Color";
	private static final String label_edgeColor_0 = "Source";
	private static final String label_edgeColor_1 = "Destination";
	private static final String label_edgeColor_2 = "Both-transition";
	
	private static final String label_canvasEmphasize_title = "Canvas-Emphasize-Mode";
	private static final String label_canvasEmphasize_0 = "Group";
	private static final String label_canvasEmphasize_1 = "Objects";
	private static final String label_canvasEmphasize_2 = "Highlight";
	private static final String label_canvasEmphasize_3 = "Transition";
	
	/**
	 * Source of every initial value and target of every listener in this menu.
	 */
	private final Controller controller;
	
	/**
	 * Each add method assigns its panel here. updateData reads back the first child of six of
	 * these panels.
	 */
	private JPanel barAlphaPanel;
	private JPanel edgeAlphaPanel;
	private JPanel boxAlphaPanel;
	private JPanel edgeBarRatioPanel;
	private JPanel edgeBoxRatioPanel;
	private JPanel edgeTypePanel;
	private JPanel edgeColorPanel;
	private JPanel canvasEmphasizePanel;
	private JPanel showIdenticalEdgesPanel;
	
	/**
	 * The order of these calls sets the top-to-bottom order of the panels in the menu.
	 */
	public SettingsMenu(Controller controller)
	{
		super(label_title);
		this.controller = controller;
		addEdgeTypeSlider();
		addEdgeBarRatioSlider();
		addEdgeBoxRatioSlider();
		addEdgeColorSlider();
		addEdgeAlphaSlider();
		addBoxAlphaSlider();
		addBarAlphaSlider();
		addCavasEmphasizeSlider();
		addShowIdenticalEdgesPanel();
	}
	
	/**
	 * Unlike the sliders, this listener also calls updateCanvasData after storing the flag. A
	 * ChangeListener on a JCheckBox runs on every button-model change, so the flag is re-stored
	 * and the canvas data refreshed on each of them.
	 */
	private void addShowIdenticalEdgesPanel()
	{
		showIdenticalEdgesPanel = getPanel("Show edges only between different classes");
		JCheckBox cb = new JCheckBox("Show only different class edges");
		cb.setSelected(controller.getVo().isShowIdenticalClassTransitionEdges());
		cb.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.getVo().setShowIdenticalEdges(((JCheckBox)e.getSource()).isSelected());
				controller.updateCanvasData();
			}
		});
		showIdenticalEdgesPanel.add(cb);
		add(showIdenticalEdgesPanel);
	}
	
	/**
	 * Maps four integer modes, 0 to 3, to the labels Group, Objects, Highlight and Transition.
	 */
	private void addCavasEmphasizeSlider()
	{
		canvasEmphasizePanel = getPanel(label_canvasEmphasize_title);
		// The JSlider constructor throws IllegalArgumentException if the controller's mode lies
		// outside 0..3.
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 3, controller.getCanvasEmphasizeMode());
		js.setSnapToTicks(true);
		js.setPaintTicks(true);
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// getValueIsAdjusting is not checked, so the controller receives every value the
				// slider passes through while dragged.
				controller.setCanvasEmphasizeMode(((JSlider)e.getSource()).getValue());
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_canvasEmphasize_0));
		labelTable.put(1, new JLabel(label_canvasEmphasize_1));
		labelTable.put(2, new JLabel(label_canvasEmphasize_2));
		labelTable.put(3, new JLabel(label_canvasEmphasize_3));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		canvasEmphasizePanel.add(js);
		add(canvasEmphasizePanel);
	}
	
	/**
	 * Three positions: 0 Source, 1 Destination, 2 Both-transition. The slider value goes to
	 * setEdgeColor as is.
	 */
	private void addEdgeColorSlider()
	{
		edgeColorPanel = getPanel(label_edgeColor_title);
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 2, controller.getEdgeColor());
		js.setSnapToTicks(true);
		js.setPaintTicks(true);
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.setEdgeColor(((JSlider)e.getSource()).getValue());
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_edgeColor_0));
		labelTable.put(1, new JLabel(label_edgeColor_1));
		labelTable.put(2, new JLabel(label_edgeColor_2));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		edgeColorPanel.add(js);
		add(edgeColorPanel);
	}
	
	/**
	 * Two positions: 0 Boxes, 1 Both. Like the other discrete sliders, updateData does resync this
	 * one.
	 */
	private void addEdgeTypeSlider()
	{
		edgeTypePanel = getPanel(label_edgeType_title);
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 1, controller.getEdgeType());
		js.setSnapToTicks(true);
		js.setPaintTicks(true);
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.setEdgeType(((JSlider)e.getSource()).getValue());
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_edgeType_0));
		labelTable.put(1, new JLabel(label_edgeType_1));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		edgeTypePanel.add(js);
		add(edgeTypePanel);
	}
	
	/**
	 * Maps a float ratio onto 0..100. The labels mark the Bar end at 0 and the Edge end at 100.
	 */
	private void addEdgeBarRatioSlider()
	{
		edgeBarRatioPanel = getPanel(label_edgeBarRatio_title);
		// The cast truncates. A ratio of 0.555 becomes 55, and moving the slider later sends 0.55,
		// so precision finer than 0.01 is lost.
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 100, (int)(controller.getEdgeBarRatio() * 100));
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.setEdgeBarRatio(((JSlider)e.getSource()).getValue()/100f);
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_edgeBarRatio_min));
		labelTable.put(100, new JLabel(label_edgeBarRatio_max));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		edgeBarRatioPanel.add(js);
		add(edgeBarRatioPanel);
	}
	
	/**
	 * The scale factor here is 200 and the maximum is 99, so the slider covers ratios 0 to 0.495.
	 * For example, ratio 0.25 gives position 50, and position 99 sends 0.495.
	 */
	private void addEdgeBoxRatioSlider()
	{
		edgeBoxRatioPanel = getPanel(label_edgeBoxRatio_title);
		// A stored ratio above 0.495 gives a value over 99, which makes the JSlider constructor
		// throw IllegalArgumentException.
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 99, (int)(controller.getEdgeBoxRatio() * 200));
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.setEdgeBoxRatio(((JSlider)e.getSource()).getValue()/200f);
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_edgeBoxRatio_min));
		// The Box label sits at 99, the top of this slider's range, not at 100.
		labelTable.put(99, new JLabel(label_edgeBoxRatio_max));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		edgeBoxRatioPanel.add(js);
		add(edgeBoxRatioPanel);
	}
	
	/**
	 * Alpha slider for bars. Position 0 is labelled Transparent and 100 Opaque, and the value is
	 * sent as position / 100f.
	 */
	private void addBarAlphaSlider()
	{
		barAlphaPanel = getPanel(label_barAlpha_title);
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 100, (int)(controller.getCanvasBarTransparency() * 100));
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.setCanvasBarTransparency(((JSlider)e.getSource()).getValue()/100f);
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_alpha_min));
		labelTable.put(100, new JLabel(label_alpha_max));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		barAlphaPanel.add(js);
		add(barAlphaPanel);
	}
	
	private void addEdgeAlphaSlider()
	{
		edgeAlphaPanel = getPanel(label_edgeAlpha_title);
		// A transparency of 0.8 starts the slider at 80. Moving the slider to 81 sends 0.81.
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 100, (int)(controller.getCanvasEdgeTransparency() * 100));
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.setCanvasEdgeTransparency(((JSlider)e.getSource()).getValue()/100f);
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_alpha_min));
		labelTable.put(100, new JLabel(label_alpha_max));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		edgeAlphaPanel.add(js);
		add(edgeAlphaPanel);
	}
	
	/**
	 * Same 0..100 alpha scaling as the bar and edge sliders, applied to boxes.
	 */
	private void addBoxAlphaSlider()
	{
		boxAlphaPanel = getPanel(label_boxAlpha_title);
		JSlider js = new JSlider(JSlider.HORIZONTAL, 0, 100, (int)(controller.getCanvasBoxTransparency() * 100));
		js.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				controller.setCanvasBoxTransparency(((JSlider)e.getSource()).getValue()/100f);
			}
		});
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(label_alpha_min));
		labelTable.put(100, new JLabel(label_alpha_max));
		js.setLabelTable(labelTable);
		js.setPaintLabels(true);
		boxAlphaPanel.add(js);
		add(boxAlphaPanel);
	}
	
	/**
	 * Wraps a control in a panel with a titled border. The add methods put exactly one child in
	 * each panel, which is why updateData can fetch the control as component 0.
	 */
	private JPanel getPanel(String s)
	{
		JPanel jp = new JPanel();
		jp.setBorder(BorderFactory.createTitledBorder(s));
		return jp;
	}
	
	/**
	 * Pulls six slider positions back into line with the controller after its values change
	 * elsewhere. Edge color, emphasize mode and the checkbox are not resynced here.
	 */
	public void updateData()
	{
		// The casts depend on the slider being the first and only child added to each panel.
		JSlider edgeBarRatio = ((JSlider)edgeBarRatioPanel.getComponent(0));
		JSlider edgeBoxRatio = ((JSlider)edgeBoxRatioPanel.getComponent(0));
		JSlider edgeType = ((JSlider)edgeTypePanel.getComponent(0));
		JSlider barAlpha = ((JSlider)barAlphaPanel.getComponent(0));
		JSlider edgeAlpha = ((JSlider)edgeAlphaPanel.getComponent(0));
		JSlider boxAlpha = ((JSlider)boxAlphaPanel.getComponent(0));
		
		// setValue clamps out-of-range values into the slider's range, unlike the constructor,
		// which throws. When the value changes, the slider's listener runs and calls the setter
		// again with the rescaled, truncated value. For example, an edge-box ratio of 0.3 becomes
		// position 60 and is written back as 0.3.
		edgeBarRatio.setValue((int)(controller.getEdgeBarRatio() * 100));
		edgeBoxRatio.setValue((int)(controller.getEdgeBoxRatio() * 200));
		edgeType.setValue(controller.getEdgeType());
		barAlpha.setValue((int)(controller.getCanvasBarTransparency() * 100));
		edgeAlpha.setValue((int)(controller.getCanvasEdgeTransparency() * 100));
		boxAlpha.setValue((int)(controller.getCanvasBoxTransparency() * 100));
	}
}
