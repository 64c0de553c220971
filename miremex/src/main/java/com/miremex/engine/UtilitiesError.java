package com.miremex.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/** @exclude
Utility methods creating and handling errors, formatting objects to a string.
Primarily intended for internal use.
*/
 @MireMexInternalAPI
public final class UtilitiesError {

  private UtilitiesError() {
  }  // no instances

  /**
   * Throws exception with given message, with this method's frame removed from its stack trace.
   * The return type allows callers to write 'throw UtilitiesError.error(...)'.
   */
  public static RuntimeException error(String msg) {
    // The exception is created here, so its top frame, stored first in the trace, is this method.
    // dropLastFromStack removes that one frame.
    throw dropLastFromStack(new RuntimeException(msg));
  }

  /**
   * Throws exception with given cause and message, with this method's frame removed from its stack trace.
   * The return type allows callers to write 'throw UtilitiesError.error(...)'.
   */
  public static RuntimeException error(Throwable throwable, String messageFormat) {
    throw dropLastFromStack(new RuntimeException(messageFormat, throwable));
  }

  /**
   * Throws exception with message formatted from given format and args,
   * with this method's frame removed from its stack trace.
   * The return type allows callers to write 'throw UtilitiesError.error(...)'.
   */
  public static RuntimeException error(String messageFormat, Object... args) {
    throw dropLastFromStack(new RuntimeException(formatSafe(messageFormat, args)));
  }

  /**
   * Throws exception with given cause and message formatted from given format and args,
   * with this method's frame removed from its stack trace.
   * The return type allows callers to write 'throw UtilitiesError.error(...)'.
   */
  public static RuntimeException error(Throwable throwable, String messageFormat, Object... args) {
    throw dropLastFromStack(new RuntimeException(formatSafe(messageFormat, args), throwable));
  }

  /**
   * Ensures given {@code Throwable} is RuntimeException, and update its stack trace.<br>
   * If given {@code Throwable} is instance of RuntimeException, then the method returns the argument itself.<br>
   * Otherwise, the argument is wrapped by a new {@code RuntimeException}, and then method returns it.
   */
  public static RuntimeException getRuntimeException(Throwable throwable) {
    // An existing RuntimeException is returned with its trace untouched. Only a new wrapper loses
    // this method's frame.
    return (throwable instanceof RuntimeException) ?
      (RuntimeException) throwable :
      dropLastFromStack( new RuntimeException(throwable) );
  }

  /**
   * Removes last element (i.e., this method's invocation) from given exception stack trace.
   */
  public static <T extends Throwable> T dropLastFromStack(T throwable) {
    return dropLastFromStack(throwable, 1);
  }

  /**
   * Removes last <var>countToDrop</var> elements from given exception stack trace.
   */
  public static <T extends Throwable> T dropLastFromStack(T throwable, int countToDrop) {
    if (throwable != null) {
      StackTraceElement[] st = throwable.getStackTrace();
      if (st.length != 0) {
        // Clamping stops a count larger than the trace from giving a negative array size. In that
        // case the trace becomes empty.
        countToDrop = Math.min(countToDrop, st.length);
        StackTraceElement[] dst = new StackTraceElement[st.length - countToDrop];
        System.arraycopy(st, countToDrop, dst, 0, dst.length);
        throwable.setStackTrace(dst);
      }
    }
    return throwable;
  }

  /**
   * Re-throws given exception if it is {@code ThreadDeath},
   * or does nothing otherwise.
   */
  @MireMexInternalAPI
  public static void processThreadDeath(Throwable throwable) {
    // Catch-all handlers that call this still let a thread stop propagate.
    if (throwable instanceof ThreadDeath) throw (ThreadDeath) throwable;
  }

  /**
   * Safely creates formatted string. Catches all possible errors internally.
   */
  public static String formatSafe(String messageFormat, Object... args) {
    try {
      // A failed format falls back to the raw format and arguments, so building the message never
      // throws an Exception.
      return String.format(messageFormat, args);
    } catch (Exception ex) {
      // very unlikely to happen
      try {
        String msg = "INTERNAL ERROR! couldn't format message: " + messageFormat + ": " + Arrays.toString(args) + ", error: " + ex;
        ex.printStackTrace();
        return msg;
      } catch (Exception ex2) {
        // toString() of an argument may throw when invoking Arrays.toString(args)
        ex2.printStackTrace();
        return "INTERNAL ERROR! couldn't evaluate toString() of message arguments: " + messageFormat + ", error: " + ex2;
      }
    }
  }

  public static String toStringStackTrace(Throwable throwable) {
    StringWriter sw = new StringWriter();
    throwable.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  public static String toStringWithCauses(Throwable throwable) {
    // A null message at any level appears as "null" in the joined text.
    String s = throwable.getLocalizedMessage();
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
      s = s + "\nCaused by: " + cause.getLocalizedMessage();
    }
    return s;
  }

  public static String toStringSafe(Object object) {
    try {
      // String.valueOf handles null, so the catch is reached only for a non-null object, and
      // getClass() there always has an object to call on.
      return String.valueOf(object);
    } catch (Exception ex) {
      // user's toString() implementation is not ideal
      return "<" + object.getClass() + ": exception in toString(): " + ex + ">";
    }
  }

  public static Class<?> getClassSafe(Object object) {
    return object!=null ? object.getClass() : null;
  }

}
