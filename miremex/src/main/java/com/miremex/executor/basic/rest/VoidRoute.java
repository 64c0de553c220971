/*
 * Route handler with no return value, adapted to reply OK.
 */
package com.miremex.executor.basic.rest;

import spark.Request;
import spark.Response;

@FunctionalInterface
public interface VoidRoute {
    void handle(Request request, Response response) throws Exception;
}
