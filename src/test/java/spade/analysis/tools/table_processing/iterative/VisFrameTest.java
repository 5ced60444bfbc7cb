/*
 * Writes the four CSV result files of a two-iteration topic run under one path prefix and opens
 * the results window on them. It checks that the group counts, the dominant assignments and the
 * display labels are read back correctly. It then waits for the window's background HDBSCAN and
 * embedding scripts. Last, it checks that a topic lying far from the others in both iterations
 * gets the same colour in each.
 */
package spade.analysis.tools.table_processing.iterative;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Window test (xvfb-run); the HDBSCAN and embedding steps run the Python scripts (python3 with scikit-learn). */
class VisFrameTest {
  @Test
  void readsTheResultsOfTwoIterations(@TempDir Path dir) throws Exception {
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    Process check = new ProcessBuilder(System.getProperty("python", "python3"), "-c", "import sklearn, scipy").start();
    Assumptions.assumeTrue(check.waitFor() == 0, "python3 with scikit-learn and scipy is needed");
    String p = dir.resolve("CL").toString();
    // Iteration 1 has K=2 and iteration 2 has K=3; the per-topic, term and assignment rows below
    // keep to those counts.
    Files.writeString(Path.of(p + "-perIteration_metrics.csv"), "Iteration,K,SSE,Silhouette\n1,2,10.5,0.6\n2,3,4.0,0.8\n");
    Files.writeString(Path.of(p + "-perTopic_metrics.csv"),
        "iteration,topic,N_documents,prevalence\n1,0,4,0.66\n1,1,2,0.33\n2,0,2,0.33\n2,1,2,0.33\n2,2,2,0.33\n");
    Files.writeString(Path.of(p + "-termsInTopics.csv"),
        "iteration,topic,f0,f1\n1,0,0.1,0.2\n1,1,5.0,5.1\n2,0,0.0,0.1\n2,1,0.5,0.4\n2,2,5.1,5.0\n");
    Files.writeString(Path.of(p + "-docTopicAssignments.csv"), "iteration,doc,topic,weight\n"
        + "1,0,0,0.1\n1,1,0,0.2\n1,2,0,0.1\n1,3,0,0.3\n1,4,1,0.1\n1,5,1,0.1\n"
        + "2,0,0,0.1\n2,1,0,0.2\n2,2,1,0.1\n2,3,1,0.3\n2,4,2,0.1\n2,5,2,0.1\n");
    // The one-element array lets the lambda on the event thread hand the frame back to this
    // thread.
    RunTopicModellingIterativelyExt_VisFrame[] vf = new RunTopicModellingIterativelyExt_VisFrame[1];
    // The frame is built on the event thread, and invokeAndWait waits until the constructor has
    // returned.
    SwingUtilities.invokeAndWait(() -> vf[0] = new RunTopicModellingIterativelyExt_VisFrame("test", dir + "/", p, 1, 2, -1, null, null));
    RunTopicModellingIterativelyExt_VisFrame v = vf[0];
    assertEquals(2, v.getGroupCount(1));
    assertEquals(3, v.getGroupCount(2));
    // The last assignment row puts document 5 in topic 2 of iteration 2.
    assertEquals(2, v.dtAssignment.getDominantAssignments(2).get(5));
    HashMap<Integer, String> labels = new HashMap<>();
    labels.put(1, "K2");
    labels.put(2, "K3");
    v.setIterationDisplayLabels(labels);
    assertEquals("K3", v.getDisplayLabel(2));
    // Polls up to 1200 times at 100 ms, about two minutes, until both script results are present.
    for (int i = 0; i < 1200 && (v.vEmbeddingResults.isEmpty() || v.hResult == null); i++) Thread.sleep(100);
    assertEquals(1, v.vEmbeddingResults.size(), "embeddings not loaded");
    assertNotNull(v.hResult.get(2, 2), "HDBSCAN results not loaded");
    // the far group (5,5) is one cluster in both iterations, so it gets the same colour
    assertEquals(v.getColors(1)[1], v.getColors(2)[2]);
    for (Window w : Window.getWindows()) w.dispose();
  }
}
