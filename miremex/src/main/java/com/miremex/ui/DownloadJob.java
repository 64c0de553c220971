/*
 * Background Eclipse job that copies a URL into a local file, reading up to one megabyte at a
 * time. It reports progress, speed and estimated remaining time to the monitor roughly every half
 * megabyte. The expected size comes from HttpUtils.getContentLength before the stream is opened.
 * Cancellation ends the loop with a cancel status, any exception is logged and turned into an
 * error status, and the finally block marks the monitor done in every case.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.HttpUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DownloadJob extends Job {
	
	private final static int KILOBYTE = 1024;
	private final static int MEGABYTE = KILOBYTE * KILOBYTE;
	
	private String sourceUrl;
	private String filePath;
	
	
	public DownloadJob(String name, String sourceUrl, String filePath) {
		super(name);
		
		this.sourceUrl = sourceUrl;
		this.filePath = filePath;		
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		
		try(BufferedOutputStream bout = 
			new BufferedOutputStream(new FileOutputStream(filePath))) {
			URL url = new URL(sourceUrl);
			int contentLength = HttpUtils.getContentLength(url);
			// The task is split into 100000 ticks, and each report adds this chunk's share. For
			// example, 1048576 bytes of a 10485760-byte file adds 10000 ticks.
			int ticks = 100000;
			int chunkSize = MEGABYTE;

			int donePreviously = 0;
			
			byte[] data = new byte[chunkSize];
			int count;
			int progress = 0;
			String sizeString = formatBytes(contentLength);
			
			long beginTime = System.currentTimeMillis();
			long chunkStartTime = beginTime;
			
			monitor.beginTask(DialogMessages.downloadingTaskName, ticks);
			BufferedInputStream in = new BufferedInputStream(url.openStream());
			try {
			while ((count = in.read(data, 0, chunkSize)) != -1) {
				bout.write(data, 0, count);
				progress += count;
				
				// progress counts only the bytes since the last report and is reset to 0 after
				// each report. donePreviously keeps the running total used for average speed,
				// remaining time and the downloaded figure.
				if (progress > 500000) {			
					donePreviously += progress;
					
					long now = System.currentTimeMillis();
					double chunkSpeed = progress * 1000.0 / (now - chunkStartTime);
					chunkStartTime = now;

					double avgSpeed = donePreviously * 1000.0 / (now - beginTime);
					
					// Remaining seconds are the bytes left divided by the average bytes per second
					// since the start. For example, 3725 seconds is shown below as 01:02:05.
					int timeRemaining = (int)((contentLength - donePreviously) / avgSpeed);
					
					int done = (int)(progress * 1.0 / contentLength * ticks);
					int hr = (timeRemaining / 3600);
					int rem = (timeRemaining % 3600);
					int mn = rem / 60;
					int sec = rem % 60;
					String time = String.format("%02d:%02d:%02d", hr, mn, sec);
					
					String chunkSpeedStr = formatBytes(chunkSpeed) + "/" + DialogMessages.secondUnit;
					String downloaded = formatBytes(donePreviously);

					monitor.worked(done);
					monitor.setTaskName(
							String.format(DialogMessages.downloadProgressFormat, downloaded, sizeString, chunkSpeedStr, time));
					
					progress = 0;								
				}
					
				if (monitor.isCanceled()) {
					status = Status.CANCEL_STATUS;
					break;
				}					
			}
			} finally {
				in.close();
			}
		}
		catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			
			// Any failure is logged and reported as an error status.
			status = new Status(IStatus.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(),
					e.getMessage(), e);
		}
		finally {
			monitor.done();
		}
		
		return status;
	}
	
	public static String formatBytes(double size) {
		// Sizes above 0.9 MB (943718.4 bytes) are shown in megabytes. For example, 1000000 gives
		// 1.0 with the megabyte unit, while 500000 gives 488.3 with the kilobyte unit.
		if (size > MEGABYTE * 0.9)
			return String.format("%.1f%s", size / MEGABYTE, DialogMessages.megabyteUnit);
		else
			return String.format("%.1f%s", size / KILOBYTE, DialogMessages.kilobyteUnit);
	}

}
