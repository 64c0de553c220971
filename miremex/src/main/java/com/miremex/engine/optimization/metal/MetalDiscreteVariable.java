/*
 * A discrete optimization parameter that jMetal sees as an integer step count, held in the nested
 * solution at position 0 of a composite solution. The count ranges from 0 up to (max - min) / step
 * rounded down. A count n is mapped back to min + step * n and converted to Integer or Double
 * according to the data type given to set. BigDecimal keeps decimal steps such as 0.1 exact.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.DiscreteParameterDataType;
import com.miremex.engine.optimization.IDiscreteVariable;

import java.math.BigDecimal;
import java.util.function.Function;

import org.uma.jmetal.solution.Solution;
import org.uma.jmetal.solution.compositesolution.CompositeSolution;

public class MetalDiscreteVariable extends MetalVariable implements IDiscreteVariable {

    private static final int DISCRETE_SOLUTION_INDEX = 0;
    private int lowerBound = 0;
    private BigDecimal step;
    private BigDecimal min;
    private BigDecimal max;
    /**
     * Marks that upperBound has been computed, so later calls reuse the cached count.
     */
    private boolean boundsComputed;
    private int upperBound;
    private Function<BigDecimal, Object> converter;
    private DiscreteParameterDataType dataType;

    private void setStep(String stepStr) {
        step = new BigDecimal(stepStr);
    }

    @Override
    public Object getCurrentValue(CompositeSolution solution) {
        // Int value
        int internalIndex = getInternalIndex();

        int nestedSolutionIndex = getSolutionIndex();
        if (nestedSolutionIndex >= solution.variables().size()) {
            throw new RuntimeException("Internal error: invalid nested solution index");
        }
        if (internalIndex >= ((Solution)solution.variables().get(nestedSolutionIndex)).variables().size()) {
            throw new RuntimeException("Internal error: invalid internal variable index");
        }
        var internalValue = ((Solution)solution.variables().get(nestedSolutionIndex)).variables().get(internalIndex);
        // Example: with min 1.5, step 0.5 and a stored count of 3, the result is 0.5 * 3 + 1.5 =
        // 3.0.
        return toParamValue(BigDecimal.valueOf((Integer)internalValue));
    }

    private Object toParamValue(BigDecimal val) {
        return converter.apply(step.multiply(val).add(min));
    }

    public void setMin(String min) {
        this.min = new BigDecimal(min);
    }

    public void setMax(String max) {
        this.max = new BigDecimal(max);
    }

    private void computeUpperBound() {
        if (!boundsComputed) {
            // divideToIntegralValue drops the remainder, so min 0, max 10 and step 3 give 3, and
            // counts 0..3 map to 0, 3, 6, 9 without passing max. intValueExact throws
            // ArithmeticException if the count does not fit in an int.
            upperBound = max.subtract(min).divideToIntegralValue(step).intValueExact();
            boundsComputed = true;
        }
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public int getUpperBound() {
        computeUpperBound();
        return upperBound;
    }

    @Override
    public void set(String name, DiscreteParameterDataType dataType, String min, String max, String step) {
        setName(name);
        setMin(min);
        setMax(max);
        setStep(step);
        this.dataType = dataType;
        switch (dataType) {
            case INTEGER:
                // intValueExact throws ArithmeticException when min + step * n has a fractional
                // part, so INTEGER parameters need whole min and step.
                converter = (val) -> val.intValueExact();
                break;
            case DOUBLE:
                converter = (val) -> val.doubleValue();
                break;
        }
    }

    @Override
    public boolean isValid() {
        // compareTo returns -1, 0 or 1, so != 1 means min + step <= max and at least two values
        // fit; for example, min 0 and max 1 pass with step 1 but fail with step 2.
        return min.add(step).compareTo(max) != 1 && step.doubleValue() > 0 && !min.equals(max);
    }
    @Override
    public DiscreteParameterDataType getDataType() {
        return dataType;
    }

    @Override
    public int getSolutionIndex() {
        return DISCRETE_SOLUTION_INDEX;
    }

}
