/*
 * Comparison kinds a constraint can use, each carrying its operator text, such as "<=" for
 * LESS_OR_EQUAL.
 */
package com.miremex.engine.optimization;

public enum ConstraintTypeEnum {
  LESS_OR_EQUAL("<="),
  MORE_OR_EQUAL(">="),
  EQUALS("=");

  private final String operator;

  ConstraintTypeEnum(String operator) {
    this.operator = operator;
  }

  public String getOperator() {
    return operator;
  }
}
