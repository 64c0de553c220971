package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.VariableLinkUtils;
import com.miremex.ui.bd;
import com.miremex.util.CodeParsingUtils;

import java.util.Collection;

import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Expression;

/**
 * Utility class with methods to process variable references
 */
public class VariableReferenceUtil {
	
	private VariableReferenceUtil() {};
	
	/**
     * Resolves compound name, and sets variable to object if found
     * @param ref - a variable reference
     * @param owner element within whose scope to perform search
     * @return resolve result(possible values - null(resolved successfully), or a String with problem description)
     */
	public static String resolve(OMVariableReference ref, OMAbstractContainerElement owner) {
		((VariableReference) ref).resolve(null);
		
        // The reference was just cleared with resolve(null), so a failed search leaves it
        // unresolved. This preset message is returned for a null or empty compound name.
        String result = String.format(bd.bi, ref.getCompoundName());

        String compoundName = ref.getCompoundName();
        if (compoundName != null && !"". equals(compoundName)) {
            // For example, "inner.sub.x" splits into 3 parts: "inner" and "sub" must name embedded
            // objects, and "x" names the variable.
            String[] parts = compoundName.split("\\.");

            result = resolveCompoundPart(ref, owner, 0, parts);
        }
		
		// A resolved reference always yields null, whatever message was computed.
		return ref.isResolved() ? null : result;
	}
	
    /**
     * Recursively resolves compound part by part
     * @param ref - a variable reference
     * @param owner element within whose scope to perform search
     * @param levelNumber current level
     * @param parts compound parts
     * @return resolve result(possible values - null(resolved successfully), or a String with problem description)
     */
    private static String resolveCompoundPart(OMVariableReference ref, OMAbstractContainerElement owner, int levelNumber, String[] parts) {

        // Every part except the last must match an embedded object of the current active object
        // class whose class reference is resolved. Otherwise the search fails at this level.
        if (levelNumber < parts.length - 1) {
            if (owner instanceof OMActiveObjectClass) {
                OMActiveObjectClass aoc = (OMActiveObjectClass) owner;

                Collection<OMEmbeddedObject> embeds = aoc.getEmbeddedObjects();
                if (embeds != null) {
                    for (OMEmbeddedObject e : embeds) {
                        if (e.getName().equals(parts[levelNumber])) {
                            OMClassReference aocRef = e.getAocReference();
                            if (aocRef.isResolved()) {
                                // Only a resolved embed recurses. An unresolved one with a
                                // matching name lets the loop try later embeds with the same name.
                                return resolveCompoundPart(ref, (OMActiveObjectClass) aocRef.getElement(), levelNumber + 1, parts);
                            }
                        }
                    }
                }
            }
            return String.format(bd.bi, ref.getCompoundName());
        }

        // Active object classes are searched across plain variables, parameters, aux variables,
        // flows and parameter values. Other containers are searched only through their plain
        // variables.
        Collection<? extends OMVariable> variables;
        if (owner instanceof OMActiveObjectClass) {
            OMActiveObjectClass aoc = (OMActiveObjectClass) owner;
            variables = new JointCollection(new Collection[]{aoc.getPlainVariables(), aoc.getParameters(),
                    aoc.getAuxVariables(), aoc.getFlows(),
                    ModelUtilities.convertToParameters(aoc.getParamValues())});
        } else {
            variables = owner.getPlainVariables();
        }

        // For "x[2]" varName becomes "x". Without '[' it stays null, so the else-if branch below
        // can never match.
        String varName = null;
        int i = parts[levelNumber].indexOf('[');
        if (i >= 0) {
            varName = parts[levelNumber].substring(0, i);
        }

        for (OMVariable variable : variables) {
            // An exact name match is refused for array and unsupported flow/aux variables; any
            // other variable is linked.
            if (variable.getName().equals(parts[levelNumber])) {
                if (VariableLinkUtils.isVariableArray(variable)) {
                    return bd.lg;
                }
                if (VariableLinkUtils.isVariableUnsupportedFlowAux(variable)) {
                    return bd.fl;
                }
                ((VariableReference) ref).resolve(variable);
                return null;
            } else if (variable.getName().equals(varName)) {
                if (VariableLinkUtils.isVariableUnsupportedFlowAux(variable)) {
                    return bd.fl;
                }
                if (!VariableLinkUtils.isVariableHyperArray(variable)) {
                    if (variable instanceof AbstractFormulaVariable) {
                        // date and array processing cases
                        return bd.lg;
                    } else {
                        // We need to check whether the dimension of the variable matches the use
                        Object expression = CodeParsingUtils.parseJavaExpression(parts[levelNumber]);
                        if (expression instanceof ArrayAccess) {
                            // "a[1][2]" parses as ArrayAccess(ArrayAccess(a, 1), 2), so uses
                            // becomes 2 and must equal the variable's declared dimension value. A
                            // part that is not an ArrayAccess falls through and the loop
                            // continues.
                            int uses = 1;
                            //We can access an array element directly, or access one of its elements.
                            //So, we need to count how many nested arrays are being used.
                            Expression arrayToAccess = ((ArrayAccess) expression).getArray();
                            while (arrayToAccess instanceof ArrayAccess) {
                                arrayToAccess = ((ArrayAccess) arrayToAccess).getArray();
                                uses++;
                            }
                            int dimensionality = VariableLinkUtils.getVariableDimensionValue(variable);
                            if (uses != dimensionality) {
                                return bd.lg;
                            }
                            ((VariableReference) ref).resolve(variable);
                            return null;
                        }
                    }
                } else {
                    //We need to check if the code is in agreement with the dimensions of the array
                    //to process. Example: a variable a is declared as int[Nx][Ny]. Some code is in the form variable
                    //a[1][2][3] is being used. In this case, we don't link the reference.
                    int dimensionality = -1;
                    if (variable instanceof OMParameter) {
                        dimensionality = ((OMParameter) variable).getDimensions().size();
                    } else if (variable instanceof AbstractFormulaVariable) {
                        dimensionality = ((AbstractFormulaVariable) variable).getDimensions().size();
                    }
                    // A variable that is neither OMParameter nor AbstractFormulaVariable keeps -1
                    // and is linked without the count check.
                    if (dimensionality >= 0) {
                        int uses = VariableLinkUtils.getHyperArrayDimensionsCount(parts[levelNumber]);
                        if (uses != dimensionality) {
                            return bd.lg;
                        }
                    }
                    ((VariableReference) ref).resolve(variable);
                    return null;
                }
            }
        }

        // Reached when no variable matches the last part by exact name or bracketed prefix.
        return String.format(bd.bi, ref.getCompoundName());
    }
}
