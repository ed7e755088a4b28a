package com.belvovik.jamarpro;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Patient;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the named patients, with a form to add one. Choosing a patient makes it the
 * current patient, shows its name, age and gender on the main screen and closes the dialog.
 */
public class PatientLayout extends DialogFragment {

    private ArrayAdapter<Patient> patientAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.patient_layout, container, false);

        final EditText nameField = view.findViewById(R.id.name_field);
        final EditText ageField = view.findViewById(R.id.age_field);
        final EditText idField = view.findViewById(R.id.id_field);
        final Button genderButton = view.findViewById(R.id.gender_button);

        // The gender button toggles like Jamar's own: any text other than Male becomes Male.
        genderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genderButton.getText().toString().equals("Male"))
                    genderButton.setText("Female");
                else
                    genderButton.setText("Male");
            }
        });

        // The adapter holds its own list, so clear and addAll below change that list and not the
        // query results.
        patientAdapter = new PatientAdapter(getActivity(), new ArrayList<Patient>());
        patientAdapter.addAll(namedPatients());

        ListView patientList = view.findViewById(R.id.patient_list);
        patientList.setAdapter(patientAdapter);
        patientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choosePatient(patientAdapter.getItem(position));
            }
        });

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Patient patient = Patient.create(false);

                Realm realm = Realm.getDefaultInstance();
                // The setters run inside one write transaction, as Realm requires for changes to
                // stored objects; the texts are saved as typed, empty ones included.
                realm.beginTransaction();
                patient.setName(nameField.getText().toString());
                patient.setAge(ageField.getText().toString());
                patient.setId(idField.getText().toString());
                String gender = genderButton.getText().toString();
                // Any text other than Male or Female stores UNDEFINED.
                if (gender.equals("Male"))
                    patient.setGender(Patient.Gender.MALE);
                else if (gender.equals("Female"))
                    patient.setGender(Patient.Gender.FEMALE);
                else
                    patient.setGender(Patient.Gender.UNDEFINED);
                realm.commitTransaction();

                // The list is read again so the new patient shows in it.
                patientAdapter.clear();
                patientAdapter.addAll(namedPatients());
            }
        });

        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    private List<Patient> namedPatients() {
        // Only patients whose isAnonymous field is false are listed.
        return Realm.getDefaultInstance().where(Patient.class).equalTo("isAnonymous", false).findAll();
    }

    /**
     * The host must be Jamar. Its working test moves to the chosen patient, the patient button
     * shows the name (so swapPatientNameID next shows the id), and age and gender go to the fields
     * the norms are looked up from.
     */
    private void choosePatient(Patient patient) {
        // Throws ClassCastException when the dialog is shown from another activity.
        Jamar activity = (Jamar) getActivity();

        patient.setCurrentTest(activity.currentTest);
        CurrentPatient.set(patient);

        activity.displayPatientName = true;
        activity.patientHistoryButton.setText(patient.getName());

        EditText ageField = activity.findViewById(R.id.ageField);
        ageField.setText(patient.getAge());

        Button sexButton = activity.findViewById(R.id.sex_button);
        // UNDEFINED puts the button back to its placeholder text. Only this branch calls
        // updateNormData directly, since sexClicked does it in the other.
        if (patient.getGender() == Patient.Gender.UNDEFINED) {
            sexButton.setText("Gender");
            activity.updateNormData();
        }
        else {
            // sexClicked toggles Jamar's gender between Male and Female and updates the norms, so
            // it is called until the button shows the patient's gender (at most twice).
            while (!sexButton.getText().toString().equals(patient.getGenderString()))
                activity.sexClicked(sexButton);
        }

        // Closes only after the main screen shows the patient.
        dismiss();
    }

    /**
     * Shows each patient as a patient_row: name, id and age.
     */
    private static class PatientAdapter extends ArrayAdapter<Patient> {

        PatientAdapter(Context context, List<Patient> patients) {
            // The row resource goes to the superclass, but getView inflates each row itself.
            super(context, R.layout.patient_row, patients);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused, so all three fields are set every time and none keeps a
            // previous patient's text.
            if (row == null)
                row = LayoutInflater.from(getContext()).inflate(R.layout.patient_row, parent, false);

            Patient patient = getItem(position);
            ((TextView) row.findViewById(R.id.name_field)).setText(patient.getName());
            ((TextView) row.findViewById(R.id.id_field)).setText(patient.getId());
            ((TextView) row.findViewById(R.id.age_field)).setText(patient.getAge());

            return row;
        }
    }
}
