package com.miremex.engine;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.annotation.code_wizard.MiremexStandardAPI;
import com.miremex.engine.internal.annotation.code_wizard.Parameter;
import com.miremex.engine.internal.annotation.code_wizard.SelectedByDefault;
import com.miremex.engine.internal.annotation.code_wizard.ValidatorEnum;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * This class provides functions that operate with random numbers.
 */
public interface UtilitiesRandom {

  /**
   * Gets a default random generator.
   * 
   * @return the default random generator.
   */
  Random getDefaultRandomGenerator();

  /**
   * Gets a continuous uniform random variable from 0 to 1.
   * 
   * @return a continuous uniform random variable from 0 to 1.
   */
  default double uniform() {
    // Default methods draw from getDefaultRandomGenerator(). The static overloads take the
    // generator as an argument, so a caller can keep a separate stream.
    return uniform(getDefaultRandomGenerator());
  }

  /**
   * Gets a continuous uniform random variable from 0 to 1.
   *
   * @return a continuous uniform random variable from 0 to 1.
   */
  @MireMexInternalAPI
  default double random() {
    // Same value and range as uniform(), [0, 1).
    return uniform();
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #uniform()
   *
   * @return a continuous uniform random variable from 0 to 1, using the given
   *         Random object.
   */
  static double uniform(Random rng) {
    // nextDouble gives [0, 1): 0 can occur, 1 cannot.
    return rng.nextDouble();
  }

  /**
   * Gets a continuous uniform random variable from 0 to 1, excluding {@code 0}.
   * 
   * @return a continuous uniform random variable from 0 to 1, excluding {@code 0}
   *         .
   */
  @MiremexStandardAPI(readableName = "Uniform (positive)")
  default double uniform_pos() {
    return uniform_pos(getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #uniform_pos()
   *
   * @return a continuous uniform random variable from 0 to 1, excluding {@code 0}
   *         , using the given RandomGenerator object.
   */
  static double uniform_pos(Random rng) {
    double u;
    // nextDouble can return exactly 0. Redrawing keeps the result in (0, 1), which the log- and
    // pow-based samplers below rely on.
    do {
      u = uniform(rng);
    }
    while (u == 0.0);
    return u;
  }

  /**
   * Gets a continuous uniform random variable from 0 to the given {@code range}.
   * 
   * @param range
   *          the upper bound, must be not less than zero.
   * @return a continuous uniform random variable from 0 to the given
   *         {@code range}.
   */
  default double uniform(double range) {
    // The result lies in [0, range); a negative range gives (range, 0].
    return uniform(getDefaultRandomGenerator()) * range;
  }

  /**
   * Gets a continuous uniform random variable from {@code min} to
   * {@code max}.
   * @param min
   *          lower bound. Must be not greater than upper bound ({@code min <= max})
   * @param max
   *          upper bound. Must be not less than lower bound ({@code min <= max})
   * @return pseudorandom value
   */

  @MiremexStandardAPI
  default double uniform(@Parameter(defaultValue = "0", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double min,
                         @Parameter(defaultValue = "1") double max) {
    // The result lies in [min, max), since nextDouble never reaches 1.
    return uniform(getDefaultRandomGenerator()) * (max - min) + min;
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #uniform(double)
   * @see #uniform(double, double)
   *
   * @return a continuous uniform random variable from {@code min} to
   *         {@code max},using the given Random object.
   */
  static double uniform(double min, double max, Random rng) {
    return uniform(rng) * (max - min) + min;
  }

  /**
   * Gets a non-negative discrete uniform random variable from 0 to the given
   * {@code range}, inclusive.
   *
   * @param range
   *          the upper bound, must be not less than zero.
   * @return a non-negative discrete uniform random variable from 0 to the given
   *         {@code range}, inclusive.
   */
  default int uniform_discr(int range) {
    // From 0 to range inclusive; range 2 gives 0, 1 or 2.
    return uniform_discr(0, range, getDefaultRandomGenerator());
  }

  /**
   * Gets a discrete uniform random variable from {@code min} to {@code max}.
   * @param min
   *          lower bound. Must be not greater than upper bound ({@code min <= max})
   * @param max
   *          upper bound. Must be not less than lower bound ({@code min <= max})
   * @return pseudorandom value
   */
  @MiremexStandardAPI(readableName = "Uniform (discrete)")
  default int uniform_discr(@Parameter(defaultValue = "0", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_INT}) int min,
                            @Parameter(defaultValue = "1", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_INT}) int max) {
    return uniform_discr(min, max, getDefaultRandomGenerator());
  }

  /**
   * Gets a non-negative discrete uniform random variable from {@code min} to
   * {@code max} using the given Random object.
   * @see #uniform_discr(int)
   * @see #uniform_discr(int, int)
   * @param min lower bound
   * @param max upper bound
   * @param rng user's RandomGenerator
   * @return pseudorandom value
   */
  static int uniform_discr(int min, int max, Random rng) {
    // Each integer gets a unit-wide slice of [min, max + 1), and nextDouble stays below 1, so the
    // floor never exceeds max. For min = 2 and max = 4, values in [2, 5) floor to 2, 3 or 4. The +
    // 1. is done in double, so max = Integer.MAX_VALUE does not overflow.
    return (int) Math.floor(uniform(min, max + 1., rng));
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #uniform_discr(int)
   * @see #uniform_discr(int, int)
   *
   * @return {@code true} with the given probability.
   */
  @MiremexStandardAPI(readableName = "Random TRUE")
  default boolean randomTrue(@Parameter(defaultValue = "0.3", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double probability) {
    return randomTrue(probability, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #uniform_discr(int)
   * @see #uniform_discr(int, int)
   *
   * @return {@code true} with the given probability, using the given RandomGenerator object.
   */
  static boolean randomTrue(double probability, Random rng) {
    // u is in [0, 1), so probability 0 never gives true and probability 1 always does.
    if (uniform(rng) < probability)
      return true;
    else
      return false;
  }

  //--------------------------------------------------------------------------------------------------------------

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #uniform_discr(int)
   * @see #uniform_discr(int, int)
   *
   * @return {@code false} with the given probability.
   */
  @MiremexStandardAPI(readableName = "Random FALSE")
  default boolean randomFalse(@Parameter(defaultValue = "0.3", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double probability) {
    return randomFalse(probability, getDefaultRandomGenerator());
  }

  //--------------------------------------------------------------------------------------------------------------

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #uniform_discr(int)
   * @see #uniform_discr(int, int)
   *
   * @return {@code false} with the given probability, using the given RandomGenerator object.
   */
  static boolean randomFalse(double probability, Random rng) {
    // Returns false exactly when u < probability, so false comes up with the given probability.
    if (uniform(rng) >= probability)
      return true;
    else
      return false;
  }

  //--------------------------------------------------------------------------------------------------------------

  /**
   * Returns a random element from an {@link Iterable}. All the elements have
   * uniformly distributed probability to be chosen.
   *
   * @param collection
   *          the {@link Iterable} with at least one element.
   * @return a random element from a non-null {@link Iterable}, null if the empty
   *         {@link Iterable} is passed.
   */
  default <T> T randomFrom(final Iterable<T> collection) {
    return randomFrom(collection, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #randomFrom(Iterable)
   *
   * @return a random element from a non-null {@link Iterable}, using the given
   *         RandomGenerator object, null if the empty {@link Iterable} is
   *         passed.
   */
  static <T> T randomFrom(final Iterable<T> collection, Random rng) {

    // The size is computed first, so an empty Iterable returns null without drawing a number.
    int size = UtilitiesCollection.sizeOf(collection);
    if (size == 0)
      return null;

    // The index is drawn before any element is read, uniformly over 0..size-1.
    int randomIndex = uniform_discr(0, size - 1, rng);
    // List and IterableWithSize are read by index; any other Iterable is walked from its start.
    if (collection instanceof List) {
      return ((List<T>) collection).get(randomIndex);
    } 
    else if (collection instanceof IterableWithSize) { 
      return ((IterableWithSize<T>)collection).get(randomIndex);
    }

    Iterator<T> it = collection.iterator();
    // Skips randomIndex elements; index 2 skips two and returns the third.
    while (randomIndex-- > 0) {
      it.next();
    }
    return it.next();
  }

  /**
   * Returns a random element from an {@link Iterable}, satisfying the given
   * condition. All the elements have uniformly distributed probability to be
   * chosen.
   *
   * This method is similar to {@link #randomFrom(Iterable)}, but has filtering
   * of elements in the {@link Iterable}.
   *
   * @param collection
   *          the {@link Iterable} with at least one element.
   * @param predicate
   *          the {@link Predicate}.
   * @return a random element from a non-null {@link Iterable}, that satisfies
   *         the specified condition, or {@code null} if the empty
   *         {@link Iterable} is passed or the filtered {@link Iterable} is
   *         empty.
   */
  default <T> T randomWhere(final Iterable<T> collection, final Predicate<T> predicate) {
    return randomWhere(collection, predicate, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #randomWhere(Iterable, Predicate)
   *
   * @return a random element from a non-null {@link Iterable}, using the given
   *         RandomGenerator object.
   */
  static <T> T randomWhere(final Iterable<T> collection, final Predicate<T> predicate, Random rng) {
    // An empty source returns null without calling the predicate. If no element passes, randomFrom
    // on the filtered result returns null as well.
    if (UtilitiesCollection.isEmptyIterable(collection))
      return null;

    Iterable<T> filteredIterable = UtilitiesCollection.filter(collection, predicate);
    return randomFrom(filteredIterable, rng);
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * Returns a random element from a {@link T[] } array. All the elements have uniformly distributed probability to be
   * chosen.
   *
   * @param array - the array to choose from
   * @return a random element from a not empty {@link T[] } or null if an empty object array is provided
   */
  default <T> T randomFrom(final T[] array) {
    return randomFrom(array, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #randomFrom(Object[])
   *
   * @return a random element from a non-null {@link T[] } array, using the
   *         given RandomGenerator object or null if an empty object array is
   *         provided.
   */
  static <T> T randomFrom(final T[] array, Random rng) {
    // An empty array returns null and draws nothing.
    if (array.length == 0)
      return null;

    return array[uniform_discr(0, array.length - 1, rng)];
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * Returns a random element from a {@link T[] } array, satisfying the given condition.
   * All the elements have uniformly distributed probability to be chosen.
   *
   * This method is similar to {@link #randomFrom(Object[])} , but has filtering of
   * elements in the {@link T[] }.
   *
   * @param array the {@link T[] } array to choose from
   * @param predicate the {@link Predicate}
   * @return a random element from a non-null {@link T[] } that satisfies the specified condition or null if the resulting
   * {@link T[] } array is empty
   */
  default <T> T randomWhere(final T[] array, final Predicate<T> predicate) {
    return randomWhere(array, predicate, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #randomWhere(Object[], Predicate)
   *
   * @return a random element from a non-null {@link T[] } array, using the
   *         given RandomGenerator object, or null if the resulting
   *         {@link T[] } array is empty.
   */
  static <T> T randomWhere(final T[] array, final Predicate<T> predicate, Random rng) {
    if (array.length == 0)
      return null;

    // If nothing passes, the filtered array has no elements and randomFrom returns null.
    List<T> filteredArray = UtilitiesCollection.filter(array, predicate);
    return randomFrom(filteredArray, rng);
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * Returns a random element from a Enum.class given
   *
   * @param enumType of enum elements
   * @return a random element from a non-null Enum.class enum
   */
  default <T extends Enum<T>> T randomFrom(final Class<T> enumType) {
    return randomFrom(enumType, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #randomFrom(Class)
   *
   * @return a random element from a non-null Enum.class enum
   */
  static <T extends Enum<T>> T randomFrom(final Class<T> enumType, Random rng) {
    // Each constant is equally likely, and an enum with no constants gives null.
    return randomFrom(enumType.getEnumConstants(), rng);
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * Creates randomly one of the objects supplied by the {@link Supplier}s.
   * All the elements have uniformly distributed probability to be chosen.
   * 
   * @param args the suppliers to select from
   * @return an object provided by some randomly chosen supplier or null if empty list of
   * suppliers is passed
   */
  default <T> T randomlyCreate(Supplier<? extends T>... args) {
    return randomlyCreate(getDefaultRandomGenerator(), args);
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * Creates randomly one of the objects instantiated by the empty constructors of the passed classes.
   * All the elements have uniformly distributed probability to be chosen.
   *
   * @param args classes which objects to randomly create
   * @return an object of some randomly chosen class or null if empty list of classes is passed
   */
  default <T> T randomlyCreate(Class<? extends T>... args) {
    return randomlyCreate(getDefaultRandomGenerator(), args);
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #randomlyCreate(Supplier[])
   *
   * @return an object created by some randomly chosen supplier from a non-null Supplier list, using the
   * given RandomGenerator object or null if empty list of suppliers is provided.
   */
  static <T> T randomlyCreate(Random rng, Supplier<? extends T>... args) {
    // A null varargs array returns null. An empty one makes randomFrom return null, and no
    // supplier is called.
    if (args==null) return null;
    Supplier<? extends T> selectedSupp = randomFrom(args, rng);
    return selectedSupp == null ? null : selectedSupp.get();
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #randomlyCreate(Class[])
   *
   * @return an object of some randomly chosen class from a non-null list of classes, using the
   * given RandomGenerator object or null if empty list of suppliers is provided.
   *
   * @throws UtilitiesError if objects of some class from the list cannot be instantiated
   */
  static <T> T randomlyCreate(Random rng, Class<? extends T>... args) {
    if (args==null) return null;

    Class<? extends T> selectedClass = randomFrom(args, rng);
    T result = null;
    try {
      // Only the chosen class is instantiated, through its no-argument constructor. Any failure,
      // including a missing or inaccessible constructor or an exception inside it, is rethrown as
      // UtilitiesError naming that class.
      result = selectedClass == null ? null : selectedClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw UtilitiesError.error(e, Messages.CLASS_INSTANTIATION, selectedClass);
    }
    return result;
  }

  //--------------------------------------------------------------------------------------------------------------

  /**
   * Shuffles the given list of objects.
   *
   * @param list
   *          the list of objects to shuffle.
   */
  default void shuffle(final List<?> list) {
    // Uses the default generator, so the permutation consumes the same stream as the other draws.
    Collections.shuffle(list, getDefaultRandomGenerator());
  }

  //--------------------------------------------------------------------------------------------------------------
  /**
   * Gets a binary random variable with different probabilities of outcome and 1.
   * 
   * @param probability
   *          is the probability of {@code 1} outcome.
   * @return a binary random variable with different probabilities of {@code 1}.
   */
  @MiremexStandardAPI
  default int bernoulli(@Parameter(defaultValue = "0.7", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double probability) {
    return bernoulli(probability, getDefaultRandomGenerator());
  }

  //--------------------------------------------------------------------------------------------------------------

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #bernoulli(double)
   *
   * @return a binary random variable with different probabilities of
   *         {@code 1}, using the given Random object.
   */
  static int bernoulli(double probability, Random rng) {
    // Same comparison as randomTrue, returned as 1 or 0.
    return uniform(rng) < probability ? 1 : 0;
  }

  /**
   * Generates beta distributed pseudorandom value on the interval (0, 1).
   * @param alpha is the shape parameter 1 (alpha > 0).
   * @param beta is the shape parameter 2 (beta > 0).
   * @return pseudorandom value
   */
  default double beta(double alpha, double beta) {
    return beta(alpha, beta, 0., 1., getDefaultRandomGenerator());
  }

  /**
   * Generates beta distributed pseudorandom value on the interval (min, max).
   * @param alpha is the shape parameter 1 (alpha > 0).
   * @param beta is the shape parameter 2 (beta > 0).
   * @param min is the lower bound. Must be not greater than upper bound ({@code min <= max})
   * @param max is the upper bound. Must be not less than lower bound ({@code min <= max})
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double beta(@Parameter(defaultValue = "2", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double alpha,
                      @Parameter(defaultValue = "4", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double beta,
                      @Parameter(defaultValue = "5", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double min,
                      @Parameter(defaultValue = "10", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double max ) {
    return beta(alpha, beta, min, max, getDefaultRandomGenerator());
  }

  /**
   * Generates beta distributed pseudorandom value.
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param alpha is the shape parameter 1 (alpha > 0).
   * @param beta is the shape parameter 2 (beta > 0).
   * @param shift is a shift parameter.

   * @param stretch is a stretch parameter. Must be not zero.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true)
  default double beta(@Parameter(defaultValue = "5", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                      @Parameter(defaultValue = "10") double upperBound,
                      @Parameter(defaultValue = "2", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double alpha,
                      @Parameter(defaultValue = "4", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double beta,
                      @Parameter(defaultValue = "7") double shift,
                      @Parameter(defaultValue = "1", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO}) double stretch ) {
    return beta(lowerBound, upperBound, alpha, beta, shift, stretch, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #beta(double, double)
   * @see #beta(double, double, double, double)
   *
   * @return a beta distributed variable on the interval (min, max), using
   *         the given Random object.
   */
  static double beta(double alpha, double beta, double min, double max,
                     Random rng) {
    // If y1 ~ Gamma(alpha) and y2 ~ Gamma(beta) share a scale, then y1 / (y1 + y2) is Beta(alpha,
    // beta) on (0, 1). The result is then stretched onto (min, max).
    double y1 = gamma(alpha, 1., 0., rng);
    double y2 = gamma(beta, 1., 0., rng);
    return (y1 / (y1 + y2)) * (max - min) + min;
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #beta(double, double, double, double, double, double)
   *
   * @return {@code lowerBound <= beta <= upperBound}, using the given RandomGenerator
   *         object.
   */
  static double beta(double lowerBound, double upperBound, double alpha, double beta, double shift, double stretch, Random rng) {
    // Reversed bounds are swapped. Equal bounds return that value without drawing, so the
    // generator is not advanced.
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }

    // The unit beta maps onto [shift, shift + stretch], or onto [shift + stretch, shift] for a
    // negative stretch. If that interval misses the bounds, no draw could be accepted, so this
    // throws. Shift 7 and stretch 1 give [7, 8], which overlaps bounds 5..10.
    if ((shift >= upperBound || shift + stretch <= lowerBound) && stretch >= 0 ||
            stretch <= 0 &&  (shift <= lowerBound || shift + stretch >= upperBound)) {
      throw new ProbabilityDistributionIllegalArgumentException(Messages.ILLEGAL_ARGUMENT);
    }

    // Rejection sampling discards draws outside the bounds. After
    // RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS draws it throws rather than loop forever on a
    // narrow window.
    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = beta(alpha, beta, 0., 1., rng) * stretch + shift;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Generates binomially distributed pseudorandom value for a single trial.
   * @param probability is the probability (required probability 0 &lt;= probability &lt;= 1).
   * @return pseudorandom value
   */
  default int binomial(double probability) {
    // With one trial the result is 0 or 1.
    return binomial(probability, 1, getDefaultRandomGenerator());
  }

  /**
   * Generates binomially distributed pseudorandom non-negative integer value.
   * @param probability is a probability (required probability 0 &lt;= probability &lt;= 1).
   * @param trialsCount is a number of trials (required numberOfTrials>0).
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default int binomial(@Parameter(defaultValue = "0.3", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double probability,
                       @Parameter(defaultValue = "10", validator = {ValidatorEnum.GREATER_THAN_ZERO_INT}) int trialsCount) {
    return binomial(probability, trialsCount, getDefaultRandomGenerator());
  }

  /**
   * Generates binomially distributed pseudorandom value.
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param probability is a probability (required probability 0 &lt;= probability &lt;= 1).
   * @param trialsCount is a number of trials (required numberOfTrials>0).
   * @param shift is a shift parameter.
   * @param stretch is a stretch parameter. Must be not zero.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true)
  default double binomial(@Parameter(defaultValue = "0", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                          @Parameter(defaultValue = "10")double upperBound,
                          @Parameter(defaultValue = "0.3", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double probability,
                          @Parameter(defaultValue = "10", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double trialsCount,
                          @Parameter(defaultValue = "5") double shift,
                          @Parameter(defaultValue = "1", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO}) double stretch) {
    return binomial(lowerBound, upperBound, probability, trialsCount, shift, stretch, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #binomial(double)
   * @see #binomial(double, int)
   * @see #binomial(double, double, double, double, double, double)
   *
   * @return a binomially distributed non-negative integer variable,
   *         using the given Random object.
   */
  static int binomial(double probability, int trialsCount, Random rng) {
    int count = 0;
    // Above ten trials the count is reduced by splitting on an order statistic. The k-th smallest
    // of n uniforms is Beta(k, n - k + 1) distributed, so one beta draw settles about half of the
    // trials at once.
    while (trialsCount > 10) {
      // For n = 20 this gives k = 11 and j = 10, so x comes from Beta(11, 10), and either 10 or 9
      // trials remain afterwards.
      int k = 1 + trialsCount / 2;
      int j = 1 + trialsCount - k;
      double x = beta(k, j, 0., 1., rng);
      // If x is at or above the probability, every success lies among the k - 1 uniforms below x,
      // and each of those succeeds with conditional probability p / x.
      if (x >= probability) {
        trialsCount = k - 1;
        probability = probability / x;
      }
      else {
        // Otherwise the k uniforms up to x are all below p and count as successes. The j - 1
        // uniforms above x succeed with probability (p - x) / (1 - x).
        count += k;
        trialsCount = j - 1;
        probability = (probability - x) / (1 - x);
      }
    }
    // At most ten trials remain here, each settled by one uniform draw. A trial count of zero or
    // less gives 0.
    for (int i = 0; i < trialsCount; ++i) {
      double u = uniform(rng);
      if (u < probability)
        count++;
    }
    return count;
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #binomial(double)
   * @see #binomial(double, int)
   * @see #binomial(double, double, double, double, double, double)
   *
   * @return {@code lowerBound <= value <= upperBound}, using the given Random object.
   */
  static double binomial(double lowerBound, double upperBound,
                         double probability, double trialsCount, double shift,
                         double stretch, Random rng) {
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }
    // The trial count is rounded to an integer before the support check and the draws.
    int numberOfTrials = UtilitiesMath.roundToInt(trialsCount);

    // Values lie on [shift, shift + n * stretch], with the ends swapped for a negative stretch.
    // Both ends are reachable, so only a support strictly outside the bounds throws. Shift 5,
    // stretch 1 and 10 trials give [5, 15].
    if ((shift > upperBound || shift + numberOfTrials * stretch < lowerBound)
            && stretch >= 0 ||
            stretch <= 0 && (shift < lowerBound || shift + numberOfTrials
                    * stretch > upperBound)){
      throw new ProbabilityDistributionIllegalArgumentException(Messages.ILLEGAL_ARGUMENT);
    }

    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = binomial(probability, numberOfTrials, rng) * stretch + shift;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Generates Cauchy distributed pseudorandom value with location 0.
   * @param scale is the scale parameter (required scale > 0).
   * @return pseudorandom value
   */
  default double cauchy(double scale) {
    return cauchy(scale, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates Cauchy distributed pseudorandom value.
   * @param scale is the scale parameter (required scale > 0).
   * @param location is location parameter.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double cauchy(@Parameter(defaultValue = "1", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double scale,
                        @Parameter(defaultValue = "0") double location) {
    return cauchy(scale, location, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #cauchy(double)
   * @see #cauchy(double, double)
   *
   * @return Cauchy distributed variable, using the given Random object.
   *        (scale parameter must be greater than 0).
   */
  static double cauchy(double scale, double location, Random rng) {
    // tan(pi * u) over u in [0, 1) sweeps one full period of tan and yields a standard Cauchy
    // value. u = 0.5 sits on the pole and is redrawn.
    double u;
    do {
      u = uniform(rng);
    }
    while (u == 0.5);
    return scale * Math.tan(Math.PI * u) + location;
  }

  /**
   * Generates Chi-square distributed pseudorandom value with location 0.
   * @param degreesOfFreedom is the degrees of freedom (required degreesOfFreedom>0).
   * @return pseudorandom value
   */
  default double chi2(double degreesOfFreedom) {
    return chi2(degreesOfFreedom, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates Chi-square distributed pseudorandom value.
   * @param degreesOfFreedom is the degrees of freedom (required degreesOfFreedom>0).
   * @param location is location parameter.
   * @return pseudorandom value
   */
  @MiremexStandardAPI(readableName = "Chi Squared")
  default double chi2(@Parameter(defaultValue = "1") double degreesOfFreedom,
                      @Parameter(defaultValue = "0") double location) {
    return chi2(degreesOfFreedom, location, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #chi2(double)
   * @see #chi2(double, double)
   *
   * @return a Chi-square distributed variable
   *        with degreesOfFreedom freedom degrees, using the given Random object.
   */
  static double chi2(double degreesOfFreedom, double location, Random rng) {
    // Chi-square with k degrees of freedom equals 2 * Gamma(k / 2, 1); k = 4 gives twice a
    // Gamma(2) draw.
    return 2. * gamma(degreesOfFreedom / 2., 1., 0., rng) + location;
  }

  /**
   * Generates Erlang distributed pseudorandom value with location 0.
   * @param scale is the scale.
   * @param shape is the shape.
   * @return pseudorandom value
   */
  default double erlang(double scale, int shape) {
    return erlang(scale, shape, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates Erlang distributed pseudorandom value.
   * @param scale is the scale.
   * @param shape is the shape.
   * @param location is location parameter.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double erlang(@Parameter(defaultValue = "1", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double scale,
                        @Parameter(defaultValue = "5", validator = {ValidatorEnum.GREATER_THAN_ZERO_INT}) int shape,
                        @Parameter(defaultValue = "0") double location) {
    return erlang(scale, shape, location, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #erlang(double, int)
   * @see #erlang(double, int, double)
   *
   * @return the Erlang distributed variable, using the given Random object.
   */
  static double erlang(double scale, int shape, double location, Random rng) {
    // Erlang is gamma with an integer shape, so the gamma sampler serves both, and scale
    // multiplies the result.
    return gamma(shape, scale, 0., rng) + location;
  }

  /**
   * @see #exponential(double)
   *
   * @return a Exponential distributed variable, with scale 1, using the given
   *         RandomGenerator object.
   */
  default double exponential() {
    return exponential(1.0, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates exponentially distributed pseudorandom value with location 0.
   * @param scale is the scale. The scale must be positive.
   * @return pseudorandom value
   */
  default double exponential(double scale) {
    return exponential(scale, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates exponentially distributed pseudorandom value.
   * @param scale is the scale. The scale must be positive.
   * @param location is location parameter.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double exponential(@Parameter(defaultValue = "1", validator = {ValidatorEnum.NOT_EQUALS_TO_ZERO_DOUBLE}) double scale,
                             @Parameter(defaultValue = "0") double location) {
    return exponential(scale, location, getDefaultRandomGenerator());
  }

  /**
   * Generates exponentially distributed pseudorandom value on the interval
   * (lowerBound, upperBound).
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param location is a location parameter
   * @param stretch is a stretch parameter. Must be not zero.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true)
  default double exponential(@Parameter(defaultValue = "0", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                             @Parameter(defaultValue = "10")double upperBound,
                             @Parameter(defaultValue = "5")double location,
                             @Parameter(defaultValue = "1", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO})double stretch) {
    return exponential(lowerBound, upperBound, location, stretch, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #exponential(double)
   * @see #exponential(double, double)
   * @see #exponential(double, double, double, double)
   *
   * @return the Exponential distributed variable, using the given RandomGenerator
   *        object. The scale must be positive.
   */
  static double exponential(double scale, double location, Random rng) {
    // -ln U is a unit exponential, and it is divided by scale, so the mean above location is 1 /
    // scale; scale 2 gives a mean of 0.5. uniform_pos keeps the logarithm finite.
    return -(1./scale) * Math.log(uniform_pos(rng)) + location;
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #exponential(double)
   * @see #exponential(double, double)
   * @see #exponential(double, double, double, double)
   *
   * @return exponentially distributed variable on the range (lowerBound, upperBound),
   *        using the given Random object.
   */
  static double exponential(double lowerBound, double upperBound,
                            double location, double stretch, Random rng) {
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }

    // Values start at location and run towards +infinity for a positive stretch and towards
    // -infinity for a negative one. If that ray lies wholly outside the bounds, this throws.
    if (location >= upperBound && stretch >= 0 || stretch <= 0
            && location <= lowerBound) {
      throw new ProbabilityDistributionIllegalArgumentException(Messages.ILLEGAL_ARGUMENT);
    }

    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = exponential(1.0, 0., rng) * stretch + location;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Generates Gamma distributed pseudorandom value with location 0.
   * @param shape is the shape parameter (required shape > 0).
   * @param scale is the scale parameter (required scale > 0).
   * @return pseudorandom value
   */
  default double gamma(double shape, double scale) {
    return gamma(shape, scale, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates Gamma distributed pseudorandom value.
   * @param shape is the shape parameter (required shape > 0).
   * @param scale is the scale parameter (required scale > 0).
   * @param location is the location of distribution.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double gamma(@Parameter(defaultValue = "2", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double shape,
                       @Parameter(defaultValue = "1", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double scale,
                       @Parameter(defaultValue = "1") double location) {
    return gamma(shape, scale, location, getDefaultRandomGenerator());
  }

  /**
   * Generates Gamma distributed pseudorandom value on the interval
   * (lowerBound, upperBound).
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param shape is the shape parameter (required shape > 0).
   * @param location is a location parameter.
   * @param stretch is a stretch parameter. Must be not zero.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true)
  default double gamma(@Parameter(defaultValue = "0", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                       @Parameter(defaultValue = "10")double upperBound,
                       @Parameter(defaultValue = "2", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double shape,
                       @Parameter(defaultValue = "5")double location,
                       @Parameter(defaultValue = "1", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO}) double stretch) {
    return gamma(lowerBound, upperBound, shape, location, stretch, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #gamma(double, double)
   * @see #gamma(double, double, double)
   *
   * @return a gamma distributed variable, using the given Random object.
   *        Shape and scale parameters must be greater than 0.
   */
  static double gamma(double shape, double scale, double location,
                      Random rng) {
    return scaledGamma(shape, scale, rng) + location;
  }

  /**
   * Gamma variates of one scale add their shapes, so shape 2.5 is drawn as Gamma(2) + Gamma(0.5).
   * An integer shape skips the fractional part, and a shape below 1 skips the integer part. Shape
   * 0 takes the integer path with no factors and yields zero.
   */
  private static double scaledGamma(double shape, double scale, Random rng) {
    // split the shape into its integer part and fractional part and sum the two gamma variates
    int floorA = (int) Math.floor(shape);
    if (shape == floorA) {
      return scale * gammaIntegerShape(floorA, rng);
    }
    if (floorA == 0) {
      return scale * gammaSmallShape(shape, rng);
    }
    return scale * (gammaIntegerShape(floorA, rng) + gammaSmallShape(shape
            - floorA, rng));
  }
  
  private static double gammaIntegerShape(int as, Random rng) {
    // Below 12 the variate is a sum of as unit exponentials, computed as -ln of a product of as
    // positive uniforms; as = 3 gives -ln(u1 * u2 * u3). This loop costs one draw per unit of
    // shape, so larger shapes go to the rejection method.
    if (as < 12) {
      double prod = 1.0;
      for (int i = 0; i < as; i++) {
        // uniform_pos keeps every factor above zero, so the logarithm of the product stays finite.
        prod *= uniform_pos(rng);
      }
      return -Math.log(prod);
    }
    else {
      return gammaLargeShape(as, rng);
    }
  }

  /**
   * Rejection sampler for shapes well above 1; here it is reached only for 12 and up. shape - 1
   * must be positive for the ratio X / (shape - 1). d = sqrt(2 * shape - 1), which is about 4.80
   * for shape 12.
   */
  private static double gammaLargeShape(double shape, Random rng) {
    double U, V, X, Y;

    double d = Math.sqrt(2. * shape - 1.);

    do {
      do {
        // Y is Cauchy distributed and X = d * Y + shape - 1 is the proposal. Proposals at or below
        // zero lie outside the gamma support and are redrawn.
        Y = Math.tan(Math.PI * uniform(rng));
        X = d * Y + shape - 1.;
      }
      while (X <= 0.0);
      V = uniform(rng);
    }
    while (V > (1.0 + Y * Y) * Math.exp((shape - 1.0) * Math.log(X / (shape - 1.0)) - d * Y));
    U = X;
    return U;
  }

  /**
   * Rejection sampler for 0 < shape < 1 with a two-piece envelope: a power curve on (0, 1] and an
   * exponential tail from 1 upward. b = e / (shape + e) is the chance of picking the first piece.
   */
  private static double gammaSmallShape(double shape, Random rng) {
    double U, V, X, b, c;
    b = Math.E / (shape + Math.E);
    // The loop has no iteration limit and runs until a proposal is accepted.
    for (;;) {
      U = uniform(rng);
      V = uniform_pos(rng);
      if (U < b) {
        // V^(1/shape) lies in (0, 1] and is accepted with probability e^-X.
        X = Math.exp((1.0 / shape) * Math.log(V));
        c = Math.exp(-X);
      }
      else {
        // 1 - ln V is at least 1 and is accepted with probability X^(shape - 1).
        X = 1.0 - Math.log(V);
        c = Math.exp((shape - 1.0) * Math.log(X));
      }
      U = uniform(rng);
      if (U < c) {
        return X;
      }
    }
  }

  static double gamma(double lowerBound, double upperBound,
                      double shape, double location, double stretch, Random rng) {
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }

    if (location >= upperBound && stretch >= 0 ||
            stretch <= 0 && location <= lowerBound) {
      throw new ProbabilityDistributionIllegalArgumentException(Messages.ILLEGAL_ARGUMENT);
    }

    // Shapes below 1 are sampled as shape 1, a unit exponential.
    if (shape < 1)
      shape = 1.;

    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = gamma(shape, 1., 0, rng) * stretch + location;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Generates geometrically distributed pseudorandom positive integer value.
   * @param probability is a probability (required probability > 0).
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default int geometric(@Parameter(defaultValue = "0.5", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double probability) {
    return geometric(probability, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #geometric(double)
   *
   * @return a geometrically distributed positive integer
   *        variable, using the given Random object.
   */
  static int geometric(double probability, Random rng) {
    // Probability 1 means the first trial succeeds. It is handled apart because ln(1 - 1) is
    // -infinity.
    if (probability == 1.0) {
      return 1;
    }
    else {
      // Counts trials up to and including the first success, so results start at 1, and the cast
      // truncates the non-negative quotient. For p = 0.5 and U = 0.3, ln 0.3 / ln 0.5 ≈ 1.74, and
      // adding 1 gives 2.
      return (int) (Math.log(uniform_pos(rng)) / Math.log(1.0 - probability) + 1.0);
    }
  }

  /**
   * Generates hypergeometrically distributed pseudorandom non-negative integer value.
   * @param draw is a number of draws (0 &lt;= draw &lt;= populationSize)
   * @param ps is the number of draws that are part of the successes population
   *           (0 &lt;= ps &lt;= populationSize).
   * @param populationSize is the total number of items in the population
   *           (0 &lt;= ps &lt;= populationSize).
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default int hypergeometric(@Parameter(defaultValue = "20", validator = {ValidatorEnum.GREATER_THAN_OR_EQUALS_TO_ZERO_INT}) int draw,
                             @Parameter(defaultValue = "10", validator = {ValidatorEnum.GREATER_THAN_OR_EQUALS_TO_ZERO_INT,
                                                                          ValidatorEnum.DN_LESS_THAN_OR_EQUALS_TO_PS}) int ps,
                             @Parameter(defaultValue = "100", validator = {ValidatorEnum.GREATER_THAN_OR_EQUALS_TO_ZERO_INT,
                                                                          ValidatorEnum.DN_LESS_THAN_OR_EQUALS_TO_PS}) int populationSize) {
    return hypergeometric(draw, ps, populationSize, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @return hypergeometric distributed number, using the given Random object.
   *        (0 &lt;= draw &lt;= populationSize, 0 &lt;= ps &lt;=
   *        populationSize) All the arguments are integer.
   */
  static int hypergeometric(int draw, int ps, int populationSize, Random rng) {
    int N = populationSize;
    int n = draw;
    int pr = ps;
    int ps_rd = N;
    int count = 0;

    // More draws than the population size are capped at that size.
    if (n > ps_rd)
      n = ps_rd;

    // When fewer than half the population is drawn, the drawn items are simulated directly.
    // Otherwise the N - n items left behind are simulated and their successes are subtracted from
    // ps, so at most about N / 2 draws are made. With N = 100 and n = 80, 20 left-out items are
    // sampled.
    if (n < ps_rd / 2) {
      for (int i = 0; i < n; i++) {
        double sample = uniform(rng);
        // ps_rd items remain and pr of them are successes, and sample lies in [0, 1), so this draw
        // succeeds with probability pr / ps_rd.
        if (ps_rd * sample < pr) {
          count++;
          // Once all ps successes are found, no later draw can succeed, so the loop stops early.
          if (count == ps) {
            return count; // early termination
          }
          pr--;
        }
        ps_rd--;
      }
    }
    else {
      // sample the items that are not drawn and count the successes among them
      for (int i = 0; i < N - n; i++) {
        double sample = uniform(rng);
        if (ps_rd * sample < pr) {
          count++;
          if (count == ps) {
            // All successes fell among the left-out items, so the drawn items hold none and this
            // returns 0.
            return ps - count; // early termination
          }
          pr--;
        }
        ps_rd--;
      }
      // Converts the successes among the left-out items into the successes among the drawn ones.
      count = ps - count;
    }

    return count;
  }

  /**
   * Gumbel Type I distribution
   *
   * @param shape  the shape parameter
   * @param scale  the scale parameter, greater than zero
   * @return pseudorandom value
   */
  @MiremexStandardAPI(readableName = "Gumbel Type I")
  default double gumbel1(@Parameter(defaultValue = "1", validator = {ValidatorEnum.NOT_EQUALS_TO_ZERO_DOUBLE}) double shape,
                         @Parameter(defaultValue = "5", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double scale) {
    return gumbel1(shape, scale, getDefaultRandomGenerator());
  }

  /**
   * Gumbel Type I distribution
   *
   * @param shape the shape parameter
   * @param scale the scale parameter, greater than zero
   * @param rng random
   * @return the Gumbel Type I distributed variable, using the given Random object.
   *        The shape and scale parameters must be greater than 0.
   */
  static double gumbel1(double shape, double scale, Random rng) {
    double u = uniform_pos(rng);
    // uniform_pos keeps u in (0, 1), so -ln u is positive and its logarithm is finite.
    return (Math.log(scale) - Math.log(-Math.log(u))) / shape;
  }

  /**
   * Gumbel Type II distribution
   *
   * @param shape the shape parameter
   * @param scale the scale parameter, greater than zero
   * @return pseudorandom value
   */
  @MiremexStandardAPI(readableName = "Gumbel Type II")
  default double gumbel2(@Parameter(defaultValue = "5", validator = {ValidatorEnum.NOT_EQUALS_TO_ZERO_DOUBLE}) double shape,
                         @Parameter(defaultValue = "1")double scale) {
    return gumbel2(shape, scale, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #gumbel2(double, double)
   *
   * @return the Gumbel Type II distributed variable,
   */
  static double gumbel2(double shape, double scale, Random rng) {
    double u = uniform_pos(rng);
    // ln u is negative, so -scale / ln u is positive for a positive scale.
    return Math.pow((-scale / Math.log(u)), 1. / shape);
  }

  /**
   * Generates Laplace distributed pseudorandom value.
   * @param scale is the scale parameter.
   * @param shift is the shift.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double laplace(@Parameter(defaultValue = "1") double scale,
                         @Parameter(defaultValue = "0") double shift) {
    return laplace(scale, shift, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #laplace(double, double)
   *
   * @return the Laplace distributed variable, using the given Random object.
   */
  static double laplace(double scale, double shift, Random rng) {
    double val;

    do {
      // u is uniform on [-1, 1) and zero is redrawn to keep the logarithm finite. Negative u gives
      // values at or below zero and positive u gives values above it; each side is exponential
      // with mean scale.
      double u = 2.0 * uniform(rng) - 1.0;
      // continue goes to the while (true) test, so the loop draws again.
      if (u == 0)
        continue;
      if (u < 0)
        val = scale * Math.log(-u);
      else
        val = -scale * Math.log(u);
      break;
    }
    while (true);

    return val + shift;
  }

  /**
   * Generates logarithmically distributed pseudorandom positive integer value.
   * @param theta is the parameter (the mean value will be 0 &lt;= theta &lt; 1).
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default int logarithmic(@Parameter(defaultValue = "0.5", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double theta) {
    return logarithmic(theta, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #logarithmic(double)
   *
   * @return a logarithmically distributed positive integer
   */
  static int logarithmic(double theta, Random rng) {
    int k;
    double u, v, q, c;
    // c = ln(1 - theta). With theta 0, every u passes the next test, so the result is 1.
    c = Math.log(1.0 - theta);
    u = uniform_pos(rng);
    // u at or above theta yields 1 directly; only a smaller u needs the second uniform.
    if (u >= theta) {
      return 1;
    }
    v = uniform_pos(rng);
    // q = 1 - (1 - theta)^v. If u <= q², the log ratio gives 3 or more; u in (q², q] gives 2, and
    // a larger u gives 1.
    q = 1.0 - Math.exp(c * v);
    if (u <= q * q) {
      return (int) (1 + Math.log(u) / Math.log(q));
    }
    if (u <= q) {
      return 2;
    }
    return 1;
  }

  /**
   * Generates Logistic distributed pseudorandom value.
   * @param scale is the scale parameter. Must be non-negative.
   * @param location is a location parameter.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double logistic(@Parameter(defaultValue = "1", validator = {ValidatorEnum.GREATER_THAN_OR_EQUALS_TO_ZERO_DOUBLE}) double scale,
                          @Parameter(defaultValue = "10") double location) {
    return logistic(scale, location, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #logistic(double, double)
   *
   * @return pseudorandom logistic-distributed value.
   *         Scale parameter must be greater than or equal to 0.
   */
  static double logistic(double scale, double location, Random rng) {
    double y;
    do {
      // y must stay strictly inside (0, 1) so that the log-odds y / (1 - y) is finite.
      y = uniform_pos(rng);
    }
    while (y == 1.);
    return scale * Math.log(y / (1. - y)) + location;
  }

  /**
   * Generates Lognormal distributed pseudorandom value.
   * @param mean is the value of the location to underlying normal distribution.
   * @param std is the value of the scale parameter for underlying normal distribution.
   * @param shift is the shift.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double lognormal(@Parameter(defaultValue = "5") double mean,
                           @Parameter(defaultValue = "0.5") double std,
                           @Parameter(defaultValue = "3")double shift) {
    return lognormal(mean, std, shift, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #lognormal(double, double, double)
   *
   * @return pseudorandom lognormal-distributed value.
   *         Scale parameter must be greater than or equal to 0.
   */
  static double lognormal(double mean, double std, double shift, 
                          Random rng) {
    double u, v, s;

    // Polar method: a point is drawn in the unit disc, skipping the origin where ln s is
    // undefined. u * sqrt(-2 ln s / s) is then standard normal; it is scaled by std, shifted by
    // mean and exponentiated. v serves only in s and the acceptance test.
    do {
      u = -1.0 + 2.0 * uniform(rng);
      v = -1.0 + 2.0 * uniform(rng);
      s = u * u + v * v;
    }
    while (s > 1.0 || s == 0.0);

    return Math.exp(std * (u * Math.sqrt(-2.0 * Math.log(s) / s)) + mean)
            + shift;
  }

  /**
   * Generates Negative Binomial distributed pseudorandom value.
   * @param probability is the probability.
   * @param successes is the number of successes.
   * @return pseudorandom value
   */
  @MiremexStandardAPI(readableName = "Negative Binomial")
  default int negativeBinomial(@Parameter(defaultValue = "0.8", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE_EXCLUDING}) double probability,
                               @Parameter(defaultValue = "10", validator = {ValidatorEnum.GREATER_THAN_OR_EQUALS_TO_ZERO_DOUBLE}) double successes) {
    return negativeBinomial(probability, successes, getDefaultRandomGenerator());
  }

  /**
   * Generates Negative Binomial distributed pseudorandom value on the interval
   * (lowerBound, upperBound).
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param probability in a Bernoulli trial (0 &lt; p &lt; 1).
   * @param successes is the number of successes (r > 0).
   * @param shift is a shift parameter.
   * @param stretch is a stretch parameter. Must be not zero.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true, readableName = "Negative Binomial")
  default double negativeBinomial(@Parameter(defaultValue = "1", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                                  @Parameter(defaultValue = "6")double upperBound,
                                  @Parameter(defaultValue = "0.8", validator = {ValidatorEnum.BEETWEEN_ZERO_AND_ONE}) double probability,
                                  @Parameter(defaultValue = "10", validator = {ValidatorEnum.GREATER_THAN_OR_EQUALS_TO_ZERO_DOUBLE}) double successes,
                                  @Parameter(defaultValue = "0") double shift,
                                  @Parameter(defaultValue = "1", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO}) double stretch) {
    return negativeBinomial(lowerBound, upperBound, probability, successes, shift, stretch, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #negativeBinomial(double, double)
   * @see #negativeBinomial(double, double, double, double, double, double)
   *
   * @return a Negative Binomial distributed variable,
   *        using the given Random object.
   */
  static int negativeBinomial(double probability, double successes, Random rng) {
    // Gamma-Poisson mixture: a Poisson draw whose mean is Gamma(successes) * (1 - p) / p counts
    // failures before the given number of successes. Its mean is successes * (1 - p) / p; 10 * 0.2
    // / 0.8 = 2.5.
    double y = gamma(successes, 1, 0., rng);
    return poisson(y * (1 - probability) / probability, rng);
  }


  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #negativeBinomial(double, double)
   * @see #negativeBinomial(double, double, double, double, double, double)
   *
   * @return {@code lowerBound <= value <= upperBound}, using the given RandomGenerator object.
   */
  static double negativeBinomial(double lowerBound, double upperBound,
                                 double probability, double successes, double shift, double stretch, Random rng) {
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }

    // Values start at shift, a count of 0, and run without limit in the stretch direction. Shift
    // itself is reachable, so only a start strictly outside the bounds throws.
    if (shift > upperBound && stretch >= 0 ||
            stretch <= 0 && shift < lowerBound) {
      throw new ProbabilityDistributionIllegalArgumentException(Messages.ILLEGAL_ARGUMENT);
    }

    // Successes are rounded to an integer here, in the truncated form only.
    int k = UtilitiesMath.roundToInt(successes);
    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = negativeBinomial(probability, k, rng) * stretch +
              shift;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Generates standard normal distributed pseudorandom value.
   * @return pseudorandom value
   */
  default double normal() {
    return normal(1., 0., getDefaultRandomGenerator());
  }

  /**
   * Generates normally distributed pseudorandom value with mean 0.
   * @param std is a standard deviation.
   * @return pseudorandom value
   */
  default double normal(double std) {
    return normal(std, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates normally distributed pseudorandom value.
   * @param std is a standard deviation.
   * @param mean is the location of distribution (mean).
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double normal(@Parameter(defaultValue = "1") double std,
                        @Parameter(defaultValue = "10") double mean) {
    return normal(std, mean, getDefaultRandomGenerator());
  }

  /**
   * Generates Normal distributed pseudorandom value on the interval (min, max).
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param mean is the location of distribution (mean) (min &lt;= mean &lt;= max).
   * @param std is a standard deviation.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true)
  default double normal(@Parameter(defaultValue = "8", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE})double lowerBound,
                        @Parameter(defaultValue = "11")double upperBound,
                        @Parameter(defaultValue = "10")double mean,
                        @Parameter(defaultValue = "1", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO})double std) {
    return normal(lowerBound, upperBound, mean, std, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   * 
   * @see #normal()
   * @see #normal(double)
   * @see #normal(double, double)
   *
   * @return a normally distributed variable with given mean
   *        and standard deviation, using the given Random object.
   */

  static double normal(double std, double mean, Random rng) {
    // nextGaussian gives a standard normal value, which is scaled by std and shifted by mean.
    return rng.nextGaussian() * std + mean;
  }


  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #normal()
   * @see #normal(double)
   * @see #normal(double, double)
   * @see #normal(double, double, double, double)
   *
   * @return a normally distributed variable within the given range
   *        with given mean and standard deviation, using
   *        the given Random object. The middle of the range 
   *        must be between lowerBound and upperBound.
   */
  static double normal(double lowerBound, double upperBound, double mean,
                       double std, Random rng) {
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }

    // if std is zero, mean must be between low and high
    if (std == 0) {
      if (mean < lowerBound || mean > upperBound) {
        throw new ProbabilityDistributionIllegalArgumentException(Messages.NORMAL_ARGUMENTS);
      }
    }

    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      // With std 0 every draw equals mean, so an in-range mean is returned on the first pass. A
      // window far from mean can use up the iteration limit and throw.
      x = normal(1.0, 0., rng) * std + mean;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Pareto distribution with shape parameter a
   *
   * @param shape  shape parameter, greater than zero
   * @return pseudorandom value
   */
  default double pareto(double shape) {
    return pareto(shape, 1., getDefaultRandomGenerator());
  }

  /**
   * Pareto distribution with shape parameter a
   *
   * @param shape  shape parameter, greater than zero
   * @param scale  stretching parameter, greater than zero
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double pareto(@Parameter(defaultValue = "10", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double shape,
                        @Parameter(defaultValue = "1") double scale) {
    return pareto(shape, scale, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #pareto(double, double)
   *
   * @return the pareto distributed variable,
   *        using the given Random object.
   */
  static double pareto(double shape, double scale, Random rng) {
    // U^(-1/shape) is at least 1, so results are at least scale. Shape 2 and U = 0.25 give 2 *
    // scale.
    return scale * Math.pow(uniform_pos(rng), -1. / shape);
  }

  /**
   * PERT (= Beta) distribution
   *
   * @param min  lower bound
   * @param max  upper bound
   * @param mode most likely value
   * @return pseudorandom value
   */
  @MiremexStandardAPI(readableName = "PERT")
  default double pert(@Parameter(defaultValue = "10", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double min,
                      @Parameter(defaultValue = "100") double max,
                      @Parameter(defaultValue = "20", validator = {ValidatorEnum.MODE_BETWEEN_MIN_AND_MAX}) double mode) {
    return pert(min, max, mode, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #pert(double, double, double)
   *
   * @return an instance of the PERT (= Beta) distributed variable,
   *        using the given Random object.
   *        
   */
  static double pert(double min, double max, double mode, Random rng) {
    // A mode above max trades places with max. A min at or above max returns min without drawing.
    if (mode > max) {
      return pert(min, mode, max, rng);
    }
    else if (min >= max) {
      return min;
    }
    else {
      double df = max - min;
      // alpha = 1 + 4(mode - min)/(max - min) and beta = 1 + 4(max - mode)/(max - min), so they
      // always sum to 6. For min 10, max 100 and mode 20, alpha ≈ 1.44 and beta ≈ 4.56, and the
      // mean is (10 + 4 * 20 + 100) / 6 ≈ 31.7.
      double alpha = (df + 4 * (mode - min)) / df;
      double beta = (df + 4 * (max - mode)) / df;
      return beta(alpha, beta, min, max, rng);
    }
  }

  /**
   * Generates Poisson distributed pseudorandom non-negative integer value.
   * @param mean is the mean value.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default int poisson(@Parameter(defaultValue = "1") double mean) {
    return poisson(mean, getDefaultRandomGenerator());
  }

  /**
   * Generates Poisson distributed pseudorandom value on the interval (min, max).
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param mean is a mean value.
   * @param shift is a shift parameter.
   * @param stretch is a stretch parameter. Must be not zero.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true)
  default double poisson(@Parameter(defaultValue = "10", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                         @Parameter(defaultValue = "100") double upperBound,
                         @Parameter(defaultValue = "15") double mean,
                         @Parameter(defaultValue = "0") double shift,
                         @Parameter(defaultValue = "1", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO}) double stretch) {
    return poisson(lowerBound, upperBound, mean, shift, stretch, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #poisson(double)
   * @see #poisson(double, double, double, double, double)
   *
   * @return a Poisson distributed non-negative integer variable
   *        with given mean, using the given Random object.
   */
  static int poisson(double mean, Random rng) {
    // Above a mean of ten, the value is built from a unit-rate arrival process. t is the time of
    // the k-th arrival, with k = floor(0.875 * mean); a mean of 20 gives k = 17.
    if (mean > 10.0) {
      // for a large mean, split off a gamma-distributed part and handle the remainder
      double ad = mean * 0.875;
      double t;
      int k;
      k = (int) ad;
      t = gammaIntegerShape(k, rng);
      // When the k-th arrival falls at or after the mean, the earlier k - 1 arrivals are uniform
      // on [0, t]. Those before the mean are then counted as Binomial(k - 1, mean / t).
      if (t >= mean) {
        return binomial(mean / t, k - 1, rng);
      }
      else {
        // Otherwise k arrivals are already inside the interval, and the rest of it, of length mean
        // - t, is sampled recursively.
        return k + poisson(mean - t, rng);
      }
    }
    else {
      double mean1;
      // For small means, uniforms are multiplied until the product drops to e^-mean or below, and
      // the result is the number of factors minus one. Mean 1 stops at about 0.368; mean 0 always
      // stops after one draw and returns 0.
      mean1 = Math.exp(-mean);
      int j = 0;
      double try_mean = 1.;
      do {
        try_mean *= uniform(rng);
        j++;
      }
      while (try_mean > mean1);
      return j - 1;
    }
  }

  static double poisson(double lowerBound, double upperBound, double mean,
                        double shift, double stretch, Random rng) {
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }

    // Values start at shift, a count of 0, and run without limit in the stretch direction. Only a
    // start strictly outside the bounds throws.
    if (shift > upperBound && stretch >= 0 ||
            stretch <= 0 && shift < lowerBound) {
      throw new ProbabilityDistributionIllegalArgumentException(Messages.ILLEGAL_ARGUMENT);
    }

    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = poisson(mean, rng) * stretch + shift;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Generates Rayleigh distributed pseudorandom value.
   * @param scale is the scale parameter (required scale > 0).
   * @return pseudorandom value
   */
  default double rayleigh(double scale) {
    return rayleigh(scale, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates Rayleigh distributed pseudorandom value.
   * @param scale is the scale parameter (required scale > 0).
   * @param  location is a location parameter.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double rayleigh(@Parameter(defaultValue = "1", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double scale,
                          @Parameter(defaultValue = "0") double location) {
    return rayleigh(scale, location, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #rayleigh(double)
   * @see #rayleigh(double, double)
   *
   * @return pseudorandom Rayleigh-distributed value.
               The scale parameter must be greater than 0.
   */
  static double rayleigh(double scale, double location, Random rng) {
    double u;
    u = uniform_pos(rng);
    // u in (0, 1) makes -2 ln u positive, so the square root is real, and for a positive scale the
    // result is at least location.
    return scale * Math.sqrt(-2.0 * Math.log(u)) + location;
  }

  /**
   * Triangular distribution with average value and spread parameter spread
   *
   * @param avg average value
   * @param spread  spread parameter
   * @return  pseudorandom value
   */
  @MiremexStandardAPI
  default double triangularAV(@Parameter(defaultValue = "10") double avg,
                              @Parameter(defaultValue = "0.1", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double spread) {
    return triangularAV(avg, spread, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #triangularAV(double, double)
   *
   * @return a Triangular distributed variable,
   *        using the given Random object.
   */
  static double triangularAV(double avg, double spread, Random rng) {
    // Bounds are avg * (1 - spread) and avg * (1 + spread), ordered low to high. avg 10 with
    // spread 0.1 gives 9..11, avg -10 gives -11..-9, and avg 0 collapses to 0.
    if (avg > 0) {
      return triangular(avg * (1. - spread), avg * (1. + spread), avg, rng);
    }
    else {
      return triangular(avg * (1. + spread), avg * (1. - spread), avg, rng);
    }
  }

  /**
   * Triangular distribution with mode parameter that is equal to (max +min)/2
   * @param min  lower bound
   * @param max  upper bound
   * @return pseudorandom value
   */
  default double triangular(double min, double max) {
    // A mode at the midpoint gives a symmetric triangle.
    return triangular(min, max, (min + max) / 2, getDefaultRandomGenerator());
  }

  /**
   * Triangular distribution
   *
   * @param min  lower bound
   * @param max  upper bound
   * @param mode most likely value
   * @return pseudorandom value
   */

  @MiremexStandardAPI
// argument names assume - mode between min and max
  @SelectedByDefault
  default double triangular(@Parameter(defaultValue = "5", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double min,
                            @Parameter(defaultValue = "25") double max,
                            @Parameter(defaultValue = "15", validator = {ValidatorEnum.MODE_BETWEEN_MIN_AND_MAX}) double mode) {
    return triangular(min, max, mode, getDefaultRandomGenerator());
  }

  /**
   * Generates triangular distributed pseudorandom value on the interval (lowerBound, upperBound).
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound}).
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound}).
   * @param leftBound is a left bound. Must be not greater than right bound ({@code leftBound <= rightBound}).
   * @param mode is a mode value ({@code leftBound <= mode <= rightBound}).
   * @param rightBound is a right bound. Must be not less than left bound ({@code leftBound <= rightBound}).
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return pseudorandom value
   */
  @MiremexStandardAPI(truncated = true)
  default double triangular(@Parameter(defaultValue = "7", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                            @Parameter(defaultValue = "20")double upperBound,
                            @Parameter(defaultValue = "5", validator = {ValidatorEnum.LEFT_LESS_THAN_OR_EQUAL_TO_RIGHT_DOUBLE}) double leftBound,
                            @Parameter(defaultValue = "10", validator = {ValidatorEnum.MODE_BETWEEN_LEFT_AND_RIGHT}) double mode,
                            @Parameter(defaultValue = "25") double rightBound) {
    return triangular(lowerBound, upperBound, leftBound, mode, rightBound, getDefaultRandomGenerator());
  }

  /**
   * Triangular distribution
   *
   * @param min  lower bound
   * @param max  upper bound
   * @param mode most likely value
   * @return pseudorandom value
   */
  static double triangular(double min, double max, double mode, Random rng) {

    // A mode above max trades places with max. When min is not below max, the value is min.
    if (mode > max) {
      return triangular(min, mode, max, rng);
    }
    else if (min < max) {
      // Sampled on [0, 1] with the mode scaled to (mode - min) / (max - min), then mapped back
      // onto [min, max].
      return triangularUnit((mode - min) / (max - min), rng) *
              (max - min) + min;
    }
    else {
      return min;
    }
  }

  private static double triangularUnit(double mode, Random rng) {
    double u = uniform(rng);

    // Inverse of the unit triangular CDF with mode c: x = sqrt(c * u) left of the mode and x = 1 -
    // sqrt((1 - u)(1 - c)) right of it. With c = 0.5, u = 0.125 gives 0.25.
    if (u < mode) {
      return Math.sqrt(mode * u);
    }
    else {
      return 1 - Math.sqrt((u - 1) * (mode - 1));
    }
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #triangular(double, double)
   * @see #triangular(double, double, double)
   *
   * @return a triangular-distributed variable,
   *        using the given Random object.
   */
  static double triangular(double lowerBound, double upperBound,
                           double leftBound, double mode, double rightBound, Random rng) {

    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }

    // The support [leftBound, rightBound] must meet the window. If it touches the window at a
    // single point, that point is returned; disjoint ranges throw. This check runs before the
    // equal-bounds return, so a collapsed window outside the support still throws.
    if (leftBound >= upperBound || rightBound <= lowerBound) {
      if (leftBound == upperBound) {
        return leftBound;
      }
      else if (rightBound == lowerBound) {
        return rightBound;
      }
      else {
        throw new ProbabilityDistributionIllegalArgumentException(Messages.TRIANGULAR_ARGUMENTS);
      }
    }
    
    if (lowerBound == upperBound) {
      return lowerBound;
    }

    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = triangular(leftBound, rightBound, mode, rng);
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Generates Weibull distributed pseudorandom value.
   * @param scale is the scale parameter (required scale > 0).
   * @param shape is the shape parameter (required shape > 0).
   * @return pseudorandom value
   */
  default double weibull(double scale, double shape) {
    // The static overload takes shape first, so scale and shape are passed in swapped order.
    return weibull(shape, scale, 0., getDefaultRandomGenerator());
  }

  /**
   * Generates Weibull distributed pseudorandom value.
   * @param shape is the shape parameter (required shape > 0).
   * @param scale is the scale parameter (required scale > 0).
   * @param location is a location parameter.
   * @return pseudorandom value
   */
  @MiremexStandardAPI
  default double weibull(@Parameter(defaultValue = "2", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double shape,
                         @Parameter(defaultValue = "1", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double scale,
                         @Parameter(defaultValue = "0") double location) {
    return weibull(shape, scale, location, getDefaultRandomGenerator());
  }

  /**
   * Generates Weibull distributed pseudorandom value.
   * @param lowerBound is a lower bound. Must be not greater than upper bound ({@code lowerBound <= upperBound})
   * @param upperBound is an upper bound. Must be not less than lower bound ({@code lowerBound <= upperBound})
   * @param shape is the shape parameter.
   * @param location is a location parameter.
   * @param stretch is a stretch parameter. Must be not zero.
   * @see  <a href="package-summary.html#truncated_distributions">See more</a>
   * @return {@code lowerBound <= value <= upperBound}
   */
  @MiremexStandardAPI(truncated = true)
  default double weibull(@Parameter(defaultValue = "5", validator = {ValidatorEnum.MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE}) double lowerBound,
                         @Parameter(defaultValue = "9")double upperBound,
                         @Parameter(defaultValue = "3", validator = {ValidatorEnum.GREATER_THAN_ZERO_DOUBLE}) double shape,
                         @Parameter(defaultValue = "5")double location,
                         @Parameter(defaultValue = "3", validator = {ValidatorEnum.STRETCH_IS_NOT_ZERO}) double stretch) {
    return weibull(lowerBound, upperBound, shape, location, stretch, getDefaultRandomGenerator());
  }

  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #weibull(double, double)
   * @see #weibull(double, double, double)
   * @see #weibull(double, double, double, double, double)
   *
   * @return a Weibull distributed variable,
   *        using the given Random object.
   *        The scale and shape parameters must be greater than 0.
   */
  static double weibull(double shape, double scale, double location, Random rng) {
    // (-ln U)^(1/shape) is a unit Weibull draw; uniform_pos keeps the logarithm finite.
    return scale * Math.pow(-Math.log(uniform_pos(rng)), 1. / shape) + location;
  }


  /**
   * <a href="package-summary.html#random_numbers_Random_streams">See more</a>
   *
   * @see #weibull(double, double)
   * @see #weibull(double, double, double)
   * @see #weibull(double, double, double, double, double)
   *
   * @return weibull distributed variable on the range (lowerBound, upperBound),
   *        using the given RandomGenerator object.
   */
  static double weibull(double lowerBound, double upperBound, double shape,
                        double location, double stretch, Random rng) {
    if (lowerBound > upperBound) {
      double t = upperBound;
      upperBound = lowerBound;
      lowerBound = t;
    }
    else if (lowerBound == upperBound) {
      return lowerBound;
    }

    if (location >= upperBound && stretch >= 0 || stretch <= 0 &&
            location <= lowerBound) {
      throw new ProbabilityDistributionIllegalArgumentException(Messages.ILLEGAL_ARGUMENT);
    }

    // The sampler gets |stretch| as its scale and the sign flips the result, which equals a unit
    // draw times stretch.
    double sn = Math.signum(stretch);
    double st = Math.abs(stretch);
    int counter = 0;
    double x;
    do {
      if (++counter > RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS) {
        throw new ProbabilityDistributionInfiniteLoopException(UtilitiesError.formatSafe(Messages.INFINITE_LOOP,
                RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS));
      }
      x = weibull(shape, st, 0.0, rng) * sn + location;
    }
    while (x < lowerBound || x > upperBound);
    return x;
  }

  /**
   * Maximum number of sampling attempts for bounded (truncated) distributions.
   */
  @MireMexInternalAPI
  int RANDOM_BOUNDED_DISTRIBUTIONS_MAX_ITERATIONS = 10000;

}
