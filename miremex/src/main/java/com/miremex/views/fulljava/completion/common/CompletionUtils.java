/*
 * Holds shared code-completion state: a static map of session values that callers set with putPref
 * and read back, the completion key read from the preference store, and a check on the character
 * before the current position. The static block loads the key when the class loads and registers a
 * listener, so later edits to that preference reload it. The mask always reflects the last key
 * string that parsed.
 */
package com.miremex.views.fulljava.completion.common;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;

@SuppressWarnings("restriction")
public final class CompletionUtils {

	/**
	 * Keys are caller-chosen strings such as the constants below, and putPref returns the value it
	 * replaced, or null.
	 */
	private static Map<String, Object> preferenceValues = new HashMap<String, Object>();
	public static final String OVERLOADED_METHOD_NAME = "Overloaded method name"; //$NON-NLS-1$
	public static final String OVERLOADED_METHODS_PROPOSAL_MODE = "Overloaded methods proposal mode"; //$NON-NLS-1$
	public static final String CODE_COMPLETION_SESSION = "Code completion session"; //$NON-NLS-1$
	public static final String OVERLOADED_METHODS_UNION = "(...)"; //$NON-NLS-1$
	public static final String GENERIC_LEFT_BRACKET = "<"; //$NON-NLS-1$
	public static final String LEFT_ROUND_BRACKET = "("; //$NON-NLS-1$
	public static String CODE_COMPLETION_KEY_STRING;
	public static int CODE_COMPLETION_KEY_MASK;

	private static IPropertyChangeListener codeCompletionKeyListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("MireMex.CodeCompletionKeySequence")) {
				loadCodeCompletionKey();
			}
		}
	};

	static {
		loadCodeCompletionKey();
		MireMexPreferences.getPreferenceStore().addPropertyChangeListener(codeCompletionKeyListener);
	}

	private CompletionUtils() {
	}

	/**
	 * The string field is assigned before parsing, so after a ParseException it holds the new text
	 * while the mask keeps its previous value, which is zero if no key ever parsed.
	 */
	private static void loadCodeCompletionKey() {
		KeyStroke stroke = null;
		try {
			CODE_COMPLETION_KEY_STRING = MireMexPreferences.getPreferenceStore()
					.getString("MireMex.CodeCompletionKeySequence");
			stroke = KeyStroke.getInstance(CODE_COMPLETION_KEY_STRING);
		} catch (ParseException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error while trying to initialise code completion shortcut", e);
		}
		if (stroke != null) {
			// Adds the modifier bits and the natural key code into one int, so Ctrl+Space gives
			// SWT.CTRL plus the space character's code.
			CODE_COMPLETION_KEY_MASK = stroke.getModifierKeys() + stroke.getNaturalKey();
		}
	}
	
	public static Object putPref(String key, Object value) {
		return preferenceValues.put(key, value);
	}

	public static Object getPref(String key) {
		return preferenceValues.get(key);
	}
	
	/**
	 * Returns false when the key is absent or mapped to null; a stored non-Boolean value makes the
	 * cast throw ClassCastException.
	 */
	public static Boolean isPrefEnabled(String key) {
		Boolean res = (Boolean)preferenceValues.get(key);
		return preferenceValues.get(key) != null ? res : false;
	}

	/**
	 * @return <code>true</code> if position is placed after '('
	 */
	public static boolean isPosAfterLeftRoundBracket (StyledText contentAssist) {
		boolean mouseAfterLeftRoundBracket = false;

		int pos = ComponentUtils.getOffsetInLine(contentAssist);
		// Position 0 is the start of the line, where there is no preceding character to read.
		if (pos > 0) {
			String line = ComponentUtils.getLineAtOffset(contentAssist);
			if (LEFT_ROUND_BRACKET.equals(String.valueOf(line.toCharArray()[pos - 1]))) {
				mouseAfterLeftRoundBracket = true;
			}
		}
		return mouseAfterLeftRoundBracket;
	}

}
