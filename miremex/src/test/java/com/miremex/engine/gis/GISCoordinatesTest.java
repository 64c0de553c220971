/*
 * Feeds sample texts to GISCoordinates.parse. It returns an empty result for text that does not
 * read as a coordinate pair, and throws ParseException for a pair it cannot accept. Latitude is
 * read first unless direction letters say otherwise.
 */
package com.miremex.engine.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * The GIS searches send text that reads as coordinates to a reverse lookup, any other text to a
 * search by name.
 */
class GISCoordinatesTest {

	private static GISCoordinates parse(String text) throws ParseException {
		return GISCoordinates.parse(text).orElseThrow();
	}

	@Test
	void decimalDegreesLatitudeFirst() throws ParseException {
		GISCoordinates c = parse("-33.9249; 18.4241");
		assertEquals(-33.9249, c.getLatitude(), 1e-12);
		assertEquals(18.4241, c.getLongitude(), 1e-12);
	}

	@Test
	void degreesMinutesSecondsWithDirectionsInEitherOrder() throws ParseException {
		GISCoordinates berlin = parse("52°31'12\"N 13°24'E");
		// 52 + 31/60 + 12/3600 = 52.52, and 13 + 24/60 = 13.4.
		assertEquals(52.52, berlin.getLatitude(), 1e-9);
		assertEquals(13.4, berlin.getLongitude(), 1e-9);

		GISCoordinates capeTown = parse("E 18.4 S 33.9");
		// S makes the latitude negative even though the longitude comes first.
		assertEquals(-33.9, capeTown.getLatitude(), 1e-12);
		assertEquals(18.4, capeTown.getLongitude(), 1e-12);
	}

	@Test
	void placeNamesAndSingleNumbersAreNoCoordinates() throws ParseException {
		assertFalse(GISCoordinates.parse("Berlin").isPresent());
		assertFalse(GISCoordinates.parse("10115").isPresent());
	}

	@Test
	void malformedCoordinatesAreRejected() {
		// 61 minutes is out of range; the second text gives two latitudes and no longitude.
		assertThrows(ParseException.class, () -> GISCoordinates.parse("52°61'N 13°E"));
		assertThrows(ParseException.class, () -> GISCoordinates.parse("52 N 13 S"));
	}
}
