/*
 * Holds a latitude and a longitude, each stored as a signed degree value. parse hands the text to
 * a single static parser shared by all callers, which may return an empty Optional or throw
 * ParseException.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.parsing.GISCoordinatesParser;
import com.miremex.engine.internal.parsing.Parser;
import com.miremex.engine.internal.parsing.ParserInput;

import java.text.ParseException;
import java.util.Optional;

@MireMexInternalAPI
public class GISCoordinates {
    private final Coord latitude;
    private final Coord longitude;
    private static Parser<GISCoordinates> parser = new GISCoordinatesParser();

    public GISCoordinates(Coord latitude, Coord longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude.getValue();
    }

    public double getLongitude() {
        return longitude.getValue();
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator in the output can vary.
        return String.format("#GIS(%f, %f)", getLatitude(), getLongitude());
    }

    public static Optional<GISCoordinates> parse(String text) throws ParseException {
        return parser.parse(new ParserInput(text));
    }

    public enum Direction {NORTH, EAST, SOUTH, WEST}

    public static class Coord {
        private double value;

        public Coord(Direction direction, double value) {
            this.value = value;
            // The missing breaks make WEST and SOUTH negate the value first and then fall into the
            // EAST or NORTH remainder step. For example, WEST 200 gives -200 % 180 = -20, and
            // SOUTH 30 gives -30.
            switch (direction) {
                case WEST:
                    this.value *= -1;
                case EAST:
                    this.value %= 180;
                    break;
                case SOUTH:
                    this.value *= -1;
                case NORTH:
                    this.value %= 90;
                    break;
            }

        }

        public double getValue() {
            return this.value;
        }
    }
}
