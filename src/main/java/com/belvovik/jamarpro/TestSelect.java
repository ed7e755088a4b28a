/*
 * Shows a dialog of test types. On a choice it relabels the activity's test button, switches the
 * activity to that test and closes. Standard is always offered. Rapid exchange, sustained grip and
 * five-position are live only when Jamar.isPro() is true, and five-position also needs the
 * activity in TEST mode. Opening the dialog also sets the activity's Reports button enabled and
 * opaque for pro, and dimmed and disabled otherwise.
 */
package com.belvovik.jamarpro;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TestSelect extends DialogFragment {

    public TestSelect() {      // define so that fragment doesn't get lost on screen rotation
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.test_select_layout, container, false);

        // The host must be Jamar. These lines run on every view creation, so for pro they
        // re-enable Reports even after a five-position choice disabled it.
        Jamar activity = (Jamar) getActivity();

        activity.btnReports.setEnabled(Jamar.isPro());
        activity.btnReports.setAlpha(Jamar.isPro() ? 1.0f : 0.5f);

        Button btn1 = view.findViewById(R.id.standard);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jamar activity = (Jamar)TestSelect.this.getActivity();

                Button testButton = activity.findViewById(R.id.test_button);
                testButton.setText("Standard");

                activity.selectStandard();

                // Only in REPORT mode does the activity get showReports(true), and only after the
                // new test has been selected.
                if (activity.stateClass.getModeType() == Jamar.ModeType.REPORT)
                    activity.showReports(true);

                TestSelect.this.dismiss();
            }
        });


        Button btn2 = view.findViewById(R.id.rapid);
        if (Jamar.isPro()) {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jamar activity = (Jamar)TestSelect.this.getActivity();

                    Button testButton = activity.findViewById(R.id.test_button);
                    testButton.setText("Rapid Exchange");

                    activity.selectRapidExchange();

                    if (activity.stateClass.getModeType() == Jamar.ModeType.REPORT)
                        activity.showReports(true);

                    TestSelect.this.dismiss();
                }
            });
        }
        else {
            // Without pro the button is dimmed to half alpha and disabled, and no listener is
            // attached.
            btn2.setAlpha(0.5f);
            btn2.setEnabled(false);
        }

        Button btn3 = view.findViewById(R.id.sustained);
        if (Jamar.isPro()) {
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jamar activity = (Jamar) TestSelect.this.getActivity();

                    Button testButton = activity.findViewById(R.id.test_button);
                    testButton.setText("Sustained Grip");

                    activity.selectSustained();

                    if (activity.stateClass.getModeType() == Jamar.ModeType.REPORT)
                        activity.showReports(true);

                    TestSelect.this.dismiss();
                }
            });
        }
        else {
            btn3.setAlpha(0.5f);
            btn3.setEnabled(false);
        }

        Button btn4 = view.findViewById(R.id.fivePosition);
        if (Jamar.isPro()) {

            // The mode is read once, when the view is built, so a later mode change does not alter
            // this button while the dialog is open.
            if (activity.stateClass.getModeType() == Jamar.ModeType.TEST) {
                btn4.setEnabled(true);
                btn4.setAlpha(1.0f);
                btn4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jamar activity = (Jamar) TestSelect.this.getActivity();

                        Button testButton = activity.findViewById(R.id.test_button);
                        testButton.setText("Five Position Grip");

                        activity.selectFivePosition();
                        // Choosing five-position disables and dims Reports and skips the
                        // REPORT-mode refresh that the other choices make.
                        activity.btnReports.setEnabled(false);
                        activity.btnReports.setAlpha(0.5f);

                        TestSelect.this.dismiss();
                    }
                });

            }
            else {
                btn4.setEnabled(false);
                btn4.setAlpha(0.5f);
            }
        }
        else {
            btn4.setAlpha(0.5f);
            btn4.setEnabled(false);
        }

        // TOP|LEFT gravity makes x and y offsets from the top-left, here Utilities.dpi of 789 and
        // 40. requestFeature comes before the dialog content is set, which happens after
        // onCreateView.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.x = Utilities.dpi(getActivity(), 789);
        params.y = Utilities.dpi(getActivity(), 40);

        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setAttributes(params);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
