/*
 * Computer difficulty names, added in order from Beginner to Advanced by a static initializer when
 * the class loads.
 */
package com.beldara.amazonsboardgamefree.model;

import java.util.ArrayList;

public class MyConstants {

	public static ArrayList<String> computerLevels = null;
	
	static {
		computerLevels = new ArrayList<String>();
		
		computerLevels.add("Beginner");
		computerLevels.add("Novice");
		computerLevels.add("Amateur");
		computerLevels.add("Intermediate");
		computerLevels.add("Advanced");
	}
	
	
}
