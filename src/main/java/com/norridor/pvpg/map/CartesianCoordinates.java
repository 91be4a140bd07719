package com.norridor.pvpg.map;

/**
 * A position on a map image, in pixels from its upper-left corner.
 */
public class CartesianCoordinates {

	private int x;
	private int y;

	public CartesianCoordinates(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the x
	 */
	public int getX() {
		return x;
	}

	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}

}
