/*
 * Static helpers for the database layer. The copy, export, quoting and table-name methods forward
 * unchanged to UtilitiesDatabaseBasic, and logIfNeeded decides whether a log entry is built and
 * written to the model database. toStringDB renders any object as a short string for storage by
 * starting describeObject at depth 2, which recursion lowers for nested arrays. Loading the class
 * raises the Apache POI byte-array size limit to Integer.MAX_VALUE through its static initializer.
 */
package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.CustomDistributionAbstract;
import com.miremex.engine.Engine;
import com.miremex.engine.HyperArray;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractMarkupSubunit;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.engine.presentation.Shape;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import org.apache.poi.util.IOUtils;

public class UtilitiesDatabase
{
	@MireMexInternalAPI
	public static String getIdentifierQuoteString(Connection connection)
	{
		return UtilitiesDatabaseBasic.getIdentifierQuoteString(connection);
	}

	@MireMexInternalAPI
	public static void exportTables(ProgressConsumer consumer, Connection source, Connection target,
											  Collection<String> tables, List<String> viewNames)
	{
		UtilitiesDatabaseBasic.exportTables(consumer, source, target, tables, viewNames);
	}

	@MireMexInternalAPI
	public static String trimTableName(String tableView)
	{
		return UtilitiesDatabaseBasic.trimTableName(tableView);
	}

	@MireMexInternalAPI
	public static void copyDatabaseTables(ProgressConsumer consumer, Connection source, Connection destination, List<String> sourceTableViews, List<String> destTableViews, boolean needCreateDDL, boolean needCopyData)
	{
		UtilitiesDatabaseBasic.copyDatabaseTables(consumer, source, destination, sourceTableViews, destTableViews, needCreateDDL, needCopyData);
	}

	@MireMexInternalAPI
	public static void copyDatabaseTable(Connection source, Connection destination, String sourceTableName, String destTableName) throws SQLException
	{
		UtilitiesDatabaseBasic.copyDatabaseTable(source, destination, sourceTableName, destTableName);
	}

	@MireMexInternalAPI
	public static void copyDatabaseTable(Connection source, Connection destination, String sourceTableName, String destTableName, boolean needCreateDDL, boolean needCopyData) throws SQLException
	{
		UtilitiesDatabaseBasic.copyDatabaseTable(source, destination, sourceTableName, destTableName, needCreateDDL, needCopyData);
	}

	private UtilitiesDatabase(){}

	static {
		// The override is a static setting of IOUtils, so it holds for all later POI reads in the
		// JVM once this class has been initialized.
		IOUtils.setByteArrayMaxOverride(Integer.MAX_VALUE);
	}

	@MireMexInternalAPI
	public static boolean logIfNeeded(Utilities utilities, LoggingType type, Supplier<ILogEntry> entry){
		return logIfNeeded(utilities, type, false, entry);
	}

	/**
	 * Checks run in order and stop at the first failure: no utilities, no engine, logging for type
	 * switched off in the model database, type not logged to the database, or, unless checkAlways
	 * is set, type not currently logged. The supplier is called only after all checks pass, so the
	 * entry is built only when it will be written. A null entry returns false.
	 */
	@MireMexInternalAPI
	public static boolean logIfNeeded(Utilities utilities, LoggingType type, boolean checkAlways, Supplier<ILogEntry> entry){
		if (utilities == null)
			return false;
		Engine engine = utilities.getEngine();
		if (engine == null)
			return false;
		ModelDatabase db = engine.getModelDatabase();
		if (!db.isLoggingOn(type))
			return false;
		if (utilities.isLoggingClassToDB(type) &&
			(checkAlways || utilities.isLoggingToDB(type)))
		{
			ILogEntry e = entry.get();
			if(e != null){
				db.log(e);
				return true;
			}
		}
		return false;
	}

	public static String toStringDB(Object object)
	{
		return describeObject(object, 2);
	}

	/**
	 * Branches are tried in order, and the first match sets name. Arrays show at most 10 elements,
	 * each described one level deeper, and at depth 0 only the component type and length are
	 * shown. An int[12] at depth 2 gives {1, 2, 3, 4, 5, 6, 7, 8, 9, 10 ...}, size: 12. In an
	 * int[][][] described at depth 2, the int[] elements reached at depth 0 print as int[3].
	 */
	private static String describeObject(Object o, int depth)
	{
		String name = null;
		try
		{
			try
			{
				if (o instanceof Agent)
				{
					name = ((Agent)o).getFullName();
				}
				else if (o instanceof AgentList)
				{
					AgentList<?> agents = (AgentList)o;
					name = agents.getOwner().getNameOf(agents) + "[" + agents.size() + "]";
				}
				else if (o != null && o.getClass().isArray())
				{
					StringBuilder arrayText = new StringBuilder();
					int length = Array.getLength(o);
					if (depth > 0)
					{
						arrayText.append("{");
						final int shown = Math.min(10, length);
						for (int i = 0; i < shown; i++)
						{
							arrayText.append(describeObject(Array.get(o, i), depth - 1));
							if (i + 1 < shown)
								arrayText.append(", ");
						}
						if (shown < length)
							arrayText.append(" ...");
						arrayText.append("}");
						if (shown < length)
							arrayText.append(", size: ").append(length);
					}
					else
					{
						arrayText.append(describeClass(o.getClass().getComponentType()));
						arrayText.append('[').append(length).append("]");
					}
					name = arrayText.toString();
				}
				else if (o instanceof Shape)
				{
					name = ((Shape) o).getName();
				}
				else if (o instanceof Light3D)
				{
					name = ((Light3D) o).getName();
				}
				else if (o instanceof AbstractMarkup)
				{
					name = ((AbstractMarkup) o).getName();
				}
				else if (o instanceof AbstractMarkupSubunit)
				{
					name = ((AbstractMarkupSubunit) o).getName();
				}
				else if (o instanceof Collection)
				{
					name = describeClass(o.getClass()) + "[" + ((Collection) o).size() + "]";
				}
				else if (o instanceof Map)
				{
					name = describeClass(o.getClass()) + "[" + ((Map) o).size() + "]";
				}
				else if (o instanceof HyperArray)
				{
					// Only the first one or two values are shown, with ... when more exist. An
					// empty data array throws inside the try, and the method falls back to
					// String.valueOf.
					double[] arr = ((HyperArray)o).getData();
					if (arr.length == 1)
						return "[ " + arr[0] + " ]";
					else
						return "[ " + arr[0]+", "+arr[1] + (arr.length > 2 ? " ... ]" : " ]");
				}
				else if (o instanceof Date)
				{
					name = new Timestamp(((Date)o).getTime()).toString();
				}
				else if (o instanceof CustomDistributionAbstract)
				{
					name = o.toString();
				}
				else if (o instanceof TableInput)
				{
					name = o.getClass().getName();
				}
				else if (o instanceof Random)
				{
					name = o.getClass().getName();
				}
			}
			catch (Throwable e)
			{
				// fall back to String.valueOf() below
			}
			// Any exception while reading a name leaves name null, so the object's own toString is
			// used, and a null object gives the text null. If that toString throws too, the outer
			// handler returns the exception's text instead.
			if (name != null)
				return name;
			else
				return String.valueOf(o);
		}
		catch (Throwable e)
		{
			return e.toString();
		}
	}

	/**
	 * Types under com.miremex., java.lang. and java.util. print by simple name, and all others by
	 * full name. A java.util.ArrayList of 3 elements therefore shows as ArrayList[3], and
	 * primitive component types show as int or double because they have no package.
	 */
	private static String describeClass(Class<?> clazz)
	{
		String name = clazz.getName();
		if (name.startsWith("com.miremex.") ||
			name.startsWith("java.lang.") || name.startsWith("java.util."))
			return clazz.getSimpleName();
		return name;
	}
}
