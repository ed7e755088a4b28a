/*
 * Fills the patient dialog's form, adds the patient, picks it from the list, and checks that
 * CurrentPatient and the main screen reflect it. The name button toggles between name and ID
 * through nameIDswap. A standard test recorded afterwards and saved with acceptAll lands in that
 * same patient's test list.
 */
package com.belvovik.jamarpro;

import static com.belvovik.jamarpro.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Patient;
import com.belvovik.jamarpro.models.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The patient dialog adds a patient, chooses it, shows it, and its tests are kept on it. */
@RunWith(RobolectricTestRunner.class)
public class PatientTest
{
   @org.junit.Test
   public void addedPatientIsChosenShownAndKeepsTheSavedTests()
   {
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      PatientLayout dialog = new PatientLayout();
      // Shown through the framework FragmentManager; idling the looper lets the dialog build its
      // view before the fields are filled.
      dialog.show(jamar.getFragmentManager(), "PATIENT");
      ShadowLooper.idleMainLooper();
      View form = dialog.getView();
      ((EditText) form.findViewById(R.id.name_field)).setText("Ann Lee");
      ((EditText) form.findViewById(R.id.age_field)).setText("42");
      ((EditText) form.findViewById(R.id.id_field)).setText("P-17");
      // Two clicks on the gender button leave it on FEMALE, as the assertions below require.
      form.findViewById(R.id.gender_button).performClick();
      form.findViewById(R.id.gender_button).performClick();
      form.findViewById(R.id.add_button).performClick();

      ListView list = form.findViewById(R.id.patient_list);
      // The newly added patient is the list's last item; clicking it chooses the patient and, once
      // the looper runs, closes the dialog.
      list.performItemClick(null, list.getCount() - 1, 0);
      ShadowLooper.idleMainLooper();

      Patient patient = CurrentPatient.get();
      assertEquals("P-17", patient.getId());
      assertEquals(Patient.Gender.FEMALE, patient.getGender());
      assertFalse(dialog.isAdded());
      // The main screen takes the name for the history button, the age for ageField and the
      // gender's label for sex_button.
      assertEquals("Ann Lee", jamar.patientHistoryButton.getText().toString());
      assertEquals("42", text(jamar, R.id.ageField));
      assertEquals("Female", text(jamar, R.id.sex_button));
      View swap = jamar.findViewById(R.id.nameIDswap);
      // Each swap click toggles the history button between the ID and the name.
      swap.performClick();
      assertEquals("P-17", jamar.patientHistoryButton.getText().toString());
      swap.performClick();
      assertEquals("Ann Lee", jamar.patientHistoryButton.getText().toString());

      Test recorded = SaveAndStoredResultsTest.recordStandard(host);
      jamar.acceptAll();
      // acceptAll keeps the same Patient object current and appends the recorded test to it.
      assertSame(patient, CurrentPatient.get());
      assertEquals(List.of(recorded), patient.getTests());
      // This free edition names the CSV after its free name field, whichever patient is chosen.
      assertTrue(jamar.savedFiles.get(0).endsWith("-Patient Name-Standard.csv"));
   }
}
