/*
 * Exports a character column of item sets, with an optional class column, from a chosen table to a
 * text file, runs a bundled Python Apriori script on it through a generated batch file, and loads
 * the script's output as a new table. run gathers parameters in a modal dialog, picks the working
 * directory and file names, extracts the scripts and writes a key=value parameters file. It then
 * hands the data export, the script run and the reading of results to a SwingWorker. Each
 * temporary file path is collected in createdFiles so the files can be deleted at the end.
 */
package spade.analysis.tools.table_processing;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IntArray;
import spade.lib.util.WherePython;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;

public class RunApriori extends BaseAnalyser {
	/**
	 * Counts calls of run across all instances; each run takes the next number into currInstanceN,
	 * which together with a timestamp makes temporary file names differ between runs.
	 */
	public static int nInstancesCreated=0;
	public int currInstanceN=-1;
	/**
	 * Paths of temporary files written by runs of this instance; the list is created only when
	 * null, so it is kept across runs.
	 */
	public ArrayList<String> createdFiles=null;
	protected String sPatternSeparator="";
	@Override
	public void run(ESDACore core) {
		currInstanceN=++nInstancesCreated;
		this.core=core;
		if (core==null)
			return;
		DataKeeper dk=core.getDataKeeper();
		if (dk==null || dk.getTableCount()<1) {
			showMessage("No tables found!",true);
			return;
		}
		AttributeDataPortion table=TableProcessor.selectTable(core);
		if (table==null)
			return;
		if (table.getDataItemCount()<1) {
			showMessage("No data in the table!",true);
			return;
		}
		ObjectFilter filter=table.getObjectFilter();
		boolean[] active=null;
		// Under an active filter, active marks the records to export; if every record passes, the
		// array is dropped so that all records are written, and fewer than 5 active records stop
		// the run.
		if (filter!=null && filter.areObjectsFiltered()) {
			active=new boolean[table.getDataItemCount()];
			int nActive=0;
			for (int i=0;i<table.getDataItemCount();i++) {
				active[i]=filter.isActive(table.getDataItemId(i));
				if (active[i]) {
					nActive++;
				}
			}
			if (nActive>= table.getDataItemCount()) {
				active=null;
			}
			else if (nActive<5) {
				showMessage("Too few active data records!",true);
				return;
			}
		}
		final boolean[] activeProxy=active;
		// chTargetAttr has a placeholder as its first item, so its selected index is one above the
		// matching colNs position, while chItemsetAttr is indexed directly.
		Choice chItemsetAttr=new Choice(),
				chTargetAttr=new Choice(),
		chTargetAttrVals=new Choice();
		int iMinCombinationSize=3,
			iMaxCombinationSize=6;
		// The default support limit for the other classes is half the minimal support,
		// 0.004/2=0.002.
		float fMinSupport=0.004f,
			fOthersMaxSupport=fMinSupport/2;
		final TextField tfMinSupport = new TextField(String.format("%.4f", fMinSupport), 7),
			tfMinSize = new TextField(""+iMinCombinationSize, 3),
			tfMaxSize = new TextField(""+iMaxCombinationSize, 3),
			tfOthersMaxSupport = new TextField(String.format("%.4f", fOthersMaxSupport), 7);
		CheckboxGroup cbg=new CheckboxGroup();
		Checkbox	cbJEP=new Checkbox("JEP (all)",cbg,true),
				cbSEP=new Checkbox("SEP (many), Max support for others =",cbg,false),
				cbDeleteTmpFiles=new Checkbox("Delete temporary files afterwards",true);
		chTargetAttr.add("Select attribute for contrasting search");
		chTargetAttrVals.setEnabled(false);
		cbJEP.setEnabled(false);
		cbSEP.setEnabled(false);
		tfOthersMaxSupport.setEnabled(false);
		final IntArray colNs=new IntArray(table.getAttrCount(),10);
		for (int i=0;i<table.getAttrCount();i++) {
			Attribute at=table.getAttribute(i);
			// Only character-typed columns are offered, because both item sets and class labels
			// are written out as text.
			if (at.getType()==AttributeTypes.character) {
				colNs.addElement(i);
				chItemsetAttr.add(at.getName());
				chTargetAttr.add(at.getName());
			}
		}
		if (colNs.size()<1) {
			showMessage("The table has no columns with string values!",true);
			return;
		}
		chItemsetAttr.select(0);
		// Choosing a target column refills the value list with its distinct, trimmed, non-null
		// values in first-seen order and enables the JEP/SEP controls; going back to the
		// placeholder leaves the value list empty and disabled.
		chTargetAttr.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				chTargetAttrVals.removeAll();
				if (chTargetAttr.getSelectedIndex()>=1) {
					int colN=colNs.elementAt(chTargetAttr.getSelectedIndex()-1);
					HashSet<String> hsVals=new HashSet<String>();
					for (int i=0;i<table.getDataItemCount();i++) {
						String strVal=table.getAttrValueAsString(colN, i);
						if (strVal!=null) {
							strVal=strVal.trim();
							if (!hsVals.contains(strVal)) {
								hsVals.add(strVal);
								chTargetAttrVals.add(strVal);
							}
						}
					}
					chTargetAttrVals.select(0);
				}
				chTargetAttrVals.setEnabled(chTargetAttr.getSelectedIndex()>=1);
				cbJEP.setEnabled(chTargetAttr.getSelectedIndex()>=1);
				cbSEP.setEnabled(chTargetAttr.getSelectedIndex()>=1);
				tfOthersMaxSupport.setEnabled(chTargetAttr.getSelectedIndex()>=1);
			}
		});
		Panel p = new Panel(new ColumnLayout());
		p.add(new Label("Select the table column containing item sets:"));
		p.add(chItemsetAttr);
		Panel pp=new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
		pp.add(new Label("min itemset size ="));
		pp.add(tfMinSize);
		pp.add(new Label("max itemset size ="));
		pp.add(tfMaxSize);
		p.add(pp);
		pp=new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
		pp.add(new Label("Minimal support ="));
		pp.add(tfMinSupport);
		p.add(pp);
		p.add(new Line(false));
		p.add(new Label("For contrasting item sets, select target attibute and target value"));
		p.add(chTargetAttr);
		p.add(chTargetAttrVals);
		p.add(new Label("Jumping (JEP) Vs. Strong (SEP) emerging patterns:"));
		pp=new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
		pp.add(cbJEP);
		pp.add(cbSEP);
		pp.add(tfOthersMaxSupport);
		p.add(pp);
		p.add(new Line(false));
		p.add(cbDeleteTmpFiles);
		p.add(new Line(false));
		OKDialog dia=new OKDialog(getFrame(),"Apriori Frequent Itemsets",true);
		dia.addContent(p);
		dia.show();
		if (dia.wasCancelled()) {
			return;
		}
		final int colNitemset=colNs.elementAt(chItemsetAttr.getSelectedIndex());
		final int colNtarget=(chTargetAttr.getSelectedIndex()>0)?colNs.elementAt(chTargetAttr.getSelectedIndex()-1):-1;
		// Commas become dots so that decimal commas are accepted, and any unparsable number aborts
		// before files are written. The SEP limit is read only when a target is set and SEP is
		// chosen; otherwise the default is written to the parameters file.
		try {
			fMinSupport=Float.valueOf(tfMinSupport.getText().trim().replace(',','.'));
			iMinCombinationSize=Integer.valueOf(tfMinSize.getText().trim());
			iMaxCombinationSize=Integer.valueOf(tfMaxSize.getText().trim());
			if (colNtarget>=0 && cbSEP.getState())
				fOthersMaxSupport=Float.valueOf(tfOthersMaxSupport.getText().trim().replace(',','.'));
		} catch (NumberFormatException nfe) {
			showMessage("Invalid number in the parameters!",true);
			return;
		}

		//determine the directory for the temporary files
		String filePath = dk.getApplicationPath();
		// The working directory comes from the application path, or else from the last data
		// source. The path is cut after its last separator and backslashes become forward slashes;
		// a path with no separator past position 0 is kept whole, and with neither path known the
		// file names are relative.
		if (filePath==null) {
			filePath=(String)core.getSystemSettings().getParameter("LAST_DATA_SOURCE");
		}
		if (filePath==null) {
			filePath="";
		}
		else {
			int idx=filePath.lastIndexOf(File.separatorChar);
			if (idx>0) {
				filePath=filePath.substring(0,idx+1);
			}
			filePath=filePath.replace("\\", "/");
		}
		final String ioFilePath=filePath;
		// numSt joins the two-digit instance number with a timestamp to the second, so instance 3
		// yields 03_ followed by date and time; the input, output, parameters and batch file names
		// all share it.
		final String numSt=
			String.format("%02d",currInstanceN)+"_"+
			LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
		final String pathName=filePath+"Ap_input"+numSt;
		if (createdFiles==null) {
			createdFiles=new ArrayList<String>(20);
		}
		// Without a target attribute plain apriori.py is used; with one, the radio buttons choose
		// the JEP or SEP variant, and these variants also need apriori.py beside them.
		final String SCRIPT_NAME=
			(colNtarget==-1)?"apriori.py":(cbJEP.getState())?"apriori_JEP.py":"apriori_SEP.py",
			SCRIPT_RES = "/python/"+SCRIPT_NAME;
		//extract the python script from the resources
		try {
			extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
			if (!SCRIPT_NAME.equals("apriori.py")) // the JEP and SEP scripts run apriori.py
				extractResourceToFile("/python/apriori.py", Paths.get(ioFilePath));
		} catch (IOException ex) {
			System.out.println("* "+ex);
			return;
		}
		createdFiles.add(ioFilePath+"/"+SCRIPT_NAME);
		if (!SCRIPT_NAME.equals("apriori.py"))
			createdFiles.add(ioFilePath+"/apriori.py");
		final String paramsFileName=pathName+"_params.txt";
		final String fileName=pathName+".txt";
		final String fileNameOut=pathName+"-out.txt";
		// The parameters file passes paths and settings to the script as KEY=value lines;
		// CLASS_FIELD and TARGET_CLASS are NONE when no target is chosen.
		try (PrintWriter pw = new PrintWriter(new FileWriter(paramsFileName))) {
			pw.println("INPUT_FILE="+fileName);
			pw.println("OUTPUT_FILE="+fileNameOut);
			pw.println("MIN_SUPPORT="+fMinSupport);
			pw.println("MIN_SIZE="+iMinCombinationSize);
			pw.println("MAX_SIZE="+iMaxCombinationSize);
			pw.println("SEQUENCE_FIELD="+table.getAttributeName(colNitemset));
			pw.println("CLASS_FIELD="+((chTargetAttr.getSelectedIndex()>=1)?chTargetAttr.getSelectedItem():"NONE"));
			pw.println("TARGET_CLASS="+((chTargetAttrVals.getSelectedIndex()>=0)?chTargetAttrVals.getSelectedItem():"NONE"));
			pw.println("MAX_SUPPORT_OTHERS="+fOthersMaxSupport);
		} catch (IOException e1) {
			System.out.println("Error writing data to "+fileNameOut);
			return;
		}
		createdFiles.add(paramsFileName);

		// The background task writes the data and batch file, runs the script, and then always
		// tries to load results; error only blocks running the script and deleting files.
		SwingWorker worker = new SwingWorker() {
			@Override
			public Boolean doInBackground() {
				//////////////// table writer
				boolean error=false;
				if (!writeData(fileName)) {
					System.out.println("Error writing data to "+pathName+".txt");
					error=true;
				}
				createdFiles.add(fileName);
				//create a batch file to execute the python script
				String[] batch={
						"set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
						WherePython.wherePython()+" \""+ioFilePath+SCRIPT_NAME+"\" \""+paramsFileName+"\""
				};
				String batchFilePath=ioFilePath+"apriori-"+numSt+".bat";
				if (!error && !ScriptWriter.writeScriptToFile(batch, batchFilePath)) {
					System.out.println("Error writing batch file to "+batchFilePath);
					error=true;
				}
				createdFiles.add(batchFilePath);
				//////////////// run the python (batch) file
				if (!error) {
					System.out.println("Apriori: input data ready\n    filename="+pathName+".txt"+"\n    setting params for the tool ...");
					System.out.println("Starting "+batchFilePath);
					String command=ScriptWriter.SHELL,
							argument = ScriptWriter.SHELL_ARG;
					try {
						showMessage("Apriori: starting", false);
						// The script runs in a nested worker, and get() blocks this background
						// thread until the process exits; an exit code above zero counts as an
						// error, as does any exception from starting or waiting.
						SwingWorker worker = new SwingWorker() {
							@Override
							protected Object doInBackground() throws Exception {
								ProcessBuilder pb = new ProcessBuilder(command, argument, batchFilePath);
								pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
								pb.redirectError(ProcessBuilder.Redirect.INHERIT);
								Process pro = pb.start();
								int exit_value = pro.waitFor();
								System.out.println("Apriori: finished, code="+exit_value);
								return exit_value>0;
							}
						};
						worker.execute();
						error=(Boolean)worker.get();
					} catch (Exception e) {
						showMessage("Apriori: error", true);
						System.out.println("Apriori: error");
						e.printStackTrace();
						error=true;
					}
				}
				//////////////// results reader
				loadResults(fileNameOut,numSt);
				//delete the temporary files, if any.
				if (cbDeleteTmpFiles.getState() && !error) {
					for (String fn:createdFiles) {
						File f=new File(fn);
						f.delete();
						System.out.println("Deleted file: "+fn);
					}
				}
				return true;
			}
			// done runs on the event dispatch thread after doInBackground returns.
			@Override
			protected void done() {
				showMessage("Apriori: finished", false);
			}
			/**
			* Writes the initial data to a text file in the format appropriate
			* for the Python Apriori script.
			* True = success, false = error
			*/
			protected boolean writeData (String pathName) {
				// Writes a header and then one comma-separated line per exported record: record
				// id, the target value when a target is chosen, then the item set, with CRLF line
				// ends; records that the filter marked inactive are skipped.
				File file = new File(pathName);
				try {
					file.createNewFile();
					FileWriter writer = new FileWriter(file);
					String str="Identifier";
					if (colNtarget>=0)
						str+=","+table.getAttributeName(colNtarget);
					str+=","+table.getAttributeName(colNitemset);
					writer.write(str + "\r\n");
					for (int i=0; i<table.getDataItemCount(); i++) {
						if (activeProxy!=null && !activeProxy[i])
							continue;
						str=table.getDataItemId(i);
						if (colNtarget>=0)
							str+=","+table.getAttrValueAsString(colNtarget,i);
						str+=","+table.getAttrValueAsString(colNitemset,i);
						writer.write(str + "\r\n");
					}
					writer.close();
					return true;
				} catch (Exception ex) {
					System.out.println(ex);
				}
				return false;
			}
			/**
			* Reads the output of the Apriori script into a new table
			*/
			protected void loadResults(String fname, String numSt) {
				// The first header field maps to the Combination String column, and each further
				// field becomes a column that is real for the support names in attrsFloat and
				// integer otherwise. In each row, field i goes to attribute index i, which lines
				// up because attribute 0 is the combination string; records get ids 0, 1, 2 in
				// file order.
				DataTable dt=new DataTable();
				dt.setName("Apriori results "+numSt);
				dt.addAttribute("Combination String", "Combination_String", AttributeTypes.character);
				File file = new File(fname);
				BufferedReader br;
				try {
					br = new BufferedReader(new FileReader(file));
					String st = br.readLine();
					String[] s = st.split(",");
					String[] attrsInt={"Absolute_Count","Target_Count","Non_target_count"},
							attrsFloat={"Support","Target_Support","Non_target_support"};
					for (int i = 1; i<s.length; i++) {
						boolean found=false;
						for (int k=0; k<attrsFloat.length; k++)
							if (attrsFloat[k].equals(s[i].trim()))
								found=true;
						dt.addAttribute(s[i], s[i], (found)?AttributeTypes.real:AttributeTypes.integer);
					}
					int n=0;
					while ((st = br.readLine()) != null) {
						s = st.split(",");
						DataRecord dr=new DataRecord(""+n,""+n);
						dt.addDataRecord(dr);
						dr.setAttrValue(s[0], 0);
						for (int i=1; i<s.length; i++) {
							dr.setNumericAttrValue(Double.valueOf(s[i]), i);
						}
						n++;
					}
					br.close();
				} catch (Exception ex) {
					System.out.println(ex);
				}
				// The table is registered with the data loader even if reading stopped with an
				// exception.
				core.getDataLoader().addTable(dt);
				System.out.println("* created table <"+dt.getName()+"> from "+fname);
			}
		};
		worker.execute();
	}
}
