/*
 * Maps player actions to integer codes and back.
 */
package com.brivinex.player;

public enum Play {

	HIT(0), STAND(1), SPLIT(2), DOUBLE(3), DEAL(4), NONE(-1);

	private int index;

	private Play(int index) {
		this.index = index;
	}

	public int index() {
		return index;
	}

	public static Play action(int index) {
		for (Play p : Play.values())
			if (p.index() == index) {
				return p;
			}
		// Any unmatched code, such as 7, falls back to NONE rather than null.
		return NONE;
	}

	@Override
	public String toString() {
		// Title-cases the name, so DOUBLE prints as Double.
		return name().substring(0, 1) + name().substring(1).toLowerCase();
	}

}
