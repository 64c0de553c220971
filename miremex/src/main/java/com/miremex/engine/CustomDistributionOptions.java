package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Represents a custom discrete distribution for choosing among a set of options.
 * Every option is associated to a numerical weight.
 * <p> To get ordinal of the option use @getInt(Random rnd).
 * @param <E> enum with option list
 */
public class CustomDistributionOptions<E extends Enum<?>> extends k<E> implements Serializable {

   private static final long serialVersionUID = -6509532822815813874L;

   /**
    * Creates a new instance of CustomDistributionOptions with a random seed from a given Enum (option - weight).
    * Weight should be >= 0.
    * @param table a given map (option - weight)
    */
   public CustomDistributionOptions(Map<E, Double> table) {
      super(table);
   }

   /**
    * Creates a new instance of CustomDistributionOptions with a random seed from a given Enum (option - weight).
    * Weight should be >= 0.
    * @param table a given map (option - weight)
    * @param rnd seed
    */
   public CustomDistributionOptions(Map<E, Double> table, Random rnd) {
      this(table);
      setRandom(rnd);
   }

   /**
    * Creates a new instance of CustomDistributionOptions with a random seed from array of
    * options and array of weights of equal size.
    * @param options a given array of options
    * @param weights a given array of weights with a size equal to options
    */
   public CustomDistributionOptions(E[] options, double[] weights) {
      super(options, weights);
   }

   /**
    * Creates a new instance of CustomDistributionOptions with a random seed from array of
    * options and array of weights of equal size.
    * @param options a given array of options
    * @param weights a given array of weights with a size equal to options
    * @param rnd seed
    */
   public CustomDistributionOptions(E[] options, double[] weights, Random rnd) {
      this(options, weights);
      setRandom(rnd);
   }

   /**
    * Creates a new instance of CustomDistributionOptions with a random seed from array of
    * options with uniform weights.
    * @param options a given array of options
    */
   public CustomDistributionOptions(E[] options) {
      super(options);
   }

   /**
    * Creates a new instance of CustomDistributionOptions with a random seed from array of
    * options with uniform weights.
    * @param options a given array of options
    * @param rnd seed
    */
   public CustomDistributionOptions(E[] options, Random rnd) {
      this(options);
      setRandom(rnd);
   }

   @Override
   public int getInt(Random rnd) {
      // A null option throws here instead of returning an ordinal.
      E option = get(rnd);
      if (option == null)
         throw new NullPointerException();
      // The ordinal follows declaration order in the enum, so reordering constants changes the
      // results.
      return option.ordinal();
   }

   @Override
   protected void appendBriefInfo(StringBuilder sb) {
      sb.append(EngineTexts.CUSTOM_DISCRETE_MODE).append(" ").append(EngineTexts.OPTIONS);
   }

   @Override
   protected void appendDetails(StringBuilder sb) {
      // Each line shows the option and the gap from the previous key, with the first gap measured
      // from 0. Keys 0.25 and 1.0 print gaps 0.25 and 0.75.
      sb.append(j.size()).append(" entries").append(TextFormats.LINE_SEPARATOR);

      int maxDisplayed = 100;
      double x1 = 0.0;
      Iterator<Map.Entry<Double, E>> iterator = j.entryIterator();
      // At most 100 options are listed, and "..." marks that more remain.
      for(int cnt = 0; iterator.hasNext() && cnt++ < maxDisplayed;) {
         Map.Entry<Double, E> freq = iterator.next();
         double x0 = x1;
         x1 = freq.getKey();

         sb.append(freq.getValue());

         sb.append(" : ").append(UtilitiesString.format(x1 - x0));
         sb.append(TextFormats.LINE_SEPARATOR);
      }

      if (iterator.hasNext())
         sb.append("...");
   }
}
