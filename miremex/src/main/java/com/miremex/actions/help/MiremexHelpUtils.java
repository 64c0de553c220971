/*
 * Opens a help page in the browser, preferring the online documentation site and falling back to a
 * copy bundled in the UI plug-in. openHelpPage builds the site URL for the export locale and tests
 * it with a connection attempt limited by a timeout. If the site answers, the online page opens.
 * Otherwise, or after any exception, the English page is looked up under the bundled help
 * directory and opened if it is found. Lookup and browser failures are logged, not thrown.
 */
package com.miremex.actions.help;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ExportConstants;
import com.miremex.ui.UiUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;

public class MiremexHelpUtils {
  private static final String UI_PACKAGE = "com.miremex.ui";
  private static final String HELP_RESOURCE_DIR = "/resources/help";
  public static final String RELEASE_NOTES_PAGE = "miremex/introduction/release-notes.html";
  public static final String RL_EXPERIMENT_PAGE = "miremex/experiments/rl-experiment.html";
  static final String INDEX_PAGE_NAME = "index.html";

  private static final String HELP_SITE_URL = "https://docs.vendor.example";

  // Maximum time (in milliseconds) to wait for internet connection check
  private static final int TIMEOUT_MILLIS = 1000;

  public static void openHelpPage(String pageName) {
    try {
      URL url = buildHelpUrl(ExportConstants.getLocale(), pageName);
      // The method returns once the online page has opened. An unreachable site falls through to
      // the offline copy without logging, while an exception is logged as a missing connection.
      if (isHelpSiteReachable(url)) {
        openInBrowser(url);
        return;
      }
    } catch (Exception e) {
      ErrorHandlingUtils.log("No internet connection, offline help page will be opened.");
    }

    // The offline path always points at the English copy; for example, index.html resolves to
    // /resources/help/en/index.html.
    Optional<URL> helpPage = findOfflineHelpPage(buildOfflinePagePath(pageName));
    try {
      if (helpPage.isPresent()) {
        openInBrowser(helpPage.get());
      }
    } catch (Exception e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
  }

  /**
   * Checks if the help site is reachable.
   *
   * @param url the url to open if reachable
   * @return {@code true} if connection opened successfully, otherwise {@code false}
   */
  private static boolean isHelpSiteReachable(URL url) {
    // A new single-thread executor for each call lets the connect be abandoned after
    // TIMEOUT_MILLIS; shutdownNow in finally stops the thread whether the check succeeded, failed
    // or timed out.
    ExecutorService service = Executors.newSingleThreadExecutor();
    Future<Boolean> future = service.submit(() -> {
      try {
        url.openConnection().connect();
        return true;
      } catch (IOException ex) {
        return false;
      }
    });
    try {
      return future.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      // A timeout, an interruption or an execution error all count as unreachable, and the pending
      // connect is cancelled with an interrupt.
      future.cancel(true);
      return false;
    } finally {
      service.shutdownNow();
    }
  }

  private static Optional<URL> findOfflineHelpPage(String resourcePath) {
    try {
      // Any exception, including a null result from findFile rejected by Optional.of, yields an
      // empty Optional, and openHelpPage then opens nothing.
      return Optional.of(FileUtils.findFile(Platform.getBundle(UI_PACKAGE), resourcePath));
    } catch (Exception e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      return Optional.empty();
    }
  }

  private static void openInBrowser(URL url) {
    try {
      UiUtils.openUrlOptionallyEncoded(url.toString(), true);
    } catch (Exception e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
  }

  private static String buildOfflinePagePath(String pageName) {
    return String.format("%s/en/%s", HELP_RESOURCE_DIR, pageName);
  }

  private static URL buildHelpUrl(Locale locale, String pageName) throws MalformedURLException {
    // For the Russian locale the site root is followed by /ru before the page name; every other
    // locale puts the page name directly under the root.
    return new URL(String.format("%s%s/%s",
            HELP_SITE_URL, locale.equals(ExportConstants.RUSSIAN_LOCALE) ? "/ru" : "", pageName));
  }
}
