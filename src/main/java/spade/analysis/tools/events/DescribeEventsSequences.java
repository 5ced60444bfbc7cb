/*
 * Adds text attributes to a table of event sequences, each attribute describing every sequence in
 * one encoding. run picks the table: one with time references, item nature 6 and an EventSeries
 * behind its first record, asking the user when there are several. doEncoding then asks which
 * encodings to build and with which parameter, appends one character attribute per checked
 * encoding, and fills it for each record that passes the table's filter. The three protected
 * methods each turn one EventSeries into a space-separated string.
 */
package spade.analysis.tools.events;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.OKDialog;
import spade.time.data.EventSeries;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;

/**
* Constructs a vectorial represenation of the events sequences using one or several encoding approaches
*/
public class DescribeEventsSequences extends BaseAnalyser {

    /**
     * The core is kept in the field before the null check, so later calls such as getFrame rely on
     * it.
     */
    public void run(ESDACore core) {
        this.core=core;
        if (core==null)
            return;
        DataKeeper dk=core.getDataKeeper();
        if (dk==null || dk.getTableCount()<1) {
            showMessage("No tables found!",true);
            return;
        }
        Vector<DataTable> tables=new Vector<DataTable>(dk.getTableCount(),1);
        for (int i=0;i<dk.getTableCount();i++) {
            AttributeDataPortion t = dk.getTable(i);
            if (t instanceof DataTable && t.hasTimeReferences()) {
                DataTable tbl = (DataTable)t;
                // Only record 0 is inspected to decide whether the whole table holds event
                // sequences.
                boolean tableHasSequences=tbl.getNatureOfItems()==6 &&
                        tbl.getDataRecord(0).getDescribedObject() instanceof EventSeries;
                if (tableHasSequences)
                    tables.addElement((DataTable)t);
            }
        }
        if (tables.size()<1) {
            showMessage("No tables with events sequences found!",true);
            return;
        }
        DataTable eventTable = tables.elementAt(0);
        if (tables.size()>1) {
            Panel mainP=new Panel(new BorderLayout());
            mainP.add(new Label("Select the table with events:"),BorderLayout.NORTH);
            // The list shows one row more than the number of tables, but never more than five
            // rows.
            List lst=new List(Math.min(tables.size()+1,5));
            for (int i=0;i<tables.size();i++)
                lst.add(tables.elementAt(i).getName());
            // The last table in the list is preselected, so pressing OK without a choice uses it.
            lst.select(lst.getItemCount()-1);
            mainP.add(lst,BorderLayout.CENTER);
            OKDialog dia=new OKDialog(getFrame(),"Describe events sequences",true);
            dia.addContent(mainP);
            dia.show();
            if (dia.wasCancelled())
                return;
            int idx=lst.getSelectedIndex();
            if (idx<0)
                return;
            eventTable=tables.elementAt(idx);
        }
        System.out.println("* tbl="+eventTable.getName());
        doEncoding(eventTable);
    }
    /**
    * Asks the user to select the required encoding approaches and their possible parameters
    * lag, length of n-grams, etc
    */
    public void doEncoding(DataTable eventTable) {
        String[] items={"List of actions","N-grams;","Lagged following;"};
        String[] expl={"","Length:","Lag:"};
        // These arrays give each option's choice range: a maximum of 0 means no parameter control,
        // so the list option has none, n-gram length runs from 2 to 3, and lag from 1 to 5.
        int[] minVals=new int [] {0,2,1}, maxVals=new int []{0,3,5};
        Panel plist= new Panel(new ColumnLayout());
        Checkbox[] cb=new Checkbox[items.length];
        Choice[] ch=new Choice[items.length];
        for (int i=0; i<items.length; i++) {
            Panel pitem=new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            plist.add(pitem);
            cb[i]=new Checkbox(items[i], false);
            pitem.add(cb[i]);
            if (maxVals[i]>0) {
                ch[i]=new Choice();
                for (int j=minVals[i]; j<=maxVals[i]; j++)
                    ch[i].add(""+j);
                // Each choice starts at its minimum value.
                ch[i].select(0);
                pitem.add(new Label(expl[i]));
                pitem.add(ch[i]);
            }

        }
        OKDialog dia=new OKDialog(getFrame(),"Describe events sequences",true);
        dia.addContent(plist);
        dia.show();
        if (dia.wasCancelled())
            return;
        ObjectFilter filter=eventTable.getObjectFilter();
        // Now create new columns
        for (int i=0; i<items.length; i++) {
            if (!cb[i].getState())
                continue;
            String attrName="EventSeqDescr-";
            switch(i) {
                case 0:
                    attrName+="list";
                    break;
                case 1:
                    // The selected item's text becomes part of the name, for example
                    // "EventSeqDescr-3grams" or "EventSeqDescr-lag2".
                    attrName+=ch[i].getSelectedItem()+"grams";
                    break;
                case 2:
                    attrName+="lag"+ch[i].getSelectedItem();
                    break;
            }
            Attribute at=new Attribute(attrName, AttributeTypes.character);
            eventTable.addAttribute(at);
            for (int recN=0; recN<eventTable.getDataItemCount(); recN++) {
                // Records rejected by the filter are skipped, so the new attribute gets no value
                // for them.
                if (filter!=null && !filter.isActive(eventTable.getDataItem(recN)))
                    continue;
                EventSeries es = (EventSeries) eventTable.getDataRecord(recN).getDescribedObject();
                String str="";
                switch(i) {
                    case 0:
                        str=getEncodingAsList(es);
                        break;
                    case 1:
                        // The minimum plus the selected index gives the numeric parameter: index 1
                        // in the n-gram choice means N=3.
                        str=getEncodingAsNGrams(es,minVals[i]+ch[i].getSelectedIndex());
                        break;
                    case 2:
                        str=getLaggedBigrams(es,minVals[i]+ch[i].getSelectedIndex());
                        break;
                }
                // The attribute just added is the last one, so its index is the attribute count
                // minus one.
                eventTable.getDataRecord(recN).setAttrValue(str,eventTable.getAttrCount()-1);
            }
        }
    }
    /**
    * Constructs a list of events composing an event sequence.
    * The events are separated by spaces.
    */
    protected String getEncodingAsList(EventSeries es) {
        String str="";
        for (int i=0; i<es.events.size(); i++)
            str+=(i>0?" ":"")+es.events.elementAt(i).name;
        return str;
    }
    /**
    * Constructs a list of N-grams. The element of the same N-gram are joined
    * using "__". N-grams are separated by spaces.
    */
    protected String getEncodingAsNGrams(EventSeries es, int N) {
        String str="";
        // The loop makes size-N+1 windows: events A,B,C,D with N=2 give "A__B B__C C__D". A
        // sequence shorter than N yields an empty string.
        for (int i=0; i<es.events.size()-(N-1); i++) {
            String st="";
            for (int j=i; j<i+N; j++)
                st+=(st.length()==0?"":"__")+es.events.elementAt(j).name;
            str+=(str.length()==0?"":" ")+st;
        }
        // A console line is printed whenever an event name ending in "@@E" is followed by another
        // element within one n-gram.
        if (str.contains("@@E__"))
            System.out.println("* strange: "+es.objId+" "+str);
        return str;
    }
    /**
    * Constructs a list of lagged bigrams. The element of the same bigram are joined
    * using "__". Bigrams are separated by spaces.
    */
    protected String getLaggedBigrams(EventSeries es, int lag) {
        String str="";
        // Event i is paired with event i+lag+1, so lag events are skipped between them: A,B,C,D
        // with lag 1 give "A__C__lag1 B__D__lag1". A sequence of lag+1 events or fewer yields an
        // empty string.
        for (int i=0; i<es.events.size()-(lag+1); i++) {
            str+=(str.length()==0?"":" ")+es.events.elementAt(i).name+"__"+
                    es.events.elementAt(i+lag+1).name+"__lag"+lag;
        }
        return str;
    }

}
