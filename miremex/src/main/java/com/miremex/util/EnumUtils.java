/*
 * Finds enum constants by their human-readable text and lists every constant of an enum type.
 */
package com.miremex.util;

import com.miremex.util.ui.HumanReadableEnums;

import java.util.EnumSet;

public class EnumUtils {
  /**
   * The first constant whose text matches wins; null means no match.
   */
  public static <T extends Enum<T>> T getEnumByText(String text, T[] enums) {
    for (T e : enums) {
      if (HumanReadableEnums.getText(e).equals(text)) {
        return e;
      }
    }
    return null;
  }

  public static <T extends Enum<T>> EnumSet<T> values(Class<T> clazz) {
    return EnumSet.allOf(clazz);
  }
}
