/*
 * Converts between Timestamp cell values and day-first date text. Timestamps are always shown to
 * the second. Text is read by first turning slashes or dots used as separators into hyphens, then
 * trying four patterns in turn, from most to least precise, until one parses. The patterns are
 * static and shared by every instance.
 */
package com.miremex.views.database.editor.converter;

import com.miremex.util.ErrorHandlingUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class TimestampDisplayConverter extends DisplayConverter {
	static SimpleDateFormat millisFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	static SimpleDateFormat minuteFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

	/**
	 * The order matters because SimpleDateFormat.parse only needs to match a leading part of the
	 * text. The date-only pattern would accept a full date-time string and drop its time, so the
	 * longer patterns must be tried first.
	 */
	static SimpleDateFormat[] formats = new SimpleDateFormat[] { millisFormat, dateTimeFormat, minuteFormat, dateFormat };

	Object pattern = getDateFormat().toPattern();

	@Override
	public Object displayToCanonicalValue(Object value) {
		if (value instanceof Timestamp) {
			return value;
		}
		if (value instanceof String) {
			return getTimeStampFromString((String) value);
		}
		// Any type other than Timestamp or String shows a dialog and yields null.
		MessageDialog.openInformation(null, "MireMex", "Unexpected type " + value.getClass());
		return null;
	}

	@Override
	public Object canonicalToDisplayValue(ILayerCell cell, IConfigRegistry configRegistry, Object value) {
		// A non-Timestamp value is replaced by the data value stored in the cell before
		// formatting.
		if (!(value instanceof Timestamp)) {
			value = cell.getDataValue();
		}
		return canonicalToDisplayValue(value);
	}

	@Override
	public Object canonicalToDisplayValue(Object timestamp) {
		if (timestamp == null) {
			return "";
		}
		try {
			Date date = new Date(((Timestamp) timestamp).getTime());
			return getDateFormat().format(date);
		} catch (Throwable e) {
			ErrorHandlingUtils.log(e);
		}
		return "";
	}

	public static SimpleDateFormat getDateFormat() {
		return TimestampDisplayConverter.dateTimeFormat;
	}

	public static Timestamp getTimeStampFromString(String text) {
		int length;
		StringBuilder modifiedBuilder = null;

		// A slash or dot at index 2 or 5, as in dd/MM/yyyy or dd.MM.yyyy, becomes a hyphen so that
		// the dd-MM-yyyy patterns can match. Text is copied only when it needs changing.
		if (text.length() > 2 && ((text.charAt(2) == '/') || (text.charAt(2) == '.'))) {
			modifiedBuilder = new StringBuilder(text);
			modifiedBuilder.setCharAt(2, '-');
		}
		if (text.length() > 5 && ((text.charAt(5) == '/') || (text.charAt(5) == '.'))) {
			if (modifiedBuilder == null) {
				modifiedBuilder = new StringBuilder(text);
			}
			modifiedBuilder.setCharAt(5, '-');
		}

		SimpleDateFormat[] formats2;
		length = (formats2 = formats).length;
		if (modifiedBuilder != null) {
			text = modifiedBuilder.toString();
		}
		Date date = null;
		// The first pattern that parses wins; for text with seconds but no ".SSS", the millisecond
		// pattern fails and the seconds pattern matches.
		for (int i = 0; i < length; i++) {
			SimpleDateFormat f = formats2[i];
			date = parseDate(f, text);
			if (date != null) {
				break;
			}
		}

		if (date != null) {
			return new Timestamp(date.getTime());
		}
		// null means that none of the four patterns matched.
		return null;
	}

	/**
	 * A ParseException is turned into null so that the caller can move on to the next pattern.
	 */
	private static Date parseDate(SimpleDateFormat f, String text) {
		Date date;
		try {
			date = f.parse(text);
		} catch (ParseException e) {
			date = null;
		}
		return date;
	}
}
