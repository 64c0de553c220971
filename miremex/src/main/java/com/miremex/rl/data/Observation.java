/*
 * Defines a public class without members, so each instance holds no data.
 */
package com.miremex.rl.data;

public class Observation {

}
