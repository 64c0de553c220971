/*
 * Runs an experiment class: the first argument, or else a default class name from LauncherHelper,
 * is loaded and a method taking String[] is invoked on it by reflection with the remaining
 * arguments. A single special argument instead ends the process with an exit code for the
 * architecture reported by SharedUtils.getArch. If anything fails, trailing frames are cut from
 * each throwable in the cause chain before it is rethrown. initHost is separate: it picks the
 * server setup from the host's type.
 */
package com.miremex.engine;

import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.internal.cd;
import com.miremex.engine.internal.LauncherMessages;
import com.miremex.engine.internal.hf;
import com.miremex.engine.internal.LauncherHelper;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.webserver.StandaloneWebServer;

import java.lang.reflect.InvocationTargetException;

public class Launcher {
	/**
	 * An ExperimentHost gets the standalone web server factory registered; any other host goes to
	 * hf.c. The result is always null.
	 */
	public static Object initHost(Object host) {
		if (host instanceof ExperimentHost) {
			StandaloneWebServer.init();
		} else {
			hf.c();
		}
		
		return null;
	}
	
    /**
     * This is a main method of the program. @param args is a command line
     * arguments passed to the program.
     * 
     * @throws Throwable if there is an error on program execution.
     */
    public static void main(String args[]) throws Throwable {
        // Handle the case when the application fails with an exception:
        // launcher frames are trimmed from the stack traces.
    	try {        	
    		// Only an argument array of length exactly one that equals the cd value takes this
    		// branch, so normal launches never reach it.
    		if (args.length == 1 && new cd(new long[]{9037473283905731123L, 4441083457318235485L, 991224657606299508L, 7240128929026844170L}).toString().equals(args[0])) {
				switch (SharedUtils.getArch()) {
				case ARCH_32:
					// The exit codes are 32 or 64 for a known architecture and -1 otherwise.
					System.exit(32);
					break;
				case ARCH_64:
					System.exit(64);
					break;
				default: 
					System.exit(-1);
				}
				return;
			}
			// Holds the default class name from LauncherHelper, or stays null when there is none.
			String expUpdateNotice = null;
			// When no experiment class is given, LauncherHelper.getDefaultExperimentClass() may supply a class name. It is prepended,
			// so the original arguments shift by one and are passed on to it.
			if (args.length == 0 || !isExperimentClass(args[0])) {
				expUpdateNotice = LauncherHelper.getDefaultExperimentClass();
				if (args.length > 0) {
					// The notices appear only when an argument was given but is not an experiment;
					// an empty argument list falls back silently.
					LauncherHelper.printNotice(System.err, String.format(LauncherMessages.NOT_AN_EXPERIMENT_CLASS, args[0]));
					
					if (expUpdateNotice != null) {
						LauncherHelper.printNotice(System.err, String.format(LauncherMessages.STARTING_EXPERIMENT, expUpdateNotice));
					}
				}
	
				if (expUpdateNotice != null) {
					String []newArgs = new String[args.length + 1];
					System.arraycopy(args, 0, newArgs, 1, args.length);
					newArgs[0] = expUpdateNotice;
					args = newArgs;
				}
			}
	
			// The catch block below reads this same args variable, so a prepended default class
			// name is also used there to match frames.
			Class c = Class.forName(args[0]);
			// This drops the class name, so the experiment receives only the arguments after it.
			String[] newArgs = new String[args.length - 1];
			System.arraycopy(args, 1, newArgs, 0, newArgs.length);
	
			// Use reflection to obtain the main method.
			c.getMethod(new cd(new long[]{-1067669137349730915L, 790534547085302010L}).toString(), String[].class).invoke(c, (Object) newArgs);
	    	} catch (Throwable t) {
	    		
	    		Throwable throwable = t;
	    		// Each throwable in the cause chain is trimmed in turn. One without frames is
	    		// skipped.
	    		while(throwable != null) {
		    		StackTraceElement[] frames = throwable.getStackTrace();
	    			if(frames.length == 0) {
	    				throwable = throwable.getCause();
	    			}
	    			else {
	    				int i = 0;
	    				// The scan works from the outermost frame inward until it reaches a frame
	    				// of the experiment class. For example, with 10 frames and that class at
	    				// index 6, i ends at 3, and indices 0 to 6 are kept.
	    				while(i < frames.length) {
	    					if(args.length > 0 && args[0].equals(frames[frames.length - 1 - i].getClassName())) {
	    						break;
	    					}
	    					i++;
	    				}
	    				// No frame of the experiment class was found. In that case, cut only a
	    				// leading run of outer frames whose method names match the cd values,
	    				// starting with one required outermost match.
	    				if(i >= frames.length) {
	    					i = 0;
							if(frames.length > i && new cd(new long[]{-2460442615699702778L, 1157056152400401992L}).toString().equals(frames[frames.length - 1 - i].getMethodName())) {
	    				    	i = i + 1;
		    				    while(i < frames.length && (
		    				    		new cd(new long[]{-9081344663415448252L, 7407340914703687129L}).toString().equals(frames[frames.length - 1 - i].getMethodName()) ||
		    				    		new cd(new long[]{-7518092466898918789L, -6842607658357435527L, 4580544346842343710L}).toString().equals(frames[frames.length - 1 - i].getMethodName())||
		    				    		new cd(new long[]{-6658077293708181478L, -4106723088935614696L, 6833345968511555604L}).toString().equals(frames[frames.length - 1 - i].getMethodName())||
		    				    		new cd(new long[]{-3953176465501349751L, -4672277649035114868L}).toString().equals(frames[frames.length - 1 - i].getMethodName()) ||
		    				    		new cd(new long[]{4148754913994445977L, 414610909553797431L, 5286187736400063125L}).toString().equals(frames[frames.length - 1 - i].getMethodName()) ||
		    				    		new cd(new long[]{-440954231931498996L, -3692808994994987750L, 6428123020720436597L}).toString().equals(frames[frames.length - 1 - i].getMethodName()) ||
		    				    		new cd(new long[]{-3841517367808033925L, -5677839500139917208L}).toString().equals(frames[frames.length - 1 - i].getMethodName()))) {
		    				    	
		    				    	i = i + 1;
		    				    }
	    				    	
	    				    }

	    				}
	    				
	    				StackTraceElement[] newFrames = new StackTraceElement[frames.length - i];
	    				System.arraycopy(frames, 0, newFrames, 0, newFrames.length);
	    				frames = newFrames;
	    				throwable.setStackTrace(frames);
	    				throwable = throwable.getCause();
	    			}
	    		}
	    		
	    		// The reflective wrappers are unwrapped so that the caller sees the experiment's
	    		// own failure, with its trimmed trace.
	    		if(t.getCause() != null && 
	    				(t instanceof InvocationTargetException || t instanceof ExceptionInInitializerError)) 
	    		{
	    			throw t.getCause();
	    		}
	    		throw t;
	    	}
    }
	
	/**
	 * Any failure to load the class, including linkage errors, counts as not an experiment and is
	 * handed to LauncherHelper.reportLoadFailure.
	 */
	private static boolean isExperimentClass(String className) {
	    try {
	        // Class.forName(String) also initializes the class, so its static initializers run
	        // during this check.
	        Class<?> clazz = Class.forName(className);
	        if (Experiment.class.isAssignableFrom(clazz) || ExperimentCustom.class.isAssignableFrom(clazz)) {
	            return true;
	        }
	    } catch (Throwable e) {
	        LauncherHelper.reportLoadFailure(e);
	    }
	    return false;
	}
}
