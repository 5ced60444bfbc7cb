/*
 * Tests the projection runners. The in-process Sammon's mapping runner must lower its stress and
 * keep two columns as they are. A CSV round trip must keep NaN values. AnyProj_Runner must write
 * the right keyword into its Python script for a precomputed distance matrix. When an interpreter
 * with scikit-learn and pandas can be found, the t-SNE, MDS, generic, UMAP and PaCMAP runners are
 * also run for real. Runners report completion through change listeners, which the tests turn into
 * latches. The "python" system property chooses the interpreter and is restored after each test.
 */
package spade.analysis.plot.projection;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spade.analysis.plot.projection.io.CoordinatesReader;
import spade.analysis.plot.projection.io.TableWriter;

public class ProjectionRunnersTest {
  @TempDir
  Path dir;

  /** Three well separated clusters of 8 points in 4 dimensions */
  static double[][] clusters() {
    // The fixed seed keeps the noise, and therefore the stress values, the same on every run.
    Random r=new Random(3);
    double d[][]=new double[24][4];
    for (int i=0; i<d.length; i++)
      for (int j=0; j<4; j++)
        d[i][j]=(i/8)*10*((j==i/8)?1:0)+r.nextGaussian()*0.3;
    return d;
  }

  static double[][] distances(double d[][]) {
    return external.gunther_foidl.SammonsProjection.euclideanDistances(d);
  }

  @Test
  void sammonRunnerLowersStress() throws Exception {
    SammonsMappingRunner runner=new SammonsMappingRunner();
    runner.setInputData(clusters());
    // The stress is read right after the projector is created, so it is measured on the starting
    // layout, before any iterations.
    MySammonsProjection sam=runner.createProjector(60);
    double before=runner.getStress();
    CountDownLatch done=new CountDownLatch(1);
    // The listener may fire on intermediate updates as well, so the latch is released only once
    // the projector reports it is done.
    runner.addChangeListener(e->{ if (sam.done) done.countDown(); });
    assertTrue(runner.doProjection());
    assertTrue(done.await(60,TimeUnit.SECONDS));
    double after=runner.getStress();
    // The optimisation must cut the starting stress to under a quarter.
    assertTrue(after<before/4,"stress "+before+" -> "+after);
    assertEquals(24,runner.getProjection().length);
    // refining from the current projection keeps it at least as good
    runner.refineProjection(20);
    // Refining is allowed a 5% margin above the stress reached before.
    assertTrue(runner.getStress()<=after*1.05);
    // two columns are shown as they are, with no stress
    runner.setInputData(new double[][]{{0,1},{2,3},{4,8}});
    assertTrue(runner.doProjection());
    assertEquals(0,runner.getStress());
    // Row 2's first value, 4, becomes 1 because the first column (0, 2, 4) is scaled to the range
    // 0 to 1.
    assertEquals(1,runner.getProjection()[2][0],1e-9);
  }

  @Test
  void csvRoundTripKeepsMissingValues() throws Exception {
    String f=dir.resolve("t.csv").toString();
    // The table holds a NaN and a small exponent value, so the round trip checks missing values
    // and precision.
    assertTrue(TableWriter.writeTableToFile(new double[][]{{1.5,Double.NaN},{-2,3e-4}},f));
    double t[][]=CoordinatesReader.readCoordinatesFromFile(f);
    assertEquals(1.5,t[0][0]);
    assertTrue(Double.isNaN(t[0][1]));
    assertEquals(3e-4,t[1][1]);
  }

  @Test
  void anyProjScriptForDistanceMatrix() throws Exception {
    AnyProj_Runner r=new AnyProj_Runner();
    r.setIoFilePath(dir.toString()+File.separator+"app.cfg");
    r.setDistanceMatrix(distances(clusters()));
    // One expected fragment of the call per method index; an empty string matches any call, so
    // those methods are checked only for duplicate or single-quoted keywords.
    String expected[]={"","metric=\"precomputed\", init=\"random\"","dissimilarity=\"precomputed\"",
        "metric=\"precomputed\"","distance=\"precomputed\", init=\"random\"","distance=\"precomputed\", init=\"random\"",
        "metric=\"precomputed\"","affinity=\"precomputed_nearest_neighbors\"",""};
    javax.swing.JLabel status=new javax.swing.JLabel();
    r.setLStatus(status);
    String old=System.getProperty("python");
    System.setProperty("python","true"); // only the script is checked here
    try {
    for (int m=0; m<AnyProj_Runner.methodNames.length; m++) {
      r.setSelectedMethod(m);
      r.setMethodParams(new java.util.Vector<>(java.util.Arrays.asList(AnyProj_Runner.methodParams[m])));
      status.setText("");
      assertTrue(r.doProjection());
      // Waits up to 300 rounds of 100 ms for the status label to say "done".
      for (int i=0; i<300 && !status.getText().contains("done"); i++)
        Thread.sleep(100);
      // The script file name carries the runner's current instance number as two digits.
      String py=new String(Files.readAllBytes(dir.resolve(String.format("AnyProj-%02d.py",r.currInstanceN))));
      // The projection call is the line that assigns to out.
      String call=py.lines().filter(s->s.startsWith("out = ")).findFirst().get();
      assertTrue(call.contains(expected[m]),call);
      // the metric keyword of the table case is not repeated
      assertEquals(call.indexOf("metric="),call.lastIndexOf("metric="),call);
      assertFalse(call.contains("distance='"),call);
    }
    } finally {
      if (old==null) System.clearProperty("python"); else System.setProperty("python",old);
    }
  }

  /**
   * Tries, in order, the "python" property, the PYTHON environment variable, /usr/bin/python3 and
   * python3 on the path. It returns the first one that imports sklearn and pandas with exit code
   * 0; one that is missing or fails to start is skipped, and null means none worked.
   */
  static String pythonWithSklearn() {
    for (String p:new String[]{System.getProperty("python"),System.getenv("PYTHON"),"/usr/bin/python3","python3"})
      if (p!=null)
        try {
          if (new ProcessBuilder(p,"-c","import sklearn, pandas").start().waitFor()==0)
            return p;
        } catch (Exception e) {}
    return null;
  }

  double[][] runAndWait(ProjectionRunner r) throws Exception {
    CountDownLatch latch=new CountDownLatch(1);
    // The first change event of any kind counts as completion.
    r.addChangeListener(e->latch.countDown());
    r.setIoFilePath(dir.toString()+File.separator);
    assertTrue(r.doProjection());
    assertTrue(latch.await(120,TimeUnit.SECONDS),"no projection from "+r.getProjectionTypeName());
    return r.getProjection();
  }

  @Test
  void pythonRunnersProjectTableAndMatrix() throws Exception {
    String python=pythonWithSklearn();
    Assumptions.assumeTrue(python!=null,"Python with scikit-learn and pandas is needed");
    // one OpenMP thread: on a busy machine, sklearn's t-SNE is slowed down by its spinning threads
    Path wrapper=dir.resolve("py.sh");
    // The wrapper also puts the modules under stubs/python on PYTHONPATH and then hands all its
    // arguments to the chosen interpreter.
    Files.write(wrapper,("#!/bin/sh\nOMP_NUM_THREADS=1 PYTHONPATH="+new File("stubs/python").getAbsolutePath()+
        " exec "+python+" \"$@\"\n").getBytes());
    wrapper.toFile().setExecutable(true);
    String old=System.getProperty("python");
    System.setProperty("python",wrapper.toString());
    try {
      double data[][]=clusters();
      TSNE_Runner tsne=new TSNE_Runner();
      // scikit-learn's t-SNE requires a perplexity below the number of samples, and 5 is far below
      // 24.
      tsne.setPerplexity(5);
      tsne.setInputData(data);
      double p[][]=runAndWait(tsne);
      assertEquals(24,p.length);
      assertEquals(2,p[0].length);
      // points of one cluster are closer to each other than to the other clusters
      assertTrue(Math.hypot(p[0][0]-p[1][0],p[0][1]-p[1][1])<Math.hypot(p[0][0]-p[20][0],p[0][1]-p[20][1]));

      MDS_Runner mds=new MDS_Runner();
      mds.setDistanceMatrix(distances(data));
      p=runAndWait(mds);
      assertEquals(24,p.length);
      assertTrue(mds.getStress()<0.5);
      // The runner leaves its input CSV, named by its instance number, in the temporary directory,
      // and destroy must delete it.
      assertTrue(new File(dir.toFile(),String.format("data_%02d.csv",mds.currInstanceN)).exists());
      mds.destroy();
      assertFalse(new File(dir.toFile(),String.format("data_%02d.csv",mds.currInstanceN)).exists());

      AnyProj_Runner any=new AnyProj_Runner();
      // Method 1 is the one whose script, as checked in anyProjScriptForDistanceMatrix, uses a
      // precomputed metric with random initialisation; perplexity 5 again keeps it below the 24
      // samples.
      any.setSelectedMethod(1);
      any.setMethodParams(new java.util.Vector<>(java.util.Arrays.asList("perplexity=5")));
      any.setDistanceMatrix(distances(data));
      assertEquals(24,runAndWait(any).length);

      // UMAP (Debian's umap-learn) and PaCMAP (the stand-in in stubs/python, handing on to umap)
      Assumptions.assumeTrue(new ProcessBuilder(python,"-c","import umap").start().waitFor()==0,"umap-learn is needed");
      UMAP_Runner umap=new UMAP_Runner();
      umap.setInputData(data);
      assertEquals(24,runAndWait(umap).length);
      PaCMAP_Runner pacmap=new PaCMAP_Runner();
      pacmap.setInputData(data);
      p=runAndWait(pacmap);
      assertEquals(24,p.length);
    } finally {
      if (old==null) System.clearProperty("python"); else System.setProperty("python",old);
    }
  }
}
