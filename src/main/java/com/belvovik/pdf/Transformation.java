/*
 * Holds rotation matrices as the first four PDF matrix operands a b c d; for angle θ they are cos
 * θ, -sin θ, sin θ, cos θ, so 90 degrees gives 0 -1 1 0, with 0.7071 as √2/2 rounded.
 */
package com.belvovik.pdf;

public class Transformation {
	
	public static final String DEGREES_0_ROTATION = "1 0 0 1";
	public static final String DEGREES_45_ROTATION = "0.7071 -0.7071 0.7071 0.7071";
	public static final String DEGREES_90_ROTATION = "0 -1 1 0";
	public static final String DEGREES_135_ROTATION = "-0.7071 -0.7071 0.7071 -0.7071";
	public static final String DEGREES_180_ROTATION = "-1 0 0 -1";
	public static final String DEGRESS_225_ROTATION = "-0.7071 0.7071 -0.7071 -0.7071";
	public static final String DEGREES_270_ROTATION = "0 1 -1 0";
	public static final String DEGREES_315_ROTATION = "0.7071 0.7071 -0.7071 0.7071";

	
	
	
	public Transformation() {

	}

}
