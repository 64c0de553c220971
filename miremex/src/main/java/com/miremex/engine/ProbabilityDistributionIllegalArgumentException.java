package com.miremex.engine;

/**
 * ProbabilityDistributionIllegalArgumentException is thrown when negative or infinite quantity parameter
 * of a probability distribution will be encountered.
 *
 */
@MireMexInternalAPI
public class ProbabilityDistributionIllegalArgumentException extends RuntimeException {

   /**
    * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
    */
   private static final long serialVersionUID = 7683212944550107344L;

   /**
    * Constructs a new ProbabilityDistributionIllegalArgumentException exception with null as its detail message.
    * The cause is not initialized, and may subsequently be initialized
    * by a call to {@link #initCause}.
    */
   public ProbabilityDistributionIllegalArgumentException() {
      // Unchecked, so methods can throw it without declaring it. The four constructors mirror
      // those of RuntimeException.
      super();
   }

   /**
    * Constructs a new ProbabilityDistributionIllegalArgumentException exception with the specified detail
    * message and cause.
    * <p> Note that the detail message associated with cause is not automatically
    * incorporated in this exception's detail message.
    *
    * @param message the detail message
    * @param cause   the cause
    */
   public ProbabilityDistributionIllegalArgumentException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructs a new ProbabilityDistributionIllegalArgumentException exception with the specified detail
    * message. The cause is not initialized, and may subsequently be initialized
    * by a call to {@link #initCause}.
    *
    * @param message the detail message
    */
   public ProbabilityDistributionIllegalArgumentException(String message) {
      super(message);
   }

   /**
    * Constructs a new ProbabilityDistributionIllegalArgumentException exception with the
    * specified cause and a detail message of
    * <tt>(cause==null ? null : cause.toString())</tt> (which typically contains
    * the class and detail message of cause).
    *
    * @param cause the cause
    */
   public ProbabilityDistributionIllegalArgumentException(Throwable cause) {
      // The message comes from cause.toString(), or is null when cause is null.
      super(cause);
   }
}
