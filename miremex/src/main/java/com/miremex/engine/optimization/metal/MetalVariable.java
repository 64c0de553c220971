/*
 * The base for the jMetal-backed parameters. It holds the name, the best value recorded so far and
 * the internal index within the nested solution, while subclasses pick the nested solution through
 * getSolutionIndex and read it. Values come back as Double, Integer or Boolean objects, and the
 * AsDouble methods convert them to double.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.IVariable;

import org.uma.jmetal.solution.compositesolution.CompositeSolution;

public abstract class MetalVariable implements IVariable {

    private int internalIndex;
    /**
     * Null until setBestValue is called, and getBestValueAsDouble then reports NaN.
     */
    private Object bestValue;
    private String name;

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public abstract Object getCurrentValue(CompositeSolution solution);

    public Object getBestValue() {
        return bestValue;
    }

    public void setBestValue(Object bestValue) {
        this.bestValue = bestValue;
    }

    public double getBestValueAsDouble() {
        Object val = getBestValue();
        if (val == null) {
            /*
             * returning NaN is quite dangerous:
             * (1) it can be easily passed to number formatters
             * (2) it infects all subsequent computations, because NaN + x = NaN anyway
             */
            return Double.NaN;
        } else {
            return toDouble(val);
        }
    }

    public double getCurrentValueAsDouble(CompositeSolution solution) {
        Object currentValue = getCurrentValue(solution);
        return toDouble(currentValue);
    }

    private static double toDouble(Object object) {
        if (object instanceof Double aDouble) {
            return aDouble;
        } else if (object instanceof Boolean aBoolean) {
            // true maps to 1.0 and false to 0.0.
            return aBoolean == Boolean.TRUE ? 1 : 0;
        } else if (object instanceof Integer aInteger) {
            return aInteger;
        } else {
            // Any other value type, including a null current value, ends here with a
            // RuntimeException.
            throw new RuntimeException("Unsupported optimization parameter type");
        }
    }

    public abstract boolean isValid();

    public abstract int getSolutionIndex();

    public int getInternalIndex() {
        return internalIndex;
    }

    public void setInternalIndex(int internalIndex) {
        this.internalIndex = internalIndex;
    }
}
