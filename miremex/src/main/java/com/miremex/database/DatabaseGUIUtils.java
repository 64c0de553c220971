/*
 * Holds static helpers for the database user interface. They read preferences (whether
 * auto-increment ID columns are shown, the cached table row count), check through the global
 * DatabaseManager whether a model's database exists, offer a reconnect after a connection timeout,
 * and build Yes/No dialogs. Each question or data-loss prompt is gated by a boolean preference and
 * returns YES_ID without showing anything when that preference is off. The toggle variants let the
 * user turn off further prompts of their kind by writing false back to the same preference.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.mi;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.javatuples.Pair;

public class DatabaseGUIUtils {

	private DatabaseGUIUtils() {
	}

	public static boolean isAlIdColumnShown() {
		IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
		return preferenceStore.getBoolean("MireMex.ShowUniqueAutoIncrementColumnId");
	}

	/**
	 * Returns a new list and leaves the input unchanged. If the preference is on, every column is
	 * kept; otherwise columns that DatabaseUtils reports as ID columns are dropped. The preference
	 * is re-read for each element.
	 */
	public static <T extends OMAbstractDatabaseColumn> List<T> filterAutoincrementColumns(List<? extends T> columns) {
		return columns.stream()
				//filter AL-KEY columns
				.filter(c -> isAlIdColumnShown() || !DatabaseUtils.isAlIdColumn(c))
				.collect(Collectors.toList());
	}

	public static int getPreferenceSizeOfCachedTable() {
		IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
		return preferenceStore.getInt("MireMex.CachedTableRowCountId");
	}

	public static boolean isDatabaseExists(OMModel model) {
		return DatabaseManager.global().isDatabaseExists(model);
	}

	public static boolean isDatabaseExists(String modelId) {
		return DatabaseManager.global().isDatabaseExists(modelId);
	}

	/**
	 * Retries only if the timeout dialog returns OK, asking the model's own DatabaseManager for a
	 * connection with true as the second argument. An SQLException is shown to the user in an
	 * error dialog and is not rethrown, so callers cannot tell whether the reconnect worked.
	 */
	public static void reconnect(OMModel model) {
		WorkspaceContext context = WorkspaceContext.getFor(model);
		int result = context.getUIManager().showConnectionTimedOutDialog(model);
		if (result == Window.OK) {
			try {
				context.getDatabaseManager().getConnection(model, true);
			} catch (SQLException e) {
				ErrorHandlingUtils.showErrorDialog(e.getLocalizedMessage());
			} 
		} 
	}

	public static MessageDialogWithToggle createYesNoToggleDialog(
			Shell parentShell, 
			String dialogTitle,
			//no icon by default
			String message,
			int type,
			String toggleMessage,
			boolean toggleState) {
		// Passes no image and puts Yes first as the default button (index 0), followed by No.
		return new MessageDialogWithToggle(parentShell, dialogTitle, null, message, type,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0, toggleMessage,
				toggleState);
	}

	public static MessageDialog createYesNoDialog(
			Shell parentShell, 
			String dialogTitle,
			//no icon by default
			String message,
			int type) {
		return new MessageDialog(parentShell, dialogTitle, null, message, type,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
				
	}

	/**
	 * When question prompts are off, returns YES_ID without opening anything. Otherwise the toggle
	 * starts unchecked. If the user checks it, all later calls return YES_ID, even when the user
	 * pressed No this time.
	 */
	public static int showYesNoQuestionDialog(                                
			Shell shell, 
			String dialogTitle,
			String message,
			int type) {
		if (!isShowQuestionDialogs()) {
			return IDialogConstants.YES_ID;
		}
		MessageDialogWithToggle dialog = createYesNoToggleDialog(
				shell, 
				dialogTitle, 
				message,
				type,
				mi.de,
				false);
		dialog.open();
		if (dialog.getToggleState()) {
			setShowQuestionDialogs(false);
		}
		return dialog.getReturnCode();
	}

	/**
	 * @return the dialog's return code, or {@link IDialogConstants#YES_ID} if these dialogs are switched off
	 */
	public static int showPotetialDataLossYesNoDialog(
			Shell shell,
			String dialogTitle,
			String message,
			int type) {
		// Works like showYesNoQuestionDialog but reads and writes the potential-data-loss
		// preference instead.
		if (!isShowPotentialDataLossDialogs()) {
			return IDialogConstants.YES_ID;
		}
		MessageDialogWithToggle dialog = createYesNoToggleDialog(
				shell, 
				dialogTitle, 
				message, 
				type,
				mi.de,
				false);
		dialog.open();
		if (dialog.getToggleState()) {
			setShowPotentialDataLossDialogs(false);
		}
		return dialog.getReturnCode();
	}

	/**
	 * Has no toggle, so this preference can only be turned off through setShowDataLossDialogs.
	 */
	public static int showDataLossYesNoDialog(Shell shell, String dialogTitle, String message, int type) {
		if (!isShowDataLossDialogs()) {
			return IDialogConstants.YES_ID;
		}
		MessageDialog dialog = createYesNoDialog(shell, dialogTitle, message, type);
		dialog.open();
		return dialog.getReturnCode();
	}
	
	/**
	 * Builds the message from each dependency key as table.column, then each table name, in the
	 * iteration order of the map and the set, followed by a blank line and msg. For example, key
	 * ("ORDERS","CUST_ID") with table "ITEMS" gives "Dependent object(s) found: ORDERS.CUST_ID,
	 * ITEMS" and then the message. The result goes through showYesNoQuestionDialog, so it is gated
	 * by the question preference.
	 */
	public static int showDependencyYesNoQuestion(
			Shell shell,
			String title,
			String msg,
			Map<Pair<String, String>, Pair<String, String>> ffDependencies,
			Set<String> tableNames) {
		StringBuilder sb = new StringBuilder();
		sb.append("Dependent object(s) found: ");
		// Shared by both loops, so a comma goes between every two items, including where the last
		// key meets the first table name, and never before the first item.
		boolean first = true;
		for (Pair<String, String> ff : ffDependencies.keySet()) {
			String tableName = ff.getValue0();
			String columnName = ff.getValue1();
			if (first) {
				first = false;
			} else {
				sb.append(", ");
			}
			sb.append(tableName).append(".").append(columnName);
		}
		for (String tableName : tableNames) {
			if (first) {
				first = false;
			} else {
				sb.append(", ");
			}
			sb.append(tableName);
		}
		sb.append("\n\n").append(msg);
		return showYesNoQuestionDialog(shell, title, sb.toString(), MessageDialog.QUESTION);
	}

	/**
	 * Each setter writes one boolean key into the shared preference store, and the matching getter
	 * reads the same key.
	 */
	public static boolean isShowDataLossDialogs() {
		return MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowDataLossDialogs");
	}

	public static void setShowDataLossDialogs(boolean state) {
		MireMexPreferences.getPreferenceStore().setValue("MireMex.ShowDataLossDialogs", state);
	}

	public static boolean isShowPotentialDataLossDialogs() {
		return MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowPotentialDataLossDialogs");
	}

	public static void setShowPotentialDataLossDialogs(boolean state) {
		MireMexPreferences.getPreferenceStore().setValue("MireMex.ShowPotentialDataLossDialogs", state);
	}

	public static boolean isShowQuestionDialogs() {
		return MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowDatabaseQuestions");
	}

	public static void setShowQuestionDialogs(boolean state) {
		MireMexPreferences.getPreferenceStore().setValue("MireMex.ShowDatabaseQuestions", state);
	}

}
