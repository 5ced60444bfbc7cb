/*
 * Runs the football tools end to end on a generated 40-minute game. GameDataXMLReader loads
 * positions or events into a Core, then DivideGameIntoIntervals, MakeEpisodes,
 * ComputeFeaturesOfGameEpisodes and GetTeamStateMetrics each add tables, which the assertions read
 * back, mostly through lastTable. Their dialogs are answered by DialogPresser, a polling thread
 * that is started before the tools and stopped in finally. It takes the proposed choices and, in
 * an empty single-choice list, the last item. The tests need a display and are skipped when
 * headless.
 */
package spade.analysis.football.episodes;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import core.Core;
import spade.analysis.football.GameDataXMLReader;
import spade.analysis.system.SystemUI;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.DataTable;
import spade.vis.map.MapViewer;

/**
* Runs the football tools on a made-up game, pressing OK in every dialog (the proposed choices).
*/
public class GameIntervalsTest {
  /** Presses OK in the dialogs that appear */
  static class DialogPresser extends Thread {
    /**
     * Volatile, so that the flag set by the test thread in finally is seen by the polling loop,
     * which then ends on its next pass.
     */
    volatile boolean stop=false;
    /**
     * As a daemon, the thread cannot keep the JVM alive if a test stops before stop is set.
     */
    DialogPresser() { setDaemon(true); }
    public void run() {
      while (!stop) {
        // Every showing OKDialog is handled on each pass, about every 30 ms; a dialog that is
        // still showing on the next pass is pressed again.
        for (Window w:Window.getWindows())
          if (w instanceof OKDialog && w.isShowing()) {
            OKDialog d=(OKDialog)w;
            selectInLists(d);
            try {
              // OK is pressed on the event thread while this thread waits for it; any exception is
              // swallowed so that polling goes on.
              EventQueue.invokeAndWait(()->d.actionPerformed(new ActionEvent(d,0,"OK")));
            } catch (Exception e) {}
          }
        try { Thread.sleep(30); } catch (InterruptedException e) {}
      }
    }
  }

  /** In a single-choice list where nothing is chosen, the user takes the last (newest) item */
  static void selectInLists(java.awt.Container c) {
    // Walks the component tree depth first; multi-choice lists and lists that already have a
    // selection are left as they are.
    for (java.awt.Component comp:c.getComponents())
      if (comp instanceof java.awt.List) {
        java.awt.List l=(java.awt.List)comp;
        if (!l.isMultipleMode() && l.getSelectedIndex()<0 && l.getItemCount()>0)
          l.select(l.getItemCount()-1);
      }
      else if (comp instanceof java.awt.Container)
        selectInLists((java.awt.Container)comp);
  }

  /**
   * A game of 40 minutes at one frame per second: the ball (out of play in a few
   * seconds) and two teams of 5 players.
   */
  static String gameXML() {
    // Each of the 11 frame sets holds 2400 frames, one per second, with times from 15:00:00 to
    // 15:39:59 built from t/60 and t%60.
    StringBuilder sb=new StringBuilder("<Game><Positions>");
    String sets[][]=new String[11][];
    // Sets 0-4 are players P0-P4 of T1 and sets 5-9 are P5-P9 of T2; the last set is the ball with
    // an empty person id.
    for (int i=0; i<10; i++)
      sets[i]=new String[]{(i<5)?"T1":"T2","P"+i};
    sets[10]=new String[]{"BALL",""};
    for (String s[]:sets) {
      sb.append("<FrameSet TeamId=\"").append(s[0]).append("\" PersonId=\"").append(s[1]).append("\" GameSection=\"firstHalf\">");
      for (int t=0; t<2400; t++) {
        String time=String.format("2020-05-01T15:%02d:%02d",t/60,t%60);
        // The ball follows this wave directly; players follow it at half the amplitude, shifted by
        // team and by person id.
        float x=(float)(30*Math.sin(t/100.0)), y=(float)(20*Math.cos(t/130.0));
        if (!s[0].equals("BALL")) {
          // At t=0 the sine is 0, so T1 players sit at x=-10+(digit-4), from -14 for P0 up to -10
          // for P4; T2 players are 20 further right.
          x=x/2+(s[0].equals("T1")?-10:10)+s[1].charAt(1)-'4';
          // The offset uses the digit's character code modulo 5, which for P0-P4 gives 3,4,0,1,2;
          // at t=0, with cosine 1 and y/2=10, the players stand at y 13,16,4,7,10.
          y=y/2+3*(s[1].charAt(1)%5)-6;
          sb.append(String.format("<Frame T=\"%s\" X=\"%.2f\" Y=\"%.2f\"/>",time,x,y));
        }
        else
          sb.append(String.format("<Frame T=\"%s\" X=\"%.2f\" Y=\"%.2f\" BallPossession=\"%d\" BallStatus=\"%d\"/>",
              time,x,y,(t/200)%2+1,(t%300<290)?1:0));
      }
      sb.append("</FrameSet>");
    }
    return sb.append("</Positions></Game>").toString();
  }

  static Core loadGame() throws Exception {
    // c is a second name for the core because inside the anonymous reader the name core refers to
    // the reader's own field.
    Core core=new Core(), c=core;
    core.makeOptionalComponents();
    // The viewer proxy answers only getLayerManager, with map 0 of the data manager. The UI proxy
    // hands out that viewer as the current one. Every other call on either proxy returns null.
    MapViewer mv=(MapViewer)Proxy.newProxyInstance(GameIntervalsTest.class.getClassLoader(),new Class[]{MapViewer.class},
        (p,m,a)->m.getName().equals("getLayerManager")?c.getDataManager().getMap(0):null);
    core.setUI((SystemUI)Proxy.newProxyInstance(GameIntervalsTest.class.getClassLoader(),new Class[]{SystemUI.class},
        (p,m,a)->m.getName().equals("getCurrentMapViewer")?mv:null));
    Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(gameXML().getBytes()));
    // The instance initializer sets the reader's core before reading, so the positions go into
    // this core; only the Positions element is read.
    new GameDataXMLReader() {
      {
        this.core=c;
        getPositions((NodeList)getElementByTagName(doc.getDocumentElement().getChildNodes(),"Positions"));
      }
    };
    return core;
  }

  static DataTable lastTable(Core core) {
    // Returns the most recently added table, which is how each tool's output is found after it has
    // run.
    return (DataTable)core.getDataKeeper().getTable(core.getDataKeeper().getTableCount()-1);
  }

  /** Reads the events of the game document xml into a new core, pressing OK in its dialogs. */
  static Core readEvents(String xml) throws Exception {
    Core core=new Core(), c=core;
    core.makeOptionalComponents();
    Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
    // The presser starts before reading because reading events opens dialogs, and it stops in
    // finally even if reading throws.
    DialogPresser presser=new DialogPresser();
    presser.start();
    try {
      new GameDataXMLReader() {
        {
          this.core=c;
          // Every Event element at any depth is passed, in document order.
          getEvents(doc.getDocumentElement().getElementsByTagName("Event"));
        }
      };
    } finally {
      presser.stop=true;
    }
    return core;
  }

  @Test
  void eventsAreLoadedWithTheirPositions() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    String xml="<Game>"+
        "<Event EventId=\"1\" EventTime=\"2020-05-01T15:00:00\" X-Position=\"-10\" Y-Position=\"-10\"><KickOff GameSection=\"firstHalf\"/></Event>"+
        "<Event EventId=\"2\" EventTime=\"2020-05-01T15:01:00\" X-Position=\"10\" Y-Position=\"5\" X-Source-Position=\"-10\" Y-Source-Position=\"-10\">"+
        "<Play><Pass Evaluation=\"successful\"/></Play></Event>"+
        "<Event EventId=\"3\" EventTime=\"2020-05-01T15:02:00\"><Substitution PlayerIn=\"P1\"/></Event>"+
        "</Game>";
    Core core=readEvents(xml);
    spade.vis.dmap.DLayerManager map=core.getDataManager().getMap(0);
    spade.vis.dmap.DGeoLayer vectors=null;
    for (int i=0; i<map.getLayerCount(); i++)
      if (map.getGeoLayer(i).getName().equals("Vector events"))
        vectors=(spade.vis.dmap.DGeoLayer)map.getGeoLayer(i);
    assertNotNull(vectors,"the pass with a source position is a vector event");
    assertEquals(1,vectors.getObjectCount());
    spade.vis.geometry.RealLine line=(spade.vis.geometry.RealLine)vectors.getObject(0).getGeometry();
    assertEquals(-10,line.x1,1e-6);
    assertEquals(10,line.x2,1e-6);
  }

  @Test
  void eventWithSeveralDetailsIsLoaded() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    String xml="<Game><Event EventId=\"1\" EventTime=\"2020-05-01T15:01:00\" X-Position=\"10\" Y-Position=\"5\">"+
        "<Play><Pass/><Cross/></Play></Event></Game>";
    Core core=readEvents(xml);
    // Two details in one Play still give a single point event.
    DataTable points=lastTable(core);
    assertEquals("Point events",points.getName());
    assertEquals(1,points.getDataItemCount());
  }

  @Test
  void gameIntervalsEpisodesAndFeatures() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    Core core=loadGame();
    // Loading positions gives two layers on map 0.
    assertEquals(2,core.getDataManager().getMap(0).getLayerCount());
    ((spade.vis.dmap.DGeoLayer)core.getDataManager().getMap(0).getGeoLayer(0)).setName("Trajectories of players");
    DialogPresser presser=new DialogPresser();
    presser.start();
    try {
      int nTables=core.getDataKeeper().getTableCount();
      // Each tool runs while the presser answers its dialogs, and each adds one table that is read
      // back through lastTable.
      new DivideGameIntoIntervals().run(core);
      assertEquals(nTables+1,core.getDataKeeper().getTableCount());
      DataTable intervals=lastTable(core);
      assertTrue(intervals.getName().startsWith("Time intervals"));
      // windows of 2 minutes every 30 seconds over 40 minutes (2399 s); the last one is at least 60 s long
      assertEquals(78,intervals.getDataItemCount());
      // As these values show, column 3 holds a window's length and column 4 its start. The 78
      // windows start at 0, 30, …, 2310, and the last one, from 2310 to 2399, lasts 89 s; a window
      // starting at 2340 would last only 59 s.
      assertEquals(120,intervals.getNumericAttrValue(3,0),1e-9);
      assertEquals(30,intervals.getNumericAttrValue(4,1),1e-9);
      assertEquals(89,intervals.getNumericAttrValue(3,77),1e-9);

      new MakeEpisodes().run(core);
      assertTrue(lastTable(core) instanceof GameEpisodeCollection,"episodes made");
      GameEpisodeCollection gec=(GameEpisodeCollection)lastTable(core);
      assertEquals(78,gec.episodes.size());
      GameEpisode ep=gec.episodes.get(0);
      // The first episode's ball track covers the frames from 0 to 120 s inclusive, which is 121
      // frames.
      assertEquals(121,ep.ballTrackFragment.idxEnd-ep.ballTrackFragment.idx0+1);
      // Each side gets the five players of one team.
      assertEquals(5,gec.leftPlayers.size());
      assertEquals(5,gec.rightPlayers.size());

      int nAttr=gec.getAttrCount();
      new ComputeFeaturesOfGameEpisodes().run(core);
      assertTrue(gec.getAttrCount()>nAttr+20);
      int inPlayCN=gec.findAttrByName("% time ball in play");
      assertTrue(inPlayCN>=0);
      // the ball is out of play in the last 10 seconds of every 5 minutes: not in the first window
      assertEquals(100,gec.getNumericAttrValue(inPlayCN,0),1e-6);
      // Window 9 runs from 270 to 390 s and so contains the out-of-play seconds 290-299.
      assertTrue(gec.getNumericAttrValue(inPlayCN,9)<100);
      // every column has its own name and id; per-team columns of features whose names share their first
      // 20 characters show the feature's name with the team
      spade.vis.database.Attribute def=null, cen=null;
      HashSet<String> names=new HashSet<>(), ids=new HashSet<>();
      for (int i=0; i<gec.getAttrCount(); i++) {
        spade.vis.database.Attribute at=gec.getAttribute(i);
        // Set.add returns false on a repeat, so a duplicated name or id fails with that name or id
        // as the message.
        assertTrue(names.add(at.getName()),at.getName());
        assertTrue(ids.add(at.getIdentifier()),at.getIdentifier());
        // Only the left-team children of the two possession-third features are kept for the checks
        // below.
        if (at.getParent()!=null && "left".equals(at.getParamValue("Team")))
          if (at.getParent().getName().equals("% possession time in defensive third")) def=at;
          else if (at.getParent().getName().equals("% possession time in central third")) cen=at;
      }
      assertTrue(def.getName().contains("% possession time in defensive third") && def.getName().contains("left"),def.getName());
      assertTrue(cen.getName().contains("% possession time in central third") && cen.getName().contains("left"),cen.getName());
      DataTable features=lastTable(core);
      assertEquals("Features of "+gec.getName(),features.getName());
      // The features table holds two rows for each of the 78 episodes.
      assertEquals(2*78,features.getDataItemCount());

      // the team states at each time step
      nTables=core.getDataKeeper().getTableCount();
      new spade.analysis.football.GetTeamStateMetrics().run(core);
      DataTable states=null;
      // Only the tables added by GetTeamStateMetrics are searched, and the last one whose name
      // starts with "Team states" is kept.
      for (int i=nTables; i<core.getDataKeeper().getTableCount(); i++)
        if (core.getDataKeeper().getTable(i).getName().startsWith("Team states"))
          states=(DataTable)core.getDataKeeper().getTable(i);
      assertNotNull(states);
      // two teams at 2400 time steps; the first team at the start: x from -14 to -10, y from 4 to 16
      assertEquals(4800,states.getDataItemCount());
      // Mean x -12 is the middle of -14..-10, and mean y is (13+16+4+7+10)/5=10. Depth and width
      // are the x range 4 and the y range 12.
      assertEquals(-12,states.getNumericAttrValue(states.findAttrByName("mean x"),0),1e-4);
      assertEquals(10,states.getNumericAttrValue(states.findAttrByName("mean y"),0),1e-4);
      assertEquals(4,states.getNumericAttrValue(states.findAttrByName("Depth"),0),1e-4);
      assertEquals(12,states.getNumericAttrValue(states.findAttrByName("Width"),0),1e-4);
    } finally {
      presser.stop=true;
    }
  }
}
