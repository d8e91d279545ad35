/*
 * Callback that receives a new board state as an int.
 */
package com.beldara.amazonsboardgamefree.model;

public interface BoardEventInterface {
	public void onNewBoardState(int newState);
}
