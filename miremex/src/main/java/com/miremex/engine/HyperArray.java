/*
 * Stores a dense grid of doubles that is addressed by one index value per Dimension, with the
 * first dimension varying fastest in the flat data array. getPosOf turns index values into a flat
 * position through each Dimension's index lookup and the precomputed steps, and get, set and
 * applyOperation all go through it. applyOperation sweeps every cell whose varying slots take each
 * index of their dimension, either reducing (sum, product, min, max) or updating in place. The
 * whole-array statistics read the flat array directly, and toString prints dimension 0 as rows and
 * dimension 1 as columns, with one table for each combination of the remaining dimensions.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;
import java.util.Arrays;

public class HyperArray implements Serializable
{
private static final long   serialVersionUID  = -78811125921911764L;

/**
 * Passed in place of an index to the applyOperation-based methods to sweep every index of that
 * dimension, so an index value of -1 cannot be fixed in those calls.
 */
public static final int     INDEX_CAN_VARY    = -1;

private Dimension[]         dimensions;

/**
 * Stride of each dimension in data: 1 for the first dimension, then the product of all earlier
 * sizes.
 */
private int[]               indexSteps;

private double[]            data;


/**
 * Allocates a zero-filled array whose length is the product of all sizes; for sizes 2, 3 and 4 the
 * steps are 1, 2 and 6 and the length is 24. With no dimensions the product stays 1, which gives a
 * single scalar cell.
 */
public HyperArray(Dimension... dimensions)
    {
    this.dimensions = dimensions;
    indexSteps = new int[dimensions.length];
    int total = 1;
    for (int i = 0; i < dimensions.length; i ++)
      {
      total *= dimensions[i].size();
      indexSteps[i] = (i == 0 ? 1 : indexSteps[i - 1] * dimensions[i - 1].size());
      }
    data = new double[total];
    }


/**
 * Copies as many leading values as both arrays share; a shorter input leaves the tail at zero, and
 * extra input values are ignored.
 */
public HyperArray(double[] data, Dimension... dimensions)
    {
    this(dimensions);
    System.arraycopy(data, 0, this.data, 0, Math.min(this.data.length, data.length));
    }


public HyperArray(double initialValue, Dimension... dimensions)
    {
    this(dimensions);
    Arrays.fill(data, initialValue);
    }


/**
 * Shares the dimensions and steps arrays with src but gives this instance its own copy of the
 * values.
 */
public HyperArray(HyperArray src)
    {
    dimensions = src.dimensions;
    indexSteps = src.indexSteps;
    data = new double[src.data.length];
    System.arraycopy(src.data, 0, data, 0, data.length);
    }


/**
 * Returns the internal array, so changes to it affect this instance.
 */
public Dimension[] getDimensions()
    {
    return dimensions;
    }


public int size()
    {
    return data.length;
    }


/**
 * Returns the live backing array in flat order, so writes through it change this instance.
 */
public double[] getData()
    {
    return data;
    }


/**
 * The arguments are index values, not positions. Each is mapped to its position in its dimension,
 * which must not be negative, and weighted by that dimension's step. With sizes 2 and 3 (steps 1
 * and 2), positions 1 and 2 give 1 + 2*2 = 5. The number of arguments must equal the number of
 * dimensions.
 */
public int getPosOf(int... indexes)
    {
    if (indexes.length != dimensions.length)
      throw ExceptionFactory.create(ErrorMessages.INDEX_COUNT_MISMATCH);

    int pos = 0;
    for (int d = 0; d < dimensions.length; d ++)
      {
      int index = dimensions[d].getIndexPosition(indexes[d]);
      if (index < 0)
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.INDEX_NOT_IN_DIMENSION, dimensions[d].getName(), indexes[d]));
      pos += index * indexSteps[d];
      }
    return pos;
    }


public double get(int... indexes)
    {
    return data[getPosOf(indexes)];
    }


public void set(double value, int... indexes)
    {
    data[getPosOf(indexes)] = value;
    }


/**
 * Follows the same prefix-copy rule as the array constructor.
 */
public void set(double[] data)
    {
    System.arraycopy(data, 0, this.data, 0, Math.min(this.data.length, data.length));
    }


/**
 * Reads from anotherData starting at position into the start of this array; a position beyond
 * anotherData.length makes the count negative, and arraycopy throws.
 */
public void setData(double[] anotherData, int position)
    {
    System.arraycopy(anotherData, position, data, 0, Math.min(data.length, anotherData.length - position));
    }


public void set(double value)
    {
    Arrays.fill(data, value);
    }


/**
 * Copies this array's full length from src, so src must hold at least as many values.
 */
public void copyFrom(HyperArray src)
    {
    System.arraycopy(src.data, 0, data, 0, data.length);
    }


/**
 * Adds element by element over the common prefix only, without comparing dimensions.
 */
void addInPlace(HyperArray other)
    {
    double[] dest = this.data;
    double[] src = other.data;
    int len = Math.min(dest.length, src.length);
    for (int i = 0; i < len; i ++)
      dest[i] += src[i];
    }


/**
 * An empty array sums to 0.
 */
public double sum()
    {
    double sum = 0;
    for (int i = 0; i < data.length; i ++)
      sum += data[i];
    return sum;
    }


/**
 * An empty array gives 1.
 */
public double prod()
    {
    double prod = 1;
    for (int i = 0; i < data.length; i ++)
      prod *= data[i];
    return prod;
    }


/**
 * Returns 0 for an empty array instead of dividing by zero.
 */
public double average()
    {
    return (data.length > 0 ? sum() / data.length : 0);
    }


/**
 * Computes the sample standard deviation, dividing by count minus one. For values 1 and 3 the mean
 * is 2, the squared deviations sum to 2, and the result is sqrt(2). Fewer than two values give 0.
 */
public double stddev()
    {
    if (data.length < 2)
      return 0;

    double dispersion = 0;
    double avg = average();
    for (int i = 0; i < data.length; i ++)
      {
      double diff = data[i] - avg;
      dispersion += diff * diff;
      }
    dispersion /= (data.length - 1);
    return Math.sqrt(dispersion);
    }


/**
 * Starts from positive infinity, so an empty array returns it; NaN values never pass the
 * comparison and are skipped.
 */
public double min()
    {
    double result = Double.POSITIVE_INFINITY;
    for (int i = 0; i < data.length; i ++)
      if (data[i] < result)
        result = data[i];
    return result;
    }


/**
 * Mirrors min, so an empty array gives negative infinity.
 */
public double max()
    {
    double result = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < data.length; i ++)
      if (data[i] > result)
        result = data[i];
    return result;
    }


/**
 * Dimensions are compared with their own equals; data uses Arrays.equals, which treats NaN as
 * equal to NaN but 0.0 and -0.0 as different.
 */
public boolean equal(HyperArray other)
    {
    if (!Arrays.equals(this.dimensions, other.dimensions))
      return false;

    return Arrays.equals(this.data, other.data);
    }


/**
 * Uses !=, so a NaN value never matches, and an empty array returns true.
 */
public boolean equal(double value)
    {
    for (int i = 0; i < data.length; i ++)
      if (data[i] != value)
        return false;
    return true;
    }


public boolean hasNegativeValues()
    {
    for (int i = 0; i < data.length; i ++)
      if (data[i] < 0)
        return true;
    return false;
    }


/**
 * Any slot holding INDEX_CAN_VARY ranges over its whole dimension; with none, the result is the
 * single addressed cell.
 */
public double sum(int... indexes)
    {
    return applyOperation(Operation.SUM, 0, indexes);
    }


public double prod(int... indexes)
    {
    return applyOperation(Operation.MUL, 0, indexes);
    }


public double min(int... indexes)
    {
    return applyOperation(Operation.MIN, 0, indexes);
    }


public double max(int... indexes)
    {
    return applyOperation(Operation.MAX, 0, indexes);
    }


public void increment(int... indexes)
    {
    applyOperation(Operation.INC_BY, 1, indexes);
    }


public void incrementBy(double value, int... indexes)
    {
    applyOperation(Operation.INC_BY, value, indexes);
    }


public void decrement(int... indexes)
    {
    applyOperation(Operation.INC_BY, -1, indexes);
    }


/**
 * Negates value and reuses the increment path.
 */
public void decrementBy(double value, int... indexes)
    {
    applyOperation(Operation.INC_BY, -value, indexes);
    }


public void multiply(double value, int... indexes)
    {
    applyOperation(Operation.MUL_BY, value, indexes);
    }


/**
 * The labelled block only picks the starting result: sums start at 0, products at 1, min at
 * positive infinity and max at negative infinity. In-place updates with no varying slot touch one
 * cell directly and return 0 without allocating. Any other operation code falls out of the switch
 * to the exception. After that, an odometer over the varying slots visits each matching cell once.
 */
private double applyOperation(Operation operation, double operand, int... indexes)
    {
    double result;
    O:
      {
      switch (operation)
        {
        case SUM:
          result = 0; break O;
        case MUL:
          result = 1; break O;
        case MIN:
          result = Double.POSITIVE_INFINITY; break O;
        case MAX:
          result = Double.NEGATIVE_INFINITY; break O;
        case INC_BY:
        case MUL_BY:
          result = 0;
          // simple checks without array allocation
          boolean simpleCheck = true;
          for (int i = 0; i < indexes.length; i ++)
            if (indexes[i] == INDEX_CAN_VARY)
              { simpleCheck = false; break; }
          if (simpleCheck == true)
            {
            int dataPos = getPosOf(indexes);
            switch (operation)
              {
              case INC_BY:
                data[dataPos] += operand; break;
              case MUL_BY:
                data[dataPos] *= operand; break;
              default:
                break;
              }
            return result;
            }
          // else - for cycle below
          break O;
        default:
          break;
        }
      throw new RuntimeException("HyperArray.operationOnSubset: illegal operation code: " + operation); 
      }
    
    // Working copy of the request; varying slots are reset to their dimension's first index value
    // before the sweep.
    int[] iter = new int[indexes.length];
    System.arraycopy(indexes, 0, iter, 0, indexes.length);
    
    for (int d = 0; d < indexes.length; d ++)
      if (indexes[d] == INDEX_CAN_VARY)
        iter[d] = dimensions[d].indexes[0];
    
    for (;;)
      {
      int dataPos = getPosOf(iter);
      switch (operation)
        {
        case SUM:
          result += data[dataPos]; break;
        case MUL:
          result *= data[dataPos]; break;
        case MIN:
          if (data[dataPos] < result) result = data[dataPos]; break;
        case MAX:
          if (result < data[dataPos]) result = data[dataPos]; break;
        case INC_BY:
          data[dataPos] += operand; break;
        case MUL_BY:
          data[dataPos] *= operand; break;
        default:
          break;
        }
      
      // advance the first non-fixed index
      boolean fullCycle = true;
      // The earliest varying dimension advances like the least significant digit of a counter, and
      // when it wraps to its first index the next varying one advances. For two varying dimensions
      // of sizes 2 and 3 this visits 6 cells. When all of them wrap, or none vary, fullCycle stays
      // true and the sweep ends.
      for (int d = 0; d < indexes.length; d ++)
        if (indexes[d] == INDEX_CAN_VARY)
          {
          int pos = dimensions[d].getIndexPosition(iter[d]) + 1;
          if (pos < dimensions[d].size())
            {
            // cycle is not finished
            iter[d] = dimensions[d].indexes[pos];
            fullCycle = false; 
            break;
            }
          else
            {
            // cycle complete: 
            // fix the value and start the next dimension 
            iter[d] = dimensions[d].indexes[0];
            }
          }

      if (fullCycle)
        break;
      }
    
    return result;
    }


private enum Operation
    {
    SUM, MUL, MIN, MAX, INC_BY, MUL_BY
    }


/**
 * The first line lists the dimension names in brackets; with no dimensions, the single value is
 * printed right after them.
 */
@Override
public String toString()
    {
    StringBuilder str = new StringBuilder();
    if (dimensions.length > 0)
      str.append("[ ");

    for (int d = 0; d < dimensions.length; d ++)
      {
      str.append(dimensions[d].getName());
      str.append(d == dimensions.length - 1 ? " ]" : ", ");
      }
    if (dimensions.length == 0)
      return str.toString() + Utilities.format(data[0]);

    Dimension dim0 = dimensions[0];
    // Widest row label, used to align the row-header column.
    int maxW0 = 0;
    for (int i = 0; i < dim0.size(); i ++)
      maxW0 = Math.max(maxW0, dim0.getIndexName(dim0.indexes[i]).length());

    // if one-dimensional
    if (dimensions.length == 1)
      {
      // With one dimension the step is 1, so position i in data is cell i.
      for (int i = 0; i < dim0.size(); i ++)
        {
        int idx0 = dim0.indexes[i];
        str.append(ExceptionFactory.NEW_LINE);
        appendPadded(str, dim0.getIndexName(idx0), maxW0);
        str.append(Utilities.format(data[i]));
        }
      return str.toString();
      }

    Dimension dim1 = dimensions[1];

    // fixed indeces for any dimension beyond columns and rows
    int[] iter = new int[dimensions.length];
    // Dimensions beyond the second start at their first index; dimensions 0 and 1 are filled in
    // per cell below.
    for (int d = 2; d < dimensions.length; d ++)
      iter[d] = dimensions[d].indexes[0];

    int[] maxWi = new int[dim1.size()];
    for (;;)
      {
      if (dimensions.length > 2)
        {
        str.append(ExceptionFactory.NEW_LINE); str.append("[ .., .., ");
        for (int d = 2; d < dimensions.length; d ++)
          {
          str.append(dimensions[d].getIndexName(iter[d]));
          str.append(d < dimensions.length - 1 ? ", " : " ]:");
          }
        }

      // Column widths are reset for each slice, so every printed table is aligned on its own
      // values.
      for (int i = 0; i < dim1.size(); i ++)
        maxWi[i] = dim1.getIndexName(dim1.indexes[i]).length();  // title length

      // prepare max length for formatted num in each column
      for (int u = 0; u < dim0.size(); u ++)
        {
        iter[0] = dim0.indexes[u];
        for (int v = 0; v < dim1.size(); v ++)
          {
          iter[1] = dim1.indexes[v];
          maxWi[v] = Math.max(maxWi[v], Utilities.format(this.get(iter)).length());
          }
        }

      // header
      str.append(ExceptionFactory.NEW_LINE);
      appendPadded(str, "", maxW0);   // skip top-left empty cell
      for (int i = 0; i < dim1.size(); i ++)
        appendPadded(str, dim1.getIndexName(dim1.indexes[i]), maxWi[i]);

      // all rows
      for (int u = 0; u < dim0.size(); u ++)
        {
        iter[0] = dim0.indexes[u];
        str.append(ExceptionFactory.NEW_LINE);
        appendPadded(str, dim0.getIndexName(iter[0]), maxW0);  // row header
        for (int v = 0; v < dim1.size(); v ++)           // row data
          {
          iter[1] = dim1.indexes[v];
          appendPadded(str, Utilities.format(this.get(iter)), maxWi[v]);
          }
        }

      // iterate the rest of dimensions
      boolean fullCycle = true;
      // Uses the same odometer as applyOperation, over dimensions 2 and up; with exactly two
      // dimensions the loop is empty and one table is printed.
      for (int d = 2; d < dimensions.length; d ++)
        {
        int pos = dimensions[d].getIndexPosition(iter[d]) + 1;
        if (pos < dimensions[d].size())
          {
          // cycle is not finished
          iter[d] = dimensions[d].indexes[pos];
          fullCycle = false;
          break;
          }
        else
          {
          // cycle complete: fix the value and start the next dimension
          iter[d] = dimensions[d].indexes[0];
          }
        }

      if (fullCycle)
        break;
      }
    return str.toString();
    }


/**
 * Pads text to len and adds three separator spaces; for len 5 and text "ab" it appends 6 spaces.
 */
private static void appendPadded(StringBuilder str, String text, int len)
    {
    int width = len - text.length() + 3;  // 3 extra spaces between cells
    str.append(text);
    while (width -- > 0)
      str.append(' ');
    }
}
