/*
 * Contract for controllers whose start method registers their HTTP routes.
 */
package com.miremex.executor.basic.rest;

public interface RestController {
    void start();
}
