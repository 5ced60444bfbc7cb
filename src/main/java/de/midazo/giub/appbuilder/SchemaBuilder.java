package de.midazo.giub.appbuilder;

import de.midazo.giub.sfjava.CFeatureType;
import de.midazo.giub.sfjava.CFeatureTypeFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.exceptions.InvalidParams;

/** Class <code>SchemaBuilder</code> reads/writes a feature type defintions
    from/to a binary serialized file.
    The <code>PropertyDefModel</code> class is used to access the feature
    type definitions stored in the file, that is a
    <code>CFeatureType</code> object.
    Consider the <code>PropertyDefModel</code> class as an utility object
    for the <code>SchemaBuilder</code> class.
    This class provides three menu entries:
    <ul>
    <li>new: create new <code>CFeatureType</code> object and creates a dialog
    box for input of a valid feature type name, that is stored within a
    <code>PropertyDefModel</code> object.
    A property name and its corresponing property type can be set/update
    within a table, that is created using a <code>PropertyDefModel</code>
    object.</li>
    <li>open: open an exisitng file of serialized <code>CFeatureType</code>
    data, described above, and store a new <code>CFeatureType</code> object
    with the serialized data.</li>
    <li>Save, save as: store data from current <code>CFeatureType</code>
    object to selected file. By returning from save menu entries, a set of
    <code>PropertyDef</code> objects are built and passed to
    <code>create</code> method from <code>CFeatureTypeFactory</code> class.
    <code>PropertyDef</code> objects contain IDL data types. The creation of
    <code>CFeatureType</code> object from IDL is an unusual case and just for
    demonstration in use of the feature type factory.</li>
    </ul>
    @see de.midazo.giub.appbuilder.ComboBoxCellEditor
    @see javax.swing.JTable 
*/
public class SchemaBuilder extends JPanel {
    // TODO: check for valid feature type name
    public String featureTypeName = "-";
    static JFrame frame;
    private CFeatureType featureType;
    /**
     * The table shows this model: column 0 is the property name, column 1 the type, column 2 the
     * required flag.
     */
    final PropertyDefModel model = new PropertyDefModel();
    JTable table = new JTable(model);
    String[] yesno = {"yes","no"};
    /**
     * Choices offered by the type editor in column 1; the strings are passed unchanged as
     * PropertyDef types on save.
     */
    String[] property = {"boolean","char","byte","short","int","long",
			 "float","double",
			 "java.lang.String",
			 "de.midazo.giub.sfjava.CLinearPolygon",
			 "de.midazo.giub.sfjava.CPoint"};
    JLabel FeatureTypeNameArea = new JLabel();
    ComboBoxCellEditor propEditor = new ComboBoxCellEditor(property);
    ComboBoxCellEditor reqEditor = new ComboBoxCellEditor(yesno);
    JMenuBar menuBar = new JMenuBar ();
    JMenu menuFile = new JMenu();
    JMenuItem menuFileNew = new JMenuItem();
    JMenuItem menuFileOpen = new JMenuItem();
    JMenuItem menuFileSave = new JMenuItem();
    JMenuItem menuFileSaveAs = new JMenuItem();
    JMenuItem menuFileExit = new JMenuItem();
    CFeatureTypeFactory featureTypeFactory = new CFeatureTypeFactory();
    /**
     * Set by Open and Save As; Save writes only once this holds a file.
     */
    File file = null;
    public SchemaBuilder() {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	table.setRowHeight(40);
	JScrollPane scrollpane = JTable.createScrollPaneForTable(table);
	// Type is picked from the property list and required from yes/no, so these cells only offer
	// those strings.
	table.getColumnModel().getColumn(1).setCellEditor(propEditor);
	table.getColumnModel().getColumn(2).setCellEditor(reqEditor);

	final JButton button = new JButton("New Property");
	button.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    model.addRow();
		}
	    });

	menuFile.setText("File");
	menuFileNew.setText("New");
	menuFileOpen.setText("Open");

	menuFileSave.setText("Save");
	menuFileSaveAs.setText("Save As");
	menuFileExit.setText("Exit");

	menuFileNew.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    // A cancelled dialog yields null, which then becomes the feature type name.
		    featureTypeName=JOptionPane.showInputDialog("Please input name of new Feature Type");
		   //TODO Input focus muss direkt auf dem Eingabefenster liegen
		    // Verify input for a valid feature type name!!
		    FeatureTypeNameArea.setText("current Feature Type: "
						+featureTypeName);
		    // Clears all rows so the new type starts without properties.
		    model.deleteTable();
		}
	    });

	menuFileOpen.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    JFileChooser chooser = new JFileChooser();
		    int returnVal = chooser.showOpenDialog (frame);
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			System.out.println("Opening: " +
					   file.getName()
					   + "."
					   + "\n");
			// On a read error this returns null.
			featureType = readFeatureType(file);
			if (featureType == null) {
			    file = null;
			    return;
			}
			featureTypeName = featureType.name();
			model.deleteTable();
			PropertyDef propertyDef[];
			propertyDef = featureType.get_property_def_sequence(0,0);
			// Each row is filled right after it is added; the table was emptied above.
			for (int i=0; i<Array.getLength(propertyDef);i++) {
			    model.addRow();
			    model.setValueAt(propertyDef[i].name,i,0);
			    model.setValueAt(propertyDef[i].type,i,1);
			    // The required flag is shown as "yes" or "no", the values Save reads.
			    model.setValueAt(propertyDef[i].required ? "yes" : "no",i,2);
			}
			FeatureTypeNameArea.setText("current Feature Type: "
						    + featureTypeName);
		    } else {
			System.out.println("Open command cancelled by user.\n");
		    }
		}
	    });

	menuFileSave.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent f) {
		    // One PropertyDef per table row, in row order.
		    PropertyDef[] pdcName = new PropertyDef[model.getRowCount()];
		    for (int i = 0; i<model.getRowCount(); i++) {
			pdcName[i] = new PropertyDef();
			pdcName[i].name = (String)model.getValueAt(i,0);
			pdcName[i].type = (String)model.getValueAt(i,1);
			Boolean selectedString = "yes".equals(model.getValueAt(i,2));
			pdcName[i].required = selectedString.booleanValue(); 
		    }
		    // A null array is passed for the feature types the new type is based on.
		    FeatureType defaultFeatureType [] = null;
		    try {
			// If the factory rejects the input, nothing is written.
			featureType = (CFeatureType)featureTypeFactory.create(featureTypeName,pdcName,defaultFeatureType);
		    } catch (InvalidParams e) {
			System.out.println("Input Parameters for creating Featury Type not valid!");
			return;
		    }
		    // Save never asks for a file; without an earlier Open or Save As nothing is written.
		    if (file == null) {
			System.out.println("File not specified");
		    } else {
			System.out.println(" Name = "+featureType.name());
			writeFeatureType(file, featureType);
		    }
		}
	    });

	menuFileSaveAs.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent f) {
		    JFileChooser chooser = new JFileChooser();
		    int returnVal = chooser.showSaveDialog (frame);
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The chosen file also becomes the target of later plain Save commands.
			file = chooser.getSelectedFile(); 
			System.out.println("Anzahl:"+model.getRowCount());
			PropertyDef[] pdcName = new PropertyDef[model.getRowCount()];
			for (int i = 0; i<model.getRowCount(); i++) {
			    System.out.println((i));
			    System.out.println(model.getValueAt(i,0).toString());
			    System.out.println(model.getValueAt(i,1).toString());
			    System.out.println(model.getValueAt(i,2).toString());
			    pdcName[i] = new PropertyDef();
			    pdcName[i].name = model.getValueAt(i,0).toString();
			    pdcName[i].type = model.getValueAt(i,1).toString();
			    Boolean selectedString = "yes".equals(model.getValueAt(i,2));
			    pdcName[i].required = selectedString.booleanValue(); 
			}
			FeatureType defaultFeatureType [] = null;
			try {
			    featureType = (CFeatureType)featureTypeFactory.create(featureTypeName,pdcName,defaultFeatureType);
			} catch (InvalidParams e) {
			    System.out.println("Input Parameters for creating Featury Type not valid!");
			    return;
			}
			if (file == null) {
			    System.out.println("File not specified");
			} else {
			    System.out.println(" Name = "+featureType.name());
			    writeFeatureType(file, featureType);
			}
		    } else {
			System.out.println("Save command cancelled by user.\n");
		    }
		}
	    });

	menuFileExit.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    // TODO: Semantik muss geprüft werden!
		    Runtime.getRuntime().exit(0);
		}
	    });

	menuFile.add(menuFileNew);
	menuFile.add(menuFileOpen);
	menuFile.add(menuFileSave);
	menuFile.add(menuFileSaveAs);
	menuFile.add(menuFileExit);

	menuBar.add(menuFile);
	menuBar.add(menuFile);
	// This class is a JPanel, so the menu bar is added as an ordinary component at the top of the
	// vertical box, not set on the frame.
	add(menuBar);
	add(FeatureTypeNameArea);
	add(scrollpane);
	add(button);
     
	try {
	    // Any exception from jbInit is only printed, and construction continues.
	    jbInit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void jbInit() throws Exception {
    }

    public static void main(String[] args) {
	// The panel is built before the frame exists; the static frame then serves as the parent of
	// the file dialogs.
	SchemaBuilder SchemaBuilder = new SchemaBuilder();

	frame = new JFrame("OGC Simple Features -- Schemabuilder");
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    System.exit(0);
		}
	    });
	// The content pane uses BorderLayout, and "Center" gives the panel all remaining space.
	frame.getContentPane().add("Center", SchemaBuilder);
	frame.pack();
	frame.setVisible(true);
    }

    /**
     * Reads one serialized CFeatureType from the file into the featureType field and returns it.
     * Errors are printed, and null is returned.
     */
    private CFeatureType readFeatureType(File file) {
	try {
	    // Every class named in the stream is checked before any object of it is created.
	    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
		    protected Class resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException {
			Class resolved = super.resolveClass(desc);
			if (!isFeatureTypeClass(resolved)) {
			    // InvalidClassException is an IOException, so a rejected class ends up in the
			    // generic read-error branch below.
			    throw new InvalidClassException(resolved.getName(),
							    "class not allowed in feature type file");
			}
			return resolved;
		    }
		};
	    featureType = (CFeatureType)in.readObject();
	    in.close();
	    return featureType;
	} catch (StreamCorruptedException e) {
	    System.out.println("Input file is corrupted, no data read.");
	} catch (FileNotFoundException e) {
	    System.out.println("File not found, no data read.");
	} catch(ClassNotFoundException e) {
	    System.out.println("File includes unknown class, no data read.");
	} catch(IOException e) {
	    System.out.println("Error while reading file, no data read.");
	}
	return null;
    }

    /**
     * Accepts primitives and classes under java., de.midazo.giub. and org.opengis. Array types
     * are judged by their innermost component: int[][] passes as int, String[] as
     * java.lang.String.
     */
    private static boolean isFeatureTypeClass(Class c) {
	Class base = c;
	while (base.isArray()) {
	    base = base.getComponentType();
	}
	String name = base.getName();
	return base.isPrimitive()
	    || name.startsWith("java.")
	    || name.startsWith("de.midazo.giub.")
	    || name.startsWith("org.opengis.");
    }

    /**
     * Replaces the file's contents with this one object. Write errors are only printed.
     */
    private void writeFeatureType(File file, CFeatureType featureType) {
	try {
	    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
	    out.writeObject(featureType);
	    out.flush();
	    out.close();
	} catch (IOException e) {
	    System.out.println("Error while writing Feature Type to disk");
	}
	
    }
}
