/*
 * Base for Spark REST controllers: a subclass registers its routes in startController, and the
 * helpers here put a shared path prefix in front of each endpoint. Some helpers also pass
 * responses through a shared transformer. start guards registration with a flag, so routes are
 * registered at most once per instance.
 */
package com.miremex.executor.basic.rest;

import spark.ResponseTransformer;
import spark.Route;
import spark.Spark;

public abstract class BasicAbstractController implements RestController {
    protected final ResponseTransformer responseTransformer;
    protected final String pathPrefix;

    /**
     * Set only after startController returns; if it throws, the flag stays false and a later start
     * call retries registration.
     */
    private boolean started;

    protected BasicAbstractController(String pathPrefix, ResponseTransformer responseTransformer) {
        this.responseTransformer = responseTransformer;
        this.pathPrefix = pathPrefix;

        started = false;
    }

    @Override
    public final void start() {
        if (started) {
            return;
        }

        startController();
        started = true;
    }

    /**
     * Called by start until one call completes; implementations register their routes through the
     * helpers below.
     */
    protected abstract void startController();

    protected final void get(String endPoint, Route route) {
        Spark.get(pathPrefix + endPoint, route, this.responseTransformer);
    }

    protected final void post(String endPoint, Route route) {
        Spark.post(pathPrefix + endPoint, route, this.responseTransformer);
    }

    protected final void post(String endPoint, String acceptType, Route route) {
        Spark.post(pathPrefix + endPoint, acceptType, route, this.responseTransformer);
    }

    /**
     * The raw variants skip the response transformer, so the route's return value goes to Spark
     * untransformed.
     */
    protected final void getRaw(String endPoint, Route route) {
        Spark.get(pathPrefix + endPoint, route);
    }

    protected final void postRaw(String endPoint, Route route) {
        Spark.post(pathPrefix + endPoint, route);
    }

    /**
     * Deletes are always registered without the transformer.
     */
    protected final void delete(String endPoint, Route route) {
        Spark.delete(pathPrefix + endPoint, route);
    }

    /**
     * Adapts a handler that returns nothing: it runs the handler and answers with the string OK,
     * which then goes through the transformer.
     */
    protected final void post(String endPoint, VoidRoute route) {
        post(endPoint, (Route) (request, response) -> {
            route.handle(request, response);
            return "OK";
        });
    }

    protected final void postRaw(String endPoint, VoidRoute route) {
        postRaw(endPoint, (Route) (request, response) -> {
            route.handle(request, response);
            return "OK";
        });
    }

    protected final void delete(String endPoint, VoidRoute route) {
        delete(endPoint, (Route) (request, response) -> {
            route.handle(request, response);
            return "OK";
        });
    }

}
