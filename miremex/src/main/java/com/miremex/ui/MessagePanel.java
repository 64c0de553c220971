/*
 * Shows a wrapped header and detail text, each built by formatting a supplied pattern with the
 * subject, plus a link and a copy button that stay hidden until showLink supplies a URL. The
 * formatted texts are kept apart from the labels. This lets resetTexts either restore them after
 * setHeaderText or setDetailText replaced the labels, or blank both labels.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class MessagePanel extends Composite {
	private String subject;
	private Label headerLabel;
	private Label detailLabel;
	private String headerFormat;
	/**
	 * Set once at construction and never changed by the setters; resetTexts(false) falls back to
	 * these.
	 */
	private String headerText;
	private String detailFormat;
	private String detailText;
	private Link linkLabel;
	private String linkUrl;
	private Button copyButton;

	public MessagePanel(Composite composite, String subject, String headerFormat, String detailFormat) {
		super(composite, SWT.NONE);
		this.subject = subject;
		this.headerFormat = headerFormat;
		this.detailFormat = detailFormat;
		configureLayout();
		createControls();
	}

	private void configureLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.horizontalSpacing = 10;
		setLayout(layout);
	}

	private void createControls() {
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		headerLabel = new Label(this, SWT.WRAP);
		if (headerFormat != null) {
			// The subject fills the format's placeholder; for example, "Import of %s" with
			// "Orders" gives "Import of Orders". A null format leaves the label empty and
			// headerText null, so resetTexts(false) skips it.
			headerText = String.format(headerFormat, subject);
			headerLabel.setText(headerText);
		}
		headerLabel.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		detailLabel = new Label(this, SWT.WRAP);
		if (detailFormat != null) {
			detailText = String.format(detailFormat, subject);
			detailLabel.setText(detailText);
		}
		gd.verticalIndent = 10;
		detailLabel.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		linkLabel = new Link(this, SWT.NONE);
		linkLabel.setLayoutData(gd);
		// Hidden until showLink is called, as is the copy button below.
		linkLabel.setVisible(false);
		linkLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (linkUrl != null){
					UiUtils.openUrl(linkUrl);
				}
			}
		});

		gd = new GridData();
		gd.verticalIndent = 10;
		copyButton = new Button(this, SWT.NONE);
		copyButton.setText(DialogMessages.copyLink);
		copyButton.setLayoutData(gd);
		copyButton.setVisible(false);
		copyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// copy link
				if (linkUrl != null){
					// The clipboard holds a native resource, so it is disposed right after the URL
					// is placed on it as plain text.
					Clipboard clipboard = new Clipboard(e.display);
				    TextTransfer textTransfer = TextTransfer.getInstance();
				    clipboard.setContents(new String[]{linkUrl}, new Transfer[]{textTransfer});
				    clipboard.dispose();
				}
			}
		});
	}
	
	public void setHeaderText(String text) {
		headerLabel.setText(text);
		// Wrapped label height depends on the text, so every descendant is laid out again.
		layout(true, true);
	}

	public void setDetailText(String text) {
		detailLabel.setText(text);
		layout(true, true);
	}
	
	public void showLink(String link) {
		linkUrl = link;
		// The anchor tags make the Link widget render the URL as clickable text; the raw URL stays
		// in linkUrl for opening and copying.
		linkLabel.setText("<a>" + link + "</a>");
		linkLabel.setVisible(true);
		copyButton.setVisible(true);
		layout(true, true);
	}
	
	public void resetTexts(boolean clear) {
		// True blanks both labels. False restores the texts formatted at construction, leaving a
		// label unchanged when its format was null.
		if (clear) {
			headerLabel.setText("");
			detailLabel.setText("");
		} else {
			if (headerText != null) {
				headerLabel.setText(headerText);
			}
			if (detailText != null) {
				detailLabel.setText(detailText);
			}
		}
	}
}
