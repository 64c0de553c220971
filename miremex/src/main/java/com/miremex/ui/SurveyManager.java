package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.xml.XMLParserFactory;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.jdom2.Element;

/**
 * Invites the user to surveys. The survey feed (an XML document of Survey elements) is read; the
 * first survey that is meant for this edition, runs now and was not answered is offered. OK opens
 * the survey in the browser; OK and Cancel mark it answered, Later asks again at the next check.
 */
public class SurveyManager {

	/**
	 * The feed can be replaced through the system property debugSurvey.xml.
	 */
	private static final String SURVEY_URL = "https://www.vendor.example/files/ProductSurvey.xml"; //$NON-NLS-1$
	private static final String ANSWERED_KEY = "MireMex.AnsweredSurveys"; //$NON-NLS-1$

	public void runSurveyCheck() {
		try {
			String xml = UiUtils.fetchUrlContent(System.getProperty("debugSurvey.xml", SURVEY_URL), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			if (xml == null || xml.trim().isEmpty()) {
				return;
			}
			SurveyPrompt prompt = findActivePrompt(parsePrompts(xml), LicenseManager.getEdition(), new Date());
			if (prompt != null) {
				Display.getDefault().asyncExec(() -> offer(prompt));
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	private void offer(SurveyPrompt prompt) {
		SurveyInvitationDialog dialog = new SurveyInvitationDialog(Display.getDefault().getActiveShell(),
				prompt.getMessage(), prompt.getOkLabel(), prompt.getLaterLabel(), prompt.getCancelLabel());
		dialog.open();
		if (dialog.getResult() == SurveyInvitationDialog.OK_BUTTON) {
			UiUtils.openUrl(prompt.getUrl());
		}
		if (dialog.getResult() == SurveyInvitationDialog.OK_BUTTON
				|| dialog.getResult() == SurveyInvitationDialog.CANCEL_BUTTON) {
			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			String answered = store.getString(ANSWERED_KEY);
			store.setValue(ANSWERED_KEY, answered.isEmpty() ? prompt.getLabel() : answered + "|" + prompt.getLabel()); //$NON-NLS-1$
		}
	}

	static SurveyPrompt findActivePrompt(List<SurveyPrompt> prompts, int edition, Date now) {
		List<String> answered = Arrays.asList(MireMexPreferences.getPreferenceStore().getString(ANSWERED_KEY).split("\\|")); //$NON-NLS-1$
		for (SurveyPrompt prompt : prompts) {
			if ((prompt.getEdition() == null || prompt.getEdition() == edition)
					&& (prompt.getStart() == null || !now.before(prompt.getStart()))
					&& (prompt.getEnd() == null || now.before(prompt.getEnd()))
					&& !answered.contains(prompt.getLabel())) {
				return prompt;
			}
		}
		return null;
	}

	static List<SurveyPrompt> parsePrompts(String xml) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
		List<SurveyPrompt> result = new ArrayList<>();
		for (Element e : XMLParserFactory.newParser().build(new StringReader(xml)).getRootElement().getChildren("Survey")) { //$NON-NLS-1$
			String edition = e.getAttributeValue("edition"); //$NON-NLS-1$
			SurveyPrompt prompt = new SurveyPrompt(edition == null ? null : Integer.valueOf(edition), true,
					parseDate(dateFormat, e.getAttributeValue("start")), parseDate(dateFormat, e.getAttributeValue("end")), //$NON-NLS-1$ //$NON-NLS-2$
					e.getAttributeValue("url")); //$NON-NLS-1$
			prompt.setLabel(e.getAttributeValue("label", prompt.getUrl())); //$NON-NLS-1$
			prompt.setMessage(e.getAttributeValue("message", prompt.getMessage())); //$NON-NLS-1$
			prompt.setOkLabel(e.getAttributeValue("ok", prompt.getOkLabel())); //$NON-NLS-1$
			prompt.setLaterLabel(e.getAttributeValue("later", prompt.getLaterLabel())); //$NON-NLS-1$
			prompt.setCancelLabel(e.getAttributeValue("cancel", prompt.getCancelLabel())); //$NON-NLS-1$
			result.add(prompt);
		}
		return result;
	}

	private static Date parseDate(SimpleDateFormat format, String text) throws ParseException {
		return text == null ? null : format.parse(text);
	}
}
