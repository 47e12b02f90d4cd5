/*
 * Holds two values of possibly different types in public final fields; toString joins them with a
 * colon, so a pair of "a" and 1 prints "a:1".
 */
package com.evreno.core.commons.tuple;

/**
 * An immutable pair of values.
 */
public class TwoTuple<A, B> {

	public final A first;

	public final B second;

	public TwoTuple(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString() {
		return first + ":" + second;
	}
}
