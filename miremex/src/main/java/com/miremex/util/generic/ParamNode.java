package com.miremex.util.generic;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;

import org.javatuples.Pair;

/**
 * One generic parameter of one embedded object (or, with no parameter, the object itself) in the
 * analysis of a {@link GenericParamHolder}.
 */
class ParamNode {

  final OMEmbeddedObject object;

  final OMGenericParameter parameter;

  final Pair<OMEmbeddedObject, OMGenericParameter> key;

  /** The explicit substitute of the object, if its value was given. */
  OMGenericParameterSubstitute substitute;

  /** A substitute that stands for this node whatever the analysis finds. */
  OMGenericParameterSubstitute override;

  OMActiveObjectClass aoc;

  OMActiveObjectClass previousAoc;

  ResolutionState state = ResolutionState.UNRESOLVED;

  ResolutionState previousState;

  VisitState visit = VisitState.NOT_VISITED;

  ParamNode(OMEmbeddedObject object, OMGenericParameter parameter) {
    this.object = object;
    this.parameter = parameter;
    this.key = new Pair<>(object, parameter);
  }

  void setAoc(OMActiveObjectClass aoc) {
    this.aoc = aoc;
  }

  /**
   * Takes over the agent type of a node this one depends on. A node the object itself resolves
   * keeps its own type, and the first type found stands.
   */
  void absorb(ParamNode dependency) {
    if (state == ResolutionState.RESOLVED || aoc != null || dependency.aoc == null) {
      return;
    }
    aoc = dependency.aoc;
    state = ResolutionState.INFERRED;
  }

  /**
   * @return the override, the explicit substitute, or else a substitute naming the agent type
   *         found (empty when none was found)
   */
  OMGenericParameterSubstitute getSubstitute() {
    if (override != null) {
      return override;
    }
    if (substitute != null) {
      return substitute;
    }
    GenericParameterSubstitute result = new GenericParameterSubstitute();
    result.setValue(new CodeValue(aoc == null ? "" : aoc.getName()));
    for (OMGenericParameterSubstitute declared : object.getGenericParameterSubstitutes()) {
      if (declared.getGenericParameterReference() != null && declared.getGenericParameterReference().getElement() == parameter) {
        result.setGenericParameterReference(declared.getGenericParameterReference());
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return object + (parameter == null ? "" : " (" + parameter + ")") + ": " + (aoc == null ? null : aoc.getName());
  }
}
