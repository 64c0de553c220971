package com.miremex.util.generic;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Replaces the generic type names of one embedded object (as "T") by their substitutes (as
 * "Customer") in a type written in code, e.g. "List&lt;T&gt;" becomes "List&lt;Customer&gt;".
 * Only whole names are replaced.
 */
class PreprocessedSubstitutor {

  final Map<String, String> mapping = new HashMap<>();

  private Pattern pattern;

  String process(String type) {
    if (mapping.isEmpty()) {
      return type;
    }
    if (pattern == null) {
      String names = mapping.keySet().stream().map(Pattern::quote).collect(Collectors.joining("|"));
      pattern = Pattern.compile("(?<![\\w$.])(" + names + ")(?![\\w$])");
    }
    Matcher matcher = pattern.matcher(type);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      matcher.appendReplacement(result, Matcher.quoteReplacement(mapping.get(matcher.group(1))));
    }
    matcher.appendTail(result);
    return result.toString();
  }
}
