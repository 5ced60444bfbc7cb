/*
 * Runs topic modelling over one or more string columns of a chosen table by handing the work to a
 * generated Python script and importing what it writes back. run asks for the table and its
 * columns, then, in a background SwingWorker, for the method and its parameters. It writes each
 * active record as one text line, writes a batch file and a Python script, runs the batch file in
 * a nested worker and waits for it. The script fits one model per topic count in a range, writing
 * a document-weights file per count and one terms-in-topics file for all counts.
 * getTermsWeightsInTopics turns the terms file into a new table, and getTopicWeightsForTexts adds
 * one column per model to the source table.
 */
package spade.analysis.tools.table_processing;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.CManager;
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
 * for topic modelling
 * - select one or more text columns
 * - select range of topics to get
 * - select N word features to consider
 * - select random state
 * results:
 * - topics weights in terms
 * - topics weights for texts
 * - table = original text+weights assigned to each text (columns for different topics!!!)
 */
public class RunTopicModellingIteratively extends BaseAnalyser {
    /**
     * Counter shared by all instances and incremented by every call of run, so each run gets a new
     * number for its file names even on the same object; the third run overall gives the prefix
     * "03".
     */
    public static int nInstancesCreated = 0;
    /**
     * Number of the latest run of this object; stays -1 until run is called.
     */
    public int currInstanceN = -1;
    /**
     * Names of every file written or expected from the runs, used by the optional deletion step;
     * created lazily in the worker and never cleared, so it accumulates over repeated runs of the
     * same object.
     */
    public ArrayList<String> createdFiles = null;

    /**
     * Collects the table, text columns and filter state on the calling thread, builds the shared
     * file prefix, then starts the worker that does everything else, including the remaining
     * dialogs. It returns right after starting the worker and does not wait for the result.
     */
    @Override
    public void run(ESDACore core) {
        // The number is taken before the null check, so an aborted run still uses one up.
        currInstanceN = ++nInstancesCreated;
        this.core = core;
        if (core == null)
            return;
        DataKeeper dk = core.getDataKeeper();
        if (dk == null || dk.getTableCount() < 1) {
            showMessage("No tables found!", true);
            return;
        }
        //a text table must be selected as a result of running this tool
        AttributeDataPortion table = TableProcessor.selectTable(core);
        // No table chosen means nothing to do.
        if (table == null) return;
        if (table.getDataItemCount() < 1) {
            showMessage("No data in the table!", true);
            return;
        }

        //get active columns of datatype "character" and let the user select one or more
        IntArray colNs = new IntArray(table.getAttrCount(), 10);
        // The list shows at most five rows at once; it may hold more entries, which are scrolled.
        java.awt.List list = new java.awt.List(java.lang.Math.min(table.getAttrCount(), 5));
        // Only character columns are listed, so colNs records the table index of each list entry;
        // a list position is not a column index.
        for (int i = 0; i < table.getAttrCount(); i++) {
            Attribute at = table.getAttribute(i);
            if (at.getType() == AttributeTypes.character) {
                colNs.addElement(i);
                list.add(at.getName());
            }
        }
        if (colNs.size() < 1) {
            showMessage("The table has no columns with string values!", true);
            return;
        }
        // Preselects the last string column so a plain OK already picks one column; multiple
        // selection is switched on afterwards.
        list.select(list.getItemCount() - 1);
        list.setMultipleMode(true);
        java.awt.Panel p = new java.awt.Panel(new java.awt.BorderLayout());
        p.add(new java.awt.Label("Select the table column(s) containing strings:"), BorderLayout.NORTH);
        p.add(list, BorderLayout.CENTER);
        spade.lib.basicwin.OKDialog dia = new spade.lib.basicwin.OKDialog(getFrame(), "Topic modelling", true);
        dia.addContent(p);
        dia.show();
        if (dia.wasCancelled())
            return;

        // Selected list positions are mapped back to table columns through colNs; if the string
        // columns are 2 and 5, choosing the second entry gives column 5.
        int colN[] = list.getSelectedIndexes();
        if (colN == null || colN.length == 0)
            return;
        for (int i = 0; i < colN.length; i++)
            colN[i] = colNs.elementAt(colN[i]);

        // The mask is built only when a filter actually hides records; null means every record is
        // used, both when writing the input and when reading results back.
        ObjectFilter filter = table.getObjectFilter();
        boolean active[] = null;
        if (filter != null && filter.areObjectsFiltered()) {
            active = new boolean[table.getDataItemCount()];
            int nActive = 0;
            for (int i = 0; i < table.getDataItemCount(); i++) {
                active[i] = filter.isActive(table.getDataItemId(i));
                if (active[i])
                    ++nActive;
            }
            // All records active, so the mask is dropped; fewer than five active records stops the
            // tool before anything is written.
            if (nActive >= table.getDataItemCount())
                active = null;
            else if (nActive < 5) {
                showMessage("Too few active data records!", true);
                return;
            }
        }

        // The output folder comes from the application path or, failing that, the last data source
        // setting; with neither, files go to the working directory.
        String filePath = dk.getApplicationPath();
        if (filePath == null) {
            filePath = (String) core.getSystemSettings().getParameter("LAST_DATA_SOURCE");
        }
        if (filePath == null) {
            filePath = "";
        } else {
            int idx = filePath.lastIndexOf(File.separatorChar);
            // Keeps the folder part including its trailing separator; when no separator is found
            // past the first character the string is kept whole.
            if (idx > 0) {
                filePath = filePath.substring(0, idx + 1);
            }
            // Forward slashes let the path sit inside the single-quoted Python literals generated
            // below, where backslashes would start escape sequences.
            filePath = filePath.replace("\\", "/");
        }
        // Final copies are needed because the anonymous worker captures them.
        final String ioFilePath = filePath;
        // Two-digit run number, an underscore, then the current date and time as yyyyMMdd_HHmmss,
        // so runs in the same folder get distinct names.
        final String numSt = String.format("%02d", currInstanceN) + "_" + java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
        // Prefix for the input text file and every result file the script writes; the script and
        // batch file use ioFilePath plus "TM-" and numSt.
        final String pathName = filePath + "TM_input" + numSt;
        // The mask is captured so writeData and the import later see the same active records.
        final boolean activeCopy[] = active;

        // All later steps, including the modal dialogs and waiting for Python, run in this
        // worker's background thread, so the calling thread is not held up.
        SwingWorker worker = new SwingWorker() {

            // Returns true on every path; failures are tracked only in the local error flag, which
            // decides whether later steps run.
            public Boolean doInBackground() { //code to be executed in parallel thread!!!
                boolean error = false;

                // Created on first use so names from earlier runs of this object stay listed.
                if (createdFiles == null)
                    createdFiles = new ArrayList<String>(20);
                //input data=string column from a table
                String fileName = pathName + ".txt";
                // A failed write marks the error and every later writing, running and importing
                // step is skipped.
                if (!writeData(fileName)) {
                    System.out.println("Error writing data to " + pathName + ".txt");
                    error = true;
                }
                // The name is recorded even when writing failed.
                createdFiles.add(fileName);

                //create the batch file for running topic modelling
                final String batch[] = new String[] {
                        "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
                        WherePython.wherePython() + " \"" + ioFilePath + "TM-" + numSt + ".py\""
                };

                // The batch file calls the Python interpreter located by WherePython on the script
                // path, but the script itself is written only after the parameter dialogs, so the
                // batch file must not be run before that.
                fileName = ioFilePath + "TM-" + numSt + ".bat";
                // Skipped once an earlier step failed, but its name is still recorded.
                if (!error && !ScriptWriter.writeScriptToFile(batch, fileName)) {
                    System.out.println("Error writing batch file to " + fileName);
                    error = true;
                }
                createdFiles.add(fileName);

                // With any write error the worker ends here and no dialog appears.
                if (!error) {
                    System.out.println("Topic Modelling: input data ready\n    filename=" + pathName + ".txt\n    setting params for the tool ...");

                    // Radio group so exactly one method is chosen; NMF is preselected.
                    CheckboxGroup cbg = new CheckboxGroup();
                    Checkbox cbLDA = new Checkbox("LDA - Latent Dirichlet Allocation", false, cbg);
                    Checkbox cbNMF = new Checkbox("NMF - Non-Negative Matrix Factorization", true, cbg);
                    java.awt.Panel p = new java.awt.Panel(new spade.lib.basicwin.ColumnLayout());
                    p.add(new java.awt.Label("Select topic modelling method"));
                    p.add(cbLDA);
                    p.add(cbNMF);
                    p.add(new spade.lib.basicwin.Line(false));
                    OKDialog okDlg = new OKDialog(CManager.getAnyFrame(), "Running topic modelling", true);
                    okDlg.addContent(p);
                    okDlg.show();
                    // Cancelling returns without running anything; the input and batch files
                    // already written stay on disk.
                    if (!okDlg.wasCancelled()) {

                        p = new java.awt.Panel(new spade.lib.basicwin.ColumnLayout());
                        p.add(new java.awt.Label("Method: " + (cbLDA.getState() ? cbLDA.getLabel() : cbNMF.getLabel())));
                        p.add(new spade.lib.basicwin.Line(false));
                        java.awt.Panel pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                        // Defaults: models with 10 to 15 topics, all features, random state 1.
                        TextField tfNtopicsMin = new TextField("10", 5);
                        TextField tfNtopicsMax = new TextField("15", 5);
                        TextField tfNfeatures = new TextField("0", 5);
                        TextField tfRandom = new TextField("1", 5);
                        // Text typed here is inserted verbatim into the generated calls: the first
                        // field into the vectorizer, the second into the model constructor; typing
                        // stop_words='english' in the first gives
                        // CountVectorizer(stop_words='english') when no feature limit is set.
                        TextField tfExtraParams1 = new TextField("", 100);
                        TextField tfExtraParams2 = new TextField("", 100);
                        pp.add(new java.awt.Label("N topics to get, min:")); pp.add(tfNtopicsMin, new java.awt.FlowLayout(FlowLayout.LEFT,0,0)); pp.add(new java.awt.Label(" max:")); pp.add(tfNtopicsMax, new java.awt.FlowLayout(FlowLayout.LEFT,0,0));
                        p.add(pp);
                        pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                        pp.add(new java.awt.Label("N features to use:")); pp.add(tfNfeatures); pp.add(new java.awt.Label("(0 means ALL)"));
                        p.add(pp);
                        pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                        pp.add(new java.awt.Label("random state:")); pp.add(tfRandom); pp.add(new java.awt.Label("(0 means RANDOM)"));
                        p.add(pp);
                        p.add(new spade.lib.basicwin.Line(false));
                        p.add(new java.awt.Label("Further parameters:"));
                        //CountVectorizer or TfidfVectorizer
                        pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                        // The label follows the method because the LDA script uses CountVectorizer
                        // and the NMF script TfidfVectorizer.
                        pp.add(new java.awt.Label(cbLDA.getState() ? "CountVectorizer:" : "TfidfVectorizer:")); pp.add(tfExtraParams1);
                        p.add(pp);
                        //LDA or NMF
                        pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                        pp.add(new java.awt.Label(cbLDA.getState() ? "LDA:" : "NMF:")); pp.add(tfExtraParams2);
                        p.add(pp);
                        //Methods
                        Checkbox cbLDAlearningmethods[] = new Checkbox[2];
                        Checkbox cbNBFinits[] = new Checkbox[5];
                        Checkbox cbDeleteTmpFiles = new Checkbox("delete temporary files afterwards",true);
                        if (cbLDA.getState()) {
                            // One learning method must be picked; "batch" is preselected.
                            CheckboxGroup cbgLDA = new CheckboxGroup();
                            //learning_method
                            p.add(new java.awt.Label("learning_method="));

                            //for Batch variational Bayes method
                            pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                            pp.add(cbLDAlearningmethods[0] = new Checkbox("batch", true, cbgLDA));
                            pp.add(new java.awt.Label("Batch variational Bayes method. Use all training data in each EM update"));
                            p.add(pp);

                            //for Online variational Bayes method
                            pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                            pp.add(cbLDAlearningmethods[1] = new Checkbox("online", false, cbgLDA));
                            pp.add(new java.awt.Label(" - Online variational Bayes method. In each EM update, use mini-batch of training data to update incrementally"));
                            p.add(pp);

                            p.add(new java.awt.Label(" - If the data size is large, the online update will be much faster than the batch update"));
                        } else {
                            // "None" is preselected and adds no init argument at all, since the
                            // reading loop below starts at index 1.
                            CheckboxGroup cbgNMF = new CheckboxGroup();
                            //init
                            p.add(new java.awt.Label("init="));

                            //for default method
                            pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                            pp.add(cbNBFinits[0] = new Checkbox("None", true, cbgNMF));
                            pp.add(new java.awt.Label(" - \u2018nndsvda\u2019 if n_components <= min(n_samples, n_features), otherwise random"));
                            p.add(pp);

                            //'random' method
                            pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                            pp.add(cbNBFinits[1] = new Checkbox("random", false, cbgNMF));
                            pp.add(new java.awt.Label(" - non-negative random matrices, scaled with: sqrt(X.mean() / n_components)"));
                            p.add(pp);

                            //'nndsvd' method
                            pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                            pp.add(cbNBFinits[2] = new Checkbox("nndsvd", false, cbgNMF));
                            pp.add(new java.awt.Label(" - Nonnegative Double Singular Value Decomposition (NNDSVD) initialization (better for sparseness)"));
                            p.add(pp);

                            //'nndsvda' method
                            pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                            pp.add(cbNBFinits[3] = new Checkbox("nndsvda", false, cbgNMF));
                            pp.add(new java.awt.Label(" - NNDSVD with zeros filled with the average of X (better when sparsity is not desired)"));
                            p.add(pp);

                            //'nndsvdar' method
                            pp = new java.awt.Panel(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
                            pp.add(cbNBFinits[4] = new Checkbox("nndsvdar", false, cbgNMF));
                            pp.add(new java.awt.Label(" - NNDSVD with zeros filled with small random values (generally faster, less accurate alternative to NNDSVDa for when sparsity is not desired)"));
                            p.add(pp);
                        }
                        p.add(new spade.lib.basicwin.Line(false));
                        p.add(cbDeleteTmpFiles);
                        p.add(new spade.lib.basicwin.Line(false));

                        okDlg = new OKDialog(CManager.getAnyFrame(), "Running topic modelling", true);
                        okDlg.addContent(p);
                        okDlg.show();
                        // Each number stays 0 when its field does not parse; "abc" as the minimum
                        // gives nTopicsMin 0.
                        int nTopicsMin = 0, nTopicsMax = 0, nFeatures = 0, random = 0;
                        String param1, param2;
                        // Cancelling the second dialog also leaves the written files in place and
                        // runs nothing.
                        if (!okDlg.wasCancelled()) {

                            try { nTopicsMin = Integer.valueOf(tfNtopicsMin.getText()); } catch (NumberFormatException e) {;}
                            try { nTopicsMax = Integer.valueOf(tfNtopicsMax.getText()); } catch (NumberFormatException e) {;}
                            try { nFeatures = Integer.valueOf(tfNfeatures.getText()); } catch (NumberFormatException e) {;}
                            try { random = Integer.valueOf(tfRandom.getText()); } catch (NumberFormatException e) {;}

                            param1 = tfExtraParams1.getText().trim();
                            param2 = tfExtraParams2.getText().trim();

                            // Builds the suffix of the result table name; NMF with nndsvd, topics
                            // 10 to 15, all features and random state 1 gives
                            // "NMF_nndsvd__10-15_0_1".
                            String params = (cbLDA.getState() ? "LDA" : "NMF");
                            if (cbLDA.getState()) {
                                for (int i = 0; i < cbLDAlearningmethods.length; i++)
                                    if (cbLDAlearningmethods[i].getState()) {
                                        // The chosen option is appended to any typed model
                                        // arguments with a comma; "max_iter=20" becomes
                                        // "max_iter=20,learning_method='batch'".
                                        param2 += (param2.length() == 0 ? "" : ",") + "learning_method='" + cbLDAlearningmethods[i].getLabel() + "'";
                                        params += "_" + cbLDAlearningmethods[i].getLabel();
                                    }
                            }
                            if (cbNMF.getState()) {
                                // Index 0 ("None") is skipped, so the library default init applies
                                // when it is chosen.
                                for (int i = 1; i < cbNBFinits.length; i++) //do not look at the first item (None)
                                    if (cbNBFinits[i].getState()) {
                                        param2 += (param2.length() == 0 ? "" : ",") + "init='" + cbNBFinits[i].getLabel() + "'";
                                        params += "_" + cbNBFinits[i].getLabel();
                                    }
                            }

                            params += "__" + nTopicsMin + "-" + nTopicsMax + "_" + nFeatures + "_" + random;

                            // Each script reads the input file, one line per document, vectorizes
                            // it, then for each topic count x from min to max inclusive fits a
                            // model, writes the document-topic matrix to "-docs-x.txt" with header
                            // Topic0 to Topic(x-1), row-normalizes the topic-term weights and
                            // stacks them; the stack goes to one terms file headed by the term
                            // names. The range end is max+1 because Python's range excludes it; 10
                            // to 15 fits six models and writes 10+11+12+13+14+15 = 75 topic rows.
                            String pyCode[];
                            // Only a positive feature count adds max_features, and only a positive
                            // random state is passed; any other value gives random_state=None. The
                            // feature-name call is picked by comparing the sklearn version string.
                            if (cbLDA.getState()) {
                                //LDA code
                                String pyCodeLda[] = new String[]{
                                        "import sklearn",
                                        "from sklearn.feature_extraction.text import CountVectorizer",
                                        "from sklearn.decomposition import LatentDirichletAllocation",
                                        "import numpy as np",
                                        "import sys",
                                        "import datetime",
                                        (nFeatures == 0 ? "" : "n_features = " + nFeatures),
                                        "filename='" + pathName + "'",
                                        "txt_file=open(filename+'.txt','r')",
                                        "data = txt_file.read()",
                                        "data_samples = data.splitlines()\n",
                                        "tf_vectorizer = CountVectorizer(" + (nFeatures > 0 ? "max_features=n_features" : "") + (param1.length() > 0 ? (nFeatures > 0 ? ", " : "") + param1 : "") + ")",
                                        "tf = tf_vectorizer.fit_transform(data_samples)",
                                        "if sklearn.__version__ <= '0.24.99':\n",
                                        "    tf_feature_names = tf_vectorizer.get_feature_names()\n",
                                        "else:\n",
                                        "    tf_feature_names = tf_vectorizer.get_feature_names_out()\n",
                                        "for x in range(" + nTopicsMin + "," + (nTopicsMax + 1) + "):",
                                        "    lda = LatentDirichletAllocation(n_components=x, random_state=" + (random > 0 ? "" + random : "None") + (param2.length() > 0 ? ", " + param2 : "") + ")",
                                        "    lda.fit(tf)",
                                        "    print(str(datetime.datetime.now())+\" LDA finished for x=\"+str(x))",
                                        "    sys.stdout.flush()",
                                        "    comp=lda.components_ / lda.components_.sum(axis=1)[:, np.newaxis]",
                                        "    reordered_doc_topic = lda.transform(tf)    # columns = topics",
                                        "    renamed_topicnames = ['Topic' + str(i) for i in range(x)]",
                                        "    np.savetxt(f\"{filename}-docs-{x}.txt\", reordered_doc_topic, delimiter=',', fmt='%3.10f', header=','.join(renamed_topicnames), comments='')",
                                        "    if (x==" + nTopicsMin + "):",
                                        "        comp0=comp",
                                        "    else:",
                                        "        comp0=np.concatenate((comp0,comp),axis=0)\n",
                                        "np.savetxt(filename+'-termsInTopics_" + nTopicsMin + "_" + nTopicsMax + ".txt',comp0,delimiter=',',fmt='%3.10f',header=','.join(tf_feature_names),comments='')\n"
                                };
                                pyCode = pyCodeLda;
                            } else { //NMF
                                //NMF code
                                String pyCodeNmf[] = new String[]{
                                        "import sklearn",
                                        "from sklearn.feature_extraction.text import TfidfVectorizer",
                                        "from sklearn.decomposition import NMF",
                                        "import numpy as np",
                                        "import sys",
                                        "import datetime",
                                        (nFeatures == 0 ? "" : "n_features = " + nFeatures),
                                        "filename='" + pathName + "'",
                                        "txt_file=open(filename+'.txt','r')",
                                        "data = txt_file.read()",
                                        "data_samples = data.splitlines()\n",
                                        "tfidf_vectorizer = TfidfVectorizer(" + (nFeatures > 0 ? "max_features=n_features" : "") + (param1.length() > 0 ? (nFeatures > 0 ? ", " : "") + param1 : "") + ")",
                                        "tfidf = tfidf_vectorizer.fit_transform(data_samples)",
                                        "if sklearn.__version__ <= '0.24.99':\n",
                                        "    tfidf_feature_names = tfidf_vectorizer.get_feature_names()\n",
                                        "else:\n",
                                        "    tfidf_feature_names = tfidf_vectorizer.get_feature_names_out()\n",
                                        "for x in range(" + nTopicsMin + "," + (nTopicsMax + 1) + "):",
                                        "    nmf = NMF(n_components=x, random_state=" + (random > 0 ? "" + random : "None") + (param2.length() > 0 ? ", " + param2 : "") + ")",
                                        "    nmf.fit(tfidf)\n",
                                        "    print(str(datetime.datetime.now())+\" NMF finished for x=\"+str(x))",
                                        "    sys.stdout.flush()",
                                        "    comp=nmf.components_ / nmf.components_.sum(axis=1)[:, np.newaxis]",
                                        "    reordered_doc_topic = nmf.transform(tfidf)    # columns = topics",
                                        "    renamed_topicnames = ['Topic' + str(i) for i in range(x)]",
                                        "    np.savetxt(f\"{filename}-docs-{x}.txt\", reordered_doc_topic, delimiter=',', fmt='%3.10f', header=','.join(renamed_topicnames), comments='')",
                                        "    if (x==" + nTopicsMin + "):",
                                        "        comp0=comp",
                                        "    else:",
                                        "        comp0=np.concatenate((comp0,comp),axis=0)\n",
                                        "np.savetxt(filename+'-termsInTopics_" + nTopicsMin + "_" + nTopicsMax + ".txt',comp0,delimiter=',',fmt='%3.10f',header=','.join(tfidf_feature_names),comments='')\n"
                                };
                                pyCode = pyCodeNmf;
                            }
                            // Written only now, after all parameters are known; the batch file
                            // created earlier refers to this path.
                            fileName = ioFilePath + "TM-" + numSt + ".py";
                            if (!error && !ScriptWriter.writeScriptToFile(pyCode, fileName)) {
                                System.out.println("Error writing Python code to " + fileName);
                                error = true;
                            }
                            createdFiles.add(fileName);

                            // Same path as the batch file written before the dialogs.
                            fileName = ioFilePath + "TM-" + numSt + ".bat";
                            if (!error) {
                                final String command = ScriptWriter.SHELL;
                                final String argument = ScriptWriter.SHELL_ARG;
                                final String batchFilePath = fileName;
                                try {
                                    showMessage("Topic modelling: starting", false);
                                    // A nested worker starts the batch file; this outer background
                                    // thread then blocks on get until it finishes, so results are
                                    // read only after Python has exited.
                                    SwingWorker worker = new SwingWorker() {
                                        //runs the batch file and waits for its completion
                                        @Override
                                        protected Object doInBackground() throws Exception {
                                            // Runs the batch file through cmd.exe /C on Windows,
                                            // through sh elsewhere. Output is inherited so the
                                            // per-model progress lines from Python appear in the
                                            // console.
                                            ProcessBuilder pb = new ProcessBuilder(command, argument, batchFilePath);
                                            // Inherited streams go straight to this process's
                                            // console, so nothing has to drain the child's pipes
                                            // while waiting.
                                            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
                                            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
                                            Process pro = pb.start();
                                            // Blocks until the batch file, and with it the Python
                                            // script, has ended.
                                            int exit_value = pro.waitFor();
                                            System.out.println("Topic Modelling: finished, code=" + exit_value);
                                            // The value is the error flag: a positive exit code
                                            // counts as failure, 0 as success.
                                            return exit_value > 0;
                                        }
                                    };
                                    worker.execute();
                                    // get rethrows any exception from the nested worker, which
                                    // lands in the catch below.
                                    error = (Boolean) worker.get();
                                } catch (Exception e) {
                                    showMessage("Topic modelling: error", true);
                                    System.out.println("Topic Modelling: error");
                                    e.printStackTrace();
                                    error = true;
                                }
                            }
                            // Result names are recorded whether or not the run succeeded; the
                            // input file is already listed, so its second delete just returns
                            // false.
                            createdFiles.add(pathName + ".txt");
                            createdFiles.add(pathName + "-termsInTopics_" + nTopicsMin + "_" + nTopicsMax + ".txt");
                            // One document-weights file per topic count; 10 to 15 adds six names.
                            for (int i = nTopicsMin; i <= nTopicsMax; i++)
                            createdFiles.add(pathName + "-docs-" + i + ".txt");

                            showMessage("Topic modelling: importing results", false);
                            /////////////// prepare output
                            //termsInTopics and txt (texts+weights)
                            if (!error) {
                                System.out.println("-> before getTermsWeightsInTopics");
                                // Besides building the topics table, this adds one column per
                                // model to the source table.
                                DataTable dtTopics = getTermsWeightsInTopics(pathName, numSt, params, nTopicsMin, nTopicsMax, (DataTable) table, activeCopy);
                                System.out.println("-> after getTermsWeightsInTopics, dtTopics " + (dtTopics == null ? "is NULL" : "is not NULL"));
                                // Null means no topic rows were read, so no table is added.
                                if (dtTopics != null) {
                                    core.getDataLoader().addTable(dtTopics);
                                }
                                //else table unchanged
                                if (cbDeleteTmpFiles.getState())
                                for (String fn : createdFiles) {
                                    File f = new File(fn);
                                    f.delete();
                                    System.out.println("Deleted file: " + fn);
                                }
                            }
                        }
                    }
                    //else table unchanged
                }
                //else table unchanged
                return true;
            }

            // Runs on the event thread once doInBackground returns, including after a cancel or an
            // error.
            @Override
            protected void done() { //callback executed when the background work has finished
                showMessage("Topic modelling: finished", false);
            }

            ///////////////////////////
            protected boolean writeData(String pathName) {
                File file = new File(pathName);
                try {
                    file.createNewFile();
                    FileWriter writer = new FileWriter(file);
                    for (int i = 0; i < table.getDataItemCount(); i++)
                        if (activeCopy == null || activeCopy[i]) {
                            String str = table.getAttrValueAsString(colN[0], i); //concatenate text of selected columns
                            for (int n = 1; n < colN.length; n++)
                                str += " " + table.getAttrValueAsString(colN[n], i);
                            if (str == null)
                                str = "_null_";
                            str = str.replaceAll(RunTopicModelling.LINE_BREAKS, " ");
                            writer.write(str + "\r\n"); //separate records with a newline character
                        }
                    writer.close();
                    return true;
                } catch (Exception ex) {
                    System.out.println(ex);
                    return false;
                }
            }


        };
        worker.execute();

    }

    /**
     * Builds a table with one record per topic of every model, holding the padded id, the topic
     * count, the 0-based topic number and one weight column per term. It reads the header of the
     * terms file for the term names, creates all records, then fills them from the file's rows in
     * order. On the way it calls getTopicWeightsForTexts for each count, which grows the source
     * table. It returns null when nothing was read, such as when the terms file is missing.
     */
    public DataTable getTermsWeightsInTopics(String pathName, String numSt, String params, int nTopicsMin, int nTopicsMax, DataTable table, boolean[] recIsActive) {
        DataTable dtTopics = new DataTable();
        dtTopics.setName("TM topics " + numSt + "_" + params);
        // These three fixed columns put the first term weight at index 3, which the fill loop
        // below relies on.
        dtTopics.addAttribute(new Attribute("Topic", AttributeTypes.character));
        dtTopics.addAttribute(new Attribute("Ntopics", AttributeTypes.integer));
        dtTopics.addAttribute(new Attribute("topicN", AttributeTypes.integer));
        File file = new File(pathName + "-termsInTopics_" + nTopicsMin + "_" + nTopicsMax + ".txt");
        try {
          BufferedReader br = new BufferedReader(new FileReader(file));

          //columnsNames = terms
          String st = br.readLine();
          // The header line holds the terms in the order of the weight columns in every row.
          String[] s = st.split(",");
            // Each term column is tagged with its value of the "term" parameter and linked under a
            // parent named "Term weights".
            Parameter par = new Parameter(); //pseudo parameter to copy in and store with each generated Attribute
            par.setName("term");
            for (int i = 0; i < s.length; i++)
                par.addValue(s[i]);
          dtTopics.addParameter(par);
            Attribute parent = new Attribute("term_weights", AttributeTypes.real);
            parent.setName("Term weights");
            for (int i = 0; i < s.length; i++) {
                Attribute child = new Attribute(s[i], AttributeTypes.real); //column name=term
                child.addParamValPair(par.getName(), par.getValue(i));
                parent.addChild(child);
                dtTopics.addAttribute(child);
            }

          //rowsNames = TopicN
          int aIdx0 = table.getAttrCount(); //for topic weights in texts
            // aIdx0 marks where the per-model columns start in the source table, so they can be
            // grouped afterwards.
            for (int i = nTopicsMin; i <= nTopicsMax; i++) {
                for (int j = 0; j < i; j++) {
                    // Both parts are padded with '0' to width 1 + max/10: width 2 for a maximum of
                    // 15, width 1 for a maximum of 9.
                    String id = StringUtil.padString("" + i, '0', 1 + nTopicsMax / 10, true) + "-" + StringUtil.padString("" + j, '0', 1 + nTopicsMax / 10, true);
                  // Records are created model by model and topic by topic, the same order in which
                  // the script stacked its topic rows, so record n matches data row n of the terms
                  // file; with 10 to 15 topics records 0 to 9 belong to the 10-topic model and 10
                  // to 20 to the 11-topic one.
                  DataRecord dr = new DataRecord(id, id);
                    dr.setAttrValue(id, 0); //id=userTopicId (with padded zeros)
                    dr.setNumericAttrValue(i, "" + i, 1); //nTopics
                    dr.setNumericAttrValue(j, "" + j, 2); //topicN (0-based)
                    //weights will be added to this record from the rows read below
                  dtTopics.addDataRecord(dr);
                }
                // Adds this model's column to the source table; a failed read only leaves that
                // column empty.
                getTopicWeightsForTexts(pathName, i, table, recIsActive); //text-in-nTopics model, this imports SINGLE col
            }
        int nColumnsAdded = table.getAttrCount() - aIdx0;
            // More than three new columns are grouped under an "n_topics" parameter: 10 to 15 adds
            // six columns and is grouped, 10 to 12 adds three and is not.
            if (nColumnsAdded > 3) { //several models were run
                Parameter nTPar = new Parameter(); //pseudo parameter to copy in and store with each generated Attribute
                nTPar.setName(table.makeUniqueParName("n_topics"));
                for (int i = nTopicsMin; i <= nTopicsMax; i++)
                    nTPar.addValue(new Integer(i));
                table.addParameter(nTPar);
                String aName = table.makeUniqueAttrName("Topic weights " + nTopicsMin + " to " + nTopicsMax);
                Attribute wParent = new Attribute(table.makeUniqueAttrIdForName(aName), AttributeTypes.real);
                wParent.setName(aName);
                // The i-th new column belongs to the i-th topic count because columns were added
                // in ascending count order.
                for (int i = 0; i < nTPar.getValueCount(); i++) {
                    Attribute child = table.getAttribute(aIdx0 + i);
                    child.addParamValPair(nTPar.getName(), nTPar.getValue(i));
                    wParent.addChild(child);
                }
            }
            int n = 0;
          // Each remaining line is one topic row of weights in header order, filled into the
          // record at the same position.
          while ((st = br.readLine()) != null) {
                String id = StringUtil.padString("" + n, '0', 1 + nTopicsMax / 10, true);
                DataRecord dr = dtTopics.getDataRecord(n);  //id == dr.getId();
                String[] ss = st.split(",");
                for (int i = 0; i < s.length; i++) {
                    double f = Double.valueOf(ss[i]);
                    // Term weights fill columns from index 3 on, as text via doubleToStr with
                    // precision argument 7.
                    dr.setNumericAttrValue(f, StringUtil.doubleToStr(f, 7), 3 + i);
                }
                ++n;
            }
          br.close();
        }
        catch (Exception ex) {
            // Any read or parse failure is printed; records created before it are kept, with
            // whatever weights were filled.
            System.out.println(ex);
        }
        if (dtTopics.hasData())
            return dtTopics;
        return null;
    }

    /**
     * Adds one real column named "TM-<n>_topics-MainTopicW", made unique, to the table, then reads
     * the document-weights file for that topic count. For each active record it takes the next
     * line and stores the largest of its first nTopics weights; a row 0.1,0.7,0.2 with three
     * topics gives 0.7. Inactive records get no value. It returns false on any exception, by which
     * point the column has already been added.
     */
    public static boolean getTopicWeightsForTexts(String pathName, int nTopics, DataTable table, boolean[] recIsActive) {
        int idxAttr = table.getAttrCount();
        {
            String name = "TM-" + nTopics + "_topics-MainTopicW";
            String aName = table.makeUniqueAttrName(name);
            table.addAttribute(aName, table.makeUniqueAttrIdForName(aName), AttributeTypes.real);
        }
        File file = new File(pathName + "-docs-" + nTopics + ".txt");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            // The first line is the Topic0,Topic1,... header and is skipped.
            String st = br.readLine();
            for (int rec = 0; rec < table.getDataItemCount(); rec++)
                if (recIsActive == null || recIsActive[rec]) {
                    st = br.readLine();
                    // A file with fewer rows than active records ends the loop early, leaving the
                    // rest without values.
                    if (st == null)
                        break;
                    String s1[] = st.split(",");
                    // The maximum starts at 0, so a row of all zero weights stores 0.
                    double f, maxTopicW = 0;
                    DataRecord dr = table.getDataRecord(rec);
                    for (int i=0; i<nTopics; i++) {
                        f = Double.valueOf(s1[i]);
                        if (f > maxTopicW)
                            maxTopicW = f;
                    }
                    dr.setNumericAttrValue(maxTopicW, StringUtil.doubleToStr(maxTopicW, 7), idxAttr);
                }
            br.close();
        }
        catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
        return true;
    }

}
