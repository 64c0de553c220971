package com.miremex.ui;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Draws the shapes of an ESRI shapefile (.shp) as an SVG file: one element a record, its id the
 * record number, in the file's coordinates with y pointing up (the drawing is flipped inside the
 * bounding box of the file). Polygons become closed paths, polylines open ones, points and
 * multipoints small circles; the z and measure values of the 3D record types are left aside.
 */
public class dn
{
	private static final int POINT = 1, POLYLINE = 3, POLYGON = 5, MULTIPOINT = 8, MULTIPATCH = 31;

	public static void j(File shapeFile, File svgFile)
	{
		try
		{
			ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(shapeFile.toPath()));
			in.order(ByteOrder.LITTLE_ENDIAN);
			double xMin = in.getDouble(36), yMin = in.getDouble(44), xMax = in.getDouble(52), yMax = in.getDouble(60);
			Files.createDirectories(svgFile.getAbsoluteFile().getParentFile().toPath());
			try (PrintWriter out = new PrintWriter(svgFile, StandardCharsets.UTF_8))
			{
				out.printf(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"%s %s %s %s\">%n", xMin, -yMax, xMax - xMin, yMax - yMin);
				out.println("<g transform=\"scale(1,-1)\" stroke=\"currentColor\">");
				int position = 100;
				while (position + 8 <= in.limit())
				{
					in.order(ByteOrder.BIG_ENDIAN);
					int number = in.getInt(position);
					int length = in.getInt(position + 4) * 2;
					in.order(ByteOrder.LITTLE_ENDIAN);
					writeRecord(out, in, position + 8, number);
					position += 8 + length;
				}
				out.println("</g>");
				out.println("</svg>");
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private static void writeRecord(PrintWriter out, ByteBuffer in, int start, int number)
	{
		// The z and measure types are numbered 10 and 20 above the plain ones; multipatches (31)
		// are not drawn.
		int type = in.getInt(start) == MULTIPATCH ? 0 : in.getInt(start) % 10;
		if (type == POINT)
		{
			circle(out, number, in.getDouble(start + 4), in.getDouble(start + 12));
		}
		else if (type == MULTIPOINT)
		{
			int points = in.getInt(start + 36);
			out.printf("<g id=\"%d\">%n", number);
			for (int i = 0; i < points; i++)
			{
				circle(out, -1, in.getDouble(start + 40 + 16 * i), in.getDouble(start + 48 + 16 * i));
			}
			out.println("</g>");
		}
		else if (type == POLYLINE || type == POLYGON)
		{
			int parts = in.getInt(start + 36), points = in.getInt(start + 40);
			int pointsStart = start + 44 + 4 * parts;
			StringBuilder d = new StringBuilder();
			for (int part = 0; part < parts; part++)
			{
				int first = in.getInt(start + 44 + 4 * part);
				int end = part + 1 < parts ? in.getInt(start + 48 + 4 * part) : points;
				for (int i = first; i < end; i++)
				{
					d.append(i == first ? 'M' : 'L').append(String.format(Locale.ROOT, "%s %s ", in.getDouble(pointsStart + 16 * i), in.getDouble(pointsStart + 16 * i + 8)));
				}
				if (type == POLYGON)
				{
					d.append("Z ");
				}
			}
			out.printf("<path id=\"%d\" fill=\"%s\" d=\"%s\"/>%n", number, type == POLYGON ? "currentColor" : "none", d.toString().trim());
		}
	}

	private static void circle(PrintWriter out, int number, double x, double y)
	{
		String id = number < 0 ? "" : " id=\"" + number + "\"";
		out.printf(Locale.ROOT, "<circle%s cx=\"%s\" cy=\"%s\" r=\"1\"/>%n", id, x, y);
	}
}
