/*
 * Callback pair the more-games dialog invokes on start and stop.
 */
package com.beldedex.moregames;

public interface MoreGamesNotify
{
	public void shown();
	public void hidden();
}
