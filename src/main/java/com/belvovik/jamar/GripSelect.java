package com.belvovik.jamar;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.belvovik.jamarpro.R;

/**
 * Custom popup dialog for grip selections
 */
public class GripSelect extends DialogFragment {

    /**
     * The hosting activity must implement this; the click handlers cast getActivity() to it
     * without checking.
     */
    public interface GripSelectListener {
        void onGripSelectFinish(Drawable image, String grip);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must contain ImageButtons grip1 to grip5, each with a String tag naming its
        // grip.
        View v = inflater.inflate(R.layout.grip_layout, container, false);

        ImageButton grip1 = v.findViewById(R.id.grip1);
        grip1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ImageButton grip = (ImageButton) v;
                GripSelectListener activity = (GripSelectListener) getActivity();
                // The tag is cast to String, so a non-String tag throws ClassCastException here.
                activity.onGripSelectFinish(grip.getDrawable(), (String) grip.getTag());
                // Close the dialog and return back to the parent activity
                dismiss();
            }

        });

        ImageButton grip2 = v.findViewById(R.id.grip2);
        grip2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ImageButton grip = (ImageButton) v;
                GripSelectListener activity = (GripSelectListener) getActivity();
                activity.onGripSelectFinish(grip.getDrawable(), (String) grip.getTag());
                // Close the dialog and return back to the parent activity
                dismiss();
            }

        });

        ImageButton grip3 = v.findViewById(R.id.grip3);
        grip3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ImageButton grip = (ImageButton) v;
                GripSelectListener activity = (GripSelectListener) getActivity();
                // Unlike the other buttons, this one uses toString(), so any tag type works, but a
                // missing tag throws NullPointerException.
                activity.onGripSelectFinish(grip.getDrawable(), grip.getTag().toString());
                // Close the dialog and return back to the parent activity
                dismiss();
            }

        });

        ImageButton grip4 = v.findViewById(R.id.grip4);
        grip4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ImageButton grip = (ImageButton) v;
                GripSelectListener activity = (GripSelectListener) getActivity();
                activity.onGripSelectFinish(grip.getDrawable(), (String) grip.getTag());
                // Close the dialog and return back to the parent activity
                dismiss();
            }

        });

        ImageButton grip5 = v.findViewById(R.id.grip5);
        grip5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ImageButton grip = (ImageButton) v;
                GripSelectListener activity = (GripSelectListener) getActivity();
                activity.onGripSelectFinish(grip.getDrawable(), (String) grip.getTag());
                // Close the dialog and return back to the parent activity
                dismiss();
            }

        });

        // Sizes are given in dp and converted so the dialog keeps the same physical size on any
        // screen density. For example, 110 dp is 220 px at a density of 2.0.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = dpi(getActivity(), 110);
        params.height = dpi(getActivity(), 600);

        // The window attributes object is edited in place and then set back, because the window
        // only applies changes once setAttributes is called.
        this.getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        Window window = this.getDialog().getWindow();
        // requestFeature must run before the dialog's content is installed. Once the view has been
        // attached, it throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The dialog is anchored to the top-right corner of the screen rather than centered.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);

        return v;
    }

    /**
     * Helper method to convert integers that are in dp units to the correct pixel values.
     * If non-pixel values are used, the rendering of the UI on the test devices will vary
     * vastly depending on the resolution of that device.
     *
     * @param context Used to access device resources
     * @param val     The value that needs to be converted to pixels
     * @return The converted value
     */
    public int dpi(Context context, int val) {

        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, r.getDisplayMetrics());
        return px;
    }
}
