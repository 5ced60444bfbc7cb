package ctvt.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Enum singleton, so the color table is read once, when the enum is initialized.
 */
public enum ColorBrewer {
	
	/**
	 * ColorBrewer is a singleton.
	 */
	INSTANCE;
	
	/**
	 * A color chooser GUI that is backed by the ColorBrewer colors.
	 * Create is with {@link ColorBrewer#createColorBrewerColorChooser()}, add it to a swing {@link java.awt.Container}
	 * and register a {@link java.beans.PropertyChangeListener} to get notified when the color has been clicked.
	 */
	public static class ColorBrewerColorChooser extends JPanel implements ColorMapper {

		private static final long serialVersionUID = -3658971047005826804L;
		
		JComboBox<ColorComboItem> comboColor;
		JCheckBox cbInvert;
		JCheckBox cbContinuous;
		
		/**
		 * One renderer component is shared by every list cell; setItem is called before each cell
		 * is returned.
		 */
		ColorComponent cellRendererComponent = new ColorComponent();
		
		private String colorScaleName = null;
		private int colorScaleColorCount = -1;
		private boolean inverted = false;
		private boolean continuous = false;
		
		private ColorBrewerColorChooser() {
			// Defaults to the YlGn scale with 3 classes, not inverted, not continuous.
			this("YlGn", 3, false, false);
		}
		
		private ColorBrewerColorChooser(String colorScaleName, int classCount, boolean inverted, boolean continuous) {
			setColorScaleName(colorScaleName);
			setColorScaleColorCount(classCount);
			setInverted(inverted);
			setContinuous(continuous);
			
			Vector<ColorComboItem> items = new Vector<>();
			// Stays -1 when no listed scale and count match, which leaves the combo without a
			// selection.
			int initiallySelected = -1;
			for (String name : ColorBrewer.INSTANCE.colorScales.keySet()) {
				for (Integer count : ColorBrewer.INSTANCE.colorScales.get(name).scalesByClassCount.keySet()) {
					ColorComboItem i = new ColorComboItem(name, count);
					if (name.equals(colorScaleName)
						&& count == classCount) {
						initiallySelected = items.size();
					}
					items.add(i);
				}
			}
			
			this.comboColor = new JComboBox<>(items);
			this.comboColor.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					if (value instanceof ColorComboItem) {
						cellRendererComponent.setItem((ColorComboItem)value);
						return cellRendererComponent;
					}
					return cellRendererComponent;
				}
			});
			this.comboColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (ColorBrewerColorChooser.this.comboColor.getSelectedItem() == null) {
						return;
					}
					setColorScaleName(((ColorComboItem) ColorBrewerColorChooser.this.comboColor.getSelectedItem()).getItemName());
					setColorScaleColorCount(((ColorComboItem) ColorBrewerColorChooser.this.comboColor.getSelectedItem()).getItemCount());
					firePropertyChange("COLOR", null, null);
				}
			});
			this.comboColor.setSelectedIndex(initiallySelected);
			
			this.cbInvert = new JCheckBox("Invert");
			this.cbInvert.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setInverted(ColorBrewerColorChooser.this.cbInvert.isSelected());
					// Repaint so the combo previews pick up the new flag.
					ColorBrewerColorChooser.this.comboColor.repaint();
					firePropertyChange("COLOR", null, null);
				}
			});
			this.cbInvert.setSelected(inverted);
			
			this.cbContinuous = new JCheckBox("Continuous");
			this.cbContinuous.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setContinuous(ColorBrewerColorChooser.this.cbContinuous.isSelected());
					ColorBrewerColorChooser.this.comboColor.repaint();
					firePropertyChange("COLOR", null, null);
				}
			});
			this.cbContinuous.setSelected(continuous);
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
			p.add(this.cbInvert);
			p.add(this.cbContinuous);
			
			this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			this.add(this.comboColor);
			this.add(p);
		}
		
		class ColorComboItem {
			String itemName;
			Integer itemCount;
			public ColorComboItem(String name, Integer count) {
				this.itemName = name;
				this.itemCount = count.intValue();
			}
			public String getItemName() {
				return itemName;
			}
			public Integer getItemCount() {
				return itemCount;
			}
			/**
			 * Built once; name and count are not changed after construction.
			 */
			String toString=null;
			public String toString() {
				if (toString==null) {
					toString = this.itemName+" ("+this.itemCount+")";
				}
				return toString;
			}
		}
		
		class ColorComponent extends DefaultListCellRenderer {
			
			private static final long serialVersionUID = -2270794636509362913L;
			
			private ColorComboItem item = null;
			public ColorComponent() {
				super();
				// Transparent, so the label does not fill its background over the color strip.
				setOpaque(false);
			}
			public void setItem(ColorComboItem i) {
				item = i;
				setText(i.toString());
			}
			@Override
			protected void paintComponent(Graphics g) {
				for (int x=0; x < getWidth(); x++) {
					// Each pixel column shows the color at x/width. The chooser's current inverted
					// and continuous flags apply, so previews change when those flags change.
					g.setColor(ColorBrewer.getColor(item.getItemName(), item.getItemCount(), inverted, continuous, (float)x/(float)getWidth()));
					g.drawLine(x, 0, x, getHeight());
				}
				// The label text is painted after the color strip.
				super.paintComponent(g);
			}
		}

		@Override
		public Color getColor(float t) {
			return ColorBrewer.getColor(colorScaleName, colorScaleColorCount, inverted, continuous, t);
		}

		public void setColorScaleName(String colorScaleName) {
			this.colorScaleName = colorScaleName;
		}

		public String getColorScaleName() {
			return colorScaleName;
		}

		public void setColorScaleColorCount(int colorScaleColorCount) {
			this.colorScaleColorCount = colorScaleColorCount;
		}

		public int getColorScaleColorCount() {
			return colorScaleColorCount;
		}

		public void setInverted(boolean inverted) {
			this.inverted = inverted;
		}

		public boolean isInverted() {
			return inverted;
		}

		public void setContinuous(boolean continuous) {
			this.continuous = continuous;
		}

		public boolean isContinuous() {
			return continuous;
		}
		
	}
	
	private final String RESOURCE_PATH = "ColorBrewer.txt";
	
	private static class ColorScale {
		LinkedHashMap<String, Color> colorsByName = new LinkedHashMap<>();
		// color names of the scale, in order, for each number of classes
		LinkedHashMap<Integer, String[]> scalesByClassCount = new LinkedHashMap<>();
	}
	
	private final LinkedHashMap<String, ColorScale> colorScales = new LinkedHashMap<>();

	ColorBrewer() {
		URL url = ColorBrewer.class.getResource(RESOURCE_PATH);
		String line;
		String[] fields;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			// The first line is a header and holds no color.
			reader.readLine();//skip header
			line = reader.readLine();
			fields = line.split("\t");
			while (true) {
				String colorScaleId = fields[0];
				Integer classCount = Integer.valueOf(fields[1]);
				ColorScale colorScale;
				if (!colorScales.containsKey(colorScaleId)) {
					colorScale = new ColorScale();
					colorScales.put(colorScaleId, colorScale);
				} else {
					colorScale = colorScales.get(colorScaleId);
				}
				String[] colorsInScale = new String[classCount.intValue()];
				// A block is classCount consecutive lines. The scale id and count come from its
				// first line; each line supplies the color name (field 5) and RGB (fields 6 to 8).
				for (int i=0; i < classCount; i++) {
					String colorName = fields[5];
					// Colors are shared by name within one scale, and the first RGB read for a
					// name is kept.
					if (!colorScale.colorsByName.containsKey(colorName)) {
						int r = Integer.valueOf(fields[6]);
						int g = Integer.valueOf(fields[7]);
						int b = Integer.valueOf(fields[8]);
						Color c = new Color(r, g, b);
						colorScale.colorsByName.put(colorName, c);
					}
					colorsInScale[i] = colorName;
					line = reader.readLine();
					fields = line.split("\t");
				}
				colorScale.scalesByClassCount.put(classCount, colorsInScale);
				// A line of only tab characters marks the end of the data. It is tested only after
				// a whole scale block, so it must directly follow the last block.
				if ("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t".equals(line)) {//this line just contains tabulators
					break;
				}
			}
			
			reader.close();
        } catch (IOException e) {
        	// The table keeps whatever scales were read before the failure.
        	Logger.getAnonymousLogger().warning("Could not read ColorBrewer colors from URL '"+url+"' !");
        }
	}
	
	/**
	 * Get a ColorMapper for the specified color scale and number of classes, can then map any value (between 0 and 1) to one of the classes.
	 * @param colorScaleName name of the ColorScale, e.g. "YlGn"
	 * @param classCount number of classes of the ColorScale, e.g. 3
	 * @param inverted order colors from dark to light
	 * @param continuous interpolate adjacent colors to create smooth truly continuous scale
	 */
	public static ColorMapper getColorMapper(final String colorScaleName, final int classCount, final boolean inverted, final boolean continuous) {
		return new ColorMapper() {
			
			private final Color[] colors;
			
			{
				// The color array is looked up once per mapper, not once per getColor call.
				colors = getColors(colorScaleName, classCount, inverted);
			}
			
			public Color getColor(float t) {
				// Clamp before inverting, so out-of-range values map to the end colors.
				if (t<0) t = 0;
				if (t>1) t = 1;
				// Inversion flips t rather than reordering the color array.
				if (inverted) {
					t = 1-t;
				}
				Color c;
				if (!continuous) {
					// Truncation splits [0,1] into classCount equal bins, and the cap maps t = 1
					// to the last class. With 3 classes, t = 0.5 gives 1 and t = 1 gives 2.
					int colorIndex = Math.min(classCount-1, (int)(t*(float)classCount));
					c = colors[colorIndex];
				} else {
					// Continuous mode has classCount-1 segments between classCount colors, so
					// classCount must be at least 2. The index is capped so that t = 1 lands in
					// the last segment with p = 1. With 3 classes, t = 0.75 gives segment 1, a1 =
					// 0.5, a2 = 1 and p = 0.5.
					int colorIndex1 = Math.min(classCount-2, (int)(t*(float)(classCount-1)));
					int colorIndex2 = colorIndex1+1;
					Color color1 = colors[colorIndex1];
					Color color2 = colors[colorIndex2];
					float a1 = (float)colorIndex1/(float)(classCount-1);
					float a2 = (float)colorIndex2/(float)(classCount-1);
					float p = (t-a1)/(a2-a1);
					c = ColorUtil.interpolateRGB(color1, color2, p);
				}
				return c;
			}
		};
	}
	
	public static ColorMapper getConstantColorColorMapper(final String colorScaleName, final int classCount, final boolean inverted, final boolean continuous, final float t) {
		return new ConstantColorColorMapper(getColor(colorScaleName, classCount, inverted, continuous, t));
	}
	
	/**
	 * Get a TwoToneColorMapper for the specified color scale and number of classes, can then map any value (between 0 and 1) to one of the classes.
	 * @param colorScaleName name of the ColorScale, e.g. "YlGn"
	 * @param classCount number of classes of the ColorScale, e.g. 3
	 * @param inverted passed on to {@link #getColors(String, int, boolean)}
	 */
	public static TwoToneColorMapper getTwoToneColorMapper(String colorScaleName, int classCount, boolean inverted) {
		return new DefaultTwoToneColorMapper(getColors(colorScaleName, classCount, inverted));
	}
	
	/**
	 * Get the color of the specified color scale and number of classes for a value (between 0 and 1).
	 * @param colorScaleName name of the ColorScale, e.g. "YlGn"
	 * @param classCount number of classes of the ColorScale, e.g. 3
	 * @param inverted order colors from dark to light
	 * @param continuous interpolate adjacent colors to create smooth truly continuous scale
	 * @param t value in the range [0, 1]
	 */
	public static Color getColor(String colorScaleName, int classCount, boolean inverted, boolean continuous, float t) {
		// Builds a new mapper, and with it a new color array, on every call.
		return getColorMapper(colorScaleName, classCount, inverted, continuous).getColor(t);
	}
	
	/**
	 * Get array of colors for the specified color scale and number of classes, can then map any value (between 0 and 1) to one of the classes.
	 * Note that in case the scale is non-progressive (Dark2, Accent, Set2 ...) <b>one cannot map any value in [0,1] to its corresponding class color</b>.
	 * In this case one must keep track of the classes.
	 * @param colorScaleName name of the ColorScale, e.g. "YlGn"
	 * @param classCount number of classes of the ColorScale, e.g. 3
	 * @param inverted not used by this method
	 */
	public static Color[] getColors(String colorScaleName, int classCount, boolean inverted) {
		Color[] colors = new Color[classCount];
		for (int i=0; i < colors.length; i++) {
			// classCount must be one of the counts listed for this scale in the resource file.
			colors[i] = INSTANCE.colorScales.get(colorScaleName).colorsByName.get(INSTANCE.colorScales.get(colorScaleName).scalesByClassCount.get(classCount)[i]);
		}
		return colors;
	}
	
	/**
	 * Create a new color chooser.
	 */
	public static ColorBrewerColorChooser createColorBrewerColorChooser() {
		return new ColorBrewerColorChooser();
	}
	
	/**
	 * Create a new color chooser with the given colors.
	 */
	public static ColorBrewerColorChooser createColorBrewerColorChooser(String colorScaleName, int classCount, boolean inverted, boolean continuous) {
		return new ColorBrewerColorChooser(colorScaleName, classCount, inverted, continuous);
	}
	
	/**
	 * Test the ColorBrewer component.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.getContentPane().add(ColorBrewer.createColorBrewerColorChooser());
		f.pack();
		f.setVisible(true);
	}
	
}
