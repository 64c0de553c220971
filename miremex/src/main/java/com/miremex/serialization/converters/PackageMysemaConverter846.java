/*
 * Rewrites package names from com.mysema.query to their com.querydsl equivalents in a model's code
 * when the model was loaded from a version below ALP_VERSION_846. Four pattern and replacement
 * pairs cover the sql, types and codegen subpackages and the core package. Both process and
 * rewritePackageName pass the same list to RegexReplacer.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.RegexReplacer;
import com.miremex.engine.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Renames the com.mysema.query packages to the com.querydsl packages in the code
 * of models saved before 8.4.6.
 */
public class PackageMysemaConverter846 implements IOldModelConverter {

  /**
   * The lookbehind requires the start of text, or a character that is neither a word character nor
   * a dot, so org.com.mysema.query is not matched. Group 1 keeps com and its spacing for the
   * replacement.
   */
  private final Pattern querydslSqlPattern = Pattern.compile("(?<=[^\\w\\.]|^)(com\\s*\\.\\s*)(?:mysema\\s*\\.\\s*query\\s*\\.\\s*sql)(?=\\W|$)");
  private final Pattern querydslTypesPattern = Pattern.compile("(?<=[^\\w\\.]|^)(com\\s*\\.\\s*)(?:mysema\\s*\\.\\s*query\\s*\\.\\s*types\\s*)(?=\\W|$)");
  private final Pattern querydslCodegenPattern = Pattern.compile("(?<=[^\\w\\.]|^)(com\\s*\\.\\s*)(?:mysema\\s*\\.\\s*query\\s*\\.\\s*codegen\\s*)(?=\\W|$)");
  /**
   * On its own this pattern also matches the start of com.mysema.query.sql, because the dot that
   * follows counts as a non-word character; that would give com.querydsl.core.sql, so the more
   * specific pairs come first in the list.
   */
  private final Pattern querydslCorePattern = Pattern.compile("(?<=[^\\w\\.]|^)(com\\s*\\.\\s*)(?:mysema\\s*\\.\\s*query\\s*)(?=\\W|$)");

  /**
   * For example, com.mysema.query.types.Path matches the types pattern and becomes
   * com.querydsl.core.types.Path.
   */
  private List<Pair<Pattern, String>> packageReplacements = Arrays.asList(
      new Pair<>(querydslSqlPattern, "$1querydsl.sql"),
      new Pair<>(querydslTypesPattern, "$1querydsl.core.types"),
      new Pair<>(querydslCodegenPattern, "$1querydsl.codegen"),
      new Pair<>(querydslCorePattern, "$1querydsl.core")
  );

  @Override
  public void process(Model model, ALPVersion loadedVersion, AppVersion uiHelper, List<ImportLogEntry> messages) {
    if (loadedVersion.compareTo(ALPVersion.ALP_VERSION_846) >= 0) {
      return;
    }
    RegexReplacer.applyToModel(model, packageReplacements);
  }

  String rewritePackageName(String packageName) {
    return RegexReplacer.apply(packageName, packageReplacements);
  }

}
