package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Custom discrete distribution.
 */
public class CustomDistributionDiscrete extends k<Double> implements Serializable  {

   private static final long serialVersionUID = -6509532822815813874L;

   private enum Mode {

      SAMPLES(EngineTexts.SAMPLES),
      FREQUENCY_TABLE(EngineTexts.FREQUENCY_TABLE);

      final String label;

      Mode(String label) {
         this.label = label;
      }
   };

   /**
    * Only chooses the label that c writes.
    */
   private final Mode mode;

   /**
    * Creates a new instance of CustomDistributionDiscrete with a random seed
    * from a given Frequency Table (key - value, double - double).
    * Frequency (value) should be >= 0.
    * @param table a given map (key - value, double - double)
    */
   protected CustomDistributionDiscrete(Map<Double, Double> table) {
      super(table);
      mode = Mode.FREQUENCY_TABLE;
   }

   /**
    * Creates a new instance of CustomDistributionDiscrete with
    * a given seed (rnd) from a given Frequency Table (key - value, double - double).
    * @param table a given map (key - value, double - double)
    * @param rnd a given seed
    */
   public CustomDistributionDiscrete(Map<Double, Double> table, Random rnd) {
      this(table);
      setRandom(rnd);
   }

   /**
    * Creates a new instance of CustomDistributionDiscrete with a random seed
    * from double-arrays of values with equal size.
    * @param x a given array of values
    * @param y a given array of values with a size equal to x
    */
   public CustomDistributionDiscrete(double[] x, double[] y) {
      // Values are boxed to Double for the superclass, and y supplies the matching frequencies.
      super(boxed(x), y);
      mode = Mode.FREQUENCY_TABLE;
   }

   /**
    * Creates a new instance of CustomDistributionDiscrete with a given seed (rnd)
    * from double-arrays of values with equal size.
    * @param x a given array of values
    * @param y a given array of values with a size equal to x
    * @param rnd a given seed
    */
   public CustomDistributionDiscrete(double[] x, double[] y, Random rnd) {
      this(x, y);
      setRandom(rnd);
   }

  /**
   * Creates a new instance of CustomDistributionDiscrete with a random seed from a given array.
   * @param data a given array
   */
   public CustomDistributionDiscrete(double[] data) {
      super(boxed(data));
      mode = Mode.SAMPLES;
   }

   /**
    * Creates a new instance of CustomDistributionDiscrete
    * with a given seed (rnd) from a given array.
    * @param data given array
    * @param rnd seed
    */
   public CustomDistributionDiscrete(double[] data, Random rnd) {
      this(data);
      setRandom(rnd);
   }

   private static Double[] boxed(double[] val) {
      return Arrays.stream(val).boxed().toArray(Double[]::new);
   }

   @Override
   public int getInt(Random rnd) {
      // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
      return get(rnd).intValue();
   }

   @Override
   protected void appendBriefInfo(StringBuilder sb) {
      sb.append(EngineTexts.CUSTOM_DISCRETE_MODE).append(" ").append(mode.label);
   }

   @Override
   protected void appendDetails(StringBuilder sb) {
      // Each line shows an entry's value and the gap from the previous key, with the first gap
      // measured from 0. Keys 0.2 and 0.5 print gaps 0.2 and 0.3.
      sb.append(j.size()).append(" entries").append(TextFormats.LINE_SEPARATOR);

      int maxDisplayed = 100;
      double x1 = 0.0;
      Iterator<Map.Entry<Double, Double>> iterator = j.entryIterator();
      // cnt is checked only while entries remain, so at most 100 lines are printed. "..." is added
      // only if more entries are left.
      for(int cnt = 0; iterator.hasNext() && cnt++ < maxDisplayed;) {
         Map.Entry<Double, Double> freq = iterator.next();
         double x0 = x1;
         x1 = freq.getKey();

         sb.append(UtilitiesString.format(freq.getValue()));
         sb.append(" : ").append(UtilitiesString.format(x1 - x0));
         sb.append(TextFormats.LINE_SEPARATOR);
      }

      if (iterator.hasNext())
         sb.append("...");
   }
}
