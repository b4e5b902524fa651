/*
 * A Bagging subclass with a RandomTree base whose fetchClassifiers returns the inherited
 * classifier cache list; TranslucentForest aggregates its forest's bagger into one to list the
 * trees.
 */
package edu.melvatix.cbits.purple_brain;

import java.util.List;

import weka.classifiers.Classifier;
import weka.classifiers.meta.Bagging;
import weka.classifiers.trees.RandomTree;

public class TranslucentBagging extends Bagging
{
  private static final long serialVersionUID = 7749347200119319082L;

  public List<Classifier> fetchClassifiers()
  {
    return this.m_classifiersCache;
  }

  public TranslucentBagging()
  {
    super();

    this.m_Classifier = new RandomTree();

    this.m_Classifiers = new Classifier[0];
  }
}
