package com.miremex.util.generic;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The generic parameters of agent types and their substitutes where the types are embedded.
 */
public class GenericParamUtils {

  private GenericParamUtils() {
  }

  /**
   * Parses generic parameters ("T extends Agent, U") and/or substitutes ("Customer, String");
   * either may be null.
   */
  public static GenericsProcessingVisitor processGenericParamsString(String paramsString, String substitutesString) {
    GenericsProcessingVisitor visitor = new GenericsProcessingVisitor();
    visitor.visitParameters(paramsString);
    visitor.visitSubstitutions(substitutesString);
    return visitor;
  }

  /**
   * The type that stands for a generic parameter with no substitute: its bound ("Agent" for
   * "T extends Agent"), or "Object" for a parameter without one.
   */
  public static String getDefaultSubstitution(String genericParameterCode) {
    GenericsProcessingVisitor visitor = processGenericParamsString(genericParameterCode, null);
    if (visitor.getTypeNames().isEmpty()) {
      return "Object";
    }
    String bound = visitor.getTypeExtentions().get(visitor.getTypeNames().get(0));
    if (bound == null) {
      return "Object";
    }
    // of several bounds ("Agent & Comparable") the class comes first
    return bound.split("&")[0].trim();
  }

  /**
   * @return the substitute's value, or where it is empty the default substitution of its generic
   *         parameter
   */
  public static IStringCodeValue getActualValue(OMGenericParameterSubstitute substitute) {
    if (!ModelUtilities.isEmpty(substitute.getValue())) {
      return substitute.getValue();
    }
    OMGenericParameter parameter = substitute.getGenericParameterReference() == null ? null
        : substitute.getGenericParameterReference().getElement();
    if (parameter == null || parameter.getValue() == null) {
      return new CodeValue("Object");
    }
    return new CodeValue(getDefaultSubstitution(parameter.getValue().getCode()));
  }

  /**
   * @return the object's substitute for the generic parameter, or null
   */
  public static OMGenericParameterSubstitute getGenericParameterSubstitute(OMEmbeddedObject object, OMGenericParameter parameter) {
    for (OMGenericParameterSubstitute substitute : object.getGenericParameterSubstitutes()) {
      if (substitute.getGenericParameterReference() != null && substitute.getGenericParameterReference().getElement() == parameter) {
        return substitute;
      }
    }
    return null;
  }

  /**
   * @return the actual values of the object's substitutes, as written between the angle brackets
   */
  public static String getGenericParameterSubstitutesString(OMEmbeddedObject object) {
    List<OMGenericParameterSubstitute> substitutes = object.getGenericParameterSubstitutes();
    return substitutes.stream().map(s -> getActualValue(s).getCode()).collect(Collectors.joining(", "));
  }

  /**
   * A substitution is valid when it gives one non-blank type for each generic parameter.
   */
  public static boolean validateGenericSubstitution(String paramsString, String substitutesString) {
    GenericsProcessingVisitor visitor = processGenericParamsString(paramsString, substitutesString);
    if (visitor.getTypeNames().size() != visitor.getTypeSubstitutions().size()) {
      return false;
    }
    return visitor.getTypeSubstitutions().stream().noneMatch(String::isEmpty);
  }
}
