/*
 * Holds a minimum and a maximum Double plus an int index.
 */
package com;

public final class TrackStats {

	public Double minValue;
	public Double maxValue;
	public int index;
}
