/*
 * Shows a small untitled dialog of repetition-count buttons near the top-left of the screen and
 * reports the chosen count back to the host activity. Before the view is built, showAllReps sets
 * showAll, which picks the layout. With it set, the buttons for 1 to 5 are live and the 10 button
 * is hidden and collapsed. Without it, buttons 1 to 4 are hidden and collapsed, and 5 and 10
 * remain. A tap passes the count and the button's tag to the activity's onRepSelectFinish and
 * closes the dialog, so the host activity must implement RepSelectListener.
 */
package com.belvovik.jamarpro;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RepSelect extends DialogFragment {

    /**
     * Callback the host activity implements. repNumber is the count fixed in the tapped button's
     * listener (1 to 5 or 10), and resultText is that button's view tag cast to String, so each
     * tag set in the layout must be a String or null.
     */
    public interface RepSelectListener {
        void onRepSelectFinish(int repNumber, String resultText);
    }

    /**
     * Read only in onCreateView, so it must be set, directly or through showAllReps, before the
     * dialog view is created. It is not saved to any Bundle, so an instance rebuilt by the
     * framework starts with false.
     */
    public boolean showAll = false;
    public RepSelect() {        // define so that fragment doesn't get lost on screen rotation
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.reps_layout, container, false);


        // Both branches attach the same kind of listener and differ only in which buttons are
        // taken out. Here all six buttons get listeners and only the 10 button is hidden.
        if (showAll) {
            Button rep1Button = view.findViewById(R.id.rep1);
            rep1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view passed in is the tapped button itself, so its tag supplies the
                    // result text.
                    Button thisButton = (Button) v;

                    // getActivity is cast to the interface, so a host that does not implement
                    // RepSelectListener fails here with ClassCastException when the button is
                    // tapped.
                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(1, (String)thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            Button rep2Button = view.findViewById(R.id.rep2);
            rep2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(2, (String)thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            Button rep3Button = view.findViewById(R.id.rep3);
            rep3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(3, (String)thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            Button rep4Button = view.findViewById(R.id.rep4);
            rep4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(4, (String)thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            Button rep5Button = view.findViewById(R.id.rep5);
            rep5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(5, (String)thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            Button rep10Button = view.findViewById(R.id.rep10);
            rep10Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(10, (String)thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            // The width from the inflated layout is kept while the height becomes Utilities.dpi of
            // 0, so the hidden button takes no vertical room. INVISIBLE on its own would still
            // reserve its space.
            int oldWidth = rep10Button.getLayoutParams().width;
            ViewGroup.LayoutParams params = null;

            rep10Button.setVisibility(View.INVISIBLE);
            params = new LinearLayout.LayoutParams(oldWidth, Utilities.dpi(getActivity(), 0));
            rep10Button.setLayoutParams(params);
        }

        else {

            // In this branch buttons 1 to 4 still get listeners but are then made invisible and
            // zero-height, which leaves 5 and 10 as the choices.
            Button rep1Button = view.findViewById(R.id.rep1);
            rep1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(1, (String) thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            int oldWidth = rep1Button.getLayoutParams().width;
            ViewGroup.LayoutParams params = null;

            rep1Button.setVisibility(View.INVISIBLE);
            params = new LinearLayout.LayoutParams(oldWidth, Utilities.dpi(getActivity(), 0));
            rep1Button.setLayoutParams(params);

            Button rep2Button = view.findViewById(R.id.rep2);
            rep2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(2, (String) thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            // oldWidth and params are reused for each button in turn, and each button's width is
            // read afresh before its params are replaced.
            oldWidth = rep2Button.getLayoutParams().width;

            rep2Button.setVisibility(View.INVISIBLE);
            params = new LinearLayout.LayoutParams(oldWidth, Utilities.dpi(this.getActivity(), 0));
            rep2Button.setLayoutParams(params);

            Button rep3Button = view.findViewById(R.id.rep3);
            rep3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(3, (String) thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            oldWidth = rep3Button.getLayoutParams().width;

            rep3Button.setVisibility(View.INVISIBLE);
            params = new LinearLayout.LayoutParams(oldWidth, Utilities.dpi(this.getActivity(), 0));
            rep3Button.setLayoutParams(params);

            Button rep4Button = view.findViewById(R.id.rep4);
            rep4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(4, (String) thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            oldWidth = rep4Button.getLayoutParams().width;

            rep4Button.setVisibility(View.INVISIBLE);
            params = new LinearLayout.LayoutParams(oldWidth, Utilities.dpi(this.getActivity(), 0));
            rep4Button.setLayoutParams(params);

            // The 5 button's visibility and size are left as inflated in both branches.
            Button rep5Button = view.findViewById(R.id.rep5);
            rep5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(5, (String) thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            Button rep10Button = view.findViewById(R.id.rep10);
            rep10Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button thisButton = (Button) v;

                    RepSelectListener activity = (RepSelectListener) getActivity();
                    activity.onRepSelectFinish(10, (String)thisButton.getTag());

                    RepSelect.this.dismiss();
                }
            });

            oldWidth = rep10Button.getLayoutParams().width;

            // The 10 button is made visible with a fixed height from Utilities.dpi of 60, whatever
            // size the layout gave it.
            rep10Button.setVisibility(View.VISIBLE);
            params = new LinearLayout.LayoutParams(oldWidth, Utilities.dpi(getActivity(), 60));
            rep10Button.setLayoutParams(params);
        }

        // TOP|LEFT gravity makes params.x and params.y offsets from the screen's top-left corner,
        // here Utilities.dpi of 1050 and 80.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.x = Utilities.dpi(getActivity(), 1050);
        params.y = Utilities.dpi(getActivity(), 80);
        // requestFeature must run before the dialog's content is set. For a DialogFragment that
        // happens after onCreateView returns, so calling it here is still in time.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setAttributes(params);

        return view;
    }

    /**
     * Takes effect only if called before the dialog view is created; a later call does not change
     * buttons already laid out.
     */
    public void showAllReps(boolean all) {
        showAll = all;
    }
}
