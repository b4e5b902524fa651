package edu.melvatix.cbits.purple_brain;

import java.util.List;

import weka.classifiers.Classifier;
import weka.classifiers.trees.RandomForest;

public class TranslucentForest extends RandomForest
{
  private static final long serialVersionUID = -1706130924132436846L;

  // Copies the forest's internal bagger into one that exposes its classifiers.
  List<Classifier> fetchClassifiers() throws Exception
  {
    // Main calls this only after buildClassifier, so the aggregated trees are the final model's.
    TranslucentBagging bagger = new TranslucentBagging();

    bagger.aggregate(this.m_bagger);

    return bagger.fetchClassifiers();
  }
}
