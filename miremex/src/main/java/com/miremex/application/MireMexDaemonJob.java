/*
 * Base for jobs that report membership in the family named by DAEMON_JOB, so the job manager can
 * find, cancel or join them together.
 */
package com.miremex.application;

import org.eclipse.core.runtime.jobs.Job;

public abstract class MireMexDaemonJob extends Job{

	public static String DAEMON_JOB = "Miremex.DaemonJob";
	
	public MireMexDaemonJob(String name) {
		super(name);
	}
	
	@Override
	public boolean belongsTo(Object family) {
		// Only a family object equal to the DAEMON_JOB string matches.
		return DAEMON_JOB.equals(family);
	}

}
