/*
 * Stand-in for GeoTools' org.geotools.data.shapefile.dbf.DbaseFileReader (GeoTools is not served by
 * a registry): reads the records of a dBase III (.dbf) table, the attributes of a shapefile.
 */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DbaseFileReader {

	private DbaseFileReader() {
	}

	/**
	 * The records of the table in order, each a map from field name to value (String, Integer, Long,
	 * Double, Boolean or Date; null for a blank field); a deleted record gives null.
	 *
	 * @param cpg the code page file naming the text's charset, or null for ISO-8859-1
	 */
	public static List<Map<String, Object>> read(File dbf, File cpg) throws IOException {
		Charset charset = StandardCharsets.ISO_8859_1;
		if (cpg != null) {
			charset = Charset.forName(new String(Files.readAllBytes(cpg.toPath()), StandardCharsets.US_ASCII).trim());
		}
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int recordCount = buf.getInt(4);
		int headerLength = buf.getShort(8) & 0xFFFF;
		int recordLength = buf.getShort(10) & 0xFFFF;
		List<String> names = new ArrayList<>();
		List<int[]> fields = new ArrayList<>(); // type, offset in the record, length, decimals
		int offset = 1;
		for (int pos = 32; pos + 32 <= headerLength && buf.get(pos) != 0x0D; pos += 32) {
			int nameEnd = 0;
			while (nameEnd < 11 && buf.get(pos + nameEnd) != 0) {
				nameEnd++;
			}
			names.add(new String(buf.array(), pos, nameEnd, StandardCharsets.US_ASCII));
			int length = buf.get(pos + 16) & 0xFF;
			fields.add(new int[] { buf.get(pos + 11), offset, length, buf.get(pos + 17) });
			offset += length;
		}
		List<Map<String, Object>> records = new ArrayList<>();
		for (int r = 0; r < recordCount; r++) {
			int start = headerLength + r * recordLength;
			if (start + recordLength > buf.limit()) {
				break;
			}
			if (buf.get(start) == '*') {
				records.add(null);
				continue;
			}
			Map<String, Object> record = new LinkedHashMap<>();
			for (int f = 0; f < fields.size(); f++) {
				int[] field = fields.get(f);
				String text = new String(buf.array(), start + field[1], field[2], charset).trim();
				record.put(names.get(f), value((char) field[0], text, field[3]));
			}
			records.add(record);
		}
		return records;
	}

	private static Object value(char type, String text, int decimals) {
		if (text.isEmpty() || text.startsWith("*")) {
			return type == 'C' ? text : null;
		}
		switch (type) {
		case 'N':
		case 'F':
			if (decimals == 0 && !text.contains(".")) {
				long value = Long.parseLong(text);
				return value == (int) value ? (Object) (int) value : (Object) value;
			}
			return Double.parseDouble(text);
		case 'L':
			return "YyTt".indexOf(text.charAt(0)) >= 0 ? Boolean.TRUE : "NnFf".indexOf(text.charAt(0)) >= 0 ? Boolean.FALSE : null;
		case 'D':
			LocalDate date = LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE);
			return Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant());
		default:
			return text;
		}
	}
}
