package com.belvovik.jamarpro;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Dialog showing the left and right hand norm charts side by side. A tap anywhere on it closes it.
 */
public class NormChart extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // No layout exists for this dialog, so its views are built here.
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setBackgroundColor(Color.WHITE);

        ImageView leftChart = new ImageView(getActivity());
        leftChart.setImageResource(R.drawable.norm_chart_left);
        leftChart.setAdjustViewBounds(true);
        // A width of 0 with weight 1 gives each chart half the width; adjustViewBounds lets the
        // height follow the image's proportions.
        view.addView(leftChart, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView rightChart = new ImageView(getActivity());
        rightChart.setImageResource(R.drawable.norm_chart_right);
        rightChart.setAdjustViewBounds(true);
        view.addView(rightChart, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The images are not clickable, so a tap on either chart reaches this listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormChart.this.dismiss();
            }
        });

        Window window = getDialog().getWindow();
        // Must run before the dialog's content is set, which DialogFragment does only after
        // onCreateView returns; requesting a feature later throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }
}
