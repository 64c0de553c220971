/*
 * Product editions as enum constants, whose ordinal values follow the declaration order with
 * Advanced first.
 */
package com.miremex.serialization;

public enum Product {
	Advanced,
	Professional,
	Developer,
	University,
	Personal
}
