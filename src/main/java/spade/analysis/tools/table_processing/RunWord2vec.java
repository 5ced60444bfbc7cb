/*
 * Trains a word2vec embedding over the strings of one character column of a chosen table and
 * imports the resulting word vectors as a new table. run checks the data, lets the user pick the
 * column, builds a mask of active records and the file names, then hands everything to a
 * background worker. That worker writes the column text and a batch file, asks for model
 * parameters and generates a gensim Python script. It then runs the batch through the shell in a
 * second worker and waits for it, and parses the CSV output into a table with one real attribute
 * per vector dimension. Files made on the way are recorded in createdFiles so they can be deleted
 * at the end.
 */
package spade.analysis.tools.table_processing;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IntArray;
import spade.lib.util.StringUtil;
import spade.lib.util.WherePython;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;
import spade.vis.database.Parameter;

/**
* Runs its own copy of a word2vec model from gensim package
*/
public class RunWord2vec extends BaseAnalyser {
	/**
	 * Counts run invocations across all instances; each run takes the next value as its serial
	 * number, and that number goes into every file name of the run.
	 */
	public static int nInstancesCreated=0;
	/**
	* Serial number of this instance of the tool (counted from 1)
	*/
	public int currInstanceN=-1;
	/**
	* Used to remember the created files to be able to delete them after finishing the work
	*/
	public ArrayList<String> createdFiles=null;
	@Override
	public void run(ESDACore core) {
		// Numbered before any check, so cancelled or failed runs still consume a serial number.
		currInstanceN=++nInstancesCreated;
		this.core=core;
		if (core==null)
			return;
		DataKeeper dk=core.getDataKeeper();
		if (dk==null || dk.getTableCount()<1) {
			showMessage("No tables found!",true);
			return;
		}
		AttributeDataPortion table= TableProcessor.selectTable(core);
		if (table==null) return;
		if (table.getDataItemCount()<1) {
			showMessage("No data in the table!",true);
			return;
		}

		// colNs maps a row of the list to a table column index, because only character columns are
		// listed.
		IntArray colNs=new IntArray(table.getAttrCount(),10);
		java.awt.List list=new java.awt.List(Math.min(table.getAttrCount(), 5));
		for (int i=0; i<table.getAttrCount(); i++) {
			Attribute at=table.getAttribute(i);
			if (at.getType()== AttributeTypes.character) {
				colNs.addElement(i);
				list.add(at.getName());
			}
		}
		if (colNs.size()<1) {
			showMessage("The table has no columns with string values!",true);
			return;
		}
		// Preselects the last string column.
		list.select(list.getItemCount()-1);
		Panel p=new Panel(new BorderLayout());
		p.add(new Label("Select the table column containing strings:"),BorderLayout.NORTH);
		p.add(list,BorderLayout.CENTER);
		OKDialog dia=new OKDialog(getFrame(),"word2vec",true);
		dia.addContent(p);
		dia.show();
		if (dia.wasCancelled()) return;

		// Translates the chosen list row back to its table column through colNs.
		int colN=colNs.elementAt(list.getSelectedIndex());

		ObjectFilter filter=table.getObjectFilter();
		boolean active[]=null;
		// active stays null when nothing is filtered or when every record passes, which means all
		// records are written; fewer than 5 active records abort the run.
		if (filter!=null && filter.areObjectsFiltered()) {
			active=new boolean[table.getDataItemCount()];
			int nActive=0;
			for (int i=0; i<table.getDataItemCount(); i++) {
				active[i]=filter.isActive(table.getDataItemId(i));
				if (active[i]) {
					++nActive;
				}
			}
			if (nActive>=table.getDataItemCount()) {
				active=null; //all are selected
			} else if (nActive<5) {
				showMessage("Too few active data records!",true);
				return;
			}
		}
		// Keeps the directory part of the application path, including the trailing separator, and
		// turns backslashes into forward slashes so the path can be embedded in the generated
		// Python string literals.
		String filePath = dk.getApplicationPath();
		if ( filePath != null ) {
			int idx = filePath.lastIndexOf(File.separatorChar);
			if ( idx > 0 )
				filePath = filePath.substring(0, idx + 1);
			filePath = filePath.replace("\\", "/");
		}
		String ioFilePath = filePath;
		// numSt is the instance number padded to two digits plus a yyyyMMdd_HHmmss timestamp; it
		// ties together the input, batch, script and output file names of this run.
		String numSt=String.format("%02d",currInstanceN)+"_"+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
		String pathName=filePath+"W2V_input"+numSt;
		// The anonymous worker needs an effectively final reference, and active is reassigned
		// above, so the mask is captured through this copy.
		boolean activeCopy[]=active;

		SwingWorker worker=new SwingWorker<Boolean,Void>() {
			@Override
			public Boolean doInBackground() {
				// error is set by any failed step; later steps are skipped once it is true, but
				// their file names are still recorded.
				boolean error=false;
				if (createdFiles == null) {
					createdFiles = new ArrayList<String>(20);
				}
				//write input data to file
				String fileName=pathName+".txt";
				if (!writeData(fileName)) {
					System.out.println("Error writing data to "+pathName+".txt");
					error=true;
				}
				createdFiles.add(fileName);
				//batch file running the Python script
				String[] batch=new String[] {
						"set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
						WherePython.wherePython()+" \""+ioFilePath+"W2V-"+numSt+".py\"",
				};
				// The batch file sets a conda environment variable and runs the Python interpreter
				// found by WherePython on the script that is written later under the same numSt.
				fileName=ioFilePath+"W2V-"+numSt+".bat";
				if (!error && !ScriptWriter.writeScriptToFile(batch, fileName)) {
					System.out.println("Error writing batch file to "+fileName);
					error=true;
				}
				createdFiles.add(fileName);
				if (!error) {
					System.out.println("word2vec: input data ready\n    filename="+pathName+".txt\n    setting params for the tool ...");
					// The parameter dialog is built and shown from this background thread; if it
					// is cancelled, the method returns without running the model or deleting the
					// input and batch files.
					CheckboxGroup cbg=new CheckboxGroup();
					Checkbox cbCBOW=new Checkbox("LBOW", true, cbg); 
					Checkbox cbSkipGram=new Checkbox("SkipGram", false, cbg); 
					Checkbox cbSeparateRecords=new Checkbox("separate records in the input", true);
					Checkbox cbDeleteTmpFiles=new Checkbox("delete temporary files afterwards", true);
					Panel p=new Panel(new ColumnLayout());
					p.add(new Label("word2vec key parameters",Label.CENTER));
					p.add(cbSeparateRecords);
					Panel pp=new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
					pp.add(cbCBOW);
					pp.add(cbSkipGram);
					p.add(pp);
					pp=new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
					TextField tfWinSize=new TextField("5",5);
					TextField tfVectSize=new TextField("100",5);
					TextField tfMinCount=new TextField("1",10);
					pp.add(new Label("Window size:"));
					pp.add(tfWinSize,new FlowLayout(FlowLayout.LEFT, 0, 0));
					p.add(pp);
					pp=new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
					pp.add(new Label("Output vector size:"));
					pp.add(tfVectSize);
					pp.add(new Label("(recommended: from 100 to 300)"));
					p.add(pp);
					pp=new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
					pp.add(new Label("Min Count:"));
					pp.add(tfMinCount);
					pp.add(new Label("(1 means all words)"));
					p.add(pp);
					p.add(new spade.lib.basicwin.Line(false));
					pp=new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
					pp.add(new Label("Encoding:"));
					pp.add(cbCBOW);
					pp.add(cbSkipGram);
					p.add(pp);
					p.add(new spade.lib.basicwin.Line(false));
					p.add(cbDeleteTmpFiles);
					
					p.add(new spade.lib.basicwin.Line(false));
					OKDialog okDlg=new OKDialog(CManager.getAnyFrame(),"Running word2vec",true);
					okDlg.addContent(p);
					okDlg.show();
					if (!okDlg.wasCancelled()) {
						//now create Python code
						int winSize=5;
						int vectSize=100; //Output vector size
						int minCount=1; //Min count=1 means all words 
						try {
							winSize=Integer.valueOf(tfWinSize.getText());
						} catch (NumberFormatException ex) {}
						try {
							vectSize=Integer.valueOf(tfVectSize.getText());
						} catch (NumberFormatException ex) {}
						try {
							minCount=Integer.valueOf(tfMinCount.getText());
						} catch (NumberFormatException ex) {}					
						// Encodes the settings into a suffix; for CBOW, window 5, 100 dimensions
						// and min count 1 it is wv_sg0_win5_vectSize100_minc1, and the output file
						// name is the input name plus this suffix.
						String params="wv_sg"+(cbCBOW.getState()?"0":"1")+"_win"+winSize+"_vectSize"+vectSize+"_minc"+minCount;
						String pathNameOutput=pathName+params;					
						// The generated script falls back to regex tokenizers if nltk or its punkt
						// data is unavailable, turns each input line break into a sentence end (or
						// a space when records are not separated), lower-cases tokens, drops lone
						// periods, trains gensim Word2Vec and writes a header line followed by one
						// line per vocabulary word with its vector.
						String pyCode[]= {
								"import re",
								"try:",
								"    from nltk.tokenize import sent_tokenize, word_tokenize",
								"    sent_tokenize('a. b')",
								"except (ImportError, LookupError): # without nltk's punkt data: plain tokenisation",
								"    sent_tokenize = lambda t: re.split(r'(?<=[.!?])\\s+', t)",
								"    word_tokenize = lambda t: re.findall(r'\\w+|[^\\w\\s]', t)",
								"from gensim.models import Word2Vec",
								"winSize="+winSize,"vectSize="+vectSize,"minCount="+minCount,
								"sg="+ (cbCBOW.getState()?"0":"1") +" # meaning 0=CBOW; 1=SkipGram",
								"nWorkers=4","# Define the output file path",
								"output_file = '"+pathNameOutput+".txt'",
								"sample = open('"+pathName+".txt')","s = sample.read()",
								"# Replaces escape character with sentence terminator",
								"ss = s.replace(\"\\n\", "+(cbSeparateRecords.getState()?"'. ')":"' ')"),
								"data = [] ",
								"# iterate through each sentence in the file",
								"for i in sent_tokenize(ss):",
									"    temp = []",
									"    # tokenize the sentence into words",
									"    for j in word_tokenize(i):",
									"        if (j.strip()!='.'):",
									"            temp.append(j.lower())",
									"    data.append(temp)",
								"# create model",
								"model = Word2Vec(data, sg=sg, vector_size=vectSize, window=winSize, min_count=minCount, workers=4)",
								"# Open the file in write mode",
								"with open(output_file, 'w') as f:",
									"    # Write the header",
									"    f.write(\"id,\" + \",\".join([\"dim{:03d}\".format(i) for i in range(1, 101)]) + \"\\n\") ",
									"    # Iterate over the words and vectors",
									"    for i, row in enumerate(model.wv.vectors):",
										"        # Get the word corresponding to the current row",
										"        word = model.wv.index_to_key[i] ",
										"        # Write the word and its vector to the file",
										"        f.write(word + \",\" + \",\".join([\"{:3.10f}\".format(value) for value in row]) + \"\\n\")",
						};
						fileName=ioFilePath+"W2V-"+numSt+".py";
						// The script is written only if nothing failed before.
						if (!error)
							if (!ScriptWriter.writeScriptToFile(pyCode, fileName)) {
								System.out.println("Error writing Python code to "+fileName);
								error=true;
							}
						createdFiles.add(fileName);
						fileName=ioFilePath+"W2V-"+numSt+".bat";
						if (!error) {
							// The batch file is run through the shell given by ScriptWriter, and
							// the process shares this JVM's standard output and error.
							String command=ScriptWriter.SHELL, argument=ScriptWriter.SHELL_ARG, batchFilePath=fileName;
							try {
								RunWord2vec.this.showMessage("word2vec: starting", false);
								SwingWorker worker = new SwingWorker() {
									@Override
									protected Object doInBackground() throws Exception {
										ProcessBuilder pb=new ProcessBuilder(command,argument,batchFilePath);
										pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
										pb.redirectError(ProcessBuilder.Redirect.INHERIT);
										Process pro = pb.start();
										int exit_value = pro.waitFor();
										System.out.println("word2vec: finished, code="+exit_value);
										return exit_value>0;
									}
								};
								worker.execute();
								// get blocks this background thread until the process exits; a
								// positive exit code counts as an error, and an interrupted or
								// failed wait ends in the catch.
								error=(boolean) worker.get();
							} catch(Exception e) {
								RunWord2vec.this.showMessage("word2vec: error", true);
								System.out.println("word2vec: error");
								e.printStackTrace();
								error=true;
							}
						}
						// The output vector file is recorded too, so it is removed along with the
						// other files.
						createdFiles.add(pathName+".txt");
						createdFiles.add(pathNameOutput+".txt");
						RunWord2vec.this.showMessage("Topic modelling: importing results", false);
						/*
						The Python script creates a comma-separated text file with a header line;
						each further line holds a word followed by the values of its vector.
						*/
						if (!error) {
							// getVectorsForWords rebuilds the output name from pathName and
							// params, which gives the same name as pathNameOutput.
							DataTable dtTerms=getVectorsForWords(pathName, numSt, params, vectSize);
							if (dtTerms!=null)
								core.getDataLoader().addTable(dtTerms);
							// Files are deleted only after a run without error and when the user
							// left the checkbox ticked.
							if (cbDeleteTmpFiles.getState()) {
								for (String fn : createdFiles) {
									File f = new File(fn);
									f.delete();
									System.out.println("Deleted file: "+fn);
								}
							}
						}
					}
				}
				// The only return value is true; failures show up only as console output and
				// messages.
				return true;
			}
			@Override
			protected void done() {
				// Runs on the event thread once doInBackground has returned, whether the run
				// succeeded, failed or was cancelled.
				RunWord2vec.this.showMessage("word2vec: finished", false);
			}
			/**
			* Writes the strings of the selected column, one per line.
			* Returns true if the file has been written successfully
			*/
			protected boolean writeData (String pathName) {
				File file=new File(pathName);
				try {
					file.createNewFile();
					FileWriter writer = new FileWriter(file);
					//write rows
					for (int i=0; i<table.getDataItemCount(); i++)
						if (activeCopy==null || activeCopy[i]) {
							// Null cells are written as _null_ so every active record still yields
							// exactly one line.
							String str=table.getAttrValueAsString(colN, i);
							if (str==null) str="_null_";
							writer.write(str+"\r\n");
						}
					writer.close();
					return true;
				} catch (Exception ex){
					System.out.println(ex);
				}
				return false;
			}
			
			protected DataTable getVectorsForWords (String pathNameOutput, String numSt, String params, int nDims) {
				//create a table with dimensions
				DataTable dtTerms=new DataTable();
				// The table name carries numSt and params, so tables from different runs or
				// settings get different names.
				dtTerms.setName("word2vec terms "+numSt+"-"+params);
				Parameter par=new Parameter();
				par.setName("dimension");
				for (int i=0; i<nDims; i++)
					par.addValue(StringUtil.padString(""+i, '0', (int)Math.ceil(1+Math.log10(new Double(nDims))), true));
				dtTerms.addParameter(par);
				// parentWeights groups one real child attribute per dimension; only the children
				// are added to the table, so child i is attribute i in each record.
				Attribute parentWeights=new Attribute("dimension_weights",AttributeTypes.real);
				parentWeights.setName("Dimension weights");
				for (int i=0; i<nDims; i++) {
					Attribute child=new Attribute(parentWeights.getIdentifier()+"-D"+par.getValue(i),AttributeTypes.real);
					child.addParamValPair(par.getName(), par.getValue(i));
					parentWeights.addChild(child);
					dtTerms.addAttribute(child);
				}
				
				// Same file as pathNameOutput+".txt" in doInBackground, since the caller passes
				// pathName as pathNameOutput.
				File file=new File(pathNameOutput+params+".txt");
				String st=null;
				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					// The header line holds the column names, not a word, so it is not imported.
					br.readLine(); //skip header
					while ((st = br.readLine()) != null) {
						// The last nDims fields are the vector and the fields before them make up
						// the word, which may itself contain commas. An exception
						// on any line ends the import, but records added before it stay in the
						// table.
						String s[]=st.split(",");
						// With nDims 2, the line a,b,0.5,0.25 splits into 4 fields, off is 2 and
						// the word is a,b; a line with fewer than nDims fields makes off negative,
						// copyOf throws and the import ends there.
						int off=s.length-nDims;
						String word=String.join(",", Arrays.copyOf(s, off));
						//Create the word record
						DataRecord dr=new DataRecord(word, word);
						//Import vector values to record
						for (int i=0; i<nDims; i++) {
							// Each value is stored as a number and as its string form produced by
							// doubleToStr with 7 as the precision argument.
							double f=Double.valueOf(s[off+i]);
							dr.setNumericAttrValue(f, StringUtil.doubleToStr(f, 7), i);
						}
						dtTerms.addDataRecord(dr);
					}
					br.close();
				} catch (Exception ex) {
					System.out.println(ex);
				}
				// The table is returned even when reading failed, possibly with no records.
				return dtTerms;
			}
		};
		// run returns right after starting the worker; all file, dialog and process work happens
		// off the calling thread.
		worker.execute();
	}
}
