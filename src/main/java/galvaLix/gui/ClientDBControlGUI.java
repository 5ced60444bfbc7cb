/*
 * Builds and drives one Swing window for browsing stored sessions: a session list and message
 * table at the top, detail labels on the left, two filter lists in the middle and a toolbar of
 * actions on the right. All state is static, so the constructor must run once before any static
 * method is called, because those methods use the models and labels that createGUI creates.
 * Actions from ClientControlGUIActions and the list listeners feed data back through showSessions,
 * showMessages, the showSessionDetail methods and setAvailableFilters. Program-name filters move
 * between the available and chosen lists, and each list is kept as a backing ArrayList mirrored
 * into a list model.
 */
package galvaLix.gui;

import alroRen.commonClasses.DBTable;
import alroRen.commonClasses.StringConverter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Registers itself as a ComponentListener so that resizing the window resizes the two top scroll
 * panes.
 */
public class ClientDBControlGUI implements ComponentListener {

	
	//GUI-Variablen
	protected  static JList 				list;			//Liste der Sessions
	private  static DefaultListModel<Object> 	listmodel;		//Model für Sessionliste
	private static DefaultListModel<Object> availablefilterlistmodel;     //Model für verfügbare Filter
	protected static JList availablefilterlist; //Liste der verfügbaren Filter
	/**
	 * Holds the filters that can still be chosen. addChosenFilter and removeChosenFilter keep each
	 * name in either this list or chosenfilters, and after every change both models are rebuilt
	 * from these lists.
	 */
	private static ArrayList<String> availablefilters;
	private static DefaultListModel<Object> chosenfilterlistmodel;     //Model für gewählte Filter
	protected static JList chosenfilterlist; //Liste der gewählten Filter
	private static ArrayList<String> chosenfilters;
	/**
	 * Only setFilterToChose writes this value and only getFilterToChose reads it; it stays null
	 * until the setter is first called.
	 */
	private static String filterToChose;
	private static String filterToRemove;
	/**
	 * Set to -1 by clearSessionList, and by the session listener when a header row is selected;
	 * getDetailID returns it as text, so it reads "-1" when no session is selected.
	 */
	private  static int 					selSessionID;
	private  static JLabel 					labelActionCount;
	private  static JLabel 					labelClientCount;
	private  static JLabel 					labelPrograms;
	/*Hauptfenster der gui*/
	private static JFrame 					window;
	protected static JTable messagetable;			//Tabelle für die Messages
	private static DefaultTableModel messagetablemodel;	//Modell für die Tabelle für die Messages
	/**
	 * showMessages uses this map to turn each table column name into the key passed to
	 * DBTable.getCell, so "SenderID" reads the "client_id" cell.
	 */
	private static HashMap<String, String> messagecolumnmapping; //map für anzeigenamen zu tabellennamen
	protected static ArrayList<String> messagecolumnindexmapping; //index der anderen Mapping map (fest definiert)
	protected static String messagefilter;
	protected static JTextField sessioncount;
	/**
	 * Window height minus 300, used as the height of both top scroll panes; the initial 600 gives
	 * 300.
	 */
	private static int height;
	private static JScrollPane scrollpane;
	private static JScrollPane messagescrollpane;
	
	
	/**Hauptfenster des Clients wird erzeugt bzw
	 * Methode erschafft das hauptsächliche Fenster dessen Komponenten, Layout und
	 * Inhalt festgelegt und das schlussendlich auf sichtbar geschaltet werden.
	 **/
	public ClientDBControlGUI()      
	  {
		// Both lists are created before createGUI runs, so they already exist when the filter
		// methods are called.
		availablefilters= new ArrayList<String>();
		chosenfilters = new ArrayList<String>();
		// The "bothmessages" radio button is only preselected with setSelected, which fires no
		// action, so this empty value stays until a radio button is clicked.
		messagefilter=""; //Beide Nachrichtenarten
		/*setzt das JFrame*/
	    createGUI();
	  }
	//**Erzeugt und steuert das Fenster für den Client**//
	
	private void createGUI(){
		window = new JFrame();			//Fenster wird erzeugt
		window.setSize(1100,600);		//Größe wird festgelegt 
		// Closing hides the window instead of disposing it or exiting the JVM.
		window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		window.setLayout(new BorderLayout(2,2));
		window.addComponentListener(this);
		
		listmodel = new DefaultListModel<Object>();
		list = new JList<Object>(listmodel);					//Liste der Sessiondaten wird erzeugt
		// With single selection, the session listener only ever has to read one value.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ClientSessionListSelectListener());
		
		// Read after setSize, so this gives 600 - 300 = 300.
		height= window.getHeight()-300;
		JSplitPane messagepane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		scrollpane= new JScrollPane(list,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollpane.setPreferredSize(new Dimension(300,height));

		messagetablemodel= new DefaultTableModel();
		messagetable=new JTable(messagetablemodel);
		messagecolumnmapping= new HashMap<String, String>();
		messagecolumnindexmapping= new ArrayList<String>();
		// Each column is registered three times in the same order: as a model column, in the
		// name-to-key map and in the index list. A column added without a map entry would make
		// showMessages pass a null key to getCell.
		messagetablemodel.addColumn("ID");
		messagecolumnmapping.put("ID", "id");
		messagecolumnindexmapping.add("ID");
		messagetablemodel.addColumn("Nachricht");
		messagecolumnmapping.put("Nachricht", "nachricht");
		messagecolumnindexmapping.add("Nachricht");
		messagetablemodel.addColumn("Nachrichtenart");
		messagecolumnmapping.put("Nachrichtenart", "nachrichtenart");
		messagecolumnindexmapping.add("Nachrichtenart");
		messagetablemodel.addColumn("SenderID");
		messagecolumnmapping.put("SenderID", "client_id");
		messagecolumnindexmapping.add("SenderID");
		messagetablemodel.addColumn("Senderprogramm");
		messagecolumnmapping.put("Senderprogramm", "programmname");
		messagecolumnindexmapping.add("Senderprogramm");
		messagetablemodel.addColumn("SenderIP");
		messagecolumnmapping.put("SenderIP", "ip");
		messagecolumnindexmapping.add("SenderIP");
		messagetablemodel.addColumn("Datum");
		messagecolumnmapping.put("Datum", "datum");
		messagecolumnindexmapping.add("Datum");
		
		messagescrollpane = new JScrollPane(messagetable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		messagescrollpane.setPreferredSize(new Dimension(700,height));
		messagetable.setFillsViewportHeight(true);
		messagetable.addMouseListener(new ClientMessageMouseListener());
		messagepane.add(scrollpane);
		messagepane.add(messagescrollpane);
		JPanel sessionDetails = new JPanel();				//panel für Sessiondetails
		sessionDetails.setPreferredSize(new Dimension(400,200));
		
		labelActionCount= new JLabel();
		labelClientCount = new JLabel();
		labelPrograms = new JLabel();
		
		sessionDetails.setLayout(new GridLayout(3,1));
		sessionDetails.add(labelActionCount);
		sessionDetails.add(labelClientCount);
		sessionDetails.add(labelPrograms);
		
		JToolBar buttons = new JToolBar(JToolBar.VERTICAL);		//toolbarobjekt wird erzeugt(Buttonsleiste)
		sessioncount = new JTextField();
		// Default shown in the session-count field.
		sessioncount.setText("10");
		sessioncount.setMaximumSize(new Dimension(200,20));
		buttons.add(sessioncount);
		JButton button = new JButton();
		button.setAction(ClientControlGUIActions.getSessions());
		buttons.add(button);
		button=new JButton();
		button.setAction(ClientControlGUIActions.setImportance());
		buttons.add(button);
		// Each radio button gets an action carrying its own filter key; the ButtonGroup below
		// makes them mutually exclusive.
		JRadioButton onlym= new JRadioButton();
		onlym.setAction(ClientControlGUIActions.setMessageFilter("onlym"));
		buttons.add(onlym);
		JRadioButton onlyc= new JRadioButton();
		onlyc.setAction(ClientControlGUIActions.setMessageFilter("onlyc"));
		buttons.add(onlyc);
		JRadioButton bothmessages = new JRadioButton();
		bothmessages.setAction(ClientControlGUIActions.setMessageFilter("bothmessages"));
		buttons.add(bothmessages);
		bothmessages.setSelected(true);
		ButtonGroup messageradiobuttons=new ButtonGroup();
		messageradiobuttons.add(onlym);
		messageradiobuttons.add(onlyc);
		messageradiobuttons.add(bothmessages);
		button=new JButton();
		button.setAction(ClientControlGUIActions.getMessagesForSession());
		buttons.add(button);
	
		//Listen der Filter mit Buttons dazwischen//
		JPanel filterpanel = new JPanel();
		availablefilterlistmodel = new DefaultListModel<Object>();
		availablefilterlist = new JList<Object> (availablefilterlistmodel);					//Liste der verfügbaren Filter wird erzeugt
		availablefilterlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		availablefilterlist.addListSelectionListener(new ClientAFilterSelectionListener());
		JScrollPane availablefilterlistscroll= new JScrollPane(availablefilterlist,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		availablefilterlistscroll.setPreferredSize(new Dimension(200,200));
		
		chosenfilterlistmodel = new DefaultListModel<Object>();
		chosenfilterlist = new JList<Object> (chosenfilterlistmodel);					//Liste der gewählten Filter wird erzeugt
		chosenfilterlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		chosenfilterlist.addListSelectionListener(new ClientCFilterSelectionListener());
		JScrollPane chosenfilterlistscroll= new JScrollPane(chosenfilterlist,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		chosenfilterlistscroll.setPreferredSize(new Dimension(200,200));
		
		JToolBar filterbuttons = new JToolBar (JToolBar.VERTICAL);
		button = new JButton();
		button.setAction(ClientControlGUIActions.addFilter());
		filterbuttons.add(button);
		button= new JButton();
		button.setAction(ClientControlGUIActions.removeFilter());
		filterbuttons.add(button);
		
		filterpanel.add(availablefilterlistscroll);
		filterpanel.add(filterbuttons);
		filterpanel.add(chosenfilterlistscroll);
		
		// Runs only after both filter list models exist.
		ClientControlGUIActions.loadAvailableFilters();


		window.add(messagepane, BorderLayout.NORTH);					// oben werden Sessionliste und Nachrichtentabelle geaddet	
		window.add(sessionDetails, BorderLayout.WEST);		//zur linken seite wird panel für details geaddet
		window.add(filterpanel, BorderLayout.CENTER);
		window.add(buttons, BorderLayout.EAST);				// zur rechten seite wird toolbar mit buttons geaddet	
		// Made visible only after every component has been added, so the first layout includes all
		// of them.
		window.setVisible(true);
	}
//**GUI Methoden**//
	static void clearSessionList()
	{
		listmodel.clear();
		// The count is taken once before the loop because every removeRow(0) shrinks the model.
		// Testing getRowCount in the loop condition would stop halfway: with 4 rows it would stop
		// after 2 removals.
		int count = messagetablemodel.getRowCount();
		for(int n=0;n<count;n++)
			messagetablemodel.removeRow(0);
		selSessionID=-1;
	}
	/**
	 * Appends without clearing, so callers clear the list first. The work is queued on the event
	 * thread. The first pass lists rows whose "wichtig" cell is "0", a caption follows, and the
	 * second pass lists rows with "1"; rows with any other value are left out.
	 */
	public static void showSessions(final DBTable dbt)
	{
	  SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				// The header and caption strings must match the literals that
				// ClientSessionListSelectListener checks. Entries take the form "id : date", so
				// splitting on ":" gives the ID as the first piece.
				listmodel.addElement("ID : Datum");
				for(int i=0;i<dbt.getTableSize();i++)
					if(dbt.getCell(i, "wichtig").equals("0"))
						listmodel.addElement(dbt.getCell(i, "id")+" : "+StringConverter.datumLesbar(dbt.getCell(i, "datum")));
				listmodel.addElement("als wichtig markierte Sessions:");
				listmodel.addElement("ID : Datum");
				for(int i=0;i<dbt.getTableSize();i++)
					if(dbt.getCell(i, "wichtig").equals("1"))
						listmodel.addElement(dbt.getCell(i, "id")+" : "+StringConverter.datumLesbar(dbt.getCell(i, "datum")));
			}});
	}
	
	public static void setDetailID(int sessionID)
	{
		selSessionID=sessionID;
	}
	
	public static String getDetailID()
	{
		return String.valueOf(selSessionID);
	}
	
	public static void clearSessionDetails()
	{
		labelActionCount.setText("");
		labelClientCount.setText("");
		labelPrograms.setText("");
	}
	
	public static void showSessionDetailActionCount(int actionCount)
	{
		labelActionCount.setText("Anzahl der versendeten Nachrichten: "+String.valueOf(actionCount)+"\n");
	}
	
	public static void showSessionDetailClientCount(int clientCount)
	{
		labelClientCount.setText("Anzahl der an dieser Session beteiligten Clients: "+String.valueOf(clientCount)+"\n");
	}
	
	/**
	 * Builds HTML so that each program appears on its own line: the name in blue followed by its
	 * readable IP.
	 */
	public static void showSessionDetailPrograms(DBTable dbt)
	{
		String inhalt = "";
		for(int i=0;i<dbt.getTableSize();i++)
			inhalt+="<font color='blue'>"+dbt.getCell(i, "programmname")+"</font>"+StringConverter.ipLesbar(dbt.getCell(i, "ip"))+"<br/>";
		labelPrograms.setText("<html>An dieser Session beteiligte Programme:<br/>"+inhalt+"<html/>");
	}
	
	/**
	 * Resets both filter lists: chosen filters are dropped, and the available list is refilled
	 * from the "programmname" cells in table order, with duplicates kept.
	 */
	public static void setAvailableFilters(DBTable dbt)
	{
		chosenfilters.clear();
		chosenfilterlistmodel.clear();
		availablefilters.clear();
		for(int i=0;i<dbt.getTableSize();i++)
			availablefilters.add(dbt.getCell(i, "programmname"));
		availablefilterlistmodel.clear();
		for(int j=0;j<availablefilters.size();j++)
			availablefilterlistmodel.addElement(availablefilters.get(j));
	}
	
	/**
	 * Does nothing unless the filter is available and not yet chosen; a null filter fails the
	 * contains check and also returns. Otherwise the name moves across, remove drops its first
	 * occurrence, and both models are rebuilt.
	 */
	public static void addChosenFilter(String filter)
	{
		if(!availablefilters.contains(filter)||chosenfilters.contains(filter))
			return;
		chosenfilters.add(filter);
		availablefilters.remove(filter);
		availablefilterlistmodel.clear();
		for(int j=0;j<availablefilters.size();j++)
			availablefilterlistmodel.addElement(availablefilters.get(j));
		chosenfilterlistmodel.clear();
		for(int j=0;j<chosenfilters.size();j++)
			chosenfilterlistmodel.addElement(chosenfilters.get(j));
	}
	
	/**
	 * Mirrors addChosenFilter, moving a chosen name back to the available list under the same
	 * guard.
	 */
	public static void removeChosenFilter(String filter)
	{
		if(!chosenfilters.contains(filter)||availablefilters.contains(filter))
			return;
		availablefilters.add(filter);
		chosenfilters.remove(filter);
		availablefilterlistmodel.clear();
		for(int j=0;j<availablefilters.size();j++)
			availablefilterlistmodel.addElement(availablefilters.get(j));
		chosenfilterlistmodel.clear();
		for(int j=0;j<chosenfilters.size();j++)
			chosenfilterlistmodel.addElement(chosenfilters.get(j));
	}
	
	public static void setFilterToChose(String filter)
	{
		filterToChose=filter;
	}
	
	public static void setFilterToRemove(String filter)
	{
		filterToRemove=filter;
	}
	
	public static String getFilterToChose()
	{
		return filterToChose;
	}
	
	public static String getFilterToRemove()
	{
		return filterToRemove;
	}
	/**
	 * Returns the field itself, so changes made by a caller alter the filter state without
	 * updating the list model.
	 */
	public static ArrayList<String> getChosenFilters()
	{
		return chosenfilters;
	}
	//**GUI-Dialog Methoden**//
	public static void showImportanceDialog(boolean success)
	{
		String message="";
		if(success)
			message = "Importance changed successful. Sessions will be reloaded.";
		else
			message= "Importance could not be changed.";
		String[] options = { "OK" };
		int choice = JOptionPane.showOptionDialog(window, message, "Importance change", JOptionPane.YES_OPTION, -1, null, options, options[0]);
		if(choice==JOptionPane.YES_OPTION&&success)
			ClientControlGUIActions.reloadSessions();
	}
	
	public static void showNoMessageDialog()
	{
		JOptionPane.showMessageDialog(window, "Zur ausgewählten Session konnten keine Nachrichten der gewählten Art gefunden werden.");
	}
	
	public static void showNoSessionDialog()
	{
		JOptionPane.showMessageDialog(window, "Es konnten keine Sessions zum gewählten Filter gefunden werden.");
	}
	
	/**
	 * Queued on the event thread, it clears the table and then builds one row per DBTable row in
	 * the model's column order. Each column name is looked up as a key; "Datum", "Nachricht" and
	 * "SenderIP" go through a StringConverter method, and the other cells are copied unchanged.
	 */
	public static void showMessages(final DBTable dbt)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				int count = messagetablemodel.getRowCount();
				for(int n=0;n<count;n++)
					messagetablemodel.removeRow(0);
				ArrayList<String> tmp= new ArrayList<String>();
				for(int i=0;i<dbt.getTableSize();i++)
				{
					for(int j=0;j<messagetablemodel.getColumnCount();j++)
					{
						if(messagetablemodel.getColumnName(j).equals("Datum"))
							tmp.add(StringConverter.datumLesbar(dbt.getCell(i, messagecolumnmapping.get(messagetablemodel.getColumnName(j)))));
						else if(messagetablemodel.getColumnName(j).equals("Nachricht"))
							tmp.add(StringConverter.nachrichtUrspruenglich(dbt.getCell(i, messagecolumnmapping.get(messagetablemodel.getColumnName(j)))));
						else if(messagetablemodel.getColumnName(j).equals("SenderIP"))
							tmp.add(StringConverter.ipLesbar(dbt.getCell(i, messagecolumnmapping.get(messagetablemodel.getColumnName(j)))));
						else tmp.add(dbt.getCell(i, messagecolumnmapping.get(messagetablemodel.getColumnName(j))));
					}
					messagetablemodel.addRow(tmp.toArray());
					// toArray has already copied the cells into a new array, so the buffer can be
					// cleared and reused for the next row.
					tmp.clear();
				}
			}});
		
	}
	
	public static void setMessageFilter(String mfilter)
	{
		messagefilter=mfilter;
	}
	
	public void componentHidden(ComponentEvent e){}
	public void componentMoved(ComponentEvent e){}
	/**
	 * Recomputes the pane height from the current window, so an 800-pixel window gives 500. It
	 * then sets both the preferred and current sizes, and validate lays the window out again.
	 */
	public void componentResized(ComponentEvent e){
		height = window.getHeight()-300;
		scrollpane.setPreferredSize(new Dimension(300,height));
		messagescrollpane.setPreferredSize(new Dimension(700,height));
		scrollpane.setSize(new Dimension(300,height));
		messagescrollpane.setSize(new Dimension(300,height));
		window.validate();
	}
	public void componentShown(ComponentEvent e){}
	
}
