package com.miremex.util.generic;

/**
 * Where a node stands in one depth-first round of {@link GenericParamHolder}.
 */
enum VisitState {
  NOT_VISITED,
  VISITED,
  FINISHED
}
