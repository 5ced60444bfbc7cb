/*
 * Runs RunWord2vec on one text column and checks the words it returns. runOn does the shared work:
 * it checks that gensim is installed, fills a table, accepts both dialogs as proposed, waits for
 * the single result table and for the temporary .txt files to go, and returns the table. The tests
 * then check the row ids, which are the words, and the vector columns.
 */
package spade.analysis.tools.table_processing;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/** Window test (xvfb-run); runs the generated script with python3 and gensim (nltk's punkt data not needed). */
class RunWord2vecTest {
  /** Runs the tool on one text column with the proposed choices; returns its result table. */
  static DataTable runOn(Path dir, String... texts) throws Exception {
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    // The test is skipped, not failed, when the interpreter cannot import gensim.
    Process check = new ProcessBuilder(System.getProperty("python", "python3"), "-c", "import gensim").start();
    Assumptions.assumeTrue(check.waitFor() == 0, "python3 with gensim is needed");
    DataTable t = new DataTable();
    t.addAttribute("Text", "text", AttributeTypes.character);
    for (int i = 0; i < texts.length; i++) {
      DataRecord r = new DataRecord("" + i);
      r.setAttrValue(texts[i], 0);
      t.addDataRecord(r);
    }
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new RunWord2vec().run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // the text column
    Thread.sleep(200);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // word2vec parameters
    // Polls for up to two minutes until the tool has added its table.
    for (int i = 0; i < 1200 && s.added.isEmpty(); i++) Thread.sleep(100);
    assertEquals(1, s.added.size(), "no result table");
    // The temporary folder can only be removed once the tool has deleted its .txt files.
    ToolTestSupport.awaitDeleted(dir, ".txt");
    return s.added.get(0);
  }

  @Test
  void wordsOfTheTextsGetVectors(@TempDir Path dir) throws Exception {
    DataTable res = runOn(dir, "The cat sat", "the dog sat", "a cat ran");
    Set<String> words = new HashSet<>();
    for (int i = 0; i < res.getDataItemCount(); i++) words.add(res.getDataItemId(i));
    // "The" and "the" come back as one word, so the words are lowercased. Each distinct word is
    // one row.
    assertEquals(Set.of("the", "cat", "sat", "dog", "a", "ran"), words);
    // With the proposed parameters, every word gets 100 vector columns.
    assertEquals(100, res.getAttrCount());
    assertFalse(Double.isNaN(res.getNumericAttrValue(99, 0)));
  }

  @Test
  void wordsAfterACommaAreKept(@TempDir Path dir) throws Exception {
    DataTable res = runOn(dir, "cat, dog, cat, dog", "a cat ran");
    Set<String> words = new HashSet<>();
    for (int i = 0; i < res.getDataItemCount(); i++) words.add(res.getDataItemId(i));
    // The comma becomes a token of its own, and the words that follow each comma are still found.
    assertEquals(Set.of(",", "cat", "dog", "a", "ran"), words);
  }
}
