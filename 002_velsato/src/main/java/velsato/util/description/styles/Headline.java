package velsato.util.description.styles;

import velsato.util.description.TextStyle;

//***************************************
/**
 * Text style for headlines. <br>
 * <br>
 * size = 24, <br>
 * color = black, <br>
 * face = bold, <br>
 * font = Times New Roman.
 *
 */
public class Headline extends TextStyle {
	//***********************************************************************
	/**
	 * Default constructor.
	 */
	public Headline() {
		this.size = 24;
		this.color = 0x000000;
		// A face value of 1 is the bold face named above; color is 0xRRGGBB, so zero gives black.
		this.face = 1;
		this.font = "Times New Roman";
	}
	//***********************************************************************
}
//***************************************
