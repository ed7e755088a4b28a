/*
 * PDF dictionary: content goes between << and >> delimiters, set through the inherited keyword
 * setters.
 */
package com.belvovik.pdf;

public class Dictionary extends EnclosedContent {

	public Dictionary() {
		
		super();
		this.setBeginKeyword("<<", false, true);
		this.setEndKeyword(">>", false, true);
	
	}
}
