package spade.analysis.tools.time_series;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import net.sourceforge.openforecast.ForecastingModel;
import net.sourceforge.openforecast.Observation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.BubbleSort;
import spade.lib.util.DoubleArray;
import spade.lib.util.StringComparator;
import spade.lib.util.XMLUtil;
import spade.time.TimeCount;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

public class DependencyModelSet extends ModelSet {

  public DependencyModelSet() {
  }

  /**
   * Names and types of the independent variable (parameter) used in the model
   * and the dependent variable (attribute), the domain of which is modelled
   */
  public String indepVarName=null;
  public char indepVarType=AttributeTypes.real;
  public String depAttrName=null;
  public char depAttrType=AttributeTypes.real;
  /**
   * The model descriptors, keyed by the names of the object classes
   */
  protected Hashtable<String,DependencyModelDescriptor> modelDescriptors=null;

  /**
  * Stores the model descriptor, replacing a previous one for the same class
  */
  public boolean storeModel(DependencyModelDescriptor mDescr) {
    if (mDescr==null || mDescr.className==null)
      return false;
    // Replacing an existing entry for the same class keeps at most one descriptor per class. The
    // table is created lazily on first store.
    if (modelDescriptors!=null && modelDescriptors.get(mDescr.className)!=null)
      modelDescriptors.remove(mDescr.className);
    if (modelDescriptors==null)
      modelDescriptors=new Hashtable();
    modelDescriptors.put(mDescr.className,mDescr);
    return true;
  }

  public DependencyModelDescriptor getModelDescriptor(String className) {
    if (className==null || modelDescriptors==null)
      return null;
    return modelDescriptors.get(className);
  }
  /**
  * Called when the user wants to remove all existing models
  */
  public void removeAllModels() {
    // Keeps the table instance, so isEmpty and the getters treat it the same as never having had
    // models.
    if (modelDescriptors!=null)
      modelDescriptors.clear();
  }

  /**
  * Checks if the model set is really empty (contains no valid models)
  */
  public boolean isEmpty() {
    return modelDescriptors==null || modelDescriptors.isEmpty();
  }

  public Object[][] getClassNamesAndColors() {
    String[] classNames=getClassNames();
    if (classNames==null) return null;

    Object[][] namesColors = new Object[2][];
    namesColors[0]=classNames;
    DependencyModelDescriptor md;
    namesColors[1]=new Object[namesColors[0].length];
    for (int i=0; i<namesColors[0].length; i++) {
      namesColors[1][i]=null;
      md=modelDescriptors.get(namesColors[0][i]);
      if (md==null) continue;
      // A colour is built if any component is non-negative. Otherwise the entry stays null. Row 1
      // is parallel to the sorted names in row 0.
      if (md.classColorRed>=0 || md.classColorGreen>=0 || md.classColorBlue>=0)
        namesColors[1][i]=new Color(md.classColorRed,md.classColorGreen,md.classColorBlue);
    }
    return namesColors;
  }
  /**
  * Returns the sorted names of the object classes for which there are models.
  * If there are no models, returns null.
  */
  public String[] getClassNames() {
    // Returns null rather than an empty array when there are no models. Names are sorted with
    // StringComparator, so callers get a stable order independent of Hashtable iteration.
    if (modelDescriptors==null || modelDescriptors.size()<1) return null;
    Set keys=modelDescriptors.keySet();
    if (keys==null || keys.isEmpty()) return null;
    Object[] keyObj=keys.toArray();
    if (keyObj==null || keyObj.length<1) return null;
    Vector vNames=new Vector(keyObj.length+1,10);
    for (int i=0; i<keyObj.length; i++)
      vNames.addElement(keyObj[i].toString());
    BubbleSort.sort(vNames,new StringComparator());
    String clNames[]=new String[keyObj.length];
    for (int i=0; i<vNames.size(); i++)
      clNames[i]=(String)vNames.elementAt(i);
    return clNames;
  }

  /**
  * Returns a list of independent values for which there are dependent values.
  */
  public double[] getAllIndependentValues() {
    if (modelDescriptors==null || modelDescriptors.isEmpty())
      return null;
    Enumeration descriptors=modelDescriptors.elements();
    DoubleArray iValues=new DoubleArray(50,50);
    while (descriptors.hasMoreElements()) {
      DependencyModelDescriptor md=
          (DependencyModelDescriptor) descriptors.nextElement();
      if (md.indepValues!=null)
        for (int i=0; i<md.indepValues.length; i++)
          if (iValues.indexOf(md.indepValues[i])<0)
            iValues.addElementSorted(md.indepValues[i]);
    }
    if (iValues.size()<1)
      return null;
    return iValues.getTrimmedArray();
  }

  /**
  * Returns the models of object classes. The models are represented by
  * ForecastingModel objects and stored in a Hashtable. The keys in the Hashtable are
  * the names of the object classes for which the models were built.
  */
  public Hashtable<String,ForecastingModel> getModels() {
    if (modelDescriptors==null || modelDescriptors.isEmpty()) return null;
    Hashtable<String,ForecastingModel> models=new Hashtable<>(modelDescriptors.size()*2);
    Enumeration descriptors=modelDescriptors.elements();
    while (descriptors.hasMoreElements()) {
      DependencyModelDescriptor md=(DependencyModelDescriptor)descriptors.nextElement();
      ForecastingModel model=md.getModel();
      if (model!=null)
        models.put((md.className==null)?"all":md.className,model);
    }
    if (models.isEmpty()) return null;
    return models;
  }

  /**
  * Applies the models of the given classes to predict values
  * for the given independent values. The results are represented
  * as a two-dimensional array where the first dimension corresponds to the list
  * of predictions for one model (for one class).
  * extrapolateLow tells whether to extrapolate the predicted values for
  * independent values below the lowest independent value used in building
  * the model. This lowest value is given in the model descriptor.
  * extrapolateHigh tells whether to extrapolate the predicted values for
  * independent values above the highest independent value used in building
  * the model. This highest value is given in the model descriptor.
  */
  public double[][] predictForClasses(double[] indepValues,
                               String[] classNames,
                               boolean extrapolateLow, boolean extrapolateHigh) {
    if (indepValues==null || indepValues.length<1) {
      err="No independent values given!"; return null;
    }
    if (classNames==null || classNames.length<1) {
      err="No class names are given!"; return null;
    }
    if (modelDescriptors==null || modelDescriptors.isEmpty()) {
      err="No model exists!"; return null;
    }
    double[][] values=new double[classNames.length][];
    int nOK=0;
    for (int i=0; i<classNames.length; i++) {
      values[i]=null;
      DependencyModelDescriptor md=modelDescriptors.get(classNames[i]);
      // Rows for classes without a descriptor or a restorable model stay null. The result is still
      // returned if at least one class has a model.
      if (md==null) continue;
      ForecastingModel model=md.getModel();
      if (model==null) continue;
      values[i]=new double[indepValues.length];
      for (int j=0; j<indepValues.length; j++) {
        double inVal=indepValues[j];
        // Without extrapolation, inputs outside the model's build range are clamped to its ends,
        // so the prediction is flat beyond them. Because of the else, only one bound is applied
        // per value.
        if (!extrapolateLow && inVal<md.minIndepValue)
          inVal=md.minIndepValue;
        else
        if (!extrapolateHigh && inVal>md.maxIndepValue)
          inVal=md.maxIndepValue;
        Observation dataPoint = new Observation(Double.NaN);
        dataPoint.setIndependentValue(indepVarName, inVal);
        values[i][j]=Double.NaN;
        try {
          // A forecast that throws leaves NaN in that cell instead of aborting the whole batch.
          values[i][j]=model.forecast(dataPoint);
        } catch (Exception ex) { values[i][j]=Double.NaN; }
      }
      // nOK counts classes that got a row. Individual NaN cells do not reduce it.
      ++nOK;
    }
    if (nOK<1) {
      err="No models have been found for the given class names!"; return null;
    }
    return values;
  }

  protected Hashtable<String,ForecastingModel> models=new Hashtable<>();
  protected ForecastingModel commonModel=null;
  private String commonModelClass=null;
  /**
  * Restores the models from their model descriptors
  */
  public boolean prepareModels() {
    err=null;
    models.clear();
    commonModel=null;
    commonModelClass=null;
    if (modelDescriptors==null || modelDescriptors.isEmpty()) {
      err="No model exists!"; return false;
    }
    Enumeration eModels=modelDescriptors.elements();
    while (eModels.hasMoreElements()) {
      DependencyModelDescriptor md=(DependencyModelDescriptor)eModels.nextElement();
      ForecastingModel mod=md.getModel();
      if (mod!=null) {
        // Models are rebuilt on each call. A descriptor without a class name counts as "all".
        String key=(md.className==null)?"all":md.className;
        models.put(key,mod);
        // The descriptor named "all" (any case) becomes the fallback model for objects without a
        // class model.
        if (key.equalsIgnoreCase("all")) {
          commonModel=mod;
          commonModelClass=key;
        }
      }
    }
    if (models.isEmpty()) {
      err="Could not restore the model(s)!"; return false;
    }
    return true;
  }
  /**
  * Selects the model for the passed object identifier, applies the model
  * to the given value of the independent value, returns the predicted
  * value.
  */
  public double predictForObject(String objId, double indepVal) {
    err=null;
    // Requires prepareModels to have filled models/commonModel first. Otherwise only NaN with an
    // error message is returned.
    ModelledObjectInfo obi=getObjInfo(objId);
    if (obi==null) {
      err="No information about object "+objId+"!";
      return Double.NaN;
    }
    ForecastingModel mod=null;
    String cName=obi.className;
    if (cName!=null)
      mod=models.get(cName);
    // Objects with no class, or whose class has no restored model, fall back to the common model.
    // cName is switched to the common model's class name so that the descriptor lookup below
    // picks the common model's statistics.
    if (mod==null) {
      mod=commonModel;
      cName=commonModelClass;
    }
    if (mod==null) {
      err="No suitable model for object "+objId+"!";
      return Double.NaN;
    }
    DependencyModelDescriptor md=modelDescriptors.get(cName);
    if (md==null) {
      err="No model descriptor for object "+objId+"!";
      return Double.NaN;
    }
    double predValue=Double.NaN;
    Observation dataPoint = new Observation(Double.NaN);
    dataPoint.setIndependentValue(md.indepVarName, indepVal);
    try {
      predValue=mod.forecast(dataPoint);
    } catch (Exception ex) { predValue=Double.NaN; }

    // A failed or NaN forecast is returned as is, without correction or clamping.
    if (Double.isNaN(predValue))
      return predValue;

    // Correction needs all six quartiles present and strictly ordered (Q1<median<Q3). This keeps
    // both factor divisors positive and non-zero. Otherwise the raw forecast is kept.
    if (Double.isNaN(md.modQ1) || Double.isNaN(md.modMedian) || Double.isNaN(md.modQ3) ||
        md.modQ1>=md.modMedian || md.modMedian>=md.modQ3 ||
        Double.isNaN(obi.dataQ1) || Double.isNaN(obi.dataMedian) || Double.isNaN(obi.dataQ3) ||
        obi.dataQ1>=obi.dataMedian || obi.dataMedian>=obi.dataQ3) {
      //no statistical summarizing values, no correction possible
    }
    else {
      // The three steps map the model's quartiles onto the object's own quartiles. Below the model
      // median the distance is scaled by factorLess, above it by factorMore, and then everything
      // is shifted by the difference of medians. Example: model Q1/median/Q3 = 10/20/40 and object
      // 5/15/25 give factorLess=1, factorMore=0.5 and shift=-5. A prediction of 30 becomes
      // 20+0.5*10-5=20, and 40 (the model Q3) becomes 25 (the object Q3).
      double shift=obi.dataMedian-md.modMedian;
      double factorLess=(obi.dataMedian-obi.dataQ1)/(md.modMedian-md.modQ1);
      double factorMore=(obi.dataQ3-obi.dataMedian)/(md.modQ3-md.modMedian);
      if (predValue<md.modMedian)
        predValue=md.modMedian-factorLess*(md.modMedian-predValue);
      else
        if (predValue>md.modMedian)
          predValue=md.modMedian+factorMore*(predValue-md.modMedian);
      predValue+=shift;
    }

    // The result is clamped to the object's observed range when it is known. This applies to both
    // corrected and uncorrected predictions.
    if (!Double.isNaN(obi.dataMin) && predValue<obi.dataMin)
      predValue=obi.dataMin;
    if (!Double.isNaN(obi.dataMax) && predValue>obi.dataMax)
      predValue=obi.dataMax;

    return predValue;
  }

  /**
  * Asks the user to check and possibly edit the name of the model set.
  *  origTable, modAttr, and param may be null, then their references
  * will not be used. The parameters combine the following data:
  * table with the previously specified class characteristics (origTable),
  * attribute whose dependencies are modelled (modAttr), independent parameter
  * (param), class attribute (classCN == the column number in <origTable>).
  * If <allowEdit>, the user may also provide the names to be used for the
  * independent variable and the modelled attribute.
  */
  protected TextField tfModName=null, tfDepAttrName=null, tfIndepVarName=null,
                      tfObjName=null, tfClassAttrName=null;
  protected java.awt.TextArea tarAnnotation=null;
  public boolean letUserCheckEdit (DataTable origTable, Attribute modAttr,
                                  Parameter param, int classCN,
                                  boolean allowEdit) {
    if (origTable!=null) {
      if (modAttr!=null) {
        // Names already set are kept; only missing ones are taken from the attribute and
        // parameter. The dependent type is always overwritten.
        if (depAttrName==null) depAttrName=modAttr.getName();
        depAttrType=modAttr.getType();
      }
      if (param!=null) {
        if (indepVarName==null) indepVarName=param.getName();
        boolean allValuesInteger=true;
        // The parameter counts as integer unless some Double or TimeCount value has a fractional
        // part. Integers and values of other types never disqualify it. Example: 2.0 keeps it
        // integer, 2.5 makes it real; a parameter with no values is integer.
        for (int i=0; i<param.getValueCount() && allValuesInteger; i++) {
          Object pVal=param.getValue(i);
          if (pVal instanceof Integer)
            continue;
          double dVal=Double.NaN;
          if (pVal instanceof Double)
            dVal=((Double)pVal).doubleValue();
          else
            if (pVal instanceof TimeCount)
              dVal=((TimeCount)pVal).getNumValue();
          if (Double.isNaN(dVal))
            continue;
          allValuesInteger=Math.ceil(dVal)==Math.floor(dVal);
        }
        if (allValuesInteger)
          indepVarType=AttributeTypes.integer;
      }
      // The default name is built after the variable names are settled so that it uses them.
      if (name==null)
        name="Variation of "+depAttrName+" depending on "+indepVarName;
      if (objSetName==null)
        objSetName=origTable.getGenericNameOfEntity();
      if (objSetName==null)
        objSetName=origTable.getName();
      if (classCN>=0 && classAttrName==null)
        classAttrName=origTable.getAttributeName(classCN);
    }

    Panel mainP=createInformationPanel(allowEdit);
    OKDialog okd=new OKDialog(CManager.getAnyFrame(),
                              (allowEdit)?"Check and edit the model information":
                              "Check the model information",true);
    okd.addContent(mainP);
    okd.show();
    // On cancel nothing is changed. With edits, blank fields keep the previous values.
    if (okd.wasCancelled())
      return false;
    if (allowEdit) {
      String str=tfModName.getText();
      if (str!=null) {
        str=str.trim();
        if (str.length()>0)
          name=str;
      }
      str=tfIndepVarName.getText();
      if (str!=null) {
        str=str.trim();
        if (str.length()>0)
          indepVarName=str;
      }
      str=tfDepAttrName.getText();
      if (str!=null) {
        str=str.trim();
        if (str.length()>0)
          depAttrName=str;
      }
      str=tfObjName.getText();
      if (str!=null) {
        str=str.trim();
        if (str.length()>0)
          objSetName=str;
      }
      // This field exists only when a class attribute name was known while building the panel.
      if (tfClassAttrName!=null) {
        str=tfClassAttrName.getText();
        if (str!=null) {
          str=str.trim();
          if (str.length()>0)
            classAttrName=str;
        }
      }
      str=tarAnnotation.getText();
      if (str!=null) {
        str=str.trim();
        if (str.length()>0)
          annotation=str;
      }
    }
    return true;
  }
  /**
  * Creates a panel showing the formal information about the model set.
  * If <allowEdit>, the information is given in text fields where the user may edit
  * it.
  */
  public Panel createInformationPanel(boolean allowEdit) {
    GridBagLayout gb=new GridBagLayout();
    GridBagConstraints c=new GridBagConstraints();
    c.weighty=1.0; c.fill=GridBagConstraints.HORIZONTAL;
    Panel p=new Panel(gb);
    Label lab=new Label("Model name:");
    c.gridwidth=1; c.weightx=0;
    gb.setConstraints(lab,c); p.add(lab);
    tfModName=new TextField(name,50);
    tfModName.setEditable(allowEdit);
    c.gridwidth=GridBagConstraints.REMAINDER; c.weightx=1;
    gb.setConstraints(tfModName,c); p.add(tfModName);

    lab=new Label("Independent variable (parameter):");
    // Width 2 here versus 1 for the other labels. The text field still takes the rest of the row
    // via REMAINDER.
    c.gridwidth=2; c.weightx=0;
    gb.setConstraints(lab,c); p.add(lab);
    tfIndepVarName=new TextField(indepVarName,50);
    tfIndepVarName.setEditable(allowEdit);
    c.gridwidth=GridBagConstraints.REMAINDER; c.weightx=1;
    gb.setConstraints(tfIndepVarName,c); p.add(tfIndepVarName);

    lab=new Label("Modelled (dependent) attribute:");
    c.gridwidth=2; c.weightx=0;
    gb.setConstraints(lab,c); p.add(lab);
    tfDepAttrName=new TextField(depAttrName,50);
    tfDepAttrName.setEditable(allowEdit);
    c.gridwidth=GridBagConstraints.REMAINDER; c.weightx=1;
    gb.setConstraints(tfDepAttrName,c); p.add(tfDepAttrName);

    lab=new Label("Objects described by the attribute:");
    c.gridwidth=1; c.weightx=0;
    gb.setConstraints(lab,c); p.add(lab);
    tfObjName=new TextField(objSetName,50);
    tfObjName.setEditable(allowEdit);
    c.gridwidth=GridBagConstraints.REMAINDER; c.weightx=1;
    gb.setConstraints(tfObjName,c); p.add(tfObjName);

    // Reset each time so that letUserCheckEdit does not read a field left from an earlier panel.
    tfClassAttrName=null;
    if (classAttrName!=null) {
      lab=new Label("Object classes:");
      c.gridwidth=1; c.weightx=0;
      gb.setConstraints(lab,c); p.add(lab);
      tfClassAttrName=new TextField(classAttrName,50);
      tfClassAttrName.setEditable(allowEdit);
      c.gridwidth=GridBagConstraints.REMAINDER; c.weightx=1;
      gb.setConstraints(tfClassAttrName,c); p.add(tfClassAttrName);
    }

    Panel pp=new Panel(new ColumnLayout());
    pp.add(p);
    pp.add(new Label("Annotation:",Label.CENTER));
    tarAnnotation=new java.awt.TextArea(annotation,5,50);
    tarAnnotation.setEditable(allowEdit);

    Panel mainP=new Panel(new BorderLayout());
    mainP.add(pp,BorderLayout.NORTH);
    mainP.add(tarAnnotation,BorderLayout.CENTER);
    return mainP;
  }

  /**
  * Creates a String containing the XML representation of the model set.
  */
  public String toXML() {
    return toXML(true);
  }
  /**
  * Creates a String containing the XML representation of the model set.
  * The parameter indicates whether the XML header (first line) is to be
  * written.
  */
  public String toXML(boolean writeHeader) {
    // No XML is produced for a set without models.
    if (modelDescriptors==null || modelDescriptors.isEmpty())
      return null;
    StringWriter writer=new StringWriter();
    if (writeHeader)
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
    // Each attribute of the root element is written on its own line, and only when set. Any type
    // other than integer is written as "real".
    writer.write("<NumDependencyModelSet");
    if (name!=null)
      writer.write(" name=\""+ModelledObjectInfo.escapeAttr(name)+"\"\r\n");
    if (objSetName!=null)
      writer.write(" objectSetName=\""+ModelledObjectInfo.escapeAttr(objSetName)+"\"\r\n");
    if (indepVarName!=null)
      writer.write(" independentVariableName=\""+ModelledObjectInfo.escapeAttr(indepVarName)+"\"\r\n");
    if (indepVarType!=0)
      writer.write(" independentVariableType=\""+
              ((indepVarType==AttributeTypes.integer)?"integer":"real")+"\"\r\n");
    if (depAttrName!=null)
      writer.write(" dependentVariableName=\""+ModelledObjectInfo.escapeAttr(depAttrName)+"\"\r\n");
    if (depAttrType!=0)
      writer.write(" dependentVariableType=\""+
                   ((depAttrType==AttributeTypes.integer)?"integer":"real")+"\"\r\n");
    if (classAttrName!=null)
      writer.write(" classAttributeName=\""+ModelledObjectInfo.escapeAttr(classAttrName)+"\"\r\n");
    writer.write(" >\r\n\r\n");

    if (annotation!=null) {
      writer.write("  <Annotation>\r\n");
      writer.write(ModelledObjectInfo.escapeAttr(annotation));
      writer.write("\r\n  </Annotation>\r\n");
    }

    writer.write("<Models>\r\n");
    // Descriptors are written in Hashtable order, not sorted by class.
    Enumeration eMod=modelDescriptors.elements();
    while (eMod.hasMoreElements()) {
      DependencyModelDescriptor md=(DependencyModelDescriptor)eMod.nextElement();
      String str=md.toXML();
      if (str!=null)
        writer.write(str+"\r\n");
    }
    writer.write("</Models>\r\n");
    // Null entries in objInfos are skipped.
    if (objInfos!=null) {
      writer.write("<ModelledObjects>\r\n");
      for (int i=0; i<objInfos.length; i++)
        if (objInfos[i]!=null)
          writer.write("  "+objInfos[i].toXML()+"\r\n");
      writer.write("</ModelledObjects>\r\n");
    }

    writer.write("</NumDependencyModelSet>\r\n\r\n");
    return writer.toString();
  }

  /**
  * Returns true if this model set may be possibly created from the given
  * XML-document. This is done by checking whether the document contains
  * a relevant element (but not thoroughly checking its properties).
  */
  public boolean canRestoreFromXML(Document doc) {
    if (doc==null)
      return false;
    // The set element is searched among the children of the document element, not the root itself.
    // Both it and a Models child must exist.
    Element mainElem=XMLUtil.getElementByTagName(doc.getDocumentElement().getChildNodes(),
                                "NumDependencyModelSet");
    if (mainElem==null)
      return false;
    Element modelElem=XMLUtil.getElementByTagName(mainElem.getChildNodes(),"Models");
    if (modelElem==null)
      return false;
    return true;
  }

  /**
  * Restores the model set (and in turn all contained model descriptors etc.)
  * from an XML document
  */
  public boolean restoreFromXML(Document doc) {
    if (doc==null)
      return false;
    Element mainElem=XMLUtil.getElementByTagName(doc.getDocumentElement().getChildNodes(),
                                                 "NumDependencyModelSet");
    return restoreFromElement(mainElem);
  }

  /**
  * Restores the model set (and in turn all contained model descriptors etc.)
  * from an element of an XML document
  */
  public boolean restoreFromElement(Element mainElem) {
    err=null;

    if (mainElem==null) {
      err="No element with the tag <NumDependencyModelSet> found!";
      return false;
    }
    if (mainElem.hasAttribute("name"))
      setName(mainElem.getAttribute("name"));
    if (mainElem.hasAttribute("objectSetName"))
      objSetName=mainElem.getAttribute("objectSetName");
    if (mainElem.hasAttribute("independentVariableName"))
      indepVarName=mainElem.getAttribute("independentVariableName");
    if (mainElem.hasAttribute("independentVariableType"))
      indepVarType=XMLUtil.getTypeFromString(mainElem.getAttribute("independentVariableType"));
    // Any type other than integer, including a missing attribute, is normalised to real, mirroring
    // what toXML writes.
    if (indepVarType!=AttributeTypes.integer)
      indepVarType=AttributeTypes.real;
    if (mainElem.hasAttribute("dependentVariableName"))
      depAttrName=mainElem.getAttribute("dependentVariableName");
    if (mainElem.hasAttribute("dependentVariableType"))
      depAttrType=XMLUtil.getTypeFromString(mainElem.getAttribute("dependentVariableType"));
    if (depAttrType!=AttributeTypes.integer)
      depAttrType=AttributeTypes.real;
    if (mainElem.hasAttribute("classAttributeName"))
      classAttrName=mainElem.getAttribute("classAttributeName");
    NodeList children=mainElem.getChildNodes();
    // Previously held descriptors are discarded; only models read from this element remain.
    modelDescriptors=new Hashtable();
    Vector vObj=new Vector(200,200);
    for (int i=0; i<children.getLength(); i++)
      if (children.item(i)!=null && children.item(i).getNodeType()==Node.ELEMENT_NODE) {
        Element child=(Element)children.item(i);
        if (child.getTagName().equalsIgnoreCase("Annotation"))
          annotation=XMLUtil.getTextFromNode(child);
        else
        if (child.getTagName().equalsIgnoreCase("Models")) {
          NodeList modNodes=child.getChildNodes();
          for (int j=0; j<modNodes.getLength(); j++)
            if (modNodes.item(j)!=null && modNodes.item(j).getNodeType()==Node.ELEMENT_NODE) {
              Element modElem=(Element)modNodes.item(j);
              DependencyModelDescriptor md=new DependencyModelDescriptor();
              // A descriptor without a class name is stored under "all". The set-wide variable
              // names are copied into every descriptor, overriding anything read for it.
              if (md!=null && md.restoreFromXML(modElem)) {
                String className=md.className;
                if (className==null)
                  className="all";
                md.indepVarName=indepVarName;
                md.depVarName=depAttrName;
                modelDescriptors.put(className,md);
              }
            }
        }
        else
        if (child.getTagName().equalsIgnoreCase("ModelledObjects")) {
          NodeList objNodes=child.getChildNodes();
          for (int j=0; j<objNodes.getLength(); j++)
            if (objNodes.item(j)!=null && objNodes.item(j).getNodeType()==Node.ELEMENT_NODE) {
              Element objElem=(Element)objNodes.item(j);
              // Only children tagged Object (any case) are read. Entries that fail to restore are
              // dropped.
              if (objElem.getTagName().equalsIgnoreCase("Object")) {
                ModelledObjectInfo oInfo=new ModelledObjectInfo();
                if (oInfo.restoreFromXML(objElem))
                  vObj.addElement(oInfo);
              }
            }
        }
      }

    // objInfos is replaced only when at least one object was read. Otherwise an earlier array
    // stays.
    if (vObj.size()>0) {
      objInfos=new ModelledObjectInfo[vObj.size()];
      for (int i=0; i<vObj.size(); i++)
        objInfos[i]=(ModelledObjectInfo)vObj.elementAt(i);
    }
    // Success means at least one model was restored. Objects and annotation alone do not count.
    return !modelDescriptors.isEmpty();
  }
}
