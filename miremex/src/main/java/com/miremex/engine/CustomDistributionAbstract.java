package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * Probability distribution that samples discrete values with an arbitrary probability mass function which is set by the user explicitly.
 * <p>
 * The produced samples have a probability mass function that combines the sample space with the corresponding probabilities defined by the user.
 *
 */
public abstract class CustomDistributionAbstract<E> implements Serializable
{
	private static final long serialVersionUID = 5394912739973681021L;

	/**
	 * This generator is used by the overloads that take no Random. It stays null until setRandom
	 * is called, and those overloads throw while it is null.
	 */
	private Random       random;

	protected static final int c_2 = 100;

	/**
	 * Returns the next sampled value. {@link #setRandom(Random)} must be called before this method.
	 * @return E
	 */
	public E get() throws RuntimeException
    {
    	if (random == null) throw UtilitiesError.error(EngineTexts.RANDOM_NOT_SET);
		return get(random);
	}
	/**
	 * Returns the next sampled value.
	 * @param random a seeded random number generator.
	 * @return E
	 */
	public abstract E get(Random random);
	/**
	 * Returns the next sampled integer value. {@link #setRandom(Random)} must be called before this method.
	 * @return integer element of the sample space sampled according to the discrete probability mass function defined by the user.
	 */
	public int getInt() throws RuntimeException
    {
        if (random == null) throw UtilitiesError.error(EngineTexts.RANDOM_NOT_SET);
		return getInt(random);
	}
	/**
	 * Returns the next sampled random value according to the specified PMF
	 * @param random a seeded random number generator.
	 * @return integer element of the sample space sampled according to the discrete probability mass function defined by the user.
	 */
	public abstract int getInt(Random random);

	/**
	 * Sets new random number generator
	 * @param newRandom a seeded random number generator.
	 * @return instance of {@link CustomDistributionAbstract}.
	 */
	public CustomDistributionAbstract<E> setRandom(Random newRandom)
    {
        // Null is rejected, so once set the generator can be replaced but never cleared. Returns
        // this for chaining.
        if (newRandom==null) throw new RuntimeException(String.format(EngineTexts.SHOULD_NOT_BE_NULL,"newRandom"));
		random = newRandom;
		return this;
    }
	/**
	 * Provides a scale and a location for the supplied distribution. The resulting generator yields values according to the original PMF
	 * but scaled by some constant factor. Values outside of the bounds are rejected and sampled again.
	 *
	 * @return a random variable scaled according to the sample space and the PMF of the base distribution.
	 */
	public double get(double lowerBound, double upperBound, double location, double scale, Random random)
	{
		// Bounds are accepted in either order. Equal bounds return that bound without drawing a
		// sample.
		if (lowerBound > upperBound) //swap
		{
			double temp = upperBound;
			upperBound = lowerBound;
			lowerBound = temp;
		}
		else if (lowerBound == upperBound) return lowerBound;
		// With zero scale every draw equals location, so a location outside the bounds could never
		// be accepted. That case is rejected before the loop.
		if (scale == 0.0)
		{
			if ((location < lowerBound) || (location > upperBound)) throw new RuntimeException(EngineTexts.LOCATION_OUT_OF_BOUNDS);
		}
		double retVal;
		// This is rejection sampling, and the expected number of draws is 1 / P(result inside
		// bounds). With location 0, scale 2 and samples 0, 1, 2 equally likely, the candidates are
		// 0, 2 and 4. Bounds [0, 3] accept 2/3 of them, so about 1.5 draws are needed.
		do
		{
			// The cast requires get(random) to return a Double. Other element types fail here with
			// ClassCastException.
			retVal = location + (Double)get(random) * scale;
		} while ((retVal < lowerBound) || (retVal > upperBound));
		return retVal;
	}
	/**
	 * Provides a scale and a location for the supplied distribution. The resulting generator yields values according to the original PMF
	 * but scaled by some constant factor. Values outside of the bounds are rejected and sampled again.
	 *
	 * @return a random variable scaled according to the sample space and the PMF of the base distribution.
	 */
	public double get(double lowerBound, double upperBound, double location, double scale)
	{
		if (random == null) throw new RuntimeException(EngineTexts.RANDOM_NOT_SET);
		return get(lowerBound, upperBound, location, scale, random);
	}

	/**
	 * Returns a string representation of custom distribution
	 * @return custom distribution as a string
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(TextFormats.LINE_SEPARATOR);
		appendBriefInfo(sb);
		sb.append(TextFormats.LINE_SEPARATOR);
		appendDetails(sb);
		return sb.toString();
	}

	@MireMexInternalAPI
	public String briefInfo()
	{
		StringBuilder sb = new StringBuilder();
		appendBriefInfo(sb);
		return sb.toString();
	}

	protected abstract void appendDetails(StringBuilder sb);

	protected abstract void appendBriefInfo(StringBuilder sb);

	/**
	 * Rounds {@code value} and clamps it to the integers within [{@code from}, {@code to}].
	 * @param from Lower bound
	 * @param to upper bound
	 * @param value value to clamp
	 * @return clamped value
	 */
	static int clampedInt(double from, double to, double value)
	{
		// Example: from 1.2, to 4.8, value 5.6 give lower 2, upper 4, rounded 6, result 4. If no
		// integer lies in the interval, lower exceeds upper and min returns upper; hasIntegerIn
		// detects that case.
		int lower = (int) Math.ceil(from);
		int upper = (int) Math.floor(to);
		return Math.min(Math.max(lower, (int)Math.round(value)), upper);
	}
	/**
	 * Does the closed interval [from, to] contain at least one integer?
	 * @param from Lower bound
	 * @param to upper bound
	 * @return true if there is at least one integer in the interval
	 */
	static boolean hasIntegerIn(double from, double to)
	{
		// [2.3, 2.7] contains no integer because ceil 3 > floor 2. [2, 2] contains one.
		return Math.ceil(from) <= Math.floor(to);
	}


	/**
	 * Sets a specified PMF for the discrete set taken from the provided data. This custom set keeps track of
	 * elements and corresponding masses given by the probability mass function.
	 * <p>
	 * Setting a distribution sets a specified probability mass function for the discrete set taken from the provided data.
	 * <p>
	 * This custom distribution assigns the specified probability to each element with the corresponding index,
	 * so that the PMF of the distribution corresponds to the PMF defined by the user. Therefore, every element
	 * from the provided data usually gets unequal chance to be sampled.
	 */
	static class WeightedSet<T> implements Serializable
	{
		private static final long serialVersionUID = 8844204125737802011L;
		/**
		 * Keys are running totals of the positive weights, each mapped to the element whose weight
		 * ends there. For example, a=1 and b=3 give {1.0: a, 4.0: b}.
		 */
		private final NavigableMap<Double, T> cumulative = new TreeMap<>();
		private double total = 0;

		/**
		* Sets a specified PMF for the discrete set taken from the provided map
		* <p>
		* In this overload, the probability mass function is defined by a map between elements of the set and their
		* correspondent probabilities in the form of an associative array.
		* <p>
		* The provided map contains elements as keys and corresponding masses or weights as values.

		 * @param probabilities map containing elements as keys and corresponding masses or weights as values.
		*/
		public WeightedSet(Map<T, Double> probabilities)
		{
			if (probabilities.isEmpty())
			{
				UtilitiesError.error(EngineTexts.NO_VALUES);
			}
			// add all elements with corresponding probabilities
			for (Map.Entry<T, Double> entry : probabilities.entrySet())
			{
				// Negative weights throw. Zero weights pass this check and are then dropped by
				// add.
				if (entry.getValue() < 0)
				{
					throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NEGATIVE_FREQUENCY, entry.getValue()));
				}
				add(entry.getKey(), entry.getValue());
			}
			// check for total zero
			if (total == 0)
			{
				// When every weight is zero there is nothing to sample.
				throw new RuntimeException(EngineTexts.WEIGHTS_SUM_ZERO);
			}
		}

		/**
         * Sets a specified PMF for the discrete set taken from the provided arrays of discrete elements and their corresponding probability mass.
		 *
		 * <p> Arrays must have equal length for matching each element (provided in the array
         * named {@code elements}) to its corresponding probability (provided as an element inside the array named {@code probabilities})
         * and preserve the sequence of elements.

		 * @param elements set of discrete elements
		 * @param probabilities corresponding probabilities
		 */
		public WeightedSet(T[] elements, double[] probabilities)
		{
			if (elements.length != probabilities.length)
			{
				UtilitiesError.error(EngineTexts.VALUE_FREQUENCY_COUNTS_DIFFER);
			}
			// check for empty
			if (elements.length == 0)
			{
				UtilitiesError.error(EngineTexts.NO_VALUES);
			}
			// check for duplicates
			Object[] sortedClone = Arrays.copyOf(elements, elements.length);
			Arrays.sort(sortedClone); // throw if bad compare
			for (int i = 0; i < sortedClone.length - 1; ++i)
			{
				if (sortedClone[i].equals(sortedClone[i + 1]))
				{
					throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.REPEATED_VALUE, sortedClone[i]));
				}
			}

			// add all elements with corresponding probabilities
			for (int i = 0; i < elements.length; ++i)
			{
				if (probabilities[i] < 0)
				{
					throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NEGATIVE_FREQUENCY, probabilities[i]));
				}
				add(elements[i], probabilities[i]);
			}
			// check for total zero
			if (total == 0)
			{
				throw new RuntimeException(EngineTexts.WEIGHTS_SUM_ZERO);
			}
		}

		/**
		 * Returns randomly sampled value from the set with respect to the probability distribution
		 *
		 * @param random     Random generator to be used for sampling
		 * @return randomly sampled value
		 */
		public T sample(Random random)
		{
			// Because nextDouble() < 1, value lies in [0, total), so higherEntry always finds an
			// entry. An element of weight w is hit with probability w / total. With {1.0: a, 4.0:
			// b}, value 0.5 gives a and value 1.0 gives b.
			double value = random.nextDouble() * total;
			return cumulative.higherEntry(value).getValue();
		}

		private WeightedSet<T> add(T key, double weight)
		{
			// Elements with zero weight never enter cumulative, so size() counts only the
			// positive-weight elements.
			if (weight <= 0)
			{
				return this;
			}
			total += weight;
			cumulative.put(total, key);
			return this;
		}

		public Iterator<Map.Entry<Double, T>> entryIterator()
		{
			return cumulative.entrySet().iterator();
		}

		public int size()
		{
			return cumulative.size();
		}
	}
}
