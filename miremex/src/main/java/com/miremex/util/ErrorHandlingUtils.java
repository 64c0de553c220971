/*
 * Writes messages and throwables to the Eclipse plugin log as IStatus entries and shows SWT error
 * or information dialogs. Convenience overloads fill in MireMexCorePlugin.getDefault() and format
 * arguments through UtilitiesError.formatSafe, then build a status with createStatus. Every
 * logging path ends in log(Plugin, IStatus), which appends the first caller frame outside this
 * logging code and prints to System.err when there is no plugin. The dialog methods log first and
 * then open the dialog on the UI thread, logging any failure to show it instead of throwing.
 */
package com.miremex.util;

import com.miremex.MireMexCorePlugin;
import com.miremex.engine.UtilitiesError;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ErrorHandlingUtils
{
  /**
   * Adapts this class to Logger.LoggerImpl. When a throwable is given, the call goes through
   * log(String, Throwable) and is recorded at IStatus.ERROR whatever severity was passed. Without
   * a throwable, the severity is mapped through severityLevels.
   */
  public static class LoggerImpl implements Logger.LoggerImpl
  {
    @Override
    public void log(Throwable t)
    {
      ErrorHandlingUtils.log(t);
    }

    @Override
    public void log(Throwable t, Logger.Severity severity, String msg, Object... args)
    {
      if (t != null)
      {
        ErrorHandlingUtils.log(t, msg, args);
      }
      else
      {
        // The mapped Integer is unboxed and selects the log(int, String, Object...) overload, so
        // msg is still formatted with args.
        ErrorHandlingUtils.log(ErrorHandlingUtils.severityLevels.get(severity), msg, args);
      }
    }
  }

  /**
   * Pairs each Logger.Severity value with the matching IStatus severity constant.
   */
  private static final EnumMapper<Integer> severityLevels = new EnumMapper<>(new Object[][]{
      {Logger.Severity.INFO, IStatus.INFO},
      {Logger.Severity.WARNING, IStatus.WARNING},
      {Logger.Severity.ERROR, IStatus.ERROR},
  });

  /**
   * Recorded at IStatus.INFO, because log(Plugin, String) builds an INFO status.
   */
  public static void log(String message)
  {
    log(MireMexCorePlugin.getDefault(), message);
  }

  public static void warning(String message)
  {
    log(IStatus.WARNING, message);
  }

  public static void warning(String msg, Object... args)
  {
    log(IStatus.WARNING, UtilitiesError.formatSafe(msg, args));
  }

  public static void error(String message)
  {
    log(IStatus.ERROR, message);
  }

  public static void error(String msg, Object... args)
  {
    log(IStatus.ERROR, UtilitiesError.formatSafe(msg, args));
  }

  public static void log(String msg, Object... args)
  {
    String str = UtilitiesError.formatSafe(msg, args);
    log(str);
  }

  /**
   * The throwable comes first here, which keeps this overload apart from log(String, Object...).
   * The result is logged at ERROR.
   */
  public static void log(Throwable t, String msg, Object... args)
  {
    String str = UtilitiesError.formatSafe(msg, args);
    log(str, t);
  }

  public static void log(Throwable t)
  {
    log(MireMexCorePlugin.getDefault(), t);
  }

  public static void log(String message, Throwable t)
  {
    log(MireMexCorePlugin.getDefault(), message, t);
  }

  public static void log(int severity, String message)
  {
    log(MireMexCorePlugin.getDefault(), severity, message);
  }

  public static void log(int level, String msg, Object... args)
  {
    String str = UtilitiesError.formatSafe(msg, args);
    log(level, str);
  }

  public static void log(Plugin plugin, String message, Throwable t)
  {
    IStatus status = createStatus(plugin, IStatus.ERROR, message, t);
    log(plugin, status);
  }

  public static void log(Plugin plugin, String message)
  {
    IStatus status = createStatus(plugin, IStatus.INFO, message, null);
    log(plugin, status);
  }

  public static void log(Plugin plugin, String msg, Object... args)
  {
    String str = UtilitiesError.formatSafe(msg, args);
    log(plugin, str);
  }

  public static void log(Plugin plugin, Throwable t)
  {
    IStatus err = createStatus(plugin, IStatus.ERROR, null, t);
    log(plugin, err);
  }

  public static void log(Plugin plugin, int severity, String message)
  {
    log(plugin, createStatus(plugin, severity, message, null));
  }

  public static void showErrorDialog(String message)
  {
    showErrorDialog(MireMexCorePlugin.getDefault(), message);
  }

  public static void showErrorDialog(String message, Throwable t)
  {
    showErrorDialog(MireMexCorePlugin.getDefault(), message, t);
  }

  public static void showErrorDialog(String message, Throwable t, boolean safeCheck)
  {
    reportError(MireMexCorePlugin.getDefault(), message, t, safeCheck);
  }

  public static void showInformationDialog(String message)
  {
    showInformationDialog(MireMexCorePlugin.getDefault(), message);
  }

  /**
   * Stack frames from these classes are skipped when finding the location to report. The nested
   * class is matched by its binary name, ErrorHandlingUtils$LoggerImpl.
   */
  private static final Set<String> excludedClassNames = new HashSet<>(Arrays.asList(
      ErrorHandlingUtils.class.getName(),
      LoggerImpl.class.getName(),
      Logger.class.getName()
  ));

  public static void log(Plugin plugin, IStatus status)
  {
    try
    {
      // The new exception captures the current stack. For example, Foo.bar calls error(msg), which
      // calls log(int, String), then log(Plugin, int, String), then this method. All of those
      // frames belong to ErrorHandlingUtils, so the first kept frame is Foo.bar with its file and
      // line.
      Optional<StackTraceElement> location = Arrays.stream(new Exception().getStackTrace())
                                                   .filter(e -> !excludedClassNames.contains(e.getClassName()))
                                                   .findFirst();

      IStatus loggedStatus = status;
      if (location.isPresent())
      {
        // The status is rebuilt rather than changed, keeping severity, plugin id, code and
        // exception and adding only the location to the message.
        loggedStatus = new Status(status.getSeverity(), status.getPlugin(), status.getCode(),
                                  status.getMessage() + "\n!LOCATION " + location.get().toString(),
                                  status.getException());
      }
      // createStatus already handles a null plugin, so the status is valid here even when it goes
      // to System.err.
      if (plugin != null)
      {
        plugin.getLog().log(loggedStatus);
      }
      else
      {
        System.err.println(loggedStatus.toString());
        if (loggedStatus.getException() != null)
        {
          loggedStatus.getException().printStackTrace();
        }
      }
    }
    catch (Throwable t)
    {
      // A failure inside logging goes to System.err together with the original status, since the
      // plugin log itself may be the part that fails.
      System.err.println(status);
      t.printStackTrace();
    }
  }

  public static void showErrorDialog(Plugin plugin, String message, Throwable t)
  {
    reportError(plugin, message, t, false);
  }

  private static void reportError(Plugin plugin, String message, Throwable t, boolean safeCheck)
  {
    // The error is logged before any UI work, so it is recorded even if no dialog can be shown.
    log(plugin, createStatus(plugin, IStatus.ERROR, message, t));
    try
    {
      showErrorMessage(plugin, message, t);
    }
    catch (Throwable t2)
    {
      // A failure to show the dialog is logged as its own ERROR entry and is not passed to the
      // caller.
      log(plugin, createStatus(plugin, IStatus.ERROR, "Unable to show error dialog", t2));
    }
  }

  private static void showErrorMessage(final Plugin plugin, final String message, final Throwable t)
  {
    // syncExec runs the block on the UI thread and blocks the calling thread until the dialog
    // closes. Exceptions inside the block are caught there, so only a failure of Display or
    // syncExec itself reaches the catch in reportError.
    Display.getDefault().syncExec(() -> {
      try
      {
        StringBuilder sb = new StringBuilder(StringUtilities.getEmptyIfNull(message));
        Throwable cause = t;

        // Adds one line per throwable in the cause chain. For message "Save failed" with an
        // exception "disk full" caused by one with "io", the text is "Save failed", "disk full"
        // and "io" on separate lines. A null localized message is appended as "null".
        while (cause != null)
        {
          sb.append(System.lineSeparator());
          sb.append(cause.getLocalizedMessage());
          cause = cause.getCause();
        }
        // Opened with no parent shell.
        MessageDialog.openError(null, "MireMex", sb.toString());
      }
      catch (Exception e)
      {
        log(plugin, createStatus(plugin, IStatus.ERROR, "Error during opening error message dialog", e));
      }
    });
  }

  public static void showErrorDialog(Plugin plugin, String message)
  {
    showErrorDialog(plugin, message, null);
  }

  public static void showInformationDialog(Plugin plugin, String message, Throwable t)
  {
    reportInformation(plugin, message, t, false);
  }

  private static void reportInformation(Plugin plugin, String message, Throwable t, boolean safeCheck)
  {
    // Logged at INFO. A failure to show the dialog below is still logged at ERROR.
    log(plugin, createStatus(plugin, IStatus.INFO, message, t));
    try
    {
      showInformationMessage(plugin, message, t);
    }
    catch (Throwable t2)
    {
      log(plugin, createStatus(plugin, IStatus.ERROR, "Unable to show information dialog", t2));
    }
  }

  private static void showInformationMessage(final Plugin plugin, final String message, final Throwable t)
  {
    // Same cause-chain text as showErrorMessage, shown in an information dialog instead.
    Display.getDefault().syncExec(() -> {
      try
      {
        StringBuilder sb = new StringBuilder(StringUtilities.getEmptyIfNull(message));
        Throwable cause = t;

        while (cause != null)
        {
          sb.append(System.lineSeparator());
          sb.append(cause.getLocalizedMessage());
          cause = cause.getCause();
        }
        MessageDialog.openInformation(null, "MireMex", sb.toString());
      }
      catch (Exception e)
      {
        log(plugin, createStatus(plugin, IStatus.ERROR, "Error during opening information message dialog", e));
      }
    });
  }

  public static void showInformationDialog(Plugin plugin, String message)
  {
    showInformationDialog(plugin, message, null);
  }

  /**
   * Format throwable stack trace as string
   *
   * @param e Throwable
   * @return formatted stack trace
   * @throws IllegalArgumentException if provided throwable is {@code null}
   */
  public static String extractStackTrace(Throwable e)
  {
    if (e == null)
    {
      throw new IllegalArgumentException("Exception must be not null");
    }
    StringWriter errorMessage = new StringWriter();
    // The text is read before try-with-resources closes the PrintWriter. Closing the underlying
    // StringWriter does not clear its buffer.
    try (PrintWriter p = new PrintWriter(errorMessage))
    {
      e.printStackTrace(p);
      return errorMessage.toString();
    }
  }

  public static IStatus createStatus(Plugin plugin, int severity, String message, Throwable t)
  {
    // The plugin id falls back to "null plugin" when plugin is null and to "plugin with null
    // bundle" when it has no bundle; otherwise it is the bundle's symbolic name. The status code
    // is always 0.
    return new Status(severity, plugin == null ? "null plugin" : plugin.getBundle() == null ? "plugin with null bundle" : plugin.getBundle().getSymbolicName(), 0, message, t);
  }
}
