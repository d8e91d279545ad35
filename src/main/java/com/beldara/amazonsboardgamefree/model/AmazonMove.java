/*
 * Board indices of a queen's start square, its destination and its arrow square.
 */
package com.beldara.amazonsboardgamefree.model;

public class AmazonMove {
	public int from;
	public int to;
	public int arr;
}
