/*
 * Unit tests of the table and state-machine data model. The first test builds a DataTable with a
 * temporal parameter and a parent attribute with one child per time value, then checks the filter
 * it gets through its FilterManager and a classifier on a character column. The second fills a
 * StateMachinesContainer over a two-node topology and checks its frequency columns and its
 * aggregates over all machines and over the selected ones against hand counts. The third writes a
 * StateMachinesDescriptor, reads it back, and checks that a table carrying it can be turned into
 * state machines.
 */
package spade.vis.database;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import spade.analysis.classification.QualitativeClassifier;
import spade.analysis.system.FilterManager;
import spade.lib.util.StateMachine;
import spade.lib.util.Topology;
import spade.time.TimeCount;
import spade.vis.spec.DataSourceSpec;
import spade.vis.spec.StateMachinesDescriptor;

class DataModelTest {
  @Test
  void tableWithParametersAndFilter() {
    DataTable t=new DataTable();
    t.setEntitySetIdentifier("objects");
    FilterManager fm=new FilterManager();
    t.setFilterManager(fm);
    Parameter par=new Parameter();
    par.setName("time");
    par.addValue(new TimeCount(1));
    // Two time values, one for each child attribute made below.
    par.addValue(new TimeCount(2));
    t.addParameter(par);
    assertTrue(t.hasTemporalParameter());
    Attribute parent=new Attribute("v",AttributeTypes.real);
    for (int j=0; j<2; j++) {
      Attribute ch=new Attribute("v_"+j,AttributeTypes.real);
      // Each child is tied to one time value, so v_0 belongs to time 1 and v_1 to time 2.
      ch.addParamValPair("time",par.getValue(j));
      parent.addChild(ch);
      t.addAttribute(ch);
    }
    t.addAttribute("Kind","kind",AttributeTypes.character);
    for (int i=0; i<3; i++) {
      DataRecord r=new DataRecord("o"+i);
      t.addDataRecord(r);
      // Column 0 holds i, column 1 holds 10+i, and column 2 holds "b" for o1 and "a" for the
      // others.
      r.setNumericAttrValue(i,0);
      r.setNumericAttrValue(10+i,1);
      r.setAttrValue((i==1)?"b":"a",2);
    }
    // The top level holds the parent v and the Kind attribute, so it has two entries; the children
    // don't appear there.
    assertEquals(1,t.getTopLevelAttributes().size()-1);
    assertEquals(parent,t.getTopLevelAttributes().elementAt(0));
    // Column 1 of record 2 is 10+2.
    assertEquals(12,t.getNumericAttrValue(1,2),0);
    assertEquals(1,t.indexOf("o1"));
    int events[]={0};
    fm.addFilterListener(e->events[0]++,"objects");
    ObjectFilterBySelection sel=new ObjectFilterBySelection();
    fm.addFilter("objects",sel);
    sel.setActiveObjects(java.util.Arrays.asList("o0","o2"));
    ObjectFilter f=t.getObjectFilter();
    assertTrue(f.areObjectsFiltered());
    assertFalse(f.isActive(1));
    assertTrue(f.isActive("o2"));
    // The listener was called twice, once for adding the filter and once for changing its active
    // objects.
    assertEquals(2,events[0]);
    QualitativeClassifier qc=new QualitativeClassifier(t,"kind");
    qc.setup();
    // The kind column has the two values "a" and "b"; o0 and o2 both have "a", so they fall in the
    // same class.
    assertEquals(2,qc.getNClasses());
    assertEquals(qc.getObjectClass("o0"),qc.getObjectClass(2));
  }

  static StateMachine machine(String id, String... visits) {
    StateMachine sm=new StateMachine();
    sm.id=id;
    for (int i=0; i<visits.length; i++) {
      // Each visit adds one node occurrence of weight 1.0, and each pair of consecutive visits
      // adds a link named "X->Y" of weight 2.0. For example, machine("2","A","B","A") adds A, B, A
      // and the links A->B and B->A.
      sm.addNodeOccurrence(visits[i],1.0);
      if (i>0) sm.addLinkOccurrence(visits[i-1]+"->"+visits[i],2.0);
    }
    return sm;
  }

  @Test
  void stateMachinesAggregateActiveSelectedAndFindColumns() {
    Topology top=new Topology();
    top.addNode("A"); top.addNode("B");
    top.addLink("A","B"); top.addLink("B","A");
    StateMachinesContainer smc=new StateMachinesContainer();
    smc.setEntitySetIdentifier("sm");
    assertTrue(smc.setup(top,false,false,true,true,3));
    assertTrue(smc.addStateMachine(machine("1","A","B")));
    assertTrue(smc.addStateMachine(machine("2","A","B","A")));
    assertTrue(smc.addStateMachine(machine("3","B","A","B","A")));
    int col=smc.getNodeFrequencyColumnIndex("A");
    assertTrue(col>=0);
    // Machine 1 visits A once in two visits, which is 50.
    assertEquals(50,smc.getNumericAttrValue(col,0),1e-9);
    StateMachine all=smc.aggregateActive(true);
    assertEquals(3,all.count);
    // A: 1+2+2 visits of 9, B: 1+1+2
    assertEquals(5,all.nodeData.elementAt(top.getNodeIndex("A")).count);
    assertEquals(100.0*5/9,all.nodeData.elementAt(top.getNodeIndex("A")).frequency,1e-6);
    Vector<String> sel=new Vector<>();
    sel.addElement("3");
    StateMachine two[]=smc.aggregateSelected(sel);
    // two[0] aggregates the selected machine 3 (B,A,B,A), which visits B twice.
    assertEquals(2,two[0].nodeData.elementAt(top.getNodeIndex("B")).count);
    // two[1] aggregates machines 1 and 2, which are not selected and have one A->B link each.
    assertEquals(2,two[1].linkData.elementAt(top.getLinkIndex("A->B")).count);
  }

  @Test
  void stateMachinesDescriptorRoundTrip() throws Exception {
    StateMachinesDescriptor d=new StateMachinesDescriptor();
    d.stateParamName="Place";
    d.transitParamName="Move";
    d.weightsToBeAveraged=false;
    ByteArrayOutputStream bos=new ByteArrayOutputStream();
    d.writeDescription(new DataOutputStream(bos));
    // Whatever writeDescription wrote is read back as text; its first line is passed separately to
    // readDescription, with the reader for the rest.
    BufferedReader br=new BufferedReader(new StringReader(bos.toString("UTF-8")));
    StateMachinesDescriptor d2=new StateMachinesDescriptor();
    assertTrue(d2.readDescription(br.readLine(),br));
    assertEquals("Place",d2.stateParamName);
    assertEquals("Move",d2.transitParamName);
    assertFalse(d2.weightsToBeAveraged);
    DataTable t=new DataTable();
    DataSourceSpec dss=new DataSourceSpec();
    dss.descriptors=new Vector();
    dss.descriptors.addElement(d2);
    t.setDataSource(dss);
    // The table can be transformed because its data source carries the state machines descriptor.
    assertTrue(StateMachinesContainer.canTransformTable(t));
  }
}
