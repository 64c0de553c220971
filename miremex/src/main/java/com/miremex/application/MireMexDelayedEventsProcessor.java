/*
 * Collects SWT open-document and open-URL events into two queues and replays them when catchUp is
 * called. Document texts go to openModelsList unchanged, and the model queue is opened before the
 * URL queue. URL texts are first mapped to a local path or stripped of an "alp:" prefix; any other
 * URL text is dropped.
 */
package com.miremex.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Processes all 'open' events, which are delayed until application is initialized.
 * 
 */
public class MireMexDelayedEventsProcessor implements Listener {

	/**
	 * URL texts waiting for catchUp; the model queue below holds document texts.
	 */
	private Queue<String> cloudQueue = new ConcurrentLinkedQueue<>();
	private Queue<String> modelQueue = new ConcurrentLinkedQueue<>();
	
	public MireMexDelayedEventsProcessor(Display display) {
		// OpenUrl events go to the cloud queue. Every other registered type goes to the model
		// queue.
		display.addListener(SWT.OpenDocument, this);
		display.addListener(SWT.OpenUrl, this);
	}
	
	@Override
	public void handleEvent(Event event) {
		String text = event.text;
		// An event without text carries nothing to open, so it is ignored.
		if (text == null) {
			return;
		}
		if(event.type == SWT.OpenUrl) {
			cloudQueue.add(text);
		} else {
			modelQueue.add(text);
		}
	}

	public void catchUp(Display display) {
		if(modelQueue.isEmpty() && cloudQueue.isEmpty()) {
			return;
		}
		openModelsQueue();
		openCloudQueue();
	}
	
	
	private void openModelsQueue() {
		if (modelQueue.isEmpty()) {
			return;
		}
		// Every queued path is opened in a single call, and the queue is emptied afterwards.
		MireMexWorkbenchWindowAdvisor.openModelsList(modelQueue.toArray(new String[] {}), false);
		modelQueue.clear();
	}

	private void openCloudQueue() {
		List<String> cloudEntries = new ArrayList<>();
		cloudQueue.forEach(x-> {
			// A non-null result is a local file and is opened directly. Otherwise an "alp:" text
			// loses its prefix, so "alp:/a/b" becomes "/a/b"; any other text is discarded.
			String path = MireMexWorkbenchWindowAdvisor.getCloudExampleLocalPath(x);
			// it is local file
			if (path != null) {
				cloudEntries.add(path);
			} else if (x.startsWith("alp:")) {
				cloudEntries.add(x.substring("alp:".length()));
			}
		});
		cloudQueue.clear();

		// Skips the open call when every entry was discarded.
		if(!cloudEntries.isEmpty()){
			MireMexWorkbenchWindowAdvisor.openModelsList(cloudEntries.toArray(new String[] {}), false);
		}
	}



}
