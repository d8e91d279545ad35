/*
 * Menu entry pairing an image resource id with its label text.
 */
package com.beldara.amazonsboardgamefree.model;

public class MainMenuItem {
	public int imageResourceId;
	public String text;
	
	public MainMenuItem(int pImageResourceId, String pText) {
		imageResourceId = pImageResourceId;
		text = pText;
	}
}
