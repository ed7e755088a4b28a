/*
 * Checks the norm fields, which follow age, gender and unit. enterAge types an age and sends the
 * editor's Done action, and norms reads the six norm TextViews into one string, left three then
 * right three. The second test runs under a decimal-comma locale and sends a reading after which
 * the shown norms are the pound norms divided by 2.205.
 */
package com.belvovik.jamarpro;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvovik.dynamometer.Dynamometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The norm lookup (assets/NormData.json, from shared/norms-adult-lbs.tsv) by age, gender and unit. */
@RunWith(RobolectricTestRunner.class)
public class NormsTest
{
   private static void enterAge(Jamar jamar, String age)
   {
      EditText ageField = jamar.findViewById(R.id.ageField);
      ageField.setText(age);
      // Sends Done as the keyboard would, so the field's editor-action handling sees the new age;
      // setting the text alone is not what the test relies on.
      ageField.onEditorAction(EditorInfo.IME_ACTION_DONE);
   }

   /** Left mean/SD/CoV | right mean/SD/CoV as shown. */
   private static String norms(Jamar jamar)
   {
      int[] ids = {R.id.leftNormAvg, R.id.leftNormStdDev, R.id.leftNormCoefVar,
              R.id.rightNormAvg, R.id.rightNormStdDev, R.id.rightNormCoefVar};
      StringBuilder out = new StringBuilder();
      // Separator: nothing before the first value, " | " before index 3 where the right hand
      // begins, and a single space otherwise.
      for (int i = 0; i < ids.length; i++)
         out.append(i == 3 ? " | " : i > 0 ? " " : "").append(((TextView) jamar.findViewById(ids[i])).getText());
      return out.toString();
   }

   @Test
   public void normsFollowAgeAndGenderInPounds()
   {
      Jamar jamar = AndroidHost.start(new Dynamometer("C0:4A:4D:52:00:01", -48)).jamar;
      jamar.findViewById(R.id.sex_button).performClick();   // Gender -> Male
      enterAge(jamar, "30");
      // 21.70 / 110.4 = 0.197; 22.40 / 121.8 = 0.184
      assertEquals("110.4 21.70 0.20 | 121.8 22.40 0.18", norms(jamar));

      // A second click on the gender button gives Female; the norms change without re-entering the
      // age.
      jamar.findViewById(R.id.sex_button).performClick();   // Female
      // 17.70 / 68.0 = 0.260; 19.20 / 78.7 = 0.244
      assertEquals("68.0 17.70 0.26 | 78.7 19.20 0.24", norms(jamar));

      enterAge(jamar, "81");   // read as 80 (75-80 group): 8.90 / 37.6 = 0.237; 11.00 / 42.6 = 0.258
      // CoV is shown to two decimals, so 0.237 becomes 0.24 and 0.258 becomes 0.26.
      assertEquals("37.6 8.90 0.24 | 42.6 11.00 0.26", norms(jamar));

      enterAge(jamar, "15");   // the norms begin at 20: zeros, not the last age's norms
      assertEquals("0 0 0 | 0 0 0", norms(jamar));

      // Entering a valid age first shows that an age under 20 also clears norms that were on
      // screen, not only ones that were already zero.
      enterAge(jamar, "81");
      enterAge(jamar, "6");
      assertEquals("0 0 0 | 0 0 0", norms(jamar));
   }

   @Test
   public void kgReadingConvertsNormsByDividingBy2205() throws Exception
   {
      // A locale with a decimal comma: the reading and the norms still convert.
      AndroidHost.withDecimalComma(() -> {
         AndroidHost host = AndroidHost.startConnected();
         host.jamar.findViewById(R.id.sex_button).performClick();
         enterAge(host.jamar, "30");
         // After this reading each mean and SD is the pound value divided by 2.205, rounded, and
         // written with a point despite the locale; CoV is recomputed from the rounded figures.
         host.send(0, 50);
         // 110.4/2.205 = 50.07, 21.7/2.205 = 9.841, 9.84/50.1 = 0.196;
         // 121.8/2.205 = 55.24, 22.4/2.205 = 10.159, 10.16/55.2 = 0.184
         assertEquals("50.1 9.84 0.20 | 55.2 10.16 0.18", norms(host.jamar));
      });
   }
}
