/*
 * Prints leveled trace messages tagged with a class name and, optionally, an agent's full name.
 * Every public overload funnels into one of four private log methods, which first ask isEnabled:
 * errors always print, warnings follow SHOW_WARNING, and debug messages need DEBUG and, when any
 * classes are registered, a registered class. The registered set and both flags are static, so
 * they are shared by all callers.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MHLLogger implements Serializable {
	
	enum LogLevel {
		ERROR, INFO, WARNING, DEBUG;
	} 

	/**
	 * Starts empty, and an empty set means debug output is not filtered by class.
	 */
	private static final Set<Class> registeredClasses = new HashSet<>(Arrays.asList(new Class[0]));


	public static void addClass(Class<?> clazz) {
		registeredClasses.add(clazz);
	}

	public static void removeClass(Class<?> clazz) {
		registeredClasses.remove(clazz);
	}

	/**
	 * Uses the runtime class of actor, so a subclass instance is filtered under its own class, and
	 * a null actor throws NullPointerException.
	 */
	public static void debug(Object actor, String message) {
		debug(actor.getClass(), message);
	}		
	
	public static void debug(Class<?> clazz, String message) {
		log(LogLevel.DEBUG, clazz, message);
	}

	public static void debug(Class<?> clazz, Agent agent, String message) {
		log(LogLevel.DEBUG, clazz, agent, message);
	}

	public static void debug(Object actor, String format, Object... args) {
		debug(actor.getClass(), format, args);
	}

	public static void debug(Class<?> clazz, String format, Object... args) {
		log(LogLevel.DEBUG, clazz, format, args);		
	}
	
	public static void debug(Class<?> clazz, Agent agent, String format, Object... args) {
		log(LogLevel.DEBUG, clazz, agent, format, args);		
	}	

	public static void warning(Object actor, String message) {
		warning(actor.getClass(), message);
	}

	public static void warning(Class<?> clazz, String message) {
		log(LogLevel.WARNING, clazz, message);
	}
	
	public static void warning(Class<?> clazz, Agent agent, String message) {
		log(LogLevel.WARNING, clazz, agent, message);
	}

	public static void warning(Object actor, String format, Object... args) {
		warning(actor.getClass(), format, args);
	}

	public static void warning(Class<?> clazz, String format, Object... args) {
		log(LogLevel.WARNING, clazz, format, args);
	}
	
	public static void warning(Class<?> clazz, Agent agent, String format, Object... args) {
		log(LogLevel.WARNING, clazz, agent, format, args);
	}	
	
	public static void error(Object actor, String message) {
		error(actor.getClass(), message);
	}	

	public static void error(Class<?> clazz, String message) {
		log(LogLevel.ERROR, clazz, message);
	}
	
	public static void error(Class<?> clazz, Agent agent, String message) {
		log(LogLevel.ERROR, clazz, agent, message);
	}	

	public static void error(Object actor, String format, Object... args) {
		error(actor.getClass(), format, args);
	}

	public static void error(Class<?> clazz, String format, Object... args) {
		log(LogLevel.ERROR, clazz, format, args);
	}

	public static void error(Class<?> clazz, Agent agent, String format, Object... args) {
		log(LogLevel.ERROR, clazz, agent, format, args);
	}		
	
	private static void log(LogLevel level, Class<?> clazz, String message) {
		if (isEnabled(level, clazz)) {
			Utilities.traceln(new StringBuilder().append(level).append(": ").append(clazz.getSimpleName()).append(" - ").append(message).toString());		
		}
	}
	
	private static void log(LogLevel level, Class<?> clazz, Agent agent, String message) {
		if (isEnabled(level, clazz)) {
			// The agent must be non-null, because its full name is read for the tag.
			Utilities.traceln(new StringBuilder().append(level).append(": ").append(clazz.getSimpleName()).append(" [").append(agent.getFullName()).append("] - ").append(message).toString());		
		}		
	}

	private static void log(LogLevel level, Class<?> clazz, String format, Object... args) {
		if (isEnabled(level, clazz)) {
			// The prefix is joined onto the format string before it is passed to traceln with the
			// args. For example, WARNING with class Foo and format "x=%d" becomes "WARNING: Foo -
			// x=%d".
			Utilities.traceln(new StringBuilder().append(level).append(": ").append(clazz.getSimpleName()).append(" - ").append(format).toString(), args);	
		}
	}
	
	private static void log(LogLevel level, Class<?> clazz, Agent agent, String format, Object... args) {
		if (isEnabled(level, clazz)) {
			Utilities.traceln(new StringBuilder().append(level).append(": ").append(clazz.getSimpleName()).append(" [").append(agent.getFullName()).append("] - ").append(format).toString(), args);
		}
	}	
	
	private static boolean isEnabled(LogLevel level, Class<?> clazz) {
		 
		// Errors bypass both flags and the class filter.
		if (level == LogLevel.ERROR) {
			return true;
		}
		
		if (level == LogLevel.WARNING) {
			// Warnings also skip the class filter, so SHOW_WARNING alone decides.
			return SHOW_WARNING;
		}
		
		if (level == LogLevel.DEBUG && !DEBUG) {
			return false;
		}
		
		// Of the levels this class passes in, only DEBUG with DEBUG switched on reaches this
		// check.
		if (!registeredClasses.isEmpty() && !registeredClasses.contains(clazz)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Both flags are public, static and non-final, and they are read on every log call, so
	 * changing one affects later messages everywhere at once.
	 */
	public static boolean DEBUG = false;
	public static boolean SHOW_WARNING = true;
}
