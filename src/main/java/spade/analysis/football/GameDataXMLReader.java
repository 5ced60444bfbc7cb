/*
 * Reads an XML file chosen by the user and loads one of three kinds of content into the core's
 * DataLoader. Position frame sets become player and ball trajectory layers, match information
 * becomes team, player and staff tables, and Event elements become event tables plus point and
 * vector layers. run parses the document and checks for Positions, then MatchInformation, then
 * Event elements, taking only the first kind it finds. The event path walks the Event elements
 * twice: the first pass gathers tag paths, attribute names, coordinate minima and the time range,
 * and the second fills records into tables built from that. Shared helpers read attributes
 * case-insensitively and signal a missing or unparsable value with NaN, Long.MIN_VALUE or null.
 */
package spade.analysis.football;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.GetPathDlg;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IntArray;
import spade.lib.util.ObjectWithCount;
import spade.lib.util.StringUtil;
import spade.time.Date;
import spade.time.TimeCount;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.TimeUtil;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.SpatialEntity;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DMovingObject;
import spade.vis.dmap.DrawingParameters;
import spade.vis.geometry.RealLine;
import spade.vis.geometry.RealPoint;

/**
 * Analysis tool started through run; it stores the core there because every loading method later
 * takes its DataLoader from it, so run must come before any of them.
 */
public class GameDataXMLReader extends BaseAnalyser {

  /**
   * Ends silently when the path dialog yields null, and with an error message when the file cannot
   * be opened or parsed.
   */
  public void run(ESDACore core) {
    this.core=core;
    GetPathDlg fd=new GetPathDlg(getFrame(),"Select an XML file with data");
    fd.setFileMask("*.xml");
    fd.setVisible(true);
    String path=fd.getPath();
    if (path==null) return;
    // The stream is opened in its own try block, so a missing or unreadable file is reported and
    // run returns before any parser is built.
    FileInputStream fis=null;
    Document doc;
    try {
      fis=new FileInputStream(path);
      doc=null;
    } catch (Exception ex) {
      showMessage("Error: "+ex.toString(),true);
      ex.printStackTrace();
      return;
    }
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or load external DTDs
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(fis);
      doc.getDocumentElement().normalize();
    } catch (SAXParseException err) {
      System.out.println(
          "** Parsing error" + ", line "
              + err.getLineNumber() + ", uri " + err.getSystemId());
      System.out.println("   " + err.getMessage());
      showMessage(err.getMessage(),true);

    } catch (SAXException e) {
      Exception x = e.getException ();
      ((x == null) ? e : x).printStackTrace ();

    } catch (Throwable t) {
      t.printStackTrace ();
    }
    // The stream is closed whether parsing succeeded or not, and a failure to close is ignored.
    try { fis.close(); } catch (IOException ioe) {}
    if (doc==null) {
      showMessage("Failed to read data from the file!",true);
      return;
    }
    showMessage("Loaded XML text from the file!",false);

    // Only the direct children of the root element are searched for Positions and
    // MatchInformation.
    NodeList childNodes=doc.getDocumentElement().getChildNodes();
    if (childNodes==null || childNodes.getLength()<1) {
      showMessage("No XML nodes in the document!",true);
      return;
    }
    // Positions is checked first, so a file holding both positions and events is read only for
    // trajectories. The instanceof test is needed because the element's children are iterated
    // through a NodeList cast; when it fails the branch is skipped.
    Element mainElement=getElementByTagName(childNodes,"Positions");
    if (mainElement!=null  && mainElement instanceof NodeList) {
      // Positions (trajectories)
      getPositions((NodeList)mainElement);
      return;
    }
    // Teams must be a direct child of MatchInformation; if it is missing, run stops with a message
    // instead of going on to look for events.
    mainElement=getElementByTagName(childNodes,"MatchInformation");
    if (mainElement!=null  && mainElement instanceof NodeList) {
      // team information
      mainElement=getElementByTagName((NodeList)mainElement, "Teams");
      if (mainElement==null || !(mainElement instanceof NodeList)) {
        showMessage("No teams information found!",true);
        return;
      }
      getTeamsInfo((NodeList)mainElement);
      return;
    }
    // Unlike the checks above, getElementsByTagName searches all descendants of the root. If no
    // Event is found either, run ends without any message.
    NodeList evList=doc.getDocumentElement().getElementsByTagName("Event");
    if (evList!=null && evList.getLength()>0) {
      // events
      getEvents(evList);
      return;
    }
  }

  /**
   * Builds up to three event tables, split by whether an event has no position, one position or a
   * position plus a source position. The user first picks event types from the tag paths found,
   * may have second-half coordinates rotated, and then each kept event becomes one record. Point
   * and vector tables also get map layers linked to them.
   */
  protected void getEvents(NodeList evList) {
    if (evList==null || evList.getLength()<1) {
      showMessage("No events found!",true);
      return;
    }
    // first find out the event types and their frequencies
    Vector<ObjectWithCount> eventTags=new Vector(50,50);
    // Largest number of distinct tag paths in a single Event; it is only reported, never used to
    // filter.
    int maxNEmbeddedEvents=0;
    for (int ie=0; ie<evList.getLength(); ie++)
      if (evList.item(ie)!=null && evList.item(ie).getNodeType()== Node.ELEMENT_NODE) {
        Element evElement=(Element)evList.item(ie);
        if (evElement.getTagName().equals("Event")) {
          Vector<String> tags=getChildrenTagNames(evElement);
          if (tags!=null) {
            if (tags.size()>maxNEmbeddedEvents)
              maxNEmbeddedEvents=tags.size();
            for (int it=0; it<tags.size(); it++) {
              int idx= ObjectWithCount.findObjectInList(tags.elementAt(it),eventTags);
              if (idx<0)
                eventTags.addElement(new ObjectWithCount(tags.elementAt(it),1,true));
              else
                eventTags.elementAt(idx).add();
            }
          }
        }
      }
    if (eventTags.isEmpty()) {
      showMessage("No specific event tags found!",true);
      return;
    }
    showMessage("Maximal N of embedded event descriptions within an <Event> tag ="+maxNEmbeddedEvents,false);
    System.out.println("Maximal N of embedded event descriptions within an <Event> tag ="+maxNEmbeddedEvents);
    // Both this sort and the one after the dialog use ObjectWithCount ordering; the second runs
    // with compareObjectsFirst cleared on every entry.
    Collections.sort(eventTags);
    // ask which of the event types to extract
    final List tagList=new List(Math.min(20,eventTags.size()+1),true);
    for (int i=0; i<eventTags.size(); i++)
      tagList.add(eventTags.elementAt(i).obj.toString()+": "+eventTags.elementAt(i).count+" times");
    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the event types to extract:"),BorderLayout.NORTH);
    mainP.add(tagList,BorderLayout.CENTER);
    Panel bp=new Panel(new FlowLayout(FlowLayout.CENTER,50,2));
    Button b=new Button("Select all");
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        for (int i=0; i<tagList.getItemCount(); i++)
          tagList.select(i);
      }
    });
    bp.add(b);
    b=new Button("Deselect all");
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        for (int i=0; i<tagList.getItemCount(); i++)
          tagList.deselect(i);
      }
    });
    bp.add(b);
    mainP.add(bp,BorderLayout.SOUTH);
    OKDialog dia=new OKDialog(getFrame(),"Select event types",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled()) return;
    int idxs[]=tagList.getSelectedIndexes();
    // A selection of none or of every type keeps all types. For example, with 5 types, picking 2
    // keeps those 2, while picking 0 or 5 keeps all 5.
    if (idxs!=null && idxs.length>0 && idxs.length<eventTags.size()) {
      Vector<ObjectWithCount> et=new Vector(idxs.length);
      for (int i=0; i<idxs.length; i++)
        et.addElement(eventTags.elementAt(idxs[i]));
      eventTags=et;
    }
    for (int i=0; i<eventTags.size(); i++)
      eventTags.elementAt(i).compareObjectsFirst=false;
    Collections.sort(eventTags);

    // find out the attributes of the events
    float minX=Float.NaN, minY=Float.NaN;
    TimeMoment minTime=null, maxTime=null, t2Half=null;
    Vector<ObjectWithCount> attrNames1pos=new Vector(50,50);
    Vector<ObjectWithCount> attrNames2pos=new Vector(50,50);
    Vector<ObjectWithCount> attrNames0pos=new Vector(50,50);
    for (int ie=0; ie<evList.getLength(); ie++)
      if (evList.item(ie)!=null && evList.item(ie).getNodeType()== Node.ELEMENT_NODE) {
        Element evElement=(Element)evList.item(ie);
        if (evElement.getTagName().equals("Event")) {
          Vector<Element> evDetails=getEmbeddedElementSequence(evElement);
          if (evDetails==null) continue;
          // Element 0 of the embedded sequence is the first child element of the Event. A KickOff
          // whose GameSection contains "half" fixes the time anchors. A first-half kick-off resets
          // both minTime and maxTime to its time, so times met earlier in document order are
          // dropped from the range. A second-half kick-off gives t2Half.
          if (evDetails.elementAt(0).getTagName().equals("KickOff")) {
            String aVal=evDetails.elementAt(0).getAttribute("GameSection");
            if (aVal!=null && aVal.toLowerCase().contains("half")) {
              TimeMoment t=getTimeAttrValue(evElement,"EventTime");
              if (t!=null) {
                if (aVal.contains("1") || aVal.toLowerCase().contains("first")) {
                  maxTime=t; minTime=t;
                } else
                if (aVal.contains("2") || aVal.toLowerCase().contains("second"))
                  t2Half=t;
              }
            }
          }
          // Events with no selected tag path add nothing to the coordinate minima, the time range
          // or the attribute names.
          String tag=selectedEventTag(evElement,eventTags);
          if (tag==null)
            continue;
          float x1=getFloatAttrValue(evElement,"X-Position"),
              y1=getFloatAttrValue(evElement,"Y-Position"),
              x2=getFloatAttrValue(evElement,"X-Source-Position"),
              y2=getFloatAttrValue(evElement,"Y-Source-Position");
          // has2pos also needs has1pos, so an event with only source coordinates counts as having
          // no position.
          boolean has1pos=!Float.isNaN(x1) && !Float.isNaN(y1);
          boolean has2pos=has1pos && !Float.isNaN(x2) && !Float.isNaN(y2);
          if (has1pos) {
            if (Float.isNaN(minX) || minX>x1)
              minX=x1;
            if (Float.isNaN(minY) || minY>y1)
              minY=y1;
          }
          if (has2pos) {
            if (Float.isNaN(minX) || minX>x2)
              minX=x2;
            if (Float.isNaN(minY) || minY>y2)
              minY=y2;
          }
          // The else-if chain is enough because minTime never exceeds maxTime. A kick-off event
          // passes through here too, so its own time re-enters the range right after the reset.
          TimeMoment t=getTimeAttrValue(evElement,"EventTime");
          if (t!=null) {
            if (minTime==null) {
              maxTime=t; minTime=t;
            } else
            if (t.compareTo(maxTime)>0)
              maxTime=t;
            else
            if (t.compareTo(minTime)<0)
              minTime=t;
          }
          // Attribute names are gathered per position class from every embedded element, but not
          // from the Event element itself. Each table therefore gets columns only for names seen
          // in its own events.
          Vector<ObjectWithCount> attrNames=(has2pos)?attrNames2pos:(has1pos)?attrNames1pos:attrNames0pos;
          for (int j=0; j<evDetails.size(); j++) {
            NamedNodeMap attr=evDetails.elementAt(j).getAttributes();
            if (attr==null) continue;
            for (int i=0; i<attr.getLength(); i++) {
              Node aNode=attr.item(i);
              if (aNode.getNodeType()!=Node.ATTRIBUTE_NODE) continue;
              String name=aNode.getNodeName();
              int idx= ObjectWithCount.findObjectInList(name,attrNames);
              if (idx>=0)
                attrNames.elementAt(idx).add();
              else
                attrNames.addElement(new ObjectWithCount(name,1));
            }
          }
        }
      }
    Collections.sort(attrNames0pos);
    Collections.sort(attrNames1pos);
    Collections.sort(attrNames2pos);
    // is it necessary to transform coordinates?
    float xShift=0, yShift=0;
    // When both minima are at least -5, the coordinates are taken to start at a pitch corner and
    // are shifted to centre them. For example, x 0..105 becomes -52.5..52.5 and y 0..68 becomes
    // -34..34.
    if (minX>=-5 && minY>=-5) {
      xShift=-52.5f; yShift=-34f;
    }
    // maxTime and minTime are always set together, so maxTime being null means no event had a
    // time. The difference is taken at precision 't', and the message reports it as minutes. The
    // rotation question appears only with a second-half kick-off or a difference of at least 60.
    long tDiff=(maxTime==null)?0:maxTime.subtract(minTime,'t');
    if (t2Half!=null || tDiff>=60) {
      String txt="Event times: from "+minTime+" to "+maxTime+", difference in minutes = "+tDiff+".";
      if (t2Half!=null)
        txt+="\nRetrieved start time of the second half: "+t2Half+".";
      if (Dialogs.askYesOrNo(getFrame(), txt+
            "\n\n Transform the coordinates of the events of the second half of the game (to swap the pitch halves?)",
            "Transform coordinates?")) {
        // With no kick-off found, the start of the second half is estimated as maxTime minus half
        // the difference. For tDiff 100 that is 50 units before the last event. The precision is
        // switched to 't' for the add so the units match tDiff, then restored.
        if (t2Half==null) {
          // estimate the start of the second half as the middle of the time range and let the user correct it
          t2Half=maxTime;
          char pr=t2Half.getPrecision();
          t2Half.setPrecision('t');
          t2Half.add(-tDiff/2);
          t2Half.setPrecision(pr);
          boolean got=false;
          // Repeats until setMoment accepts the entered text as a time.
          while (!got) {
            String str=Dialogs.askForStringValue(getFrame(),
                "Approximate start time of the second half?", t2Half.toString(),
                txt, "Rotate 2nd half events", false);
            got=t2Half.setMoment(str);
            if (!got)
              showMessage("Could not transform the text to a valid date/time!", true);
          }
        }
      } else {
        // Declining clears t2Half, so no events are rotated even when a kick-off time was found.
        t2Half=null;
      }
    }
    // create tables for event attributes
    DataTable evData0pos=new DataTable();
    DataTable evData1pos=new DataTable();
    DataTable evData2pos=new DataTable();
    evData0pos.setName("Events (no positions)");
    evData1pos.setName("Point events");
    evData2pos.setName("Vector events");
    for (int i=0; i<3; i++) {
      DataTable evData=(i==0)?evData0pos:(i==1)?evData1pos:evData2pos;
      evData.addAttribute("EventId", "EventId",AttributeTypes.character);
      evData.addAttribute("EventType","EventType",AttributeTypes.character);
      evData.addAttribute("EventTime","EventTime",AttributeTypes.time);
      if (i>0) {
        evData.addAttribute("X-Position", "X-Position", AttributeTypes.real);
        evData.addAttribute("Y-Position", "Y-Position", AttributeTypes.real);
        if (i>1) {
          evData.addAttribute("X-Source-Position", "X-Source-Position", AttributeTypes.real);
          evData.addAttribute("Y-Source-Position", "Y-Source-Position", AttributeTypes.real);
        }
      }
    }
    // Index of the first extra column in each table: 3, 5 and 7 at this point, before any extra
    // columns are added.
    int addAttrIdx0[]={evData0pos.getAttrCount(),evData1pos.getAttrCount(),evData2pos.getAttrCount()};
    for (int k=0; k<3; k++) {
      DataTable evData=(k==0)?evData0pos:(k==1)?evData1pos:evData2pos;
      Vector<ObjectWithCount> attrNames=(k==0)?attrNames0pos:(k==1)?attrNames1pos:attrNames2pos;
      for (int i=0; i<attrNames.size(); i++) {
        String aName=attrNames.elementAt(i).obj.toString();
        // Column type comes from the name alone: names with "X-", "Y-", "Position" or "Angle" are
        // real, "BallPossessionPhase" is integer, and everything else is character.
        boolean isReal=aName.contains("X-") || aName.contains("Y-") || aName.contains("Position") || aName.contains("Angle");
        boolean isInteger=!isReal && aName.contains("BallPossessionPhase");
        evData.addAttribute(evData.makeUniqueAttrName(aName), evData.makeUniqueAttrIdForName(aName),
            (isReal)?AttributeTypes.real:(isInteger)?AttributeTypes.integer:AttributeTypes.character);
      }
    }
    // The second pass classifies each event exactly as the first pass did. Each record therefore
    // lands in the table whose extra columns were built from the same events.
    for (int ie=0; ie<evList.getLength(); ie++)
      if (evList.item(ie)!=null && evList.item(ie).getNodeType()== Node.ELEMENT_NODE) {
        Element evElement=(Element)evList.item(ie);
        if (evElement.getTagName().equals("Event")) {
          Vector<Element> evDetails=getEmbeddedElementSequence(evElement);
          if (evDetails==null) continue;
          String tag=selectedEventTag(evElement,eventTags);
          if (tag==null)
            continue;
          float x1=getFloatAttrValue(evElement,"X-Position"),
              y1=getFloatAttrValue(evElement,"Y-Position"),
              x2=getFloatAttrValue(evElement,"X-Source-Position"),
              y2=getFloatAttrValue(evElement,"Y-Source-Position");
          boolean has1pos=!Float.isNaN(x1) && !Float.isNaN(y1);
          boolean has2pos=has1pos && !Float.isNaN(x2) && !Float.isNaN(y2);
          // The shift is applied before rotation so that negating both coordinates turns the point
          // 180 degrees around the pitch centre. Without the shift it would turn around the corner
          // origin.
          if (has1pos && xShift!=0) {
            x1+=xShift; y1+=yShift;
          }
          if (has2pos && xShift!=0) {
            x2+=xShift; y2+=yShift;
          }
          DataTable evData=(has2pos)?evData2pos:(has1pos)?evData1pos:evData0pos;

          // Element.getAttribute yields an empty string, not null, for a missing attribute, so an
          // event without an EventId still gets a record.
          String val=evElement.getAttribute("EventId");
          DataRecord rec=new DataRecord(val);
          evData.addDataRecord(rec);
          rec.setAttrValue(val,0);
          rec.setAttrValue(tag,1);
          TimeMoment t=getTimeAttrValue(evElement,"EventTime");
          // The record is stamped with a single instant; t may be null when EventTime is missing
          // or empty.
          rec.setTimeReference(new TimeReference(t,t));
          rec.setAttrValue(t,2);
          // Only events at or after the second-half start are rotated, and events without a time
          // are never rotated.
          if (has1pos && t2Half!=null && t!=null && t.compareTo(t2Half)>=0) {
            // rotate!
            x1=-x1; y1=-y1;
            if (has2pos) {
              x2=-x2; y2=-y2;
            }
          }
          if (has1pos) {
            rec.setNumericAttrValue(x1,StringUtil.floatToStr(x1,2),3);
            rec.setNumericAttrValue(y1,StringUtil.floatToStr(y1,2),4);
          }
          if (has2pos) {
            rec.setNumericAttrValue(x2,StringUtil.floatToStr(x2,2),5);
            rec.setNumericAttrValue(y2,StringUtil.floatToStr(y2,2),6);
          }
          // Every extra column is looked up by name in each embedded element, so a later element
          // overwrites an earlier one. Numeric cells change only when the value parses. Character
          // cells take the value from getAttribute, which is empty when the attribute is absent.
          int aIdx0=addAttrIdx0[(has2pos)?2:(has1pos)?1:0];
          for (int i=0; i<evDetails.size(); i++) {
            Element evD=evDetails.elementAt(i);
            for (int j=aIdx0; j<evData.getAttrCount(); j++) {
              String aName=evData.getAttributeName(j);
              if (evData.isAttributeNumeric(j)) {
                float fval=getFloatAttrValue(evD,aName);
                if (!Float.isNaN(fval))
                  rec.setNumericAttrValue(fval,evD.getAttribute(aName),j);
              } else {
                val=evD.getAttribute(aName);
                if (val!=null)
                  rec.setAttrValue(val,j);
              }
            }
          }
        }
      }
    // add tables and layers to the system
    DataLoader dataLoader=core.getDataLoader();
    // Columns are removed from the last to the first so that each removal leaves the indices still
    // to be checked unchanged.
    if (evData0pos.hasData()) {
      // remove empty columns
      for (int i=evData0pos.getAttrCount()-1; i>=0; i--)
        if (evData0pos.isColumnEmpty(i))
          evData0pos.removeAttribute(i);
      dataLoader.addTable(evData0pos);
      dataLoader.processTimeReferencedObjectSet(evData0pos);
    }
    if (evData1pos.hasData()) {
      // remove empty columns
      for (int i=evData1pos.getAttrCount()-1; i>=0; i--)
        if (evData1pos.isColumnEmpty(i))
          evData1pos.removeAttribute(i);
      // Each record becomes one point object at columns 3 and 4, sharing the record's time
      // reference and holding the record as thematic data.
      Vector<DGeoObject> evObjects=new Vector(evData1pos.getDataItemCount());
      for (int i=0; i<evData1pos.getDataItemCount(); i++) {
        DataRecord rec=evData1pos.getDataRecord(i);
        SpatialEntity spe=new SpatialEntity(rec.getId());
        spe.setTimeReference(rec.getTimeReference());
        double x=rec.getNumericAttrValue(3), y=rec.getNumericAttrValue(4);
        spe.setGeometry(new RealPoint(x,y));
        spe.setThematicData(rec);
        DGeoObject obj=new DGeoObject();
        obj.setup(spe);
        evObjects.addElement(obj);
      }

      DGeoLayer evLayer=new DGeoLayer();
      evLayer.setGeographic(false);
      evLayer.setType('P');
      evLayer.setName("Point events");
      evLayer.setGeoObjects(evObjects, true);
      evLayer.setHasMovingObjects(false);
      evLayer.setDataTable(evData1pos);
      DrawingParameters dp=evLayer.getDrawingParameters();
      if (dp==null) {
        dp=new DrawingParameters();
        evLayer.setDrawingParameters(dp);
      }
      dp.lineColor= Color.red.brighter();
      dp.fillColor= Color.orange.brighter();
      dp.transparency=50;
      dp.fillContours=false;
      // The table takes the layer's entity set identifier before setLink joins them, and time
      // processing runs only after the link is made.
      dataLoader.addMapLayer(evLayer,-1);
      int tblN=dataLoader.addTable(evData1pos);
      evData1pos.setEntitySetIdentifier(evLayer.getEntitySetIdentifier());
      dataLoader.setLink(evLayer,tblN);
      evLayer.setLinkedToTable(true);
      dataLoader.processTimeReferencedObjectSet(evLayer);
    }
    if (evData2pos.hasData()) {
      // remove empty columns
      for (int i=evData2pos.getAttrCount()-1; i>=0; i--)
        if (evData2pos.isColumnEmpty(i))
          evData2pos.removeAttribute(i);
      Vector<DGeoObject> evObjects=new Vector(evData2pos.getDataItemCount());
      for (int i=0; i<evData2pos.getDataItemCount(); i++) {
        DataRecord rec=evData2pos.getDataRecord(i);
        SpatialEntity spe=new SpatialEntity(rec.getId());
        spe.setTimeReference(rec.getTimeReference());
        // Columns 3 and 4 (the event position) become the line's end and columns 5 and 6 (the
        // source position) its start, so each line runs from source to event position.
        double x2=rec.getNumericAttrValue(3), y2=rec.getNumericAttrValue(4),
            x1=rec.getNumericAttrValue(5), y1=rec.getNumericAttrValue(6);
        RealLine line=new RealLine();
        line.setup((float)x1,(float)y1,(float)x2,(float)y2);
        spe.setGeometry(line);
        spe.setThematicData(rec);
        DGeoObject obj=new DGeoObject();
        obj.setup(spe);
        evObjects.addElement(obj);
      }

      DGeoLayer evLayer=new DGeoLayer();
      evLayer.setGeographic(false);
      evLayer.setType('L');
      evLayer.setName("Vector events");
      evLayer.setGeoObjects(evObjects, true);
      evLayer.setHasMovingObjects(false);
      evLayer.setDataTable(evData2pos);
      DrawingParameters dp=evLayer.getDrawingParameters();
      if (dp==null) {
        dp=new DrawingParameters();
        evLayer.setDrawingParameters(dp);
      }
      dp.lineColor= Color.blue.brighter();
      dp.fillColor= Color.orange.brighter();
      dp.transparency=50;
      dp.fillContours=false;
      dp.linkLineStyle=0;
      dp.lineWidth=2;
      dataLoader.addMapLayer(evLayer,-1);
      int tblN=dataLoader.addTable(evData2pos);
      evData2pos.setEntitySetIdentifier(evLayer.getEntitySetIdentifier());
      dataLoader.setLink(evLayer,tblN);
      evLayer.setLinkedToTable(true);
      dataLoader.processTimeReferencedObjectSet(evLayer);
    }
  }

  /**
   * The event type key: the first root-to-leaf tag path of evElement that is among eventTags, or
   * null. For example, <Event><Play><Pass/></Play></Event> gives "Play---Pass". It must match
   * the names collected in the first pass.
   */
  private String selectedEventTag(Element evElement, Vector<ObjectWithCount> eventTags) {
    Vector<String> paths=getChildrenTagNames(evElement);
    // Paths are tried in document order, so an event holding several selected paths is typed by
    // its earliest one.
    for (int j=0; paths!=null && j<paths.size(); j++)
      if (ObjectWithCount.findObjectInList(paths.elementAt(j),eventTags)>=0)
        return paths.elementAt(j);
    return null;
  }

  /**
   * Recursively lists the tag paths from each child element down to every element without element
   * children, joined with "---" and without duplicates. For example,
   * <Event><A><B/><C/></A><D/></Event> gives "A---B", "A---C" and "D".
   */
  protected Vector<String> getChildrenTagNames(Element el) {
    if (el==null) return null;
    NodeList children=el.getChildNodes();
    if (children==null || children.getLength()<1)
      return null;
    Vector<String> tags=new Vector(children.getLength(),10);
    for (int i=0; i<children.getLength(); i++)
      if (children.item(i)!=null && children.item(i).getNodeType()== Node.ELEMENT_NODE) {
        Element child=(Element)children.item(i);
        String tag=child.getTagName();
        Vector<String> childrenTags=getChildrenTagNames(child);
        if (childrenTags==null) {
          if (!tags.contains(tag))
            tags.addElement(tag);
        } else
          for (int it=0; it<childrenTags.size(); it++) {
            String tt=tag+"---"+childrenTags.elementAt(it);
            if (!tags.contains(tt))
              tags.addElement(tt);
          }
      }
    // Returning null instead of an empty vector lets the recursive caller treat this element as a
    // leaf and keep its bare tag.
    if (tags.isEmpty()) return null;
    return tags;
  }

  /**
   * Returns every descendant element of el in depth-first pre-order, without el itself, or null
   * when there are none. For <Event><A><B/></A><D/></Event> it gives A, B, D; getEvents relies on
   * element 0 being the first child.
   */
  protected Vector<Element> getEmbeddedElementSequence(Element el) {
    if (el==null) return null;
    NodeList children=el.getChildNodes();
    if (children==null || children.getLength()<1)
      return null;
    Vector<Element> sequence=new Vector(5,5);
    for (int i=0; i<children.getLength(); i++)
      if (children.item(i)!=null && children.item(i).getNodeType()== Node.ELEMENT_NODE) {
        Element child=(Element)children.item(i);
        sequence.addElement(child);
        Vector<Element> subSequence=getEmbeddedElementSequence(child);
        if (subSequence!=null)
          for (int j=0; j<subSequence.size(); j++)
            sequence.addElement(subSequence.elementAt(j));
      }
    if (sequence.isEmpty()) return null;
    return sequence;
  }

  /**
   * Each FrameSet child becomes one trajectory through getTrajectory, going to the ball tables
   * when TeamId is "ball" (any case) and to the player tables otherwise. The FrameSet attributes
   * fill a general record per trajectory. Optionally, per-half pieces with equal identifiers are
   * concatenated. The resulting layers are linked to their general tables, with per-position
   * tables attached as state data.
   */
  protected void getPositions(NodeList posElement) {
    if (posElement==null) return;

    DataTable trData=new DataTable();
    trData.setName("Trajectories: general data");
    DataTable posTable=new DataTable();
    posTable.setName("Positions of trajectories: attributes");
    posTable.setNatureOfItems(5);

    DataTable ballData=new DataTable();
    ballData.setName("Ball trajectory: general data");
    DataTable ballPosTable=new DataTable();
    ballPosTable.setName("Positions of the ball: attributes");
    ballPosTable.setNatureOfItems(5);

    Vector<DMovingObject> trajectories=new Vector(60,10);
    Vector<DMovingObject> ballTrajectories=new Vector(5,5);
    Vector<TimeReference> trTimes=new Vector(60,10), ballTrTimes=new Vector(5,5);

    // A single column index shared by player and ball tables. It is set when a GameSection or
    // GameHalf column is first created in either table and stays -1 until then.
    int gameHalfCN=-1;
    for (int nodeIdx=0; nodeIdx<posElement.getLength(); nodeIdx++)
      if (posElement.item(nodeIdx)!=null && posElement.item(nodeIdx).getNodeType()== Node.ELEMENT_NODE) {
        Element element=(Element) posElement.item(nodeIdx);
        if (element.getTagName().equalsIgnoreCase("FrameSet")) {
          boolean isBall=false, secondHalf=false;
          String teamId=element.getAttribute("TeamId");
          isBall=(teamId!=null && teamId.equalsIgnoreCase("ball"));
          DataTable trTable=(isBall)?ballData:trData;
          // The identifier comes from the table's current record count plus one, padded to three
          // characters with '0'.
          DataRecord trRec = new DataRecord(StringUtil.padString(Integer.toString(trTable.getDataItemCount()+1), '0', 3, true));
          // The record uses the table's attribute list, and the loop below adds new attributes to
          // the table while filling it.
          trRec.setAttrList(trTable.getAttrList());
          Element frameSet=element;
          NamedNodeMap attrList=frameSet.getAttributes();
          if (attrList!=null)
            for (int i=0; i<attrList.getLength(); i++) {
              Node attrNode=attrList.item(i);
              if (attrNode.getNodeType()==Node.ATTRIBUTE_NODE) {
                String attrName=attrNode.getNodeName();
                int aIdx=trTable.findAttrByName(attrName);
                if (aIdx<0) {
                  aIdx=trTable.getAttrCount();
                  trTable.addAttribute(attrName,attrName,AttributeTypes.character);
                  if (attrName.equalsIgnoreCase("GameSection") ||
                      attrName.equalsIgnoreCase("GameHalf"))
                    gameHalfCN=aIdx;
                }
                String value=((Attr)attrNode).getValue();
                if (value!=null) {
                  trRec.setAttrValue(value, aIdx);
                  // Case-sensitive: "secondHalf" or any value containing '2' marks the second
                  // half, and then getTrajectory negates every position.
                  if (aIdx==gameHalfCN)
                    secondHalf=value.startsWith("second") ||
                        value.indexOf('2')>=0;
                }
              }
            }
          DMovingObject mObj=getTrajectory(trRec.getId(), (NodeList)frameSet,
              secondHalf,(isBall)?ballPosTable:posTable);
          if (mObj!=null) {
            TimeReference tRef=new TimeReference(mObj.getStartTime(),mObj.getEndTime());
            Vector<DMovingObject> vTraj=(isBall)?ballTrajectories:trajectories;
            Vector<TimeReference> vTrajTimes=(isBall)?ballTrTimes:trTimes;
            // Insertion keeps trajectories, their time references and table rows in ascending time
            // order at the same index. A trajectory whose time equals an existing one goes after
            // it, since only a strictly earlier comparison moves it ahead. Concatenation below
            // relies on index i naming the same trajectory in the vector and in trData.
            int idx=vTrajTimes.size();
            for (int it=0; it<vTrajTimes.size(); it++)
              if (tRef.compareTo(vTrajTimes.elementAt(it))<0) {
                idx=it;
                break;
              }
            vTraj.insertElementAt(mObj,idx);
            vTrajTimes.insertElementAt(tRef,idx);
            trTable.addDataRecord(trRec,idx);
            mObj.setThematicData(trRec);
            if (isBall) showMessage("Constructing trajectories: got the ball trajectory!",false);
            else showMessage("Constructing trajectories: "+trajectories.size()+" constructed",false);
          }
        }
      }
    // Without any player trajectory, nothing is loaded, even when a ball trajectory was built.
    if (trajectories.isEmpty()) {
      showMessage("No trajectories could be constructed!",true);
      return;
    }
    showMessage("Finished; constructed "+trajectories.size()+" trajectories",false);
    // The question is asked only with more than 30 player trajectories or more than one ball
    // trajectory.
    if ((trajectories.size()>30 || ballTrajectories.size()>1) && Dialogs.askYesOrNo(getFrame(),
        "Concatenate the trajectories from the two game halves?","Concatenate trajectories?")) {
      // Ball tracks are appended in time order into one object, and all ball records are merged
      // into the first. Numeric values are summed, and for temporal columns the earliest value is
      // kept when the name contains "start" and the latest otherwise. Text values are joined with
      // ";" unless already contained, so "firstHalf" and "secondHalf" become
      // "firstHalf;secondHalf".
      if (ballTrajectories.size()>1) {
        int fullTrackLength=0;
        for (int i=0; i<ballTrajectories.size(); i++)
          fullTrackLength+=ballTrajectories.elementAt(i).getPositionCount();
        Vector track=new Vector(fullTrackLength,100);
        for (int i=0; i<ballTrajectories.size(); i++)
          track.addAll(ballTrajectories.elementAt(i).getTrack());
        DMovingObject fullMObj=new DMovingObject();
        fullMObj.setIdentifier("ball");
        fullMObj.setName("ball");
        fullMObj.setTrack(track);
        ballTrajectories.removeAllElements();
        ballTrajectories.addElement(fullMObj);
        DataRecord rec0=ballData.getDataRecord(0);
        for (int i=0; i<rec0.getAttrCount(); i++) {
          if (ballData.isAttributeNumeric(i)) {
            double v0=rec0.getNumericAttrValue(i);
            for (int j=1; j<ballData.getDataItemCount(); j++) {
              DataRecord rec=ballData.getDataRecord(j);
              double v=rec.getNumericAttrValue(i);
              if (!Double.isNaN(v))
                if (Double.isNaN(v0))
                  v0=v;
                else
                  v0+=v;
            }
            if (!Double.isNaN(v0))
              rec0.setNumericAttrValue(v0,
                  StringUtil.doubleToStr(v0,
                      (ballData.getAttributeType(i)==AttributeTypes.integer)?0:2),i);
          } else
          if( ballData.isAttributeTemporal(i)) {
            boolean isStartTime=ballData.getAttributeName(i).toLowerCase().contains("start");
            TimeMoment t0=(TimeMoment)rec0.getAttrValue(i), t1=t0;
            for (int j=1; j<ballData.getDataItemCount(); j++) {
              DataRecord rec=ballData.getDataRecord(j);
              TimeMoment t=(TimeMoment)rec.getAttrValue(i);
              // Values equal to the first record's are skipped, and a null first value is replaced
              // by the first non-null one met.
              if (t==null || t.equals(t0))
                continue;
              if (t1==null)
                t1=t;
              else
              if (isStartTime && t.compareTo(t1)<0)
                t1=t;
              else
              if (!isStartTime && t.compareTo(t1)>0)
                t1=t;
            }
            if (t1!=null && !t1.equals(t0))
              rec0.setAttrValue(t1,i);
          } else {
            String v0=rec0.getAttrValueAsString(i), str=v0;
            for (int j=1; j<ballData.getDataItemCount(); j++) {
              DataRecord rec=ballData.getDataRecord(j);
              String v=rec.getAttrValueAsString(i);
              if (v==null)
                continue;
              if (str==null)
                str=v;
              else
              if (!str.contains(v))
                str+=";"+v;
            }
            if (str!=null && !str.equals(v0))
              rec0.setAttrValue(str,i);
          }
        }
        // Records after the first are removed from the end backwards so the indices still to be
        // removed stay valid.
        for (int i=ballData.getDataItemCount()-1; i>0; i--)
          ballData.removeDataItem(i);
        rec0.setId("ball");
        rec0.setName("ball");
        showMessage("Concatenated the ball trajectories!",false);
      }
      // Only character and integer columns are offered as identifier fields; those whose names
      // contain "person" or "player" are preselected.
      IntArray aNs=new IntArray(trData.getAttrCount(),1);
      for (int i=0; i<trData.getAttrCount(); i++)
        if (trData.getAttributeType(i)==AttributeTypes.character ||
            trData.getAttributeType(i)==AttributeTypes.integer)
          aNs.addElement(i);
      java.awt.List lst=new java.awt.List(Math.min(20,aNs.size()),true);
      for (int i=0; i<aNs.size(); i++) {
        String aName=trData.getAttributeName(aNs.elementAt(i));
        lst.add(aName);
        if (aName.toLowerCase().contains("person") || aName.toLowerCase().contains("player"))
          lst.select(i);
      }
      Panel p=new Panel(new BorderLayout());
      p.add(new Label("Which field(s) specifies(-y) the identifiers of the trajectories?"),BorderLayout.NORTH);
      p.add(lst,BorderLayout.CENTER);
      OKDialog dia=new OKDialog(getFrame(),"Concatenate trajectories of players",true);
      dia.addContent(p);
      dia.show();
      if (!dia.wasCancelled()) {
        int idxs[]=lst.getSelectedIndexes();
        if (idxs!=null && idxs.length>0) {
          for (int i=0; i<idxs.length; i++)
            idxs[i]=aNs.elementAt(idxs[i]);
          DataTable trData2=new DataTable();
          trData2.setName("Trajectories: general data");
          trData2.setAttrList(trData.getAttrList());
          Vector<DMovingObject> vTraj2=new Vector(60,10);
          for (int i=0; i<trData.getDataItemCount(); i++) {
            DataRecord rec0=trData.getDataRecord(i);
            // The key is the selected column values joined with "_", for example "P12_TeamA" when
            // two columns are selected.
            String id0=rec0.getAttrValueAsString(idxs[0]);
            for (int j=1; j<idxs.length; j++)
              id0+="_"+rec0.getAttrValueAsString(idxs[j]);
            // A key already in trData2 means this record was merged into an earlier one, so it is
            // skipped.
            if (trData2.indexOf(id0)>=0)
              continue;
            IntArray otherIdxs=new IntArray(5,5);
            for (int k=i+1; k<trData.getDataItemCount(); k++) {
              DataRecord rec=trData.getDataRecord(k);
              String id=rec.getAttrValueAsString(idxs[0]);
              // Quick filter: the first key component must be a prefix of id0 before the full key
              // is built and compared.
              if (!id0.startsWith(id))
                continue;
              for (int j=1; j<idxs.length; j++)
                id+="_"+rec.getAttrValueAsString(idxs[j]);
              if (id0.equals(id))
                otherIdxs.addElement(k);
            }
            rec0.setId(id0);
            trData2.addDataRecord(rec0);
            // A trajectory without partners is reused as is under the new key, keeping its own
            // track.
            if (otherIdxs.size()<1) {
              DMovingObject mObj=trajectories.elementAt(i);
              mObj.setIdentifier(id0);
              vTraj2.addElement(mObj);
              continue;
            }
            // Merging follows the same rules as for the ball: sum numbers, keep the earliest start
            // or latest other time, and join distinct texts with ";".
            for (int k=0; k<rec0.getAttrCount(); k++) {
              if (trData.isAttributeNumeric(k)) {
                double v0=rec0.getNumericAttrValue(k);
                for (int j=0; j<otherIdxs.size(); j++) {
                  DataRecord rec=trData.getDataRecord(otherIdxs.elementAt(j));
                  double v=rec.getNumericAttrValue(k);
                  if (!Double.isNaN(v))
                    if (Double.isNaN(v0))
                      v0=v;
                    else
                      v0+=v;
                }
                if (!Double.isNaN(v0))
                  rec0.setNumericAttrValue(v0,
                      StringUtil.doubleToStr(v0,
                          (trData.getAttributeType(k)==AttributeTypes.integer)?0:2),k);
              } else
              if( trData.isAttributeTemporal(k)) {
                boolean isStartTime=trData.getAttributeName(k).toLowerCase().contains("start");
                TimeMoment t0=(TimeMoment)rec0.getAttrValue(k), t1=t0;
                for (int j=0; j<otherIdxs.size(); j++) {
                  DataRecord rec=trData.getDataRecord(otherIdxs.elementAt(j));
                  TimeMoment t=(TimeMoment)rec.getAttrValue(k);
                  if (t==null || t.equals(t0))
                    continue;
                  if (t1==null)
                    t1=t;
                  else
                  if (isStartTime && t.compareTo(t1)<0)
                    t1=t;
                  else
                  if (!isStartTime && t.compareTo(t1)>0)
                    t1=t;
                }
                if (t1!=null && !t1.equals(t0))
                  rec0.setAttrValue(t1,k);
              } else {
                String v0=rec0.getAttrValueAsString(k), str=v0;
                for (int j=0; j<otherIdxs.size(); j++) {
                  DataRecord rec=trData.getDataRecord(otherIdxs.elementAt(j));
                  String v=rec.getAttrValueAsString(k);
                  if (v==null)
                    continue;
                  if (str==null)
                    str=v;
                  else
                  if (!str.contains(v))
                    str+=";"+v;
                }
                if (str!=null && !str.equals(v0))
                  rec0.setAttrValue(str,k);
              }
            }
            int fullTrackLength=trajectories.elementAt(i).getPositionCount();
            for (int j=0; j<otherIdxs.size(); j++)
              fullTrackLength+=trajectories.elementAt(otherIdxs.elementAt(j)).getPositionCount();
            Vector track=new Vector(fullTrackLength,100);
            // Tracks are concatenated in index order, which is time order, starting with the
            // earliest piece.
            track.addAll(trajectories.elementAt(i).getTrack());
            for (int j=0; j<otherIdxs.size(); j++)
              track.addAll(trajectories.elementAt(otherIdxs.elementAt(j)).getTrack());
            DMovingObject fullMObj=new DMovingObject();
            fullMObj.setIdentifier(id0);
            fullMObj.setTrack(track);
            fullMObj.setThematicData(rec0);
            vTraj2.addElement(fullMObj);
            showMessage("Concatenated "+vTraj2.size()+" trajectories of players!",false);
          }
          trajectories=vTraj2;
          trData=trData2;
          showMessage("Concatenated the trajectories of the players!",false);
        }
      }
    }
    DGeoLayer trLayer=new DGeoLayer();
    trLayer.setGeographic(false);
    trLayer.setType('L');
    trLayer.setName("Trajectories");
    trLayer.setGeoObjects(trajectories, true);
    trLayer.setHasMovingObjects(true);
    trLayer.setDataTable(trData);
    trLayer.setStateDataTable(posTable);
    DrawingParameters dp=trLayer.getDrawingParameters();
    if (dp==null) {
      dp=new DrawingParameters();
      trLayer.setDrawingParameters(dp);
    }
    dp.lineColor= Color.orange.brighter();
    dp.transparency=75;
    dp.fillContours=false;
    // The summary columns are appended after any concatenation, and each row is found through the
    // trajectory identifier, which matches the record id in both branches.
    int aIdx0=trData.getAttrCount();
    trData.addAttribute("Start time","start_time",AttributeTypes.time);
    trData.addAttribute("End time","end_time",AttributeTypes.time);
    trData.addAttribute("Duration (sec.)","duration_sec",AttributeTypes.integer);
    trData.addAttribute("Duration (min.)","duration_min",AttributeTypes.real);
    trData.addAttribute("N positions","n_pos",AttributeTypes.integer);
    for (int i=0; i<trLayer.getObjectCount(); i++) {
      DMovingObject mObj=(DMovingObject)trLayer.getObject(i);
      int rIdx=trData.indexOf(mObj.getIdentifier());
      if (rIdx<0) continue;
      DataRecord rec=trData.getDataRecord(rIdx);
      rec.setAttrValue(mObj.getStartTime(),aIdx0);
      rec.setAttrValue(mObj.getEndTime(),aIdx0+1);
      TimeReference tr=mObj.getTimeReference();
      double dur=tr.getDuration();
      // Under precision 'i' the duration is divided by 1000 before rounding. For example, 95400
      // becomes 95.4, stored as 95 seconds and 1.59 minutes; the minutes use the unrounded value.
      if (tr.getValidFrom().getPrecision()=='i')
        dur/=1000;
      long lDur=Math.round(dur);
      rec.setNumericAttrValue(lDur,Long.toString(lDur),aIdx0+2);
      dur/=60;
      rec.setNumericAttrValue(dur,StringUtil.doubleToStr(dur,2),aIdx0+3);
      int n=mObj.getPositionCount();
      rec.setNumericAttrValue(n,Integer.toString(n),aIdx0+4);
    }
    DataLoader dataLoader=core.getDataLoader();
    dataLoader.addMapLayer(trLayer,-1);
    int tblN=dataLoader.addTable(trData);
    trData.setEntitySetIdentifier(trLayer.getEntitySetIdentifier());
    dataLoader.setLink(trLayer,tblN);
    trLayer.setLinkedToTable(true);
    dataLoader.processTimeReferencedObjectSet(trLayer);
    // The per-position table is added as a plain table; it reaches the layer only through
    // setStateDataTable.
    dataLoader.addTable(posTable);
    // The ball layer is built only when a ball FrameSet produced a track.
    if (!ballTrajectories.isEmpty()) {
      trLayer=new DGeoLayer();
      trLayer.setGeographic(false);
      trLayer.setType('L');
      trLayer.setName("Ball trajectory");
      trLayer.setGeoObjects(ballTrajectories, true);
      trLayer.setHasMovingObjects(true);
      trLayer.setDataTable(ballData);
      trLayer.setStateDataTable(ballPosTable);
      dp=trLayer.getDrawingParameters();
      if (dp==null) {
        dp=new DrawingParameters();
        trLayer.setDrawingParameters(dp);
      }
      dp.lineColor= Color.red;
      dp.transparency=30;
      dp.fillContours=false;
      dataLoader.addMapLayer(trLayer,-1);
      tblN=dataLoader.addTable(ballData);
      ballData.setEntitySetIdentifier(trLayer.getEntitySetIdentifier());
      dataLoader.setLink(trLayer,tblN);
      trLayer.setLinkedToTable(true);
      dataLoader.processTimeReferencedObjectSet(trLayer);
      dataLoader.addTable(ballPosTable);
    }
  }

  /**
   * Builds one moving object from the Frame children, skipping frames with an unparsable X or Y.
   * Time comes from T as an ISO 8601 date or, when T is missing or empty, from a non-negative N as
   * a time count; frames with neither are skipped. Any other frame attributes become a record in
   * posTable. Returns null when no position is kept, so the caller drops the FrameSet.
   */
  protected DMovingObject getTrajectory(String trId, NodeList frameSet, boolean toRotate, DataTable posTable) {
    if (frameSet==null) return null;
    DMovingObject mObj=new DMovingObject();
    mObj.setIdentifier(trId);
    int pN=0;
    for (int nodeIdx=0; nodeIdx<frameSet.getLength(); nodeIdx++) {
      Node item=frameSet.item(nodeIdx);
      if (item.getNodeType() != Node.ELEMENT_NODE) continue;
      Element frame=(Element) item;
      if (!frame.getTagName().equals("Frame")) continue;
      float x=getFloatAttrValue(frame,"X");
      if (Float.isNaN(x)) continue;
      float y=getFloatAttrValue(frame,"Y");
      if (Float.isNaN(y)) continue;
      // Negating both coordinates turns the position 180 degrees around the origin, as done for
      // second-half frame sets.
      if (toRotate) {
        x=-x; y=-y;
      }
      TimeMoment time=getTimeAttrValue(frame,"T");
      if (time==null) {
        // getIntegerValue returns Long.MIN_VALUE for a missing or bad N, and the non-negative test
        // rejects it together with negative counts.
        long t=getIntegerValue(frame,"N");
        if (t>=0)
          time=new TimeCount(t);
      }
      if (time==null) continue;
      // pN counts only accepted positions, so record ids stay consecutive, such as "_0000001" and
      // "_0000002" after the trajectory id, padded to seven.
      ++pN;
      DataRecord data=null;
      NamedNodeMap attrList=frame.getAttributes();
      if (attrList!=null) {
        data=new DataRecord(trId+"_"+
            StringUtil.padString(Integer.toString(pN), '0', 7, true));
        posTable.addDataRecord(data);
        for (int i=0; i<attrList.getLength(); i++) {
          Node attrNode=attrList.item(i);
          String aName=attrNode.getNodeName();
          // T, X and Y are skipped because they are already stored as the position and time; N
          // still becomes an integer column.
          if (aName.equalsIgnoreCase("T")
              || aName.equalsIgnoreCase("X")
              || aName.equalsIgnoreCase("Y"))
            continue;
          int aIdx=posTable.findAttrByName(aName);
          if (aIdx<0) {
            aIdx=posTable.getAttrCount();
            // New columns are real for Z and S and integer for every other name. A value that
            // fails to parse for its column type leaves the cell empty.
            char aType=(aName.equalsIgnoreCase("Z")
                || aName.equalsIgnoreCase("S"))?AttributeTypes.real:AttributeTypes.integer;
            posTable.addAttribute(aName,aName,aType);
          }
          String val=((Attr)attrNode).getValue();
          if (val==null || val.isEmpty()) continue;
          char aType=posTable.getAttributeType(aIdx);
          if (aType==AttributeTypes.integer)
            try {
              long num=Long.parseLong(val);
              data.setNumericAttrValue(num,val,aIdx);
            } catch (Exception e) {}
          else
          if (aType==AttributeTypes.real)
            try {
              float num=Float.parseFloat(val);
              data.setNumericAttrValue(num,val,aIdx);
            } catch (Exception e) {}
          else
          if (aType==AttributeTypes.time)
            data.setAttrValue(TimeUtil.dateTime_ISO_8601_to_Date(val),aIdx);
          else
            data.setAttrValue(val,aIdx);
        }
      }
      mObj.addPosition(new RealPoint(x,y),time,time,data);
    }
    if (mObj.getTrack()==null || mObj.getTrack().size()<=0)
      return null;
    return mObj;
  }

  /**
   * Each Team element with a non-empty TeamId gives a team record holding all its attributes as
   * text. Persons with a PersonId under its Players, TrainerStaff or OfficialStaff children give
   * player records when the tag is "Player" and staff records otherwise. Columns 0 and 1 of those
   * records hold the team's id and name. The three tables are added without map layers.
   */
  protected void getTeamsInfo(NodeList teamsInfo) {
    if (teamsInfo==null) return;
    DataTable teamData=new DataTable();
    DataTable playerData=new DataTable();
    DataTable staffData=new DataTable();
    teamData.setName("Teams data");
    playerData.setName("Players data");
    staffData.setName("Staff data");
    playerData.addAttribute("TeamId","TeamId",AttributeTypes.character);
    playerData.addAttribute("TeamName","TeamName",AttributeTypes.character);
    staffData.addAttribute("TeamId","TeamId",AttributeTypes.character);
    staffData.addAttribute("TeamName","TeamName",AttributeTypes.character);

    for (int tIdx=0; tIdx<teamsInfo.getLength(); tIdx++)
      if (teamsInfo.item(tIdx)!=null && teamsInfo.item(tIdx).getNodeType()== Node.ELEMENT_NODE) {
        Element element=(Element) teamsInfo.item(tIdx);
        if (!element.getTagName().equalsIgnoreCase("Team")) continue;
        String teamId=getAttrValue(element,"TeamId");
        String teamName=getAttrValue(element,"TeamName");
        if (teamId==null || teamId.isEmpty()) continue;
        NamedNodeMap attrList=element.getAttributes();
        if (attrList!=null) {
          DataRecord tRec=new DataRecord(teamId, teamName);
          teamData.addDataRecord(tRec);
          for (int i=0; i<attrList.getLength(); i++) {
            Node attrNode=attrList.item(i);
            String aName=attrNode.getNodeName();
            int aIdx=teamData.findAttrByName(aName);
            if (aIdx<0) {
              aIdx=teamData.getAttrCount();
              teamData.addAttribute(aName,aName,AttributeTypes.character);
            }
            tRec.setAttrValue(((Attr)attrNode).getValue(), aIdx);
          }
        }
        // The team's children are reached through a NodeList cast, so a team element that is not a
        // NodeList keeps its record but contributes no persons.
        if (!(element instanceof NodeList))
          continue;
        NodeList teamList=(NodeList)element;
        for (int cIdx=0; cIdx<teamList.getLength(); cIdx++) {
          if (teamList.item(cIdx)==null || !(teamList.item(cIdx) instanceof Element) )
            continue;
          element=(Element) teamList.item(cIdx);
          if (!element.getTagName().equalsIgnoreCase("Players") &&
              !element.getTagName().equalsIgnoreCase("TrainerStaff") &&
              !element.getTagName().equalsIgnoreCase("OfficialStaff"))
            continue;
          NodeList playerList=(NodeList)element;
          for (int pIdx=0; pIdx<playerList.getLength(); pIdx++) {
            if (playerList.item(pIdx)==null || !(playerList.item(pIdx) instanceof Element))
              continue;
            element=(Element) playerList.item(pIdx);
            String personId=getAttrValue(element,"PersonId");
            if (personId==null || personId.isEmpty())
              continue;
            boolean isPlayer=element.getTagName().equalsIgnoreCase("Player");
            DataTable tbl=(isPlayer)?playerData:staffData;
            DataRecord pRec=new DataRecord(personId);
            tbl.addDataRecord(pRec);
            pRec.setAttrValue(teamId,0);
            pRec.setAttrValue(teamName,1);
            NamedNodeMap pAttrList=element.getAttributes();
            if (pAttrList!=null)
              for (int i=0; i<pAttrList.getLength(); i++) {
                Node attrNode=pAttrList.item(i);
                String aName=attrNode.getNodeName();
                int aIdx=tbl.findAttrByName(aName);
                if (aIdx<0) {
                  aIdx=tbl.getAttrCount();
                  tbl.addAttribute(aName,aName,AttributeTypes.character);
                }
                pRec.setAttrValue(((Attr)attrNode).getValue(), aIdx);
                // A "shortname" attribute, in any case, also becomes the record's name.
                if (aName.equalsIgnoreCase("shortname"))
                  pRec.setName(((Attr)attrNode).getValue());
              }
          }
        }
      }
    DataLoader dataLoader=core.getDataLoader();
    dataLoader.addTable(teamData);
    dataLoader.addTable(playerData);
    dataLoader.addTable(staffData);
  }

  /**
   * Matches the attribute name case-insensitively and returns null when it is absent.
   * Element.getAttribute, by contrast, matches exactly and returns an empty string.
   */
  protected String getAttrValue(Element elem, String attrName) {
    NamedNodeMap attrList=elem.getAttributes();
    if (attrList==null) return null;
    for (int i=0; i<attrList.getLength(); i++) {
      Node attrNode=attrList.item(i);
      if (attrNode.getNodeType()!=Node.ATTRIBUTE_NODE) continue;
      if (attrName.equalsIgnoreCase(attrNode.getNodeName()))
        return ((Attr)attrNode).getValue();
    }
    return null;
  }

  /**
   * Returns NaN for a missing, empty or unparsable value, so callers test with Float.isNaN.
   */
  protected float getFloatAttrValue(Element elem, String attrName) {
    String str=getAttrValue(elem,attrName);
    if (str==null || str.isEmpty()) return Float.NaN;
    try {
      float val =Float.parseFloat(str);
      return (Float.isNaN(val))?Float.NaN:val;
    } catch (Exception e) {
      return Float.NaN;
    }
  }

  /**
   * Returns null only for a missing or empty attribute; parsing is left to the ISO 8601 converter.
   */
  protected Date getTimeAttrValue(Element elem, String attrName) {
    String str=getAttrValue(elem,attrName);
    if (str==null || str.isEmpty()) return null;
    return TimeUtil.dateTime_ISO_8601_to_Date(str);
  }

  /**
   * Long.MIN_VALUE stands for a missing, empty or unparsable value.
   */
  protected long getIntegerValue(Element elem, String attrName) {
    String str=getAttrValue(elem,attrName);
    if (str==null || str.isEmpty()) return Long.MIN_VALUE;
    try {
      return Long.parseLong(str);
    } catch (Exception e) {
      return Long.MIN_VALUE;
    }
  }

  /**
   * Returns the list itself when it is an Element with the tag, otherwise the first direct child
   * element whose tag matches, ignoring case. Deeper descendants are not searched.
   */
  protected Element getElementByTagName(NodeList nodes, String tagName){
    if (nodes==null || nodes.getLength()<1 || tagName==null) return null;
    if (nodes instanceof Element) {
      Element element=(Element)nodes;
      if (element.getTagName().equalsIgnoreCase(tagName))
        return element;
    }
    for (int i=0; i<nodes.getLength(); i++)
      if (nodes.item(i)!=null && nodes.item(i).getNodeType()== Node.ELEMENT_NODE) {
        Element element=(Element)nodes.item(i);
        if (element.getTagName().equalsIgnoreCase(tagName))
          return element;
      }
    return null;
  }

}
