package com.miremex.engine;

/**
 * ProbabilityDistributionInfiniteLoopException is thrown when infinite loop will be encountered while generating
 * values of some probability distributions.
 *
 */
@MireMexInternalAPI
public class ProbabilityDistributionInfiniteLoopException extends RuntimeException {

   /**
    * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
    */
   private static final long serialVersionUID = 7835010702998469482L;

   /**
    * Constructs a new ProbabilityDistributionInfiniteLoopException exception with null as its detail message.
    * The cause is not initialized, and may subsequently be initialized
    * by a call to {@link #initCause}.
    */
   public ProbabilityDistributionInfiniteLoopException() {
      // Unchecked, so callers are not forced to catch it. The constructors mirror those of
      // RuntimeException.
      super();
   }

   /**
    * Constructs a new ProbabilityDistributionInfiniteLoopException exception with the specified detail message
    * and cause.
    * <p> Note that the detail message associated with cause is not automatically
    * incorporated in this exception's detail message.
    *
    * @param message the detail message
    * @param cause   the cause
    */
   public ProbabilityDistributionInfiniteLoopException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructs a new ProbabilityDistributionInfiniteLoopException exception with the specified detail message. The cause is not initialized, and may subsequently be initialized by a call to {@link #initCause}.
    *
    * @param message the detail message
    */
   public ProbabilityDistributionInfiniteLoopException(String message) {
      super(message);
   }

   /**
    * Constructs a new ProbabilityDistributionInfiniteLoopException exception with the
    * specified cause and a detail message of <tt>(cause==null ? null : cause.toString())</tt> (which typically contains
    * the class and detail message of cause).
    *
    * @param cause the cause
    */
   public ProbabilityDistributionInfiniteLoopException(Throwable cause) {
      // The message comes from cause.toString(), or is null when cause is null.
      super(cause);
   }
}
