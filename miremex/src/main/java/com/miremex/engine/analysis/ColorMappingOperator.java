/*
 * Six comparison operators, each holding a predicate that tests its first double against its
 * second; EQUALS and NOT_EQUALS use exact ==/!=.
 */
package com.miremex.engine.analysis;

public enum ColorMappingOperator {
    GREATER((a, b) -> a > b),
    GREATER_OR_EQUALS((a, b) -> a >= b),
    LESS((a, b) -> a < b),
    LESS_OR_EQUALS((a, b) -> a <= b),
    EQUALS((a, b) -> a == b),
    NOT_EQUALS((a, b) -> a != b);

    final DoubleBiPredicate predicate;

    private ColorMappingOperator(DoubleBiPredicate predicate) {
        this.predicate = predicate;
    }
}
