/*
 * One game symbol: its drawable and a name joining serie and position, such as 1_2.
 */
package com.veldaria.android.speedbrain.game;

import android.graphics.drawable.Drawable;

public class Symbol {
	
	public String imageName;
	public Drawable image;
	
	public Symbol(Drawable pImage,String pName){
		this.image = pImage;
		this.imageName = pName;
	}
}
