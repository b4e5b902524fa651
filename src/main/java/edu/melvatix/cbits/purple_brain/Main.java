/*
 * Fetches an ARFF dataset over HTTP, with the first argument as a path on a fixed host, and sets
 * the class to the attribute named by the second argument. It drops the other attributes whose
 * names start with "undefined_" and cross-validates a TranslucentForest. It then trains the forest
 * on all the data and prints a JSON report to standard output, including the graph string of each
 * RandomTree member. The process exits with 0 on success and with 1 after printing any exception.
 */
package edu.melvatix.cbits.purple_brain;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import weka.classifiers.Classifier;
import weka.classifiers.evaluation.Evaluation;
import weka.classifiers.trees.RandomTree;
import weka.core.Attribute;
import weka.core.Instances;

public class Main
{
  private static int NUM_FOLDS = 10;

  public static void main(String[] args) {
    String arffUrl = args[0];

    try {
      URL url = new URL("http://analytics-host.example" + arffUrl);

      InputStream in = url.openStream();

      InputStreamReader reader = new InputStreamReader(in);

      Instances instances = new Instances(reader);

      Attribute classAttribute = instances.attribute(args[1]);

      instances.setClass(classAttribute);

      ArrayList<Integer> toRemove = new ArrayList<Integer>();

      for (int i = 0; i < instances.numAttributes(); i++)
      {
        Attribute testAtt = instances.attribute(i);

        // The equalsIgnoreCase check keeps the class attribute even when its own name carries the
        // prefix.
        if (testAtt.name().startsWith("undefined_") && testAtt.name().equalsIgnoreCase(classAttribute.name()) == false)
          toRemove.add(i);
      }

      // Delete from the highest index down so earlier indices stay valid.
      Collections.reverse(toRemove);

      for (Integer index : toRemove)
        instances.deleteAttributeAt(index);

      int folds = NUM_FOLDS;

      // The fold count is capped below the instance count and raised to at least 2: 5 instances
      // give 4 folds, and 1 instance gives 0, then 2.
      if (folds > instances.size())
        folds = instances.size() - 1;

      if (folds < 2)
        folds = 2;

      System.err.println("FOLDS: " + folds);

      instances.stratify(folds);

      TranslucentForest forest = new TranslucentForest();
      forest.setPrintTrees(true);

      Evaluation eval = new Evaluation(instances);

      eval.crossValidateModel(forest, instances, folds, new SecureRandom());

      // Cross-validation trains internal copies, so the forest itself is built here on every
      // instance before its trees are read.
      forest.buildClassifier(instances);

      JSONObject json = new JSONObject();

      json.put("class", classAttribute.name());
      json.put("summary", eval.toSummaryString());
      json.put("confusion_matrix", eval.toMatrixString());
      json.put("kappa", eval.kappa());
      // This is the fraction of classified instances that were correct; unclassified ones count in
      // neither term.
      json.put("accuracy", eval.correct() / (eval.correct() + eval.incorrect()));
      json.put("tree", forest.toString());
      json.put("model_type", "forest");

      JSONArray trees = new JSONArray();

      for (Classifier c : forest.fetchClassifiers())
      {
        if (c instanceof RandomTree)
        {
          RandomTree tree = (RandomTree) c;

          trees.add(tree.graph());
        }
      }

      json.put("model", trees);

      System.out.println(json.toJSONString());

      System.exit(0);
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    System.exit(1);
  }
}
