/*
 * Shows a light-gray strip holding an Accept and a Retest button that the caller moves next to one
 * row of a results table. The buttons are created but not attached in the constructor. The first
 * moveLeft or moveRight call attaches them. Each move sets the strip's left margin from one of two
 * caller-set fields and its top margin from the row index, then re-adds the buttons in an order
 * that depends on the side. Both moves and updatePosition cast getLayoutParams to RelativeLayout
 * params, so the strip must already sit inside a RelativeLayout.
 */
package com.belvovik.jamarpro;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PanelActionLayout extends RelativeLayout {
	/**
	 * The caller fills these in before any move call. startingTop is the top offset of row 0.
	 * leftMargin and leftMarginForRight are the strip's x offsets for the two sides.
	 */
	public int startingTop = 0, panelWidth = 0, screenWidth = 0;
	int screenHeight = 0;
	public int leftMargin = 0, leftMarginForRight = 0; 
	public Button acceptButton = null, retestButton = null;
	public PanelActionLayout(Context context) {
		super(context);
		this.setBackgroundColor(Color.LTGRAY);
		
		acceptButton = new Button(context);
		acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		acceptButton.setTag("PanelActionLayout - Accept Button");
		acceptButton.setBackgroundResource(R.drawable.accept_button);
		// The generated ids let the RIGHT_OF rules in the move methods point at each button.
		acceptButton.setId(View.generateViewId());
		
		retestButton = new Button(context);
		retestButton.setTag("PanelActionLayout - Retest Button");
		retestButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		retestButton.setBackgroundResource(R.drawable.retest_button);
		retestButton.setId(View.generateViewId());
	}
	
	public void moveRight(int row){
		LayoutParams myLayout = (LayoutParams)this.getLayoutParams();
		myLayout.leftMargin = this.leftMarginForRight;
		// Rows are 32dp apart. For example, row 2 puts the strip at startingTop plus 64dp, and row
		// 0 puts it at startingTop.
		myLayout.topMargin = this.startingTop + (row*Utilities.dpi(this.getContext(), 32));
		this.setLayoutParams(myLayout);
		
		// A view that already has a parent cannot be added again, so both buttons are detached
		// first. On the first call there is nothing to remove.
		this.removeView(acceptButton);
		this.removeView(retestButton);

		LayoutParams acceptLayout = new LayoutParams(Utilities.dpi(this.getContext(), 50), Utilities.dpi(this.getContext(), 50));
		// Retest sits at the left edge and Accept is placed to its right, which is the reverse of
		// moveLeft.
		acceptLayout.addRule(RelativeLayout.RIGHT_OF, retestButton.getId());
		this.addView(acceptButton, acceptLayout);

		LayoutParams retestLayout = new LayoutParams(Utilities.dpi(this.getContext(), 50), Utilities.dpi(this.getContext(), 50));
		this.addView(retestButton, retestLayout);
	}

	public void moveLeft(int row){
		LayoutParams myLayout = (LayoutParams)this.getLayoutParams();
		myLayout.leftMargin = this.leftMargin;
		myLayout.topMargin = this.startingTop + (row*Utilities.dpi(this.getContext(), 32));
		this.setLayoutParams(myLayout);
		
		this.removeView(acceptButton);
		this.removeView(retestButton);
		
		LayoutParams acceptLayout = new LayoutParams(Utilities.dpi(this.getContext(), 50), Utilities.dpi(this.getContext(), 50));
		this.addView(acceptButton, acceptLayout);

		LayoutParams retestLayout = new LayoutParams(Utilities.dpi(this.getContext(), 50), Utilities.dpi(this.getContext(), 50));
		retestLayout.addRule(RelativeLayout.RIGHT_OF, acceptButton.getId());
		this.addView(retestButton, retestLayout);
	}
	
	public void updatePosition(){
		LayoutParams myLayout = (LayoutParams)this.getLayoutParams();
		myLayout.leftMargin = this.leftMargin;
		myLayout.topMargin = this.startingTop;
		this.setLayoutParams(myLayout);
	}
}
