/*
 * Splits a bundle version of the form major.minor.micro.qualifier into its numeric part and either
 * a timestamp or a free-text suffix, and formats it for display. The constructor chooses the form
 * once, and hasDate then tells each accessor whether to read date or suffix, so only one of the
 * two is non-null.
 */
package com.miremex.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BundleVersion {

  private final String version;
  private final LocalDateTime date;
  private final String suffix;
  private final boolean hasDate;
  /**
   * Display format used by toStringWithDash and getSuffix when the qualifier was a timestamp.
   */
  private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

  public BundleVersion(String bundleVersion) {
    Pattern versionWithDatePattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+)\\.(\\d{12})");
    Pattern versionPattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+)\\.(.+)");
    Matcher versionWithDate = versionWithDatePattern.matcher(bundleVersion);
    Matcher version = versionPattern.matcher(bundleVersion);
    DateTimeFormatter dateTimeFormatter;
    // The timestamp form is tested first because a twelve-digit qualifier also matches the general
    // pattern; digits that are not a valid yyyyMMddHHmm value make parse throw.
    if (versionWithDate.matches()) {
      this.version = versionWithDate.group(1);
      dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
      this.date = LocalDateTime.parse(versionWithDate.group(2), dateTimeFormatter);
      this.suffix = null;
      this.hasDate = true;
    } else if (version.matches()) {
      // Example: "1.2.3.qualifier" gives version "1.2.3" and suffix "qualifier", while "1.2"
      // matches neither pattern and is rejected.
      this.version = version.group(1);
      this.suffix = version.group(2);
      this.date = null;
      this.hasDate = false;
    } else {
      throw new RuntimeException("Invalid bundle version:" + bundleVersion);
    }
  }

  public String toStringWithDash() {
    if (hasDate) {
      return version + " - " + date.format(formatter);
    } else {
      return version + " - " + suffix;
    }
  }

  public String getVersion() {
    return version;
  }

  public LocalDateTime getDate() {
    // Without a timestamp this returns the current time, so two calls can give different values.
    return hasDate ? date : LocalDateTime.now();
  }

  public String getSuffix() {
    return hasDate ? date.format(formatter) : suffix;
  }
}
