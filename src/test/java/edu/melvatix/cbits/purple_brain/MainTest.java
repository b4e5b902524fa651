/*
 * Runs Main in a separate JVM against a local HTTP server that serves ARFF files from a temp
 * folder, then checks its exit code, stderr fold report and the JSON it prints. Class setup writes
 * the files, starts the server and reads its port, and every run points the child's HTTP proxy at
 * that port. Each run overwrites the exit and output fields that the test reads next.
 */
package edu.melvatix.cbits.purple_brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs Main in a child JVM, since it ends in System.exit, against the analytics host's stand-in.
public class MainTest
{
  private static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
  private static Process host;
  private static String port;
  private static Path dir;

  private int exit;
  private String out;
  private String err;

  @BeforeClass
  public static void startHost() throws Exception
  {
    dir = Files.createTempDirectory("arff");
    List<String> lines = Files.readAllLines(Paths.get("stubs/data/weather.arff"));
    // Index just past the @data line, so with @data at index 10 this is 11, and the sublists below
    // keep the header plus the first six or two rows.
    int data = lines.indexOf("@data") + 1;
    Files.write(dir.resolve("weather.arff"), lines);
    Files.write(dir.resolve("six.arff"), lines.subList(0, data + 6));
    Files.write(dir.resolve("two.arff"), lines.subList(0, data + 2));

    host = new ProcessBuilder(JAVA, "stubs/AnalyticsHost.java", dir.toString(), "0").start();
    // Blocks until the server prints the port it got for port 0, so no test starts before it
    // listens.
    port = new BufferedReader(new InputStreamReader(host.getInputStream())).readLine();
  }

  @AfterClass
  public static void stopHost()
  {
    host.destroy();
  }

  private void run(String path, String classAttribute) throws Exception
  {
    Path stdout = dir.resolve("stdout"), stderr = dir.resolve("stderr");
    // Both streams go to the same two files each time, and waitFor's value is the child's exit
    // code.
    exit = new ProcessBuilder(JAVA, "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port,
        "-cp", System.getProperty("java.class.path"), Main.class.getName(), path, classAttribute)
        .redirectOutput(stdout.toFile()).redirectError(stderr.toFile()).start().waitFor();
    out = new String(Files.readAllBytes(stdout));
    err = new String(Files.readAllBytes(stderr));
  }

  private static double number(String text, String label)
  {
    // Only the first whole number after the label is captured, so "Correctly Classified Instances
    // 13 92.8571 %" yields 13.
    Matcher m = Pattern.compile(label + "\\s+(\\d+)").matcher(text);
    assertTrue(label, m.find());
    return Double.parseDouble(m.group(1));
  }

  @Test
  public void reportsForest() throws Exception
  {
    run("/weather.arff", "play");
    assertEquals(err, 0, exit);
    assertTrue(err.contains("FOLDS: 10"));
    assertFalse(out.contains("undefined_"));

    JSONObject json = (JSONObject) new JSONParser().parse(out);
    assertEquals("play", json.get("class"));
    assertEquals("forest", json.get("model_type"));

    JSONArray model = (JSONArray) json.get("model");
    // Splitting on the separator gives one more piece than there are trees: three separators make
    // four pieces, so three graphs are expected.
    assertEquals(((String) json.get("tree")).split("\nRandomTree\n").length - 1, model.size());
    for (Object graph : model)
      assertTrue(((String) graph).startsWith("digraph RandomTree {"));

    String summary = (String) json.get("summary");
    // For example, 13 correct of 14 gives about 0.9286, which must match the reported value within
    // 1e-9.
    double accuracy = number(summary, "Correctly Classified Instances") / number(summary, "Total Number of Instances");
    assertEquals(accuracy, (Double) json.get("accuracy"), 1e-9);
  }

  @Test
  public void lowersFoldsForSmallSets() throws Exception
  {
    run("/six.arff", "play");
    // The trailing newline stops a larger number such as 50 from also matching.
    assertTrue(err, err.contains("FOLDS: 5\n"));
    run("/two.arff", "play");
    assertTrue(err, err.contains("FOLDS: 2\n"));
  }

  @Test
  public void failsWithoutOutput() throws Exception
  {
    // The server answers 404 for this path, and Main must exit 1 without writing anything to
    // stdout.
    run("/missing.arff", "play");
    assertEquals(1, exit);
    assertEquals("", out);
    run("/weather.arff", "nope");
    assertEquals(1, exit);
    assertEquals("", out);
  }
}
