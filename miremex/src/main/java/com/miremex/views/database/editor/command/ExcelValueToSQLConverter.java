package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.data.SQLTableStructure;

import java.math.BigDecimal;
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
			// Numbers are converted to the column type; integer columns reject fractional or
			// out-of-range values with an ArithmeticException.
			if (jdbcType == Types.DOUBLE || jdbcType == Types.FLOAT)
			{
				return ((Number) value).doubleValue();
			}
			else if (jdbcType == Types.INTEGER)
			{
				return BigDecimal.valueOf(((Number) value).doubleValue()).intValueExact();
			}
			else if (jdbcType == Types.REAL)
			{
				return ((Number) value).floatValue();
			}
			else if (jdbcType == Types.SMALLINT)
			{
				return BigDecimal.valueOf(((Number) value).doubleValue()).shortValueExact();
			}
			else if (jdbcType == Types.TINYINT)
			{
				return BigDecimal.valueOf(((Number) value).doubleValue()).byteValueExact();
			}
			else
			{
				return value;
			}
		}
		catch (ClassCastException e)
		{
			// A non-numeric value for a numeric column fails the cast and is returned unchanged.
			return value;
		}
	}
}
