/*
 * A boolean optimization parameter read from a jMetal composite solution. The nested solution at
 * position 2 holds a BinarySet as its first variable, and this parameter is the bit at its
 * internal index.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.IBinaryVariable;

import org.uma.jmetal.solution.Solution;
import org.uma.jmetal.solution.compositesolution.CompositeSolution;
import org.uma.jmetal.util.binarySet.BinarySet;

public class MetalBinaryVariable extends MetalVariable implements IBinaryVariable {

    private final static int BINARY_SOLUTION_INDEX = 2;

    @Override
    public Object getCurrentValue(CompositeSolution solution) {
        // Boolean value
        int nestedSolutionIndex = getSolutionIndex();
        // An index past the composite's nested solutions means the solution layout does not match
        // how the parameters were set up.
        if (nestedSolutionIndex >= solution.variables().size()) {
            throw new RuntimeException("Internal error: invalid nested solution index");
        }
        BinarySet binarySet = (BinarySet) ((Solution)solution.variables().get(nestedSolutionIndex)).variables().get(0);
        int internalIndex = getInternalIndex();
        if (internalIndex >= binarySet.size()) {
            throw new RuntimeException("Internal error: invalid internal variable index");
        }
        return binarySet.get(internalIndex);
    }

    @Override
    public void set(String name) {
        setName(name);
    }

    @Override
    public boolean isValid() {
        // A boolean has no bounds or step, so there is nothing to reject.
        return true;
    }

    @Override
    public int getSolutionIndex() {
        return BINARY_SOLUTION_INDEX;
    }
}
