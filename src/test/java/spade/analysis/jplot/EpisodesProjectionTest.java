/*
 * Tests the episode projection plot on six generated speed episodes.
 * EpisodesProjectionTool.makePlot gets a core made of proxies that answer only what is needed. The
 * shared Supervisor is kept in a field so that its highlighter can be checked after a click. The
 * first test runs Sammon's mapping and waits for it through a latch, then paints the plot in a
 * frame and clicks an episode. The second test filters the container before making the plot, then
 * paints it with links in time order.
 */
package spade.analysis.jplot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import spade.analysis.plot.projection.SammonsMappingRunner;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.system.FilterManager;
import spade.analysis.system.Supervisor;
import spade.analysis.system.SystemUI;
import spade.time.TimeCount;
import spade.time.TimeMoment;
import spade.time.data.Episode;
import spade.time.data.EpisodeContainer;
import spade.time.data.NumericTimeSeries;
import spade.vis.database.DataRecord;

public class EpisodesProjectionTest {
  /**
   * One Supervisor per test instance. The core proxy hands it out and takes highlighters from it,
   * so the plot and the assertions see the same selection.
   */
  Supervisor sup=new Supervisor();

  /**
   * The answer depends only on the method name; the arguments are ignored.
   */
  static Object proxy(Class c, java.util.function.Function<String,Object> answer) {
    return Proxy.newProxyInstance(EpisodesProjectionTest.class.getClassLoader(),new Class[]{c},
        (p,m,args)->answer.apply(m.getName()));
  }

  ESDACore core() {
    SystemUI ui=(SystemUI)proxy(SystemUI.class,n->null);
    // Only getApplicationPath is answered, with a path in the temporary directory.
    DataKeeper dk=(DataKeeper)proxy(DataKeeper.class,n->n.equals("getApplicationPath")?System.getProperty("java.io.tmpdir")+"/x.app":null);
    return (ESDACore)Proxy.newProxyInstance(getClass().getClassLoader(),new Class[]{ESDACore.class},(p,m,args)->
        m.getName().equals("getUI")?ui:m.getName().equals("getDataKeeper")?dk:m.getName().equals("getSupervisor")?sup:
        m.getName().equals("getHighlighterForSet")?sup.getHighlighter((String)args[0]):null);
  }

  /** 6 episodes of a speed series: three slow and three fast ones */
  static EpisodeContainer episodes() {
    EpisodeContainer ec=new EpisodeContainer();
    ec.setName("episodes");
    ec.setEntitySetIdentifier("eps");
    ec.setFilterManager(new FilterManager());
    ec.episodes=new ArrayList<>();
    for (int e=0; e<6; e++) {
      ec.addDataRecord(new DataRecord("e"+e));
      // Episode e covers the time counts 10e to 10e+4, with one speed value per count.
      Episode ep=new Episode(new TimeCount(e*10),new TimeCount(e*10+4));
      ep.id="e"+e;
      NumericTimeSeries ts=new NumericTimeSeries();
      ts.attrName="speed";
      ts.times=new Vector<TimeMoment>();
      ts.values=new Vector<Double>();
      for (int t=0; t<5; t++) {
        ts.times.add(new TimeCount(e*10+t));
        // Episodes 0-2 start near 1 and episodes 3-5 near 10, each 0.1 apart. For example, episode
        // 0 runs from 1.00 to 1.04 and episode 4 from 10.40 to 10.44, so e0 lies much nearer e1
        // than e4.
        ts.values.add(((e<3)?1.0:10.0)+0.1*e+t*0.01);
      }
      ep.addTimeSeries(ts);
      ec.episodes.add(ep);
    }
    return ec;
  }

  @Test
  void episodesAreProjectedAndSelected() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    EpisodesProjectionPlot plot=EpisodesProjectionTool.makePlot(episodes(),core());
    assertNotNull(plot);
    // An empty task on the event thread makes the test wait until the work already queued there is
    // done.
    SwingUtilities.invokeAndWait(()->{});
    assertEquals(6,plot.proj.length);
    // Sammon's mapping puts the similar episodes together
    CountDownLatch done=new CountDownLatch(1);
    SammonsMappingRunner sam=new SammonsMappingRunner();
    // The listener is added before the projection starts, so the end of the run cannot be missed;
    // the latch is released once the runner reports that it is no longer running.
    sam.addChangeListener(e->{ if (!sam.isRunning()) done.countDown(); });
    plot.setProjectionProvider(sam);
    assertTrue(plot.doProjection());
    // The test fails rather than hangs if the mapping has not ended within 30 s.
    assertTrue(done.await(30,TimeUnit.SECONDS));
    SwingUtilities.invokeAndWait(()->{});
    double p[][]=plot.proj;
    assertTrue(Math.hypot(p[0][0]-p[1][0],p[0][1]-p[1][1])<Math.hypot(p[0][0]-p[4][0],p[0][1]-p[4][1]));

    JFrame f=new JFrame();
    SwingUtilities.invokeAndWait(()->{
      f.getContentPane().add(plot);
      f.setSize(500,500);
      f.setVisible(true);
    });
    try {
      // Gives the frame time to lay out the plot before painting.
      Thread.sleep(300);
      BufferedImage img=new BufferedImage(plot.getWidth(),plot.getHeight(),BufferedImage.TYPE_INT_ARGB);
      SwingUtilities.invokeAndWait(()->plot.paint(img.getGraphics()));
      // Painting fills px and py with the screen positions of the episodes, which the click below
      // uses.
      assertNotNull(plot.px);
      // a click on an episode selects it through the highlighter of the episodes
      SwingUtilities.invokeAndWait(()->plot.mouseClicked(new MouseEvent(plot,MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(),0,plot.px[4],plot.py[4],1,false,MouseEvent.BUTTON1)));
      assertTrue(sup.getHighlighter("eps").isObjectSelected("e4"));
      assertEquals(1,plot.selIdxs.size());
    } finally {
      // Destroys the plot and disposes of the frame on the event thread even when an assertion
      // fails.
      SwingUtilities.invokeAndWait(()->{ plot.destroy(); f.dispose(); });
    }
  }

  @Test
  void filteredEpisodesAreLinkedInTimeOrder() throws Exception {
    EpisodeContainer ec=episodes();
    spade.vis.database.ObjectFilterBySelection f=new spade.vis.database.ObjectFilterBySelection();
    f.setActiveObjects(java.util.Arrays.asList("e0","e2","e3","e5"));
    ((spade.vis.database.CombinedFilter)ec.getObjectFilter()).addFilter(f);
    EpisodesProjectionPlot plot=EpisodesProjectionTool.makePlot(ec,core());
    assertNotNull(plot);
    SwingUtilities.invokeAndWait(()->{});
    assertEquals(4,plot.proj.length);
    plot.setSize(400,400);
    // Only checks that painting with links between episodes in time order completes without an
    // exception.
    plot.setToLinkByLines(true,-1);
    BufferedImage img=new BufferedImage(400,400,BufferedImage.TYPE_INT_ARGB);
    SwingUtilities.invokeAndWait(()->plot.paint(img.getGraphics()));
    plot.destroy();
  }
}
