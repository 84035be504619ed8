/*
 * Single-method callback interface; implementers supply handOnHomePosition for callers to invoke.
 */
package com.solverix.diggi.Helpers;

public interface HandOnHomePosition {
	public void handOnHomePosition();
}
