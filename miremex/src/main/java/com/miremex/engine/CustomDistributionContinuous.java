/*
 * Draws random doubles and ints from a piecewise-linear density built from one of three inputs: a
 * table of values with frequencies, disjoint ranges of constant density, or raw samples. Each
 * constructor turns its input into Segments plus weights held in WeightedSets over segment
 * indices. get picks a segment by weight, then inverts that segment's linear CDF to place the
 * value. getInt uses a second set of weights that counts the integers each segment owns, with a
 * matching inversion over those integers. This state is fixed once a constructor finishes; mode
 * only steers the text output.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.stream.IntStream;

/**
 * Custom continuous distribution. Samples may be floating point (continuous) or integer (discrete).
 *
 */
public class CustomDistributionContinuous extends CustomDistributionAbstract<Double> implements Serializable {

   private static final long serialVersionUID = 1707191752098895598L;

   /**
    * For frequency tables and samples the segments ascend and neighbours share an endpoint; for
    * ranges they keep input order.
    */
   private final Segment[] segments;
   /**
    * Picks segment indices for get; weights are trapezoid areas for tables, 1 per gap for samples,
    * or the given densities for ranges.
    */
   private final WeightedSet<Integer> indexSampler;
   private final boolean intSupported;
   /**
    * Picks segment indices for getInt; null when intSupported is false outside RANGES mode, and
    * the very same object as indexSampler in RANGES mode.
    */
   private final WeightedSet<Integer> intSampler;
   private final Mode mode;

   private enum Mode {

      SAMPLES(EngineTexts.SAMPLES),
      RANGES(EngineTexts.RANGES),
      FREQUENCY_TABLE(EngineTexts.FREQUENCY_TABLE);

      final String label;

      Mode(String label) {
         this.label = label;
      }
   }

   public CustomDistributionContinuous(double[] values, double[] frequencies) {
      this.mode = Mode.FREQUENCY_TABLE;

      if (values.length != frequencies.length)
         throw UtilitiesError.error(EngineTexts.VALUE_FREQUENCY_COUNTS_DIFFER);
      if (values.length < 2)
         throw UtilitiesError.error(EngineTexts.TWO_VALUES_NEEDED);
      // Zero frequencies pass, so a segment between two zero points gets weight 0.
      for(double freq: frequencies)
         if (freq < 0)
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NEGATIVE_FREQUENCY, freq));

      // Sorting lets pairs arrive in any order; each neighbouring pair then bounds one segment, so
      // n points give n-1 segments.
      double[][] freqTab = sortedPairs(values, frequencies);

      segments = new Segment[freqTab.length - 1];
      double[] segmentWeights = new double[freqTab.length - 1];
      double[] segmentWeightsInt = new double[freqTab.length - 1];

      double x0 = freqTab[0][0];
      double y0 = freqTab[0][1];
      for (int i = 0; i < segments.length; i++) {
         double x1 = freqTab[i + 1][0];
         double y1 = freqTab[i + 1][1];

         // Equal neighbouring values after sorting would form a zero-width segment, so duplicates
         // are rejected.
         if (x1 == x0)
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.REPEATED_VALUE, x0));

         segments[i] = new Segment(x0, y0, x1, y1, i == segments.length - 1);
         // Trapezoid area under the line between the two points; for (0,1) and (2,3) it is
         // 2*(1+3)/2 = 4.
         segmentWeights[i] = (x1 - x0) * (y0 + y1) / 2;

         int intX0 = segments[i].firstInt;
         int intX1 = segments[i].lastInt;
         // Density at the first and last owned integers, summed as a trapezoid over the integer
         // count. For points (0,1),(2,3),(4,1) the first segment owns 0..1 with densities 1 and 2,
         // weight 3; the last owns 2..4 with densities 3 and 1, weight 6.
         double intY0 = y0 + (y1 - y0) / (x1 - x0) * (intX0 - x0);
         double intY1 = y0 + (y1 - y0) / (x1 - x0) * (intX1 - x0);
         segmentWeightsInt[i] = (intX1 - intX0 + 1) * (intY0 + intY1) / 2.0;

         x0 = x1;
         y0 = y1;
      }

      // One check over the whole span decides whether integer draws are allowed at all.
      intSupported = hasIntegerIn(segments[0].x0, segments[segments.length - 1].x1);

      // Indices 0..n-1 are the items of both pickers, so a draw maps straight back into segments.
      Integer[] indices = IntStream.range(0, segments.length).boxed().toArray(Integer[]::new);
      indexSampler = new WeightedSet<>(indices, segmentWeights);
      if (intSupported)
         intSampler = new WeightedSet<>(indices, segmentWeightsInt);
      else
         intSampler = null;
   }

   public CustomDistributionContinuous(double[] values, double[] frequencies, Random rnd) {
      this(values, frequencies);
      setRandom(rnd);
   }

   public CustomDistributionContinuous(double[] startPoints, double[] endPoints, double[] densities, Random rnd) {
      this(startPoints, endPoints, densities);
      setRandom(rnd);
   }

   public CustomDistributionContinuous(double[] startPointsOnly, double[] endPointsOnly, double[] densitiesOnly) {
      this.mode = Mode.RANGES;

      if (startPointsOnly.length != endPointsOnly.length || startPointsOnly.length != densitiesOnly.length)
         throw UtilitiesError.error(EngineTexts.RANGE_COUNTS_DIFFER);
      if (startPointsOnly.length == 0)
         throw UtilitiesError.error(EngineTexts.NO_VALUES);
      for (int i = 0; i < startPointsOnly.length; i++)
         if (startPointsOnly[i] > endPointsOnly[i])
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.RANGE_START_AFTER_END, startPointsOnly[i], endPointsOnly[i]));

      // Ranges may touch at an endpoint but not overlap; they are not sorted.
      checkOverlaps(startPointsOnly, endPointsOnly);

      segments = new Segment[startPointsOnly.length];
      double[] segmentWeights = new double[startPointsOnly.length];

      boolean intSup = true;
      for (int i = 0; i < startPointsOnly.length; i++) {
         // Start and end densities are equal, so every range is flat and sample takes its uniform
         // branch.
         segments[i] = new Segment(startPointsOnly[i], densitiesOnly[i], endPointsOnly[i], densitiesOnly[i], i == startPointsOnly.length - 1);
         // Overrides the Segment default, so an integer end shared with the next range is kept.
         // The end point is rounded down.
         segments[i].lastInt = (int)Math.floor(endPointsOnly[i]);

         // The weight is the density as given, not multiplied by width, so [0,1] and [0,10] with
         // density 1 are picked equally often.
         segmentWeights[i] = densitiesOnly[i];

         // A single range without an integer turns integer draws off for the whole distribution.
         if (!hasIntegerIn(startPointsOnly[i], endPointsOnly[i]))
            intSup = false;
      }
      intSupported = intSup;

      Integer[] indices = IntStream.range(0, startPointsOnly.length).boxed().toArray(Integer[]::new);
      indexSampler = new WeightedSet<>(indices, segmentWeights);
      // Integer draws reuse the same range weights.
      intSampler = indexSampler;
   }

   public CustomDistributionContinuous(double[] values, Random rnd) {
      this(values);
      setRandom(rnd);
   }

   public CustomDistributionContinuous(double[] values) {
      this.mode = Mode.SAMPLES;
      if (values.length == 0)
         throw UtilitiesError.error(EngineTexts.NO_VALUES);
      if (values.length < 2)
         throw UtilitiesError.error(EngineTexts.TWO_VALUES_NEEDED);

      segments = new Segment[values.length - 1];
      double[] segmentWeights = new double[values.length - 1];
      double[] segmentWeightsInt = new double[values.length - 1];

      // Sorts the caller's array in place.
      Arrays.sort(values);

      int firstInt = (int)Math.ceil(values[0]);
      // The largest sample is rounded down, the counterpart of the ceil on the line above.
      int lastInt = (int)Math.floor(values[values.length - 1]);
      // Samples 0.5 to 3.2 give 1 and 3, so integers are allowed; samples 0.2 and 0.7 give 1 and 0
      // and disable them.
      intSupported = lastInt >= firstInt;

      for (int i = 0; i < segments.length; i++) {
         // Each gap between consecutive sorted samples gets weight 1, so every gap holds equal
         // probability; a repeated sample makes a zero-width gap that returns that value.
         Segment seg = new Segment(values[i], 1.0, values[i + 1], 1.0, i == segments.length - 1);
         segments[i] = seg;
         segmentWeights[i] = 1.0;

         if (intSupported) {
            seg.firstInt = (int)Math.ceil(seg.x0);
            int li = (int)Math.floor(seg.x1);
            // An integer right end inside the overall integer span goes to the next segment, as
            // Segment does for non-final segments.
            if (li > seg.firstInt && li < lastInt)
               li--;
            seg.lastInt = li;

            // Skipped segments keep weight 0: those wholly below the first integer, and those only
            // touching it from the left while more integers follow. For samples 0.5, 1, 3, segment
            // [0.5,1] is skipped and [1,3] owns 1..3.
            if (seg.lastInt < firstInt || (seg.x0 < firstInt && seg.lastInt == firstInt && firstInt != lastInt))
               continue;

            double weightInt = 1.0;
            // The segment holding the largest integer gets extra weight 1/(li - firstInt); above,
            // [1,3] gets 1 + 1/2 = 1.5.
            if (li == lastInt && li > seg.firstInt)
               weightInt += 1.0 / (li - seg.firstInt);
            segmentWeightsInt[i] = weightInt;
         }
      }

      Integer[] indices = IntStream.range(0, segments.length).boxed().toArray(Integer[]::new);
      indexSampler = new WeightedSet<>(indices, segmentWeights);
      if (intSupported)
         intSampler = new WeightedSet<>(indices, segmentWeightsInt);
      else
         intSampler = null;
   }

   /**
    * Compares every pair; two ranges overlap unless one ends at or before the other starts, so
    * [0,2] and [2,3] pass while [0,2] and [1,3] throw.
    */
   private static void checkOverlaps(double[] startPoints, double[] endPoints) throws RuntimeException {
      for (int m = 0; m < startPoints.length - 1; ++m) {
         for (int n = m + 1; n < startPoints.length; ++n)
            if (!(endPoints[m] <= startPoints[n]) && !(endPoints[n] <= startPoints[m]))
               throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.RANGES_OVERLAP,
                       startPoints[m], endPoints[m],
                       startPoints[n], endPoints[n]));
      }
   }

   @Override
   public Double get(Random rnd) {
      // Two-stage draw: a segment by weight, then a point inside it.
      Segment seg = segments[indexSampler.sample(rnd)];
      return sample(seg, rnd);
   }

   @Override
   public int getInt(Random rnd) {
      if (!intSupported)
         UtilitiesError.error(EngineTexts.NO_INTEGER_VALUES);

      Segment seg = segments[intSampler.sample(rnd)];
      return sampleInt(seg, rnd);
   }

   /**
    * Rows of [value, frequency] keep each frequency with its value while sorting; the input arrays
    * stay in order.
    */
   private double[][] sortedPairs(double[] x, double[] y) {
      double[][] freqTab = new double[x.length][2];
      for (int v = 0; v < x.length; v++) {
         freqTab[v][0] = x[v];
         freqTab[v][1] = y[v];
      }

      Arrays.sort(freqTab, Comparator.comparingDouble(row -> row[0]));
      return freqTab;
   }

   private double sample(Segment seg, Random rnd) {
      // Near-equal end densities count as flat, which also avoids dividing by a y1 - y0 close to
      // zero.
      if (Math.abs(seg.y0 - seg.y1) < 1e-5) {
         return interpolate(seg.x0, seg.x1, UtilitiesRandom.uniform(rnd));
      }
      else {
         // Scales densities to average 1 on the unit interval, giving CDF F(t) = y0*t +
         // (y1-y0)*t²/2.
         double c = 2 / (seg.y0 + seg.y1);
         double y0 = seg.y0 * c;
         double y1 = seg.y1 * c;
         // Solves F(t) = u. For y0=1, y1=3 the scaled ends are 0.5 and 1.5; u=0.5 gives
         // (sqrt(1.25) - 0.5)/1 ≈ 0.618, and F(0.618) ≈ 0.5.
         double nun = Math.sqrt(y0 * y0 + 2 * (y1 - y0) * UtilitiesRandom.uniform(rnd)) - y0;
         double den = y1 - y0;
         double x = nun / den;
         return interpolate(seg.x0, seg.x1, x);
      }
   }

   private int sampleInt(Segment seg, Random rnd) {
      int x0 = seg.firstInt;
      int x1 = seg.lastInt;
      // A segment owning at most one integer returns its last one directly.
      if (x0 >= x1)
         return x1;
      if (Math.abs(seg.y0 - seg.y1) < 1e-5) {
         return UtilitiesRandom.uniform_discr(x0, x1, rnd);
      }
      else {
         double c = 2 / (seg.y0 + seg.y1);
         double y0 = seg.y0 * c;
         double y1 = seg.y1 * c;
         double nun = Math.sqrt(y0 * y0 + 2 * (y1 - y0) * UtilitiesRandom.uniform(rnd)) - y0;
         double den = y1 - y0;
         double x = nun / den;
         // Spreads t over [firstInt, lastInt+1) and truncates, giving each owned integer a
         // unit-wide slice; for 0..1, t=0.7 maps to 1.4 and returns 1.
         return (int)interpolate(x0, x1 + 1.0, x);
      }
   }

   /**
    * Maps a fraction in [0,1] linearly onto [x0,x1].
    */
   private double interpolate(double x0, double x1, double x) {
      return x * (x1 - x0) + x0;
   }

   @Override
   protected void appendBriefInfo(StringBuilder sb) {
      sb.append(EngineTexts.CUSTOM_CONTINUOUS_MODE).append(" ").append(mode.label);
   }

   @Override
   protected void appendDetails(StringBuilder sb) {
      // Ranges count one per segment; samples and table points number one more than the segments.
      sb.append((mode == Mode.RANGES) ? segments.length : segments.length + 1).append(" entries").append(TextFormats.LINE_SEPARATOR);

      int maxDisplayed = 100;
      int segInd = 0;
      for(; segInd < Math.min(segments.length, maxDisplayed); segInd++) {
         Segment seg = segments[segInd];

         switch(mode) {
            case SAMPLES:
               sb.append(UtilitiesString.format(seg.x0));
               break;
            case RANGES:
               sb.append("[").append(UtilitiesString.format(seg.x0)).append(" : ").append(UtilitiesString.format(seg.x1)).append("]")
                       .append(" : ").append(UtilitiesString.format(seg.y0));
               break;
            case FREQUENCY_TABLE:
               sb.append(UtilitiesString.format(seg.x0)).append(" : ").append(UtilitiesString.format(seg.y0));
               break;
         }
         sb.append(TextFormats.LINE_SEPARATOR);
      }

      // The loop prints each segment's start, so the final point is added only when every segment
      // was shown under the limit; with exactly 100 segments "..." appears instead. RANGES adds
      // only an empty line here.
      if (segInd == segments.length && segInd < maxDisplayed) {
         Segment seg = segments[segments.length - 1];
         switch (mode) {
            case SAMPLES:
               sb.append(UtilitiesString.format(seg.x1));
               break;
            case RANGES:
               break;
            case FREQUENCY_TABLE:
               sb.append(UtilitiesString.format(seg.x1)).append(" : ").append(UtilitiesString.format(seg.y1));
               break;
         }
         sb.append(TextFormats.LINE_SEPARATOR);
      }
      else
         sb.append("...");
   }

   /**
    * One piece of the density, linear from (x0,y0) to (x1,y1), with the integers firstInt..lastInt
    * it owns for integer draws.
    */
   private static class Segment implements Serializable {

      private static final long serialVersionUID = 4714789226960868820L;

      final double x0;
      final double y0;
      final double x1;
      final double y1;
      /**
       * Not final because the RANGES and SAMPLES constructors overwrite the defaults set below.
       */
      int firstInt;
      int lastInt;

      public Segment(double x0, double y0, double x1, double y1, boolean last) {
         this.x0 = x0;
         this.y0 = y0;
         this.x1 = x1;
         this.y1 = y1;
         firstInt = (int)Math.ceil(this.x0);
         lastInt = (int)Math.floor(this.x1);
         if (!last) {
            // A non-final segment hands an integer right end to its successor; [0,2] keeps 0..1,
            // but [1.5,2] keeps 2 as it has no other integer.
            if (lastInt == x1 && lastInt > firstInt)
               --lastInt;
         }
      }
   }
}
