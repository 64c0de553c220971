/*
 * Empty public class, constructible only through the implicit no-argument constructor.
 */
package com.miremex.rl.data;

public class Configuration {

}
