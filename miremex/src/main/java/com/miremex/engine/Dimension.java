package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dimension descriptor.<br><br> Dimension
 * consists of indexes. An index is an arbitrary number which is used to identify a dimension element, for instance this
 * can be an integer which identifies a race or a gender. Indexes belonging to a dimension are unique (i.e. 2 different
 * races cannot have the same race index, for example). An index can be assigned a name (e.g. "Male" for index of 0).
 * There is no requirement for index names to be unique.<br><br> Indexes are always enumerated (numbered) within their
 * dimension starting from 0. A position of an index is equal to its number in enumeration. As all the indexes in a
 * dimension have a position within the dimension, in most scenarios one wants to work with positions rather than with
 * indexes, because positions are guaranteed to start from 0 and increment by 1 for next indexes.
 */
public final class Dimension implements Serializable
{
	/**
	 * Only className and name are serialized; readResolve uses them to find the shared instance
	 * again.
	 */
	private static final long serialVersionUID = -3034467768764646182L;

	@Deprecated
	public static final String DIMENSIONS_CONTAINER_CLASS_NAME = "HyperArrays";

	/**
	 * Matches a non-negative integer, optionally followed by "-" and a second integer; find()
	 * skips commas, spaces and other text between matches.
	 */
	private static Pattern rangePattern = Pattern.compile("(\\d+)(?:\\s*\\-\\s*(\\d+))?");

	/**
	 * Returns def for null and for text Integer.parseInt rejects, such as digits too large for an
	 * int.
	 */
	private static int parseIntOrDefault(String v, int def)
	{
		if (v == null)
		{
			return def;
		}

		try
		{
			return Integer.parseInt(v);
		}
		catch (Exception e)
		{
			return def;
		}
	}

	/**
	 * Utility method to get a list of results from parsing a string representation of indexes, which may include ranges.
	 * <br>
	 * The result of parsing '1,3-5,7' will be {1,3,4,5,7}
	 * @see #Dimension(String, String, String)
	 * @see #Dimension(String, String, com.miremex.engine.Dimension, String)
	 */
	@Deprecated
	@MireMexInternalCodegenAPI
	public static int[] parseRangeIndexes(String ranges)
	{
		ranges = ranges.trim();
		if (ranges.length() == 0)
		{
			return new int[0];
		}

		// First pass only counts values so the array can be sized exactly; for "1,3-5,7" count is
		// 1 + 3 + 1 = 5.
		int count = 0;
		Matcher m = rangePattern.matcher(ranges);
		while (m.find())
		{
			// A number too large for an int yields -1, and the whole match is skipped.
			int iS = parseIntOrDefault(m.group(1), -1);
			if (iS < 0)
			{
				continue;
			}
			int iE = parseIntOrDefault(m.group(2), iS);
			count += Math.max(0, iE - iS + 1);
		}

		int[] indexes = new int[count];
		int i = 0;
		// Restart the matcher so the second pass sees the same matches as the counting pass.
		m.reset();
		while (m.find())
		{
			int iS = parseIntOrDefault(m.group(1), -1);
			if (iS < 0)
			{
				continue;
			}
			int iE = parseIntOrDefault(m.group(2), iS);
			for (int j = iS; j <= iE; j++)
			{
				indexes[i++] = j;
			}
		}
		return indexes;
	}

	public final transient int[] indexes;
	private final transient int[] indexPositions;
	private final transient Map<Integer, Integer> sparsePositions;
	private final String className;
	private final String name;
	private final transient Dimension superDimension;
	private final transient String[] indexNames;
	private final transient Map<String, Integer> namePositions;

	/**
	 * Indexes must be non-empty, non-negative and unique, otherwise a RuntimeException is thrown.
	 * With repeated names, the name map keeps the last position.
	 */
	private Dimension(String className, String name, int[] indexes, String[] indexNames, Dimension superDimension)
	{
		this.className = className;
		this.name = name;
		this.indexes = indexes;
		this.indexNames = indexNames;
		if (indexNames != null)
		{
			namePositions = new HashMap<>();
			for (int i = 0; i < indexNames.length; i++)
			{
				namePositions.put(indexNames[i], i);
			}
		}
		else
		{
			namePositions = null;
		}
		this.superDimension = superDimension;

		if (indexes == null || indexes.length == 0)
		{
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NO_INDEXES, name));
		}

		int maxIndex = Integer.MIN_VALUE;
		for (int i = 0; i < indexes.length; i++)
		{
			int index = indexes[i];
			if (index < 0)
			{
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NEGATIVE_INDEX, name, index));
			}
			else if (index > maxIndex)
			{
				maxIndex = index;
			}
		}

		// Check if indexes set is sparse
		if (maxIndex >= 10000000 && maxIndex / indexes.length > 300)
		{
			// if the largest index is at least 10M and more than 300 times the number of indexes,
			// use a map instead of a huge position array
			sparsePositions = new HashMap<>();
			for (int i = 0; i < indexes.length; i++)
			{
				// put returns the earlier position when the index repeats, which reveals the
				// duplicate.
				if (sparsePositions.put(indexes[i], i) != null)
				{
					throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.DUPLICATE_INDEX, name, indexes[i]));
				}
			}
			// Exactly one of indexPositions and sparsePositions is non-null; lookups branch on
			// that.
			indexPositions = null;
			return;
		}
		sparsePositions = null;

		// Dense table indexed by index value, with -1 marking gaps; indexes {2,5} give
		// [-1,-1,0,-1,-1,1]. For 3 indexes with max 10,000,000, 10,000,000 / 3 = 3,333,333 > 300,
		// so the map is used instead.
		indexPositions = new int[maxIndex + 1];
		Arrays.fill(indexPositions, -1);

		for (int i = 0; i < indexes.length; i++)
		{
			int index = indexes[i];
			if (indexPositions[index] != -1)
			{
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.DUPLICATE_INDEX, name, index));
			}
			indexPositions[index] = i;
		}
	}

	/**
	 * Creates a dimension with indexes specified as separate integer parameters
	 * @param name of the dimension variable
	 * @param indexes of dimension
	 */
	public Dimension(String className, String name, int... indexes)
	{
		this(className, name, indexes, null, null);
	}

	/**
	 * Creates a dimension from a string representation of indexes, e.g. "1,2,4".
	 * @param name of the dimension variable
	 * @param textIndexes string representation of indexes
	 */
	public Dimension(String className, String name, String textIndexes)
	{
		this(className, name, Dimension.parseRangeIndexes(textIndexes));
	}

	public Dimension(String className, String name, int[] indexes, String[] indexNames)
	{
		this(className, name, indexes, indexNames, null);
	}

	/**
	 * The delegated constructor validates the indexes first; afterwards each index must also exist
	 * in superDimension.
	 */
	public Dimension(String className, String name, Dimension superDimension, int... indexes)
	{
		this(className, name, indexes, null, superDimension);

		if (superDimension != null)
		{
			if (superDimension.indexPositions != null)
			{
				for (int index : indexes)
				{
					if (index >= superDimension.indexPositions.length || superDimension.indexPositions[index] < 0)
					{
						throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.INDEX_NOT_IN_SUPER_DIMENSION, name, index));
					}
				}
			}
			else
			{
				for (int index : indexes)
				{
					if (!superDimension.sparsePositions.containsKey(index))
					{
						throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.INDEX_NOT_IN_SUPER_DIMENSION, name, index));
					}
				}
			}
		}
	}

	public Dimension(String className, String name, Dimension superDimension, String textIndexes)
	{
		this(className, name, superDimension, Dimension.parseRangeIndexes(textIndexes));
	}

	public String getName()
	{
		return name;
	}

	public int size()
	{
		return indexes.length;
	}

	public Dimension getSuperDimension()
	{
		return superDimension;
	}

	/**
	 * Returns -1 for a gap inside the dense range or a missing sparse key; on the dense path an
	 * index above the largest or below 0 throws ArrayIndexOutOfBoundsException.
	 */
	public int getIndexPosition(int index)
	{
		if (indexPositions != null)
		{
			return indexPositions[index];
		}
		else
		{
			Integer pos = sparsePositions.get(index);
			return pos != null ? pos : -1;
		}
	}

	public String getIndexName(int index)
	{
		// A subdimension takes all names from its super dimension.
		if (superDimension != null)
		{
			return superDimension.getIndexName(index);
		}

		if (indexNames == null)
		{
			return Utilities.format(index);
		}

		// The index must belong to this dimension; otherwise the position is -1 and the array
		// access throws.
		return indexNames[getIndexPosition(index)];
	}

	/** @return index name for corresponding position */
	public String getIndexNameByPosition(int indexPosition)
	{
		if (superDimension != null)
		{
			return superDimension.getIndexName(indexes[indexPosition]);
		}

		if (indexNames == null)
		{
			return Utilities.format(indexes[indexPosition]);
		}

		return indexNames[indexPosition];
	}

	/** @return index corresponding to the given position */
	public int getIndexByPosition(int indexPosition)
	{
		return indexes[indexPosition];
	}

	/** @return index corresponding to the given name or -1 if no such index exists */
	public int getIndexByName(String indexName)
	{
		if (superDimension != null)
		{
			return superDimension.getIndexByName(indexName);
		}

		// Without names, the name is read as the index number itself; -1 if neither parser accepts
		// it.
		if (namePositions == null)
		{
			try
			{
				try
				{
					return Integer.parseInt(indexName);
				}
				catch (NumberFormatException ex)
				{
					return UtilitiesString.parseInt(indexName);
				}
			}
			catch (Exception ex)
			{
				return -1;
			}
		}

		// The map holds positions, so they are converted back to index values.
		Integer index = namePositions.get(indexName);
		if (index != null)
		{
			return indexes[index];
		}
		else
		{
			return -1;
		}
	}

	/** @return position of index of the given name or -1 if no such index exists */
	public int getIndexPositionByName(String indexName)
	{
		if (superDimension != null)
		{
			return superDimension.getIndexPositionByName(indexName);
		}

		if (namePositions == null)
		{
			try
			{
				try
				{
					return getIndexPosition(Integer.parseInt(indexName));
				}
				catch (NumberFormatException ex)
				{
					return getIndexPosition(UtilitiesString.parseInt(indexName));
				}
			}
			catch (Exception ex)
			{
				return -1;
			}
		}

		Integer index = namePositions.get(indexName);
		if (index != null)
		{
			return index;
		}
		else
		{
			return -1;
		}
	}

	String getClassName()
	{
		return className;
	}

	/**
	 * Replaces the deserialized object with the static field called name on class className +
	 * ".HyperArrays", so all references share that one instance.
	 */
	protected Object readResolve() throws ObjectStreamException
	{
		String className = this.className + '.' + DIMENSIONS_CONTAINER_CLASS_NAME;
		Class<?> cls;
		try
		{
			cls = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.CONTAINER_CLASS_NOT_FOUND, className), e);
		}
		try
		{
			return (Dimension) cls.getField(name).get(cls);
		}
		catch (Exception e)
		{
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.DIMENSION_FIELD_NOT_ACCESSIBLE, name, cls.getName()), e);
		}
	}
}
