package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Types;
import java.util.function.BiFunction;

import org.javatuples.Pair;

/**
 * Converts the values read from excel file to java types which would correspond to the structure requirements.
 * @see com.miremex.database.util.DatabaseJDBCType
 */
public class ExcelValueToSQLConverter implements BiFunction<Pair<Integer, Object>, Integer, Object>
{
	private final SQLTableStructure tableStructure;

	public ExcelValueToSQLConverter(SQLTableStructure tableStructure)
	{
		this.tableStructure = tableStructure;
	}

	@Override
	public Object apply(Pair<Integer, Object> cellData, Integer columnIndex)
	{
		// Only the second element of the pair is converted; the first is ignored here.
		Object value = cellData.getValue1();
		if (value == null)
		{
			return null;
		}
		int jdbcType = tableStructure.getColumnType(columnIndex).getJDBCType().getVendorTypeNumber();
		try
		{
			// Numbers are narrowed to the column type: 3.7 becomes 3 for INTEGER, and 300 becomes
			// 44 for TINYINT.
			if (jdbcType == Types.DOUBLE || jdbcType == Types.FLOAT)
			{
				return ((Number) value).doubleValue();
			}
			else if (jdbcType == Types.INTEGER)
			{
				return ((Number) value).intValue();
			}
			else if (jdbcType == Types.REAL)
			{
				return ((Number) value).floatValue();
			}
			else if (jdbcType == Types.SMALLINT)
			{
				return ((Number) value).shortValue();
			}
			else if (jdbcType == Types.TINYINT)
			{
				return ((Number) value).byteValue();
			}
			else
			{
				return value;
			}
		}
		catch (Exception e)
		{
			// A non-numeric value for a numeric column fails the cast and is returned unchanged.
			return value;
		}
	}
}
