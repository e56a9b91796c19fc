/*
 * Checks the expired-medicine screen against the test server's data for two clinics. The helper
 * signs in first and then builds the activity, returning the container that holds one row per
 * medicine. The first test reads each row's three text cells and its background colour. The second
 * checks that a clinic with nothing to list gets a toast and an empty container.
 */
package com.lorvovel.aaravsoftware.prescription;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpiredMedicineTest {

    /**
     * Sign-in must succeed, which the non-null Intent confirms, before ExpiredMedicine is built,
     * so the screen loads the data of the account just signed in.
     */
    private LinearLayout open(String email) throws Exception {
        assertNotNull(AppTestSupport.signIn(email, "doctor123", "English"));
        return Robolectric.buildActivity(ExpiredMedicine.class).setup().get().findViewById(R.id.mainlinear);
    }

    @Test
    public void listsTheClinicsExpiredMedicinesAsStripedRows() throws Exception {
        LinearLayout rows = open("doctor@clinic.example");
        // Rows are added after the screen is set up, so the test waits for the first one before
        // counting.
        AppTestSupport.await("rows", () -> rows.getChildCount() > 0);
        String[][] want = {{"Paracetamol 500 mg", "Cipla", "120"}, {"Amoxicillin 250 mg", "Sun Pharma", "45"},
                {"Cetirizine 10 mg", "Dr. Reddy's", "60"}, {"Ibuprofen 400 mg", "Abbott", "75"}};
        assertEquals(want.length, rows.getChildCount());
        for (int i = 0; i < want.length; i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            for (int j = 0; j < 3; j++) {
                assertEquals(want[i][j], ((TextView) row.getChildAt(j)).getText().toString());
            }
            // Colours alternate by index: even rows (0, 2) use light_blue_bg and odd rows (1, 3)
            // use light_blue, so row 1 is expected to be light_blue.
            int colour = rows.getContext().getColor(i % 2 == 0 ? R.color.light_blue_bg : R.color.light_blue);
            assertEquals(colour, ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void clinicWithoutExpiredMedicinesGetsToastAndNoRows() throws Exception {
        LinearLayout rows = open("doctor2@clinic.example");
        // The toast appears only once the load has finished, so it is awaited instead of read at
        // once.
        AppTestSupport.await("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No Medicine's In Stock", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getChildCount());
    }
}
