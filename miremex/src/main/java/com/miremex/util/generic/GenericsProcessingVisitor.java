package com.miremex.util.generic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the generic parameters of an agent type as written in code ("T extends Agent, U") and the
 * types substituted for them where the type is embedded ("Customer, String"), and collects the
 * type names, their bounds and the substitutions.
 */
public class GenericsProcessingVisitor {

  private final List<String> typeNames = new ArrayList<>();

  private final Map<String, String> typeExtentions = new LinkedHashMap<>();

  private final List<String> typeSubstitutions = new ArrayList<>();

  void visitParameters(String paramsString) {
    for (String declaration : splitTopLevel(paramsString)) {
      String[] parts = declaration.split("\\s+extends\\s+", 2);
      String name = parts[0].trim();
      typeNames.add(name);
      if (parts.length > 1) {
        typeExtentions.put(name, parts[1].trim());
      }
    }
  }

  void visitSubstitutions(String substitutesString) {
    typeSubstitutions.addAll(splitTopLevel(substitutesString));
  }

  public List<String> getTypeNames() {
    return typeNames;
  }

  public Map<String, String> getTypeExtentions() {
    return typeExtentions;
  }

  public List<String> getTypeSubstitutions() {
    return typeSubstitutions;
  }

  /**
   * Splits at the commas that stand outside any angle brackets, after dropping one pair of
   * brackets around the whole text. A blank text gives no items.
   */
  static List<String> splitTopLevel(String text) {
    List<String> result = new ArrayList<>();
    if (text == null) {
      return result;
    }
    String s = text.trim();
    if (s.startsWith("<") && s.endsWith(">")) {
      s = s.substring(1, s.length() - 1).trim();
    }
    if (s.isEmpty()) {
      return result;
    }
    int depth = 0;
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<') {
        depth++;
      } else if (c == '>') {
        depth--;
      } else if (c == ',' && depth == 0) {
        result.add(s.substring(start, i).trim());
        start = i + 1;
      }
    }
    result.add(s.substring(start).trim());
    return result;
  }
}
