/*
 * PDF stream object: content is enclosed between the stream and endstream keywords via inherited
 * setters.
 */
package com.belvovik.pdf;

public class Stream extends EnclosedContent {

	public Stream() {
		
		super();
		this.setBeginKeyword("stream", false, true);
		this.setEndKeyword("endstream", false, true);

	}
}
