/*
 * Listener whose shown and hidden callbacks do nothing.
 */
package com.beldedex.moregames;

public class MGNDummy implements MoreGamesNotify {
	@Override
	public void shown() {
	}

	@Override
	public void hidden() {
	}
}
