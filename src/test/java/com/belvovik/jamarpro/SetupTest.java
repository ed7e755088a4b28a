/*
 * Checks the setup controls of the main screen: the reps, grip and test-type dialogs, the
 * test-hand and start-hand buttons, and the sex and age inputs that pick norm values. open taps a
 * main button, idles the looper and fetches the dialog fragment tagged "TAG". tap then clicks
 * inside that dialog and idles again, so the choice reaches the activity before the test asserts.
 * Each change is checked on screen through button labels and in the data through jamar.currentTest
 * and the panel rows.
 */
package com.belvovik.jamarpro;

import static com.belvovik.jamarpro.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belvovik.jamarpro.models.Test;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Test setup: test type, reps and grip dialogs, test hand, start hand, gender and age. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest
{
   private Jamar jamar;

   @Before
   public void start()
   {
      jamar = AndroidHost.startConnected().jamar;
   }

   /** Taps a main-screen button and returns the view of the dialog it opened. */
   private View open(int button)
   {
      jamar.findViewById(button).performClick();
      ShadowLooper.idleMainLooper();
      // Every setup dialog is looked up under the same tag, so only one can be open at a time for
      // this helper to work.
      return ((DialogFragment) jamar.getFragmentManager().findFragmentByTag("TAG")).getView();
   }

   private void tap(View dialog, int button)
   {
      dialog.findViewById(button).performClick();
      ShadowLooper.idleMainLooper();
   }

   @org.junit.Test
   public void dialogsSetRepsGripAndTestType()
   {
      View reps = open(R.id.reps_button);
      // With the standard test set, the 10-rep choice is hidden.
      assertEquals(View.INVISIBLE, reps.findViewById(R.id.rep10).getVisibility());
      tap(reps, R.id.rep3);
      assertEquals("3", text(jamar, R.id.reps_button));
      // Choosing 3 reps updates the label, the number of panel rows per hand, and the test model.
      assertEquals(3, jamar.panelLayout.leftRows.size());
      assertEquals(3, jamar.currentTest.getTotalReps());

      // Grip 2 is stored on the activity and the test, and the button image changes to match.
      tap(open(R.id.grip_button), R.id.grip2);
      assertEquals(2, jamar.gripPosition);
      assertEquals(2, jamar.currentTest.getGripPosition());
      ImageButton grip = jamar.findViewById(R.id.grip_button);
      assertEquals(R.drawable.grip_2, shadowOf(grip.getDrawable()).getCreatedFromResId());

      View types = open(R.id.test_button);
      // In this setup the rapid, sustained and five-position choices are disabled, so only
      // Standard can be picked.
      for (int pro : new int[]{R.id.rapid, R.id.sustained, R.id.fivePosition})
         assertFalse(types.findViewById(pro).isEnabled());
      tap(types, R.id.standard);
      assertEquals("Standard", text(jamar, R.id.test_button));
      assertEquals(Test.TestType.STANDARD, jamar.testType);
      // Picking Standard resets the reps from 3 back to 5 and closes the dialog.
      assertEquals("5", text(jamar, R.id.reps_button));
      assertEquals(5, jamar.panelLayout.leftRows.size());
      assertNull(jamar.getFragmentManager().findFragmentByTag("TAG"));
   }

   @org.junit.Test
   public void testHandCyclesAndStartHandTogglesOnlyForBothHands()
   {
      View testHand = jamar.findViewById(R.id.test_hand_button);
      View startHand = jamar.findViewById(R.id.start_hand_button);
      // Toggling the start hand moves the pending cell, shown as "0.0", to the first row of that
      // hand.
      startHand.performClick();
      assertEquals("Right", text(jamar, R.id.start_hand_button));
      assertEquals(Test.Hand.RIGHT, jamar.currentTest.getStartHand());
      assertEquals("0.0", jamar.panelLayout.rightRows.get(0));
      startHand.performClick();
      assertEquals("Left", text(jamar, R.id.start_hand_button));
      assertEquals("0.0", jamar.panelLayout.leftRows.get(0));

      testHand.performClick();
      // With the test hand set to Left, the start-hand tap has no effect.
      startHand.performClick();
      assertEquals("Left Left", text(jamar, R.id.test_hand_button) + " " + text(jamar, R.id.start_hand_button));
      assertEquals(Test.TestHand.LEFT, jamar.currentTest.getTestHand());
      testHand.performClick();
      // The test hand cycles through Left, Right and both. A one-hand setting forces the start
      // hand to that hand, and going back to both keeps Right.
      assertEquals("Right Right", text(jamar, R.id.test_hand_button) + " " + text(jamar, R.id.start_hand_button));
      testHand.performClick();
      assertEquals("Left - Right Right", text(jamar, R.id.test_hand_button) + " " + text(jamar, R.id.start_hand_button));
      assertEquals(Test.TestHand.BOTH, jamar.currentTest.getTestHand());
   }

   @org.junit.Test
   public void genderAndAgeLookUpNorms()
   {
      jamar.findViewById(R.id.sex_button).performClick();
      assertEquals("Male", text(jamar, R.id.sex_button));
      EditText age = jamar.findViewById(R.id.ageField);
      age.setText("30");
      // The Done action on the age field triggers the norm lookup; a male aged 30 gets 110.4 left
      // and 121.8 right.
      age.onEditorAction(EditorInfo.IME_ACTION_DONE);
      assertEquals("110.4", text(jamar, R.id.leftNormAvg));
      assertEquals("121.8", text(jamar, R.id.rightNormAvg));

      jamar.findViewById(R.id.sex_button).performClick();
      assertEquals("Female", text(jamar, R.id.sex_button));
      // Switching sex looks up the norms again without re-entering the age.
      assertEquals("68.0", text(jamar, R.id.leftNormAvg));
   }
}
