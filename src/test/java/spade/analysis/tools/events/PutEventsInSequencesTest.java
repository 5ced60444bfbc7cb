/*
 * Builds a small event log with case A (a, b, c at times 1, 2, 3) and case B (a, c at times 1, 4).
 * PutEventsInSequences must propose the case and activity columns on its own and add one
 * StateMachinesContainer with a row per sequence and a transition graph. DescribeEventsSequences
 * then runs on that container and must add a list description and a 2-gram description to each
 * sequence.
 */
package spade.analysis.tools.events;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.LinkObject;
import spade.lib.util.WeightedObject;
import spade.time.TimeCount;
import spade.time.TimeReference;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.StateMachinesContainer;

/** Window test: run under xvfb-run. */
class PutEventsInSequencesTest {
  @Test
  void eventsOfCasesBecomeSequencesAndATransitionGraph() throws Exception {
    DataTable t = new DataTable();
    t.setName("events");
    t.addAttribute("Case ID", "case", AttributeTypes.character);
    t.addAttribute("Activity", "activity", AttributeTypes.character);
    Object[][] ev = {{"A", "a", 1}, {"A", "b", 2}, {"A", "c", 3}, {"B", "a", 1}, {"B", "c", 4}};
    for (int i = 0; i < ev.length; i++) {
      DataRecord r = new DataRecord("e" + i);
      r.setAttrValue(ev[i][0], 0);
      r.setAttrValue(ev[i][1], 1);
      r.setTimeReference(new TimeReference(new TimeCount((Integer) ev[i][2]), new TimeCount((Integer) ev[i][2])));
      t.addDataRecord(r);
    }
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new PutEventsInSequences().run(s.core(t, null)));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    assertEquals("Case ID", ToolTestSupport.find(dia, List.class).get(0).getSelectedItem());
    assertTrue(ToolTestSupport.find(dia, Checkbox.class).get(0).getState()); // "Activity" found as the event type
    ToolTestSupport.pressOK(dia);
    run.join(10000);
    assertEquals(1, s.added.size());
    StateMachinesContainer sm = (StateMachinesContainer) s.added.get(0);
    Map<String, Integer> nEvents = new HashMap<>();
    Map<String, Long> duration = new HashMap<>();
    int seqCN = sm.getAttrIndex("seqId");
    for (int i = 0; i < sm.getDataItemCount(); i++) {
      // Statistics are read by their position after the seqId column: the column 4 places on holds
      // the event count and the one 3 places on holds the duration.
      nEvents.put(sm.getAttrValueAsString(seqCN, i), (int) sm.getNumericAttrValue(seqCN + 4, i));
      duration.put(sm.getAttrValueAsString(seqCN, i), (long) sm.getNumericAttrValue(seqCN + 3, i));
    }
    assertEquals(Map.of("A", 5, "B", 4), nEvents); // with the start and end marks
    // The durations are last time minus first: 3 - 1 = 2 for A and 4 - 1 = 3 for B.
    assertEquals(Map.of("A", 2L, "B", 3L), duration);
    Map<String, Integer> links = new HashMap<>();
    for (Object o : sm.getTopology().links) links.put(((LinkObject) o).id, ((LinkObject) o).count);
    // The distinct transitions are start to a, a to b, b to c, c to end and a to c, which makes 5.
    assertEquals(5, links.size());
    for (WeightedObject node : sm.getTopology().nodes) assertNotNull(node.coords, node.id); // DFG layout

    // the sequences are described by lists of actions and 2-grams
    ToolTestSupport s2 = new ToolTestSupport();
    // The second tool runs on the container that the first one produced.
    run = new Thread(() -> new DescribeEventsSequences().run(s2.core(sm, null)));
    run.start();
    dia = ToolTestSupport.dialog();
    java.util.List<Checkbox> cbs = ToolTestSupport.find(dia, Checkbox.class);
    // Both description kinds are switched on: the list of actions and the 2-grams.
    cbs.get(0).setState(true);
    cbs.get(1).setState(true);
    ToolTestSupport.pressOK(dia);
    run.join(10000);
    int a = 0;
    while (!"A".equals(sm.getAttrValueAsString(seqCN, a))) a++;
    assertTrue(sm.getAttrValueAsString(sm.getAttrIndex("EventSeqDescr-list"), a).contains("a b c"));
    assertTrue(sm.getAttrValueAsString(sm.getAttrIndex("EventSeqDescr-2grams"), a).contains("a__b b__c"));
  }
}
