/*
 * Root of the PDF object types: each subclass renders itself as PDF text via toPDFString and can
 * be emptied with clear.
 */
package com.belvovik.pdf;

public abstract class Base {
	
	public abstract String toPDFString();
	
	public abstract void clear();
	

}
