/*
 * Shows a small title-less dialog at the top right with five grip images. Tapping any image passes
 * its drawable and tag text to the hosting activity through GripSelectListener, then closes the
 * dialog. The host activity has to implement GripSelectListener, because each click handler casts
 * getActivity() to it. onCreateView both wires the five buttons and sizes and places the dialog
 * window.
 */
package com.belvovik.jamarpro;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

//Displays a dialog box with the grip images for user to select one
public class GripSelect extends DialogFragment {

    //callback interface
    public interface GripSelectListener {
        /**
         * Gets the tapped button's image and its tag as the grip name.
         */
        void onGripSelectFinish(Drawable img, String gripName);
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.grip_layout, container, false);

        //get the images
        ImageButton imgButton1, imgButton2, imgButton3, imgButton4, imgButton5;
        // The buttons come from the grip_layout ids grip1 to grip5, and each gets the same
        // handler.
        imgButton1 = v.findViewById(R.id.grip1);
        imgButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside onClick, v is the tapped button, not the inflated root.
                ImageButton selectGrip = (ImageButton)v;
                //set callback
                GripSelectListener gl = (GripSelectListener)getActivity();
                // The tag is cast to String, so a non-String tag throws ClassCastException, while
                // a missing tag passes null.
                gl.onGripSelectFinish(selectGrip.getDrawable(), (String)selectGrip.getTag());
                // Dismisses only after the listener has been called.
                dismiss();
            }
        });
        imgButton2 = v.findViewById(R.id.grip2);
        imgButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton selectGrip = (ImageButton)v;
                //set callback
                GripSelectListener gl = (GripSelectListener)getActivity();
                gl.onGripSelectFinish(selectGrip.getDrawable(), (String)selectGrip.getTag());
                dismiss();
            }
        });
        imgButton3 = v.findViewById(R.id.grip3);
        imgButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton selectGrip = (ImageButton)v;
                //set callback
                GripSelectListener gl = (GripSelectListener)getActivity();
                // Unlike the other buttons, this one uses toString, which accepts any tag type but
                // throws NullPointerException when the tag is missing.
                gl.onGripSelectFinish(selectGrip.getDrawable(), selectGrip.getTag().toString());
                dismiss();
            }
        });
        imgButton4 = v.findViewById(R.id.grip4);
        imgButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton selectGrip = (ImageButton)v;
                //set callback
                GripSelectListener gl = (GripSelectListener)getActivity();
                gl.onGripSelectFinish(selectGrip.getDrawable(), (String)selectGrip.getTag());
                dismiss();
            }
        });
        imgButton5 = v.findViewById(R.id.grip5);
        imgButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton selectGrip = (ImageButton)v;
                //set callback
                GripSelectListener gl = (GripSelectListener)getActivity();
                gl.onGripSelectFinish(selectGrip.getDrawable(), (String)(selectGrip.getTag()));
                dismiss();
            }
        });

        // getDialog() is used here on the assumption that the fragment was shown as a dialog.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();

        // The window is 110dp wide and 600dp tall, converted to pixels by Utilities.dpi.
        layoutParams.width = Utilities.dpi(this.getActivity(), 110);
        layoutParams.height = Utilities.dpi(this.getActivity(),600);
        getDialog().getWindow().setAttributes(layoutParams);

        //make the popup a popup and put it on the top right
        Window wGrip = getDialog().getWindow();
        // requestFeature has to come before the window gets its content. That is why it is called
        // here, before the returned view is attached.
        wGrip.requestFeature(Window.FEATURE_NO_TITLE);
        // Anchors the window to the top right corner of the screen.
        wGrip.setGravity(Gravity.TOP | Gravity.RIGHT);
        return v;
    }
}
