package spade.analysis.tools.table_processing;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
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
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import spade.analysis.jplot.PatternTopicsPanel;
import spade.analysis.jplot.PatternTopicsPlot;
import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.color.ColorScale2D;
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
import spade.vis.database.TableStat;
import spade.vis.mapvis.AttrColorHandler;

public class RunTopicModelling extends BaseAnalyser {
  public static int nInstancesCreated = 0;
  public int currInstanceN = -1;
  public ArrayList<String> createdFiles = null;
  /**
   * The line breaks of Python's splitlines(), which the scripts split their input by.
   */
  static final String LINE_BREAKS="[\\r\\n\\u000B\\u000C\\u001C-\\u001E\\u0085\\u2028\\u2029]";
  /**
   * topicXY[0] holds the x and topicXY[1] the y of each topic, taken from the MDS output.
   */
  public float topicXY[][] = null;
  public Color topicColors[] = null;
  /**
   * Runs this tool: find a table, check the data in it, prepare files, execute python, read results
   */
  public void run(ESDACore core) {
    // The static counter gives each run its own number. That number goes into every temporary file
    // name, so runs do not overwrite each other's files.
    currInstanceN = ++nInstancesCreated;
    this.core = core;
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
    IntArray colNs=new IntArray(table.getAttrCount(),10);
    List list=new List(Math.min(table.getAttrCount(),5));
    for (int i=0; i<table.getAttrCount(); i++) {
      Attribute at=table.getAttribute(i);
      if (at.getType()==AttributeTypes.character) {
        colNs.addElement(i);
        list.add(at.getName());
      }
    }
    if (colNs.size()<1) {
      showMessage("The table has no columns with string values!",true);
      return;
    }
    // Preselects the last string column. Several columns may be chosen, and their texts are joined
    // with spaces for each record.
    list.select(list.getItemCount()-1);
    list.setMultipleMode(true);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Select the table column(s) containing strings:"),BorderLayout.NORTH); 
    p.add(list,BorderLayout.CENTER);

    OKDialog dia = new OKDialog(getFrame(),"Topic modelling",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return;
    int sel_idx[] = list.getSelectedIndexes();
    if (sel_idx==null || sel_idx.length==0)
      return;
    final int colN[]=new int[sel_idx.length];
    // Selected list positions index into colNs, which maps them back to table column numbers.
    for (int i=0; i<colN.length; i++)
      colN[i]=colNs.elementAt(sel_idx[i]);
    
    //check if all objects or only active ones will be processed
    ObjectFilter filter=table.getObjectFilter();
    boolean[] active = null;
    if (filter!=null && filter.areObjectsFiltered()) {
      active=new boolean[table.getDataItemCount()];
      int nActive=0;
      for (int i=0; i<table.getDataItemCount(); i++) {
        active[i]=filter.isActive(table.getDataItemId(i));
        if (active[i])
          ++nActive;
      }
      // If every record is active, this is treated like having no filter, so all records are
      // written. Fewer than 5 active records stops the tool.
      if (nActive>=table.getDataItemCount())
        active=null;
      else if (nActive<5) {
        showMessage("Too few active data records!",true);
        return;
      }
    }
    
    // pre-filling location of output files
    String
      filePath=dk.getApplicationPath(),
      ioFilePath;
    if (filePath==null)
      filePath=(String)core.getSystemSettings().getParameter("LAST_DATA_SOURCE");
    if (filePath==null)
      filePath="";
    else {
      // Keeps only the directory, with its trailing separator. Backslashes become forward slashes
      // because the path is pasted into single-quoted Python strings, where a backslash starts an
      // escape.
      int idx=filePath.lastIndexOf(File.separatorChar);
      if (idx>0)
        filePath=filePath.substring(0,idx+1);
      filePath=filePath.replace("\\","/");
    }
    ioFilePath=filePath;
    
// For example, the third run gives "03_" followed by a yyyyMMdd_HHmmss timestamp. Past 99 the
// number simply grows to three digits.
final String numSt=String.format("%02d",currInstanceN)+"_"+LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
final String pathName=filePath + "TM_input" + numSt;
    // The anonymous worker can only use effectively final locals, hence this copy of active.
    final boolean[] activeCopy = active;
    //SwingWorker#doInBackground returns a value of type Boolean
    final SwingWorker worker = new SwingWorker(){
      public Boolean doInBackground(){
        boolean error = false;
        if (createdFiles==null)
          createdFiles=new ArrayList<String>(20);
        // write text records to a file
        String fileName = pathName + ".txt";
        if (!writeData(fileName)) {
          System.out.println("Error writing data to "+pathName + ".txt");
          error = true;
        }
        // Added even when writing failed, so the deletion list always names the file.
        createdFiles.add(fileName);
        // create batch file to run python
        String batch[] = {
          "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
          WherePython.wherePython()+" \""+ioFilePath+"TM-"+numSt+".py\""
        };
        fileName=ioFilePath+"TM-"+numSt+".bat";
        if (!error && !ScriptWriter.writeScriptToFile(batch,fileName)) {
          System.out.println("Error writing batch file to "+fileName);
          error = true;
        }
        createdFiles.add(fileName);
        if (!error) {
          // display dialog to choose on params and get them
          System.out.println("Topic Modelling: input data ready\n    filename="+pathName+".txt\n    setting params for the tool ...");
          CheckboxGroup cbg = new CheckboxGroup();
          Checkbox 
            cbLDA = new Checkbox("LDA - Latent Dirichlet Allocation", false, cbg),
            cbNMF = new Checkbox("NMF - Non-Negative Matrix Factorization", true, cbg);
          // 1. topic modelling method
          Panel p = new Panel(new ColumnLayout());
          p.add(new Label("Select topic modelling method"));
          p.add(cbLDA);
          p.add(cbNMF);
          p.add(new Line(false));
      
          OKDialog okDlg = new OKDialog(CManager.getAnyFrame(),"Running topic modelling",true);
          okDlg.addContent(p);
          okDlg.show();
          // Cancelling here ends the run without deleting the files already written.
          if (okDlg.wasCancelled()) return true;
          // 2. general parameters
          p = new Panel(new ColumnLayout());
          p.add(new Label("Method: " + (cbLDA.getState()?cbLDA.getLabel():cbNMF.getLabel())));
          p.add(new Line(false));
          Panel pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
          TextField tfNtopics = new TextField("10",5),
                    tfNfeatures = new TextField("0",5), // if 0 then will not be used
                    tfRandom = new TextField("1",5),
                    tfExtraParams1 = new TextField("",100), // for TfidfVectorizer/CountVectorizer
                    tfExtraParams2 = new TextField("",100); // for NMF/LDA
          pp.add(new Label("N topics to get:"));
          pp.add(tfNtopics,new FlowLayout(FlowLayout.LEFT,0,0));
          p.add(pp);
          pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
          pp.add(new Label("N features to use:"));
          pp.add(tfNfeatures);
          pp.add(new Label("(0 means ALL)"));
          p.add(pp);
          pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
          pp.add(new Label("random state:"));
          pp.add(tfRandom);
          pp.add(new Label("(0 means RANDOM)"));
          p.add(pp);
          
          p.add(new Line(false));
          p.add(new Label("Further parameters:"));
    
          pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
          pp.add(new Label(cbLDA.getState()?"CountVectorizer:":"TfidfVectorizer:"));
          pp.add(tfExtraParams1);
          p.add(pp);
          pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
          pp.add(new Label(cbLDA.getState()?"LDA:":"NMF:"));
          pp.add(tfExtraParams2);
          p.add(pp);
          
          // further params
          //  NMF - init
          //  LDA - learning_method
          Checkbox cbLDAlearningmethods[] = new Checkbox[2],
                   cbNBFinits[] = new Checkbox[5],
                   cbDeleteTmpFiles = new Checkbox("delete temporary files afterwards",true);
          if (cbLDA.getState()) {
            CheckboxGroup cbgLDA=new CheckboxGroup();
            p.add(new Label("learning_method="));
            pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            pp.add(cbLDAlearningmethods[0]=new Checkbox("batch",true,cbgLDA));
            pp.add(new Label("Batch variational Bayes method. Use all training data in each EM update"));
            p.add(pp);
            pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            pp.add(cbLDAlearningmethods[1]=new Checkbox("online",false,cbgLDA));
            pp.add(new Label(" - Online variational Bayes method. In each EM update, use mini-batch of training data to update incrementally"));
            p.add(pp);
            p.add(new Label(" - If the data size is large, the online update will be much faster than the batch update"));
          }
          else {
            // NMF
            CheckboxGroup cbgNMF = new CheckboxGroup();
            p.add(new Label("init="));
            pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            pp.add(cbNBFinits[0]=new Checkbox("None",true,cbgNMF));
            pp.add(new Label(" - \u2018nndsvda\u2019 if n_components <= min(n_samples, n_features), otherwise random"));
            p.add(pp);
            pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            pp.add(cbNBFinits[1]=new Checkbox("random",false,cbgNMF));
            pp.add(new Label(" - non-negative random matrices, scaled with: sqrt(X.mean() / n_components)"));
            p.add(pp);
            pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            pp.add(cbNBFinits[2]=new Checkbox("nndsvd",false,cbgNMF));
            pp.add(new Label(" - Nonnegative Double Singular Value Decomposition (NNDSVD) initialization (better for sparseness)"));
            p.add(pp);
            pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            pp.add(cbNBFinits[3]=new Checkbox("nndsvda",false,cbgNMF));
            pp.add(new Label(" - NNDSVD with zeros filled with the average of X (better when sparsity is not desired)"));
            p.add(pp);
            pp = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            pp.add(cbNBFinits[4]=new Checkbox("nndsvdar",false,cbgNMF));
            pp.add(new Label(" - NNDSVD with zeros filled with small random values (generally faster, less accurate alternative to NNDSVDa for when sparsity is not desired)"));
            p.add(pp);
          }
          
          p.add(new Line(false));
          pp=new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
          pp.add(new Label("For attributes like feature_pattern: separator"));
          TextField tfPatternSeparator=new TextField("",3); pp.add(tfPatternSeparator);
          pp.add(new Label(" - empty means regular values; usual separator is _"));
          p.add(pp);
      
          p.add(new Line(false));
          p.add(cbDeleteTmpFiles);
      
          p.add(new Line(false));
          okDlg = new OKDialog(CManager.getAnyFrame(),"Running topic modelling",true);
          okDlg.addContent(p);
          okDlg.show();
          int nTopics=0;
          int nFeatures=0;
          int random=0;
          if (okDlg.wasCancelled()) return true;
          // Text that is not an integer leaves the value at 0. For features, 0 means all. For
          // random state, 0 becomes None in the model call, while the MDS step receives 0 as is.
          try {
            nTopics=Integer.valueOf(tfNtopics.getText());
          } catch (NumberFormatException nfe) {}
          try {
            nFeatures=Integer.valueOf(tfNfeatures.getText());
          } catch (NumberFormatException nfe) {}
          try {
            random=Integer.valueOf(tfRandom.getText());
          } catch (NumberFormatException nfe) {}
          // Extra parameters are pasted verbatim into the vectorizer and model calls. They must
          // therefore be valid Python keyword arguments, such as min_df=2.
          String
            param1=tfExtraParams1.getText().trim(),
            param2=tfExtraParams2.getText().trim(),
            params=cbLDA.getState()?"LDA":"NMF";
          if (cbLDA.getState())
            for (int i=0; i<cbLDAlearningmethods.length; i++)
              if (cbLDAlearningmethods[i].getState()) {
                param2+=(param2.length()==0?"":",")+"learning_method='"+cbLDAlearningmethods[i].getLabel()+"'";
                params+="_"+cbLDAlearningmethods[i].getLabel();
              }
          // Index 0 is None, the model's default, so it adds no init argument and nothing to
          // params.
          if (cbNMF.getState())
            for (int i=1; i<cbNBFinits.length; i++) // i=1 as None is a default setting
              if (cbNBFinits[i].getState()) {
                param2+=(param2.length()==0?"":",")+"init='"+cbNBFinits[i].getLabel()+"'";
                params+="_"+cbNBFinits[i].getLabel();
              }
          // params labels the results. For example, NMF with nndsvd, 10 topics, 0 features and
          // random 1 gives "NMF_nndsvd__10_0_1"; LDA with batch gives "LDA_batch__10_0_1".
          params+="__"+nTopics+"_"+nFeatures+"_"+random;
          // Stored in a field because getTopicWeightsForTerms reads it when splitting terms.
          sPatternSeparator=tfPatternSeparator.getText().trim();
          
          // python code to be saved into a file
          final String pyCodeLda[] = {
            "import sklearn",
            "from sklearn.feature_extraction.text import CountVectorizer",
            "from sklearn.decomposition import LatentDirichletAllocation",
            (nFeatures==0?"":"n_features = "+nFeatures),
            "n_components = "+nTopics,
            "filename='"+pathName+"'",
            "txt_file=open(filename+'.txt','r')",
            "data = txt_file.read()",
            "data_samples = data.splitlines()\n",
            "tf_vectorizer = CountVectorizer(lowercase=False"+
                                               (nFeatures>0?", max_features=n_features":"")+
                                               (param1.length()>0?", "+param1:"")+")",
            "tf = tf_vectorizer.fit_transform(data_samples)",
            "if sklearn.__version__ <= '0.24.99':\n",
            "    tf_feature_names = tf_vectorizer.get_feature_names()\n", // old version
            "else:\n",
            "    tf_feature_names = tf_vectorizer.get_feature_names_out()\n",
            "lda = LatentDirichletAllocation(n_components=n_components, random_state="+(random>0?""+random:"None")+(param2.length()>0?", "+param2:"")+")",
            "lda.fit(tf)\n",
            "import numpy as np",
            "comp=lda.components_ / lda.components_.sum(axis=1)[:, np.newaxis]", // normalizing
            "topicnames = ['Topic' + str(i) for i in range(lda.n_components)]",
            "np.savetxt(filename+'-docs.txt',lda.transform(tf),delimiter=',',fmt='%3.10f',header=','.join(topicnames),comments='')",
            "np.savetxt(filename+'-termsInTopics.txt',comp,delimiter=',',fmt='%3.10f',header=','.join(tf_feature_names),comments='')\n",
            "np.savetxt(filename+'-topicsForTerms.txt',comp.transpose(),delimiter=',',fmt='%3.10f',header=','.join(topicnames),comments='')",
            "with open(filename+'-terms.txt', 'w') as fp:",
            "    for item in tf_feature_names:",
            "        fp.write(\"%s\\n\" % item)",
            "with open(filename+'-params.txt', 'w') as f:",
            "    f.write(\"*** CountVectorizer parameters\\n\")",
            "    for key, value in tf_vectorizer.get_params().items():",
            "        f.write('%s=%s\\n' % (key, value))",
            "    f.write(\"\\n*** LDA parameters\\n\")",
            "    for key, value in lda.get_params().items():",
            "        f.write('%s=%s\\n' % (key, value))\n\n",
            "from sklearn.manifold import MDS",
            "from sklearn.preprocessing import MinMaxScaler",
            "scaler = MinMaxScaler()",
            "df=scaler.fit_transform(comp)",         // df is the comp scaled to [0,1]
            "out = MDS(metric=True, n_components=2, random_state="+random+").fit_transform(df)",
            "np.savetxt(filename+'_mds.txt',out,delimiter=',',fmt='%3.10f')\n",
          };
          // The NMF script orders topics by a 1D t-SNE of their normalized term weights and then
          // renames them Topic0, Topic1 and so on in that order. The docs, term and MDS outputs
          // are all permuted with sorted_indices, so row i means the same topic in every file.
          // scikit-learn requires the perplexity to be below the number of samples (here, topics),
          // so perplexity=3 needs at least 4 topics.
          final String pyCodeNmf[] = {
            "import sklearn",
            "from sklearn.feature_extraction.text import TfidfVectorizer",
            "from sklearn.decomposition import NMF",
            "from sklearn.manifold import MDS, TSNE",
            "from sklearn.preprocessing import MinMaxScaler",
            "import numpy as np",
            (nFeatures==0?"":"n_features = "+nFeatures),
            "n_components = "+nTopics,
            "filename='"+pathName+"'",
            "txt_file=open(filename+'.txt','r')",
            "data = txt_file.read()",
            "data_samples = data.splitlines()",
            "",
            "tfidf_vectorizer = TfidfVectorizer(lowercase=False"+
                                               (nFeatures>0?", max_features=n_features":"")+
                                               (param1.length()>0?", "+param1:"")+")",
            "tfidf = tfidf_vectorizer.fit_transform(data_samples)",
            "if sklearn.__version__ <= '0.24.99':",
            "    tfidf_feature_names = tfidf_vectorizer.get_feature_names()",
            "else:",
            "    tfidf_feature_names = tfidf_vectorizer.get_feature_names_out()",
            "nmf = NMF(n_components=n_components, random_state="+(random>0?""+random:"None")+(param2.length()>0?", "+param2:"")+")",
            "nmf.fit(tfidf)\n",
            // Normalize term weights per topic
            "# Normalize components (term weights per topic)\n"+
            "comp = nmf.components_ / nmf.components_.sum(axis=1)[:, np.newaxis]\n",
            // Apply t-SNE for 1D topic ordering
            "# --- 1D t-SNE for topic ordering ---\n"+
            "scaler = MinMaxScaler()\n"+
            "df = scaler.fit_transform(comp)",
            "tsne = TSNE(n_components=1, random_state=1, perplexity=3)\n"+
            "topic_order = tsne.fit_transform(df).ravel()\n"+
            "sorted_indices = np.argsort(topic_order)",
            // Reorder topic-related components
            "# Reorder all topic-related data\n"+
            "reordered_comp = comp[sorted_indices]                             # rows = topics\n"+
            "reordered_doc_topic = nmf.transform(tfidf)[:, sorted_indices]     # columns = topics\n"+
            "reordered_comp_T = reordered_comp.transpose()                     # terms x topics",
            // Relabel topics consistently
            "# Create new consistent topic labels (in sorted order)\n"+
            "renamed_topicnames = ['Topic' + str(i) for i in range(n_components)]",
            // Save reordered outputs
            "# --- Save all reordered outputs with relabeled topics ---\n"+
            "np.savetxt(filename + '-docs.txt', reordered_doc_topic, delimiter=',', fmt='%3.10f',\n"+
            "           header=','.join(renamed_topicnames), comments='')\n"+
            "np.savetxt(filename + '-termsInTopics.txt', reordered_comp, delimiter=',', fmt='%3.10f',\n"+
            "           header=','.join(tfidf_feature_names), comments='')\n"+
            "np.savetxt(filename + '-topicsForTerms.txt', reordered_comp_T, delimiter=',', fmt='%3.10f',\n"+
            "           header=','.join(renamed_topicnames), comments='')\n"+
            "with open(filename + '-terms.txt', 'w') as fp:\n"+
            "    for item in tfidf_feature_names:\n"+
            "        fp.write(\"%s\\n\" % item)",
            // Save parameters
            "with open(filename+'-params.txt', 'w') as f:",
            "    f.write(\"*** TfidfVectorizer parameters\\n\")",
            "    for key, value in tfidf_vectorizer.get_params().items():",
            "        f.write('%s=%s\\n' % (key, value))",
            "    f.write(\"\\n*** NMF parameters\\n\")",
            "    for key, value in nmf.get_params().items():",
            "        f.write('%s=%s\\n' % (key, value))\n",
            "out = MDS(metric=True, n_components=2, random_state=" + random + ").fit_transform(df)",
            "np.savetxt(filename+'_mds.txt',out[sorted_indices],delimiter=',',fmt='%3.10f')\n",
          };
          // Both scripts write the same files next to the input. -docs.txt has one row per record
          // with topic names as the header. -termsInTopics.txt has one row per topic with terms as
          // the header. -topicsForTerms.txt has one row per term. -terms.txt has one term per
          // line, and _mds.txt has x,y per topic. Vectorizers get lowercase=False, so case is
          // kept.
          final String pyCode[] = (cbLDA.getState()?pyCodeLda:pyCodeNmf);
          // write the code into a file
          fileName=ioFilePath+"TM-"+numSt+".py";
          if (!error && !ScriptWriter.writeScriptToFile(pyCode,fileName)) {
            System.out.println("Error writing Python code to "+fileName);
            error = true;
          }
          createdFiles.add(fileName);
          // fileName held the .py path at this point; it is reset to the batch file that runs the
          // script.
          fileName=ioFilePath+"TM-"+numSt+".bat";
          // run batch file
          if (!error) {
            final String command = ScriptWriter.SHELL;
            final String argument = ScriptWriter.SHELL_ARG;
            final String batchFilePath = fileName;
            try {
              showMessage("Topic modelling: starting",false);
              // cmd /C runs the batch file and then exits. Output goes to this program's console.
              SwingWorker worker = new SwingWorker() {
                @Override
                protected Object doInBackground() throws Exception {
                  ProcessBuilder pb=new ProcessBuilder(command, argument, batchFilePath);
                  pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
                  pb.redirectError(ProcessBuilder.Redirect.INHERIT);
                  Process pro=pb.start();
                  int exit_value=pro.waitFor();
                  System.out.println("Topic Modelling: finished, code="+exit_value);
                  return (exit_value>0);
                }
              };
              worker.execute();
              // get() blocks this background thread until python finishes. An exit code above 0
              // counts as an error.
              error=(Boolean)worker.get();
            }
            catch (Exception e) {
              error=true;
              showMessage("Topic modelling: error",true);
              System.out.println("Topic Modelling: error");
              e.printStackTrace();
            }
          }
          // All expected outputs are listed whether or not python produced them, so deletion
          // covers whatever exists.
          createdFiles.add(pathName+".txt");
          createdFiles.add(pathName+"-docs.txt");
          createdFiles.add(pathName+"-termsInTopics.txt");
          createdFiles.add(pathName+"_mds.txt");
          createdFiles.add(pathName+"-topicsForTerms.txt");
          createdFiles.add(pathName+"-terms.txt");
          createdFiles.add(pathName+"-params.txt");
          showMessage("Topic modelling: importing results",false);
          // read data back from files
          if (!error) {
              // The table is cast to DataTable because the weights are added to it as new columns.
              getTopicWeightsForTexts(pathName,numSt,params,nTopics,(DataTable)table,activeCopy);
              System.out.println("-> before getTopicWeightsForTerms");
              DataTable dtTerms=getTopicWeightsForTerms(pathName,numSt,params,nTopics);
              System.out.println("-> after getTopicWeightsForTerms, dtTerm "+(dtTerms==null?"is NULL":"is not NULL"));
              if (dtTerms!=null)
                core.getDataLoader().addTable(dtTerms);
              System.out.println("-> before getTermsWeightsInTopics");
              DataTable dtTopics=getTermsWeightsInTopics(pathName,numSt,params,nTopics);
              System.out.println("-> after getTermsWeightsInTopics, dtTopics "+(dtTopics==null?"is NULL":"is not NULL"));
              if (dtTopics!=null)
                core.getDataLoader().addTable(dtTopics);
              printParams(pathName,numSt);
              // Temporary files are removed only after a successful run and only once all results
              // have been read. After an error they stay on disk.
              if (cbDeleteTmpFiles.getState())
                for (String fn : createdFiles) {
                  File f=new File(fn);
                  f.delete();
                  System.out.println("Deleted file: "+fn);
                }
          }
        }
        return true;
      }
      protected void done() {
        showMessage("Topic modelling: finished",false);
      }
      protected boolean writeData(String pathName) {
        File file = new File(pathName);
        try {
          file.createNewFile();
          FileWriter writer = new FileWriter(file);
          String str;
          for (int i=0; i<table.getDataItemCount(); i++) {
            // Writes exactly one line per active record, in table order. getTopicWeightsForTexts
            // depends on this order to match result rows back to records.
            if (activeCopy==null || activeCopy[i]) {
              str = table.getAttrValueAsString(colN[0],i);
              for (int n=1; n<colN.length; n++)
                str+=" "+table.getAttrValueAsString(colN[n],i);
              // A record whose text is null still gets a line, so rows stay aligned with records.
              if (str==null)
                str="_null_";
              // Line breaks inside a value become spaces, so each record stays on one line.
              str=str.replaceAll(LINE_BREAKS," ");
              // CRLF endings suit Python's splitlines, which treats each CRLF as a single break.
              writer.write(str+"\r\n");
            }
          }
          writer.close();
        }
        catch (Exception ex) {
          System.out.println(ex);
          return false;
        }
        return true;
      }
    };
    worker.execute();
    
  }
  public boolean getTopicPositionsAndColors(String pathName, String fileNameSuffix, int nTopics) {
    // Positions and colors are read only once and then reused by later calls with the same topic
    // count. This way the three result tables share one set of topic colors.
    if (topicColors==null || topicColors.length!=nTopics) {
      File file = new File(pathName+fileNameSuffix);
      try {
        BufferedReader br = new BufferedReader(new FileReader(file));
        topicXY=new float[2][nTopics];
        String st=null;
        int idx=0;
        // Only the first nTopics lines are used. Each line is "x,y" for one topic, as saved by the
        // script's MDS step.
        while ((st=br.readLine())!=null && idx<nTopics) {
          String stxy[]=st.split(",");
          topicXY[0][idx]=Float.valueOf(stxy[0]);
          topicXY[1][idx]=Float.valueOf(stxy[1]);
          ++idx;
        }
        br.close();
      }
      catch (Exception ex) {
        System.out.println(ex);
        topicXY=null;
        return false;
      }
      // Topics that MDS places close together get similar colors.
      topicColors=ColorScale2D.getColorsForSpatialPositions(topicXY,true);
    }
    return topicColors!=null && topicColors.length==nTopics;
  }
  public boolean getTopicWeightsForTexts(String pathName,String numSt,String params,int nTopics,DataTable table,boolean recIsActive[]) {
    // New columns start at idxAttr. idxAttr holds the main topic number, idxAttr+1 its weight, and
    // idxAttr+2+i the weight of topic i.
    int idxAttr = table.getAttrCount();
    Attribute at=new Attribute("TM-"+numSt+"-"+params+"-MainTopicN",AttributeTypes.integer);
    table.addAttribute(at);
    table.addAttribute(new Attribute("TM-"+numSt+"-"+params+"-MainTopicW",AttributeTypes.real));
    Parameter par=new Parameter();
    String values[]=new String[nTopics];
    // Label width here is ceil(log10(nTopics)). Ten topics give 1 digit ("0" to "9"), and twelve
    // topics give 2 digits ("00" to "11").
    int len = (int)Math.ceil(Math.log10(nTopics));
    for (int i=0; i<nTopics; i++) {
      values[i]= StringUtil.padString(""+i,'0',len,true);
      par.addValue(values[i]);
    }
    par.setName("topic ("+numSt+"-"+params+")");
    if (getTopicPositionsAndColors(pathName,"_mds.txt",nTopics))
      par.setValueColors(topicColors);
    else
      par.setValueColors(getColorsBlueToRed(par.getValueCount()));
    table.addParameter(par);
    at.setValueListAndColors(values,par.colors);
    Attribute parent = new Attribute("topic_weights-"+numSt+"-"+params,AttributeTypes.real);
    parent.setName("Topic weights");
    int nAttr=table.getAttrCount();
    AttrColorHandler attrColorer=(core.getSupervisor()==null)?null:core.getSupervisor().getAttrColorHandler();
    for (int i=0; i<nTopics; i++) {
      Attribute child=new Attribute(parent.getIdentifier()+"-T"+par.getValue(i), AttributeTypes.real);
      child.addParamValPair(par.getName(), par.getValue(i));
      child.setAttrColor(par.getValueColor(i));
      if (attrColorer!=null)
        attrColorer.setColorForAttribute(child.getAttrColor(),child);
      parent.addChild(child);
      table.addAttribute(child);
    }
    File file = new File(pathName+"-docs.txt");
    try {
      BufferedReader br = new BufferedReader(new FileReader(file));
      // The first line holds topic names, not data.
      String st=br.readLine(); // header
      for (int rec=0; rec<table.getDataItemCount(); rec++) {
        // Rows in -docs.txt exist only for the records that writeData wrote, so the same inactive
        // records must be skipped here. Otherwise the weights would shift onto the wrong records.
        if (recIsActive!=null && !recIsActive[rec]) continue;
        if ((st=br.readLine())!=null) {
          String s1[]=st.split(",");
          // Because the maximum starts at 0, a row of all zeros reports topic 0 with weight 0.
          // With equal weights the first topic wins, since the test is strictly greater.
          int maxTopicN=0;
          double maxTopicW=0;
          DataRecord dr = table.getDataRecord(rec);
          for (int i=0; i<nTopics; i++) {
            double f=Double.valueOf(s1[i]);
            if (f>maxTopicW) {
              maxTopicN=i;
              maxTopicW=f;
            }
            dr.setNumericAttrValue(f,StringUtil.doubleToStr(f,7),idxAttr+2+i);
          }
          dr.setNumericAttrValue(maxTopicN,""+maxTopicN,idxAttr); // main topic
          dr.setNumericAttrValue(maxTopicW,StringUtil.doubleToStr(maxTopicW,7),idxAttr+1); // main topic weight
        }
      }
      br.close();
    }
    catch (Exception ex) {
      System.out.println(ex);
      return false;
    }
    if (par.colors!=null) { // we have colors from MDS
      String topicLabels[]=new String[nTopics];
      Color colors[]=new Color[nTopics];
      for (int i=0; i<nTopics; i++) {
        topicLabels[i]=par.getValue(i).toString();
        colors[i]=par.getValueColor(i);
      }
      table.getAttribute(idxAttr).setValueListAndColors(topicLabels,colors);
    }
    return true;
  }
  protected String sPatternSeparator=""; // for texts like subgroup1_subgroup2_subgroup3, separator is _
  public DataTable getTopicWeightsForTerms(String pathName,String numSt,String params,int nTopics) {
    DataTable dtTerms = new DataTable();
    dtTerms.setName("TM terms "+numSt+"-"+params);
    dtTerms.addAttribute(new Attribute("Term",AttributeTypes.character)); // 0
    int cNPref=dtTerms.getAttrCount();
    dtTerms.addAttribute(new Attribute("Term-prefix",AttributeTypes.character)); // 1
    Attribute attrSuffix = new Attribute("Term-suffix",AttributeTypes.character); // 2
    attrSuffix.origin=25;
    SortedSet<Character> alphabetSet=new TreeSet<>();
    
    dtTerms.addAttribute(attrSuffix);
    Attribute atMainTopic=new Attribute("TM-"+currInstanceN+"-"+params+"-MainTopicN",AttributeTypes.integer); // 3
    int aIdxMainT=dtTerms.getAttrCount();
    dtTerms.addAttribute(atMainTopic);
    dtTerms.addAttribute(new Attribute("TM-"+currInstanceN+"-"+params+"-MainTopicW",AttributeTypes.real)); // 4
    Parameter par=new Parameter();
    par.setName("topic");
    for (int i=0; i<nTopics; i++)
      par.addValue(StringUtil.padString(""+i,'0',1+nTopics/10,true));
    if (getTopicPositionsAndColors(pathName,"_mds.txt",nTopics))
      par.setValueColors(topicColors);
    else
      par.setValueColors(getColorsBlueToRed(par.getValueCount()));
    dtTerms.addParameter(par);
    Attribute parentTopicWeights=new Attribute("topic_weights",AttributeTypes.real);
    parentTopicWeights.setName("Topic weights");
    AttrColorHandler attrColorer=(core.getSupervisor()==null)?null:core.getSupervisor().getAttrColorHandler();
    for (int i=0; i<nTopics; i++) {
      Attribute child=new Attribute(parentTopicWeights.getIdentifier()+"-T"+par.getValue(i), AttributeTypes.real);
      child.addParamValPair(par.getName(), par.getValue(i));
      child.setAttrColor(par.getValueColor(i));
      if (attrColorer!=null)
        attrColorer.setColorForAttribute(child.getAttrColor(),child);
      parentTopicWeights.addChild(child);
      dtTerms.addAttribute(child);
    }
    if (par.getValueColor(0)!=null) { // we have colors from MDS
      String topicLabels[]=new String[nTopics];
      for (int i=0; i<nTopics; i++)
        topicLabels[i]=StringUtil.padString(""+i,'0',1+nTopics/10,true);
      atMainTopic.setValueListAndColors(topicLabels,topicColors);
    }
    
    Vector<String> featuresOrder=new Vector<>(); // optional order of the features, read from features_order.txt
    File
      file1 = new File(pathName+"-terms.txt"),
      file2 = new File(pathName+"-topicsForTerms.txt");
    try {
      String filePath=file1.getParent(); // null if the path has no parent directory
      if (filePath==null)
        filePath="";
      File file3 = new File(filePath+"/features_order.txt");
      BufferedReader
        br1 = new BufferedReader(new FileReader(file1)),
        br2 = new BufferedReader(new FileReader(file2)),
        br3;
      // features_order.txt is optional and is read from the results directory. If it cannot be
      // read, the exception is printed and the order stays empty. An empty file leaves a single
      // null entry.
      try {
        br3=new BufferedReader(new FileReader(file3));
        String st=br3.readLine();
        featuresOrder.add(st);
        while ((st=br3.readLine())!=null)
          featuresOrder.add(st);
        br3.close();
      } catch (Exception ex) { System.out.println(ex); }

      // -topicsForTerms.txt has a header line and -terms.txt has none. After skipping it, row k of
      // each file belongs to the same term.
      String st=br2.readLine(); // header
      
      while ((st=br1.readLine())!=null) {
        DataRecord dr=new DataRecord(st,st);
        dr.setAttrValue(st,0);
        if (sPatternSeparator.length()>0) {
          // Splits at the last separator: "a_b_c" with "_" gives prefix "a_b" and suffix "c".
          // Terms without the separator get no prefix or suffix set.
          int pos=st.lastIndexOf(sPatternSeparator);
          if (pos>=0) {
            dr.setAttrValue(st.substring(0,pos),1);
            String suffix=st.substring(pos+sPatternSeparator.length());
            dr.setAttrValue(suffix,2);
            // Every suffix character goes into a sorted set, which later becomes the suffix
            // attribute's alphabet.
            for (int i=0; i<suffix.length(); i++)
              alphabetSet.add(suffix.charAt(i));
          }
        }
        dtTerms.addDataRecord(dr);
        st=br2.readLine();
        String s[]=st.split(",");
        int maxTopicN=0;
        double maxTopicW=0;
        for (int i=0; i<nTopics; i++) {
          double f=Double.valueOf(s[i]);
          if (f>maxTopicW) {
            maxTopicN=i;
            maxTopicW=f;
          }
          // Column 5+i holds the weight of topic i. This depends on the fixed layout above: Term,
          // prefix, suffix, main topic and main weight occupy columns 0 to 4.
          dr.setNumericAttrValue(f,StringUtil.doubleToStr(f,7),5+i); // omitting aIdxMainT, aIdxMainT+1
        }
        String strVal=StringUtil.padString(""+maxTopicN,'0',1+nTopics/10,true);
        dr.setNumericAttrValue(maxTopicN,strVal,aIdxMainT); // main topic
        dr.setNumericAttrValue(maxTopicW,String.format("%.7f",maxTopicW),aIdxMainT+1); // main topic weight
      }
      br1.close();
      br2.close();
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
    
    StringBuilder sb=new StringBuilder();
    for (Character ch : alphabetSet) sb.append(ch);
    attrSuffix.alphabet=sb.toString();
    
    // If no terms were read, no table is returned and the rank columns are never added.
    if (!dtTerms.hasData())
      return null;
    
    // Rank columns follow the weights. Column 5+nTopics holds the best rank, and column
    // 5+nTopics+1+i holds the term's rank within topic i.
    dtTerms.addAttribute(new Attribute("TM-"+currInstanceN+"-highestRank",AttributeTypes.integer)); // 5+nTopics
    Attribute parent=new Attribute("topic_ranks",AttributeTypes.real);
    parent.setName("Topic ranks");
    for (int i=0; i<nTopics; i++) {
      Attribute child=new Attribute(parent.getIdentifier()+"-T"+par.getValue(i)+"-rank",AttributeTypes.real);
      child.addParamValPair(par.getName(), par.getValue(i));
      child.setAttrColor(par.getValueColor(i));
      if (attrColorer!=null)
        attrColorer.setColorForAttribute(child.getAttrColor(),child);
      parent.addChild(child);
      dtTerms.addAttribute(child);
    }
    int ranks[][]=new int[nTopics][];
    for (int i=0; i<nTopics; i++) // calculate ranks for topic weights: lower rank is higher on the list => higher weight
      ranks[i]=TableStat.getOrderOfColumn(dtTerms,5+i);
    // The highest rank is the minimum over all topics, i.e. the best place the term reaches in any
    // topic's list.
    for (int r=0; r<dtTerms.getDataItemCount(); r++) {
      int minR=Integer.MAX_VALUE;
      for (int i=0; i<nTopics; i++) {
        dtTerms.setNumericAttributeValue(ranks[i][r],5+nTopics+1+i,r);
        if (minR>ranks[i][r])
          minR=ranks[i][r];
      }
      dtTerms.setNumericAttributeValue(minR,5+nTopics,r); // highest rank
    }
    
    // The pattern plot opens only when at least one term was split, because only then is the
    // alphabet non-empty.
    if (!alphabetSet.isEmpty()) { // run Pattern topics plot
      PatternTopicsPlot ptPlot=new PatternTopicsPlot();
      ptPlot.setCore(core);
      ptPlot.setData(dtTerms, par, parentTopicWeights, cNPref,cNPref+1, featuresOrder);
      PatternTopicsPanel ptPanel = new PatternTopicsPanel(ptPlot);
      JFrame frame = new JFrame(dtTerms.getName());
      frame.getContentPane().add(ptPanel);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      core.getDisplayProducer().addAndShowWindow(frame);
    }
    return dtTerms;
  }
  public DataTable getTermsWeightsInTopics(String pathName,String numSt,String params,int nTopics) {
    DataTable dtTopics = new DataTable();
    dtTopics.setName("TM topics "+numSt+"-"+params);
    dtTopics.addAttribute(new Attribute("Topic",AttributeTypes.integer));
    File file = new File(pathName+"-termsInTopics.txt");
    String topicLabels[]=new String[nTopics];
    try {
      BufferedReader br = new BufferedReader(new FileReader(file));
      String st=br.readLine();
      // The header line lists the terms. Each term becomes one child attribute, so column 1+i
      // holds the weight of term i.
      String s[]=st.split(",");
      Parameter par=new Parameter(); // terms as values
      par.setName("term");
      for (int i=0; i<s.length; i++)
        par.addValue(s[i]);
      par.setValueColors(getColorsBlueToRed(par.getValueCount()));
      dtTopics.addParameter(par);
      Attribute parent=new Attribute("term_weights",AttributeTypes.real);
      parent.setName("Term weights");
      for (int i=0; i<s.length; i++) {
        Attribute child=new Attribute(s[i],AttributeTypes.real);
        child.addParamValPair(par.getName(), par.getValue(i));
        parent.addChild(child);
        dtTopics.addAttribute(child);
      }
      int n=0;
      // Row n of the file is topic n, labelled with the same zero-padded width as the terms table.
      while ((st=br.readLine())!=null) {
        String id = StringUtil.padString(""+n,'0',1+nTopics/10,true);
        DataRecord dr=new DataRecord(id,id);
        topicLabels[n]=id;
        dr.setNumericAttrValue(n,id,0);
        dtTopics.addDataRecord(dr);
        String ss[]=st.split(",");
        for (int i=0; i<s.length; i++) {
          double f=Double.valueOf(ss[i]);
          dr.setNumericAttrValue(f,StringUtil.doubleToStr(f,7),1+i);
        }
        ++n;
      }
      br.close();
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
    if (dtTopics.hasData()) {
      // Topic colors are applied only when the MDS positions could be read; otherwise no colors
      // are set here.
      if (getTopicPositionsAndColors(pathName,"_mds.txt",nTopics))
        dtTopics.getAttribute(0).setValueListAndColors(topicLabels,topicColors);
      return dtTopics;
    }
    return null;
  }
  public void printParams(String pathName,String numSt) {
    File file = new File(pathName+"-params.txt");
    try {
      BufferedReader br = new BufferedReader(new FileReader(file));
      System.out.println();
      String st;
      while ((st=br.readLine())!=null)
        System.out.println(st);
      System.out.println();
      br.close();
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
  }
  /////////////////////////////////////////
  //////////// color scale
  
  // Hue: 0.667 = Blue, 0.0 = Red
  public static float hueMin = 0.667f;
  public static float hueCenter = 0.165f;
  public static float hueMax = 0.0f;

  public static Color colorMin = Color.getHSBColor(hueMin, 1.0f, 1.0f);
  public static Color colorCenter = Color.getHSBColor(hueCenter, 1.0f, 1.0f);
  public static Color colorMax = Color.getHSBColor(hueMax, 1.0f, 1.0f);

  /**
   * Creates an array of shades that transition sequentially from deep blue to red.
   *
   * The first and the last colors are 'colorMin' and 'colorMax'; for an odd
   * number of colors, the center color ('colorCenter') is placed at the middle
   * point of the array (index nPoints/2). The rest of the colors are distributed
   * between the extremes and the center.
   *
   * @param nPoints The total number of colors/shades to generate.
   * @return An array of Color objects, or null if nPoints is less than 1.
   */
  public static Color[] getColorsBlueToRed(int nPoints) {
      if (nPoints<1)
        return null;
      Color c[]=new Color[nPoints];
      c[0]=colorMin;
      if (nPoints>1)
        c[nPoints-1]=colorMax;
      // Three colors are just min, center and max; no steps are computed.
      if (nPoints>2) {
        int n2=nPoints/2;
        if (nPoints==n2*2+1) // odd
          c[n2]=colorCenter;
        if (nPoints>3) {
          // For 5 colors, n2=2 and step=(0.165-0.667)/2=-0.251, so c[1] gets hue 0.416.
          float step=(hueCenter-hueMin)/(n2);
          for (int i=1; i<n2; i++) {
            float h=hueMin + i*step;
            c[i]=Color.getHSBColor(h, 1.0F, 1.0F);
          }
          step=(hueMax-hueCenter)/(n2);
          // With 5 colors the step is -0.0825, giving c[2]=0.165 and c[3]=0.0825. For even counts
          // this loop also sets c[n2] to the center hue: 4 colors give hues 0.667, 0.416, 0.165
          // and 0.0.
          for (int i=n2; i<nPoints-1; i++) {
            float h=hueCenter + (i-n2)*step;
            c[i]=Color.getHSBColor(h, 1.0F, 1.0F);
          }
        }
      }
      return c;
  }
  
}
