package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

/**
 * @param <T> super type for search results markup elements.
 * @param <P> point type.
 * @param <R> region type.
 * @exclude
 */
@MireMexInternalAPI
public interface IGeographicSearch<T, P extends T, R extends T> {

  /**
   * Requests search results by query to geographic data service.
   *
   * @param text         - address string or GIS coordinates string.
   *                     GIS coordinates format is "#GIS(lat, long)" like "#GIS(51.48, 0)"
   * @param findPolygons - determine the type of objects to search.
   *                     If it's true, we looking for polygons, points otherwise
   * @param y1           south
   * @param x1           west
   * @param y2           north
   * @param x2           east
   */
  List<T> search(
          String text,
          boolean findPolygons,
          double y1,
          double x1,
          double y2,
          double x2);

  /**
   * Requests search results by query to geographic data service.
   *
   * @param text         - address string or GIS coordinates string.
   *                     GIS coordinates format is "#GIS(lat, long)" like "#GIS(51.48, 0)"
   * @param findPolygons - determine the type of objects to search.
   *                     If it's true, we looking for polygons, points otherwise
   */
  List<T> search(String text, boolean findPolygons);

  /**
   * Requests search results by query to geographic data service.
   *
   * @param text - address GIS coordinates string.
   *             GIS coordinates format is "#GIS(lat, long)" like "#GIS(51.48, 0)"
   * @param y1   south
   * @param x1   west
   * @param y2   north
   * @param x2   east
   */
  List<P> search(
          String text,
          double y1,
          double x1,
          double y2,
          double x2,
          boolean onlyFirstResult);

  /**
   * Requests search results by query to geographic data service.
   *
   * @param text - address GIS coordinates string.
   *             GIS coordinates format is "#GIS(lat, long)" like "#GIS(51.48, 0)"
   * @param y1   south
   * @param x1   west
   * @param y2   north
   * @param x2   east
   */
  List<R> searchRegion(
          String text,
          double y1,
          double x1,
          double y2,
          double x2,
          boolean findFirst);
}
