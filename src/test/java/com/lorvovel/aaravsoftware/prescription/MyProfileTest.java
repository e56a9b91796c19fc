/*
 * Tests the profile screen against the test server: loading the signed-in clinic's profile,
 * refusing invalid fields in a fixed order, handling a refused request, and saving. Spinners are
 * switched to report a selection only at layout, so each test idles the main looper after changing
 * a spinner. open() signs in, builds MyProfile and waits until the loaded values reach the
 * spinners, and the other helpers read and set fields. One test changes a stored value on the
 * server through a URL and sets it back in finally.
 */
package com.lorvovel.aaravsoftware.prescription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import java.net.URL;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    /**
     * The property is read by Robolectric; its earlier value, defaulting to "false", is captured
     * when each test instance is built and restored after each test.
     */
    private static final String REAL = "robolectric.useRealSpinnerSelection";
    private final String was = System.getProperty(REAL, "false");
    private MyProfile p;

    /** A spinner reports a selection at layout only, as on a device (by default Robolectric also reports it at once). */
    @Before
    public void realSpinners() {
        System.setProperty(REAL, "true");
    }

    @After
    public void restoreSpinners() {
        System.setProperty(REAL, was);
    }

    /** Signs in through Login, opens MyProfile and waits until the saved country, state and specialisation are shown. */
    private void open(String email, String state) throws Exception {
        assertNotNull(AppTestSupport.signIn(email, "doctor123", "English"));
        p = Robolectric.buildActivity(MyProfile.class).setup().get();
        AppTestSupport.await("profile", () -> "India".equals(spinner(R.id.country).getSelectedItem())
                && state.equals(spinner(R.id.state).getSelectedItem()) && spinner(R.id.specialisation).getSelectedItemPosition() > 0);
        // Idling the looper lets pending spinner callbacks run before the fields are asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner(int id) {
        return (Spinner) p.findViewById(id);
    }

    private String text(int id) {
        return ((EditText) p.findViewById(id)).getText().toString();
    }

    private void set(int id, String value) {
        ((EditText) p.findViewById(id)).setText(value);
    }

    /**
     * Returns the latest toast after clicking save; callers compare it with the message they
     * expect for that state.
     */
    private String saveToast() {
        p.findViewById(R.id.save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loadsTheSignedInClinicsProfile() throws Exception {
        open("doctor@clinic.example", "Maharashtra");
        int[] ids = {R.id.fname, R.id.mname, R.id.lname, R.id.clinicname, R.id.qualification, R.id.regnum, R.id.email,
                R.id.mobnum, R.id.landline, R.id.fromtime, R.id.totime, R.id.city, R.id.pincode, R.id.clinicaddress,
                R.id.countrycode, R.id.Version};
        String[] want = {"Anil", "Ramesh", "Kulkarni", "Kulkarni Care Clinic", "MBBS, MD", "MH-2010-12345",
                "doctor@clinic.example", "9876543210", "02024567890", "9:00 AM", "1:00 PM", "Pune", "411005",
                "12 Station Road, Shivaji Nagar", "91", "Standard"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], text(ids[i]));
        }
        // The loaded specialisation must select spinner position 2, not the placeholder at 0.
        assertEquals(2, spinner(R.id.specialisation).getSelectedItemPosition());
    }

    @Test
    public void refusesEachInvalidFieldInCheckOrder() throws Exception {
        open("doctor@clinic.example", "Maharashtra");
        // Fields are spoiled from the last check back to the first, so each toast also shows that its check comes first.
        Runnable[] spoil = {
                () -> set(R.id.clinicaddress, "12 Station Rd"), () -> set(R.id.pincode, "4110"),
                () -> set(R.id.city, "P"), () -> spinner(R.id.state).setSelection(spinner(R.id.state).getCount() - 1),
                () -> spinner(R.id.country).setSelection(0), () -> set(R.id.mobnum, "98765"),
                () -> set(R.id.email, "doctor@clinic"), () -> set(R.id.regnum, "MH1"),
                () -> set(R.id.qualification, "MB"), () -> set(R.id.clinicname, "Kulkarni"),
                () -> set(R.id.lname, "K"), () -> set(R.id.fname, "A"), () -> set(R.id.fname, "")};
        // Parallel to spoil: entry i is the toast expected after spoil[i]. The last entry clears
        // the first name, which gives the combined name message and not the first-name one.
        int[] toasts = {R.string.Please_Enter_minimum_15_character_in_Address, R.string.Please_Enter_Valid_Pin_Code,
                R.string.Please_Select_Valid_City_Name, R.string.Please_Select_Valid_State,
                R.string.Please_Select_Valid_Country, R.string.Valid_MobileNo, R.string.Valid_EmailID,
                R.string.Please_Enter_Valid_Dr_Ragistration_No, R.string.Please_Enter_Valid_Qualification_Name,
                R.string.Please_Enter_Valid_Clinic_Name, R.string.Please_Enter_Valid_Last_Name,
                R.string.Please_Enter_Valid_First_Name,
                R.string.Please_Enter_Correct_FirstName_MiddleName_LastName_Information};
        for (int i = 0; i < spoil.length; i++) {
            spoil[i].run();
            // Idling lets a spinner change take effect before save runs its checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(p.getString(toasts[i]), saveToast());
        }
        // No refused save starts another screen.
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void refusedProfileRequestEndsWithAToastAndSaveStillChecks() throws Exception {
        assertNotNull(AppTestSupport.signIn("doctor@clinic.example", "doctor123", "English"));
        ShadowToast.reset();
        // The profile request runs against a server that refuses it, and the test waits for the
        // error toast inside that block.
        AppTestSupport.withRefusingServer(() -> {
            p = Robolectric.buildActivity(MyProfile.class).setup().get();
            AppTestSupport.await("the error", () -> ShadowToast.getLatestToast() != null);
            return null;
        });
        assertEquals(p.getString(R.string.pleasechecknetwork), ShadowToast.getTextOfLatestToast());
        // After the failure the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no profile loaded, save stops at the name check.
        assertEquals(p.getString(R.string.Please_Enter_Correct_FirstName_MiddleName_LastName_Information), saveToast());
    }

    @Test
    public void profileWithoutANumericSpecialisationStillLoads() throws Exception {
        // Clears the stored specialisation of store 1 on the test server; finally sets it back to
        // "2" so later tests see the usual data.
        String update = Login.serverIp + "updateprofileuser/?store_id=1&Specilization=";
        new URL(update).openStream().close();
        try {
            assertNotNull(AppTestSupport.signIn("doctor@clinic.example", "doctor123", "English"));
            p = Robolectric.buildActivity(MyProfile.class).setup().get();
            // Waits on the state and on the specialisation list being filled, because the
            // specialisation selection is not expected to move off 0 here.
            AppTestSupport.await("profile", () -> "Maharashtra".equals(spinner(R.id.state).getSelectedItem())
                    && spinner(R.id.specialisation).getCount() > 1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            new URL(update + "2").openStream().close();
        }
        assertEquals("Anil", text(R.id.fname));
        // The rest of the profile still loads, and the specialisation spinner stays at the
        // placeholder position 0.
        assertEquals(0, spinner(R.id.specialisation).getSelectedItemPosition());
    }

    @Test
    public void savesTheProfileAndOpensHome() throws Exception {
        // doctor2's profile loads with state Kerala.
        open("doctor2@clinic.example", "Kerala");
        spinner(R.id.specialisation).setSelection(3);
        Spinner state = spinner(R.id.state);
        // Karnataka is chosen by its label, not by a fixed position, so the test does not depend
        // on the order of the state list.
        for (int i = 0; i < state.getCount(); i++) {
            if ("Karnataka".equals(state.getItemAtPosition(i))) state.setSelection(i);
        }
        set(R.id.qualification, "MBBS, DNB");
        set(R.id.mobnum, "9988776655");
        set(R.id.city, "Bengaluru");
        set(R.id.pincode, "560001");
        set(R.id.clinicaddress, "7 Brigade Road, Ashok Nagar");
        // Spinner selections are reported only at layout, so the looper is idled before save reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.save).performClick();
        AppTestSupport.await("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(p.getString(R.string.Profile_Updated_Successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // Reads store 2 back from the server to confirm the save. Specilization is stored as "3",
        // the spinner position chosen above.
        JSONObject saved = new JSONObject(new String(new URL(Login.serverIp + "getuserdeatilbyid/?store_id=2")
                .openStream().readAllBytes(), "UTF-8"));
        String[] keys = {"Qualification", "mobile", "City", "PinCode", "ClinicAddress", "Specilization", "State"};
        String[] want = {"MBBS, DNB", "9988776655", "Bengaluru", "560001", "7 Brigade Road, Ashok Nagar", "3",
                "Karnataka"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(want[i], saved.getString(keys[i]));
        }
    }
}
