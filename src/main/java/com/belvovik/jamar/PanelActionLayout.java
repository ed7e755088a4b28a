package com.belvovik.jamar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belvovik.jamarpro.R;

import java.util.ArrayList;

/**
 * Floating accept/retest strip shown beside one row of the results panel. Its position fields must
 * be set by the owner before moveLeft, moveRight or updatePosition is called.
 */
public class PanelActionLayout extends RelativeLayout {
    public static final String TAG = "LOG";
    public int startingTop = 0;
    public int panelWidth = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int leftMargin = 0;
    public int topMargin = 0;
    public ArrayList leftRows = new ArrayList();;
    public ArrayList rightRows = new ArrayList();
    public Button acceptButton = null;
    public Button retestButton = null;

    public PanelActionLayout(Context context) {
        super(context);

        setBackgroundColor(Color.LTGRAY);

        acceptButton = new Button(context);
        acceptButton.setBackgroundResource(R.drawable.accept_button);
        // Generated IDs let the RIGHT_OF rules refer to each button.
        acceptButton.setId(generateViewId());

        retestButton = new Button(context);
        retestButton.setBackgroundResource(R.drawable.retest_button);
        retestButton.setId(generateViewId());

    }

    /**
     * Needs RelativeLayout.LayoutParams to be already attached, so the view must have been added
     * to a RelativeLayout first.
     */
    public void moveRight(int row){
        // Position the action window on the right side of the panel

        RelativeLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        // Puts the strip's left edge right at the panel's right edge, with the panel centered on
        // the screen.
        params.leftMargin = screenWidth/2 + panelWidth/2;
        // Each row is 32 dp tall, so row 2 sits 64 dp below startingTop.
        params.topMargin = startingTop + dpi(getContext(),32)*row;
        this.setLayoutParams(params);

        // Both buttons are removed and added again so their order and rules can be swapped. Adding
        // a view that still has a parent would throw.
        removeView(acceptButton);
        removeView(retestButton);

        LayoutParams aParams = new LayoutParams(dpi(getContext(),50), dpi(getContext(),50));
        // Retest comes first, on the side next to the panel, and accept goes to its right.
        aParams.addRule(RelativeLayout.RIGHT_OF, retestButton.getId());
        this.addView(acceptButton, aParams);

        LayoutParams bParams = new LayoutParams(dpi(getContext(),50), dpi(getContext(),50));
        this.addView(retestButton, bParams);
    }

    public void moveLeft(int row){
        // Position the action window on the left side of the panel

        RelativeLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        // Backs off two 50 dp buttons' width from the panel's left edge so the strip ends flush
        // with the panel.
        params.leftMargin = screenWidth/2 - panelWidth/2 - dpi(getContext(),50)*2;
        params.topMargin = startingTop + dpi(getContext(),32)*row;
        this.setLayoutParams(params);

        removeView(acceptButton);
        removeView(retestButton);

        LayoutParams aParams = new LayoutParams(dpi(getContext(),50), dpi(getContext(),50));
        this.addView(acceptButton, aParams);

        LayoutParams bParams = new LayoutParams(dpi(getContext(),50), dpi(getContext(),50));
        // Mirror of moveRight: accept comes first and retest is placed on the side nearest the
        // panel.
        bParams.addRule(RelativeLayout.RIGHT_OF, acceptButton.getId());
        this.addView(retestButton, bParams);

    }

    /**
     * Moves the strip to the stored leftMargin and startingTop, ignoring rows.
     */
    public void updatePosition(){

        final RelativeLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = startingTop;
        this.setLayoutParams(params);


    }

    /**
     * Helper method to convert integers that are in dp units to the correct pixel values.
     * If non-pixel values are used, the rendering of the UI on the test devices will vary
     * vastly depending on the resolution of that device.
     *
     * @param context Used to access device resources
     * @param val The value that needs to be converted to pixels
     * @return The converted value
     */
    public int dpi(Context context, int val){

        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, r.getDisplayMetrics());
        return px;
    }

}
