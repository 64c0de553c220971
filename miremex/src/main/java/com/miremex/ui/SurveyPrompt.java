/*
 * Holds the settings for a survey prompt: an optional edition number, start and end dates, a
 * survey URL, a label, the message and three button captions, an optional note and a notification
 * kind. Every field is read and written through plain getters and setters with no checks, so any
 * of them may be null. The five-argument constructor sets only the edition, dates and URL; the
 * message, captions and kind keep their defaults unless a setter replaces them.
 */
package com.miremex.ui;

import java.util.Date;

/**
 * Small model with prompt for survey filling.
 */
public class SurveyPrompt {
	/**
	 * MireMex edition ID, may be null.
	 */
	private Integer edition;
	
	private Date start, end;
	
	/**
	 * Link to the survey.
	 */
	private String url;
	
	private String label;
	
	/**
	 * Default texts for the question and the three buttons, kept until the matching setters
	 * replace them.
	 */
	private String message = "Would you like to fill the survey?";
	private String okLabel = "Ok";
	private String laterLabel = "Later";
	private String cancelLabel = "Cancel";
	
	/**
	 * Optional note.
	 */
	private String note = null;

	/**
	 * New prompts start as SURVEY notifications; setKind can change this.
	 */
	private NotificationKind kind = NotificationKind.SURVEY;

	/**
	 * Label, note and the default message and captions are left as the field initialisers set
	 * them.
	 */
	public SurveyPrompt(Integer edition, Boolean active, Date start, Date end, String url) {
		this.edition = edition; 
		this.start = start;
		this.end = end;
		this.url = url;
	}

	public SurveyPrompt() {
	}

	public Integer getEdition() {
		return edition;
	}

	public void setEdition(Integer edition) {
		this.edition = edition;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}
	
	@Override
	public String toString() {
		// Prints "None" for a null edition, a fixed label for each of two specific edition numbers
		// and "PLE" for any other number, then the dates, URL and message.
		return new StringBuilder("Edition: ")
				.append(edition == null ? "None" : edition.intValue() == 74 ? "Pro" : edition.intValue() == 1232 ? "Uni" : "PLE")
				.append("; Start: ").append(start).append("; End:").append(end).append("; URL: ").append(url)
				.append("; Message=").append(message).toString();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOkLabel() {
		return okLabel;
	}

	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}

	public String getLaterLabel() {
		return laterLabel;
	}

	public void setLaterLabel(String laterLabel) {
		this.laterLabel = laterLabel;
	}
	
	public String getCancelLabel() {
		return cancelLabel;
	}

	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
	}

	public NotificationKind getKind() {
		return kind;
	}

	public void setKind(NotificationKind kind) {
		this.kind = kind;
	}
}
