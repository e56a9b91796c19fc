package com.lorvovel.aaravsoftware.prescription;

import static com.lorvovel.aaravsoftware.prescription.AppTestSupport.await;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clinic registration (ClinicMaster) driven as a user would, against the server stand-in and GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class ClinicMasterTest {

    /**
     * The rule starts a fresh SMTP server before each test and stops it after, and the configured
     * user lets the screen's sender log in.
     */
    @Rule
    public final GreenMailRule mail = new GreenMailRule(
            new ServerSetup(Integer.getInteger("mail.smtp.port"), "127.0.0.1", "smtp"))
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("support@medora.example", "YOUR_MAIL_PASSWORD"));

    /**
     * Set by open or buildActivity; every helper below reads its views from it, so one of those
     * must run first.
     */
    private ClinicMaster cm;

    @Test
    public void registersWithOtpByMailAndSmsThenMailsDetailsAndNewDoctorSignsIn() throws Exception {
        open();
        // Example: n = 123456789012345 gives n % 1000000000 = 789012345 and mobile "9789012345", a
        // ten-digit number starting with 9.
        long n = System.nanoTime();
        String email = "dr" + n + "@mail-2.clinic.example", mobile = "9" + String.format("%09d", n % 1000000000L);
        fill(email, "MH-" + n, mobile);
        v(R.id.help1).performClick(); // a popup opened and closed before Save leaves the OTP popup free to show
        popup().getContentView().findViewById(R.id.exit).performClick();
        v(R.id.save).performClick();
        // The first OTP goes out by both mail and SMS; awaitOtp waits for both and returns its
        // four digits.
        String otp = awaitOtp(1, email, mobile);
        assertTrue(popup().isShowing());
        View popup = popup().getContentView();
        TextView otpField = popup.findViewById(R.id.otp);
        // A wrong code must leave the popup open and show the Incorrect_OTP toast.
        otpField.setText("0000");
        popup.findViewById(R.id.ok).performClick();
        assertEquals(cm.getString(R.string.Incorrect_OTP), ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing());

        // Asking for a new OTP sends a second mail, so the wait is for two mails and only the
        // newer code is typed.
        popup.findViewById(R.id.generateotp).performClick();
        otp = awaitOtp(2, email, mobile);
        otpField.setText(otp);
        popup.findViewById(R.id.ok).performClick();
        // Success is detected by another screen being started, after which the popup must be
        // closed, the success toast shown and the started screen must be Login.
        await("Login", () -> shadowOf(cm).peekNextStartedActivity() != null);
        assertFalse(popup().isShowing());
        assertEquals(cm.getString(R.string.Registration_SuccessfulCheck_Your_Email_For_Login_Details),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(cm).getNextStartedActivity().getComponent().getClassName());

        // Two OTP mails plus the details mail make three for the doctor, and the admin address
        // gets one; the wait fails after 30 seconds.
        await("details mails", () -> inbox(email).length == 3 && inbox("admin@medora.example").length == 1);
        // Index 2 is the doctor's third mail, the one carrying the login details.
        MimeMessage admin = inbox("admin@medora.example")[0], doctor = inbox(email)[2];
        String details = admin.getContent().toString();
        // The admin mail must carry what fill typed, plus the country, state and city chosen
        // through the screen's defaults and fields.
        for (String s : new String[] {"Anil Kumar Rao", "Rao Health Clinic", email, "Country : India", "State : Maharashtra",
                "City : Pune", mobile}) {
            assertTrue(s, details.contains(s));
        }
        // The password is the run of non-space characters after "Password : " following this
        // e-mail's line in the doctor's mail.
        Matcher password = Pattern.compile("Email ID : " + Pattern.quote(email) + "\\s+Password : (\\S+)")
                .matcher(doctor.getContent().toString());
        assertTrue(password.find());
        ShadowToast.reset(); // signIn stops at the first toast
        // The new account must sign in through Login with the mailed password and reach Home.
        assertEquals(Home.class.getName(),
                AppTestSupport.signIn(email, password.group(1), "English").getComponent().getClassName());
    }

    @Test
    public void loadsDefaultsAndWalksEveryValidationBranchInOrder() throws Exception {
        cm = Robolectric.buildActivity(ClinicMaster.class).setup().get(); // Save before the lists load
        set(R.id.fname, "Anil");
        set(R.id.lname, "Rao");
        set(R.id.clinicname, "Rao Health Clinic");
        set(R.id.qualification, "MBBS");
        // Names, clinic and qualification are filled, so the first failing check is the empty
        // specialisation list, with its toast and a red border on its container.
        save(R.string.Please_Select_Valid_Specialisation, R.id.linerspecialisation);
        // open builds a new activity, so the fields set above are gone and the next save starts
        // with everything empty.
        open();
        Spinner country = v(R.id.country), state = v(R.id.state), pack = v(R.id.packagetype);
        // Once the lists load, India is the default country at position 101, with Maharashtra and
        // code 91.
        assertEquals(101, country.getSelectedItemPosition());
        assertEquals("India", country.getSelectedItem());
        assertEquals("Maharashtra", state.getSelectedItem());
        assertEquals("91", text(R.id.countrycode));
        assertEquals("Standard", pack.getSelectedItem());
        assertEquals("--Specialisation--", ((Spinner) v(R.id.specialisation)).getSelectedItem());

        // With everything empty, the first check shows no toast and marks both first and last name
        // red.
        save(0, R.id.fname, R.id.lname);
        set(R.id.fname, "A");
        set(R.id.lname, "Rao");
        // From here each save fixes the field that failed last and expects the next check to fail;
        // a one-letter first or last name gets its own toast, while an empty field only turns red.
        save(R.string.Please_Enter_Valid_First_Name);
        set(R.id.fname, "Anil");
        set(R.id.lname, "R");
        save(R.string.Please_Enter_Valid_Last_Name);
        set(R.id.lname, "Rao");
        save(0, R.id.clinicname);
        set(R.id.clinicname, "Rao Care");
        save(R.string.Please_Enter_Valid_Clinic_Name);
        set(R.id.clinicname, "Rao Health Clinic");
        save(0, R.id.qualification);
        set(R.id.qualification, "MD");
        // A two-letter qualification is refused the same way as an empty one: red border, no
        // toast.
        save(0, R.id.qualification);
        set(R.id.qualification, "MBBS");
        save(R.string.Please_Select_Valid_Specialisation, R.id.linerspecialisation);
        ((Spinner) v(R.id.specialisation)).setSelection(3);
        save(0, R.id.regnum);
        set(R.id.regnum, "MH1");
        save(R.string.Please_Enter_Valid_Dr_Ragistration_No);
        set(R.id.regnum, "MH-2020-4242");
        set(R.id.email, "rao@clinic");
        // An address without a dotted domain part, as here, is refused with the Valid_EmailID
        // toast and a red border.
        save(R.string.Valid_EmailID, R.id.email);
        set(R.id.email, "rao@clinic.example");

        country.setSelection(0); // no country: the states shrink to their placeholder
        assertEquals("State", state.getSelectedItem());
        save(R.string.Please_Select_Valid_Country);
        country.setSelection(101);
        save(R.string.Please_Select_Valid_State); // before the states of India are back
        // The states of India load again over the network, so the test waits until Maharashtra is
        // selected and then checks that the code is back to 91.
        await("states", () -> "Maharashtra".equals(state.getSelectedItem()));
        assertEquals("91", text(R.id.countrycode));
        save(0, R.id.city);
        set(R.id.city, "Pu");
        // City, pin code and mobile follow the same pattern: empty turns red, too short gets a
        // toast; a 4-digit pin and a 5-digit mobile are refused, while 6 and 10 digits pass.
        save(R.string.Please_Select_Valid_City_Name);
        set(R.id.city, "Pune");
        save(0, R.id.pincode);
        set(R.id.pincode, "4110");
        save(R.string.Please_Enter_Valid_Pin_Code);
        set(R.id.pincode, "411001");
        set(R.id.mobnum, "98765");
        save(R.string.Valid_MobileNo, R.id.mobnum);
        set(R.id.mobnum, "9876543210");
        save(0, R.id.clinicaddress);
        set(R.id.clinicaddress, "7 Hill Road");
        // "7 Hill Road" has 11 characters and gets the 15-character toast; "7 Hill Road, Kothrud"
        // has 20 and passes.
        save(R.string.Please_Enter_minimum_15_character_in_Address);
        set(R.id.clinicaddress, "7 Hill Road, Kothrud");
        // Position 0 is the package placeholder and is refused; position 1 is Standard, the
        // default checked above.
        pack.setSelection(0);
        save(R.string.Please_Select_Valid_Subscription_Type);
        pack.setSelection(1);

        // The real answer plus an extra "x" must be refused; the field is cleared and a new
        // captcha with a new answer and a new image object replaces the old one.
        String answer = captcha();
        Drawable image = ((ImageView) v(R.id.captchadata)).getDrawable();
        set(R.id.editcaptcha, answer + "x");
        save(R.string.Invalid_Captcha, R.id.editcaptcha);
        assertEquals("", text(R.id.editcaptcha));
        assertNotEquals(answer, captcha());
        assertNotSame(image, ((ImageView) v(R.id.captchadata)).getDrawable());
        // No popup means the wrong captcha stopped Save before any OTP step.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void refusesTakenEmailAndTakenRegistrationNumberAndEndsARefusedCheck() throws Exception {
        open();
        long n = System.nanoTime();
        fill("doctor@clinic.example", "MH-" + n, "9876501234");
        saveAndAwaitToast(R.string.Email_Id_Already_Exists);
        set(R.id.email, "dr" + n + "@clinic.example");
        set(R.id.regnum, "MH-2010-12345");
        saveAndAwaitToast(R.string.Dr_Ragister_No_Already_exists);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Every request now gets a 403, so the check ends with the check-network toast and the
        // dialog shown during the check must be closed.
        AppTestSupport.withRefusingServer(() -> {
            saveAndAwaitToast(R.string.pleasechecknetwork);
            return null;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void premiumPopupsTimePickersCaptchaRefreshAndClear() throws Exception {
        open();
        Spinner pack = v(R.id.packagetype);
        // Premium at position 2 is refused in the trial; the selection callback runs through the
        // main looper, so the test waits for the position to fall back to 1.
        pack.setSelection(2);
        await("Premium refused", () -> pack.getSelectedItemPosition() == 1);
        assertEquals(cm.getString(R.string.You_Cannot_Select_Premium_Package_Type_In_Trial_Version),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Standard", pack.getSelectedItem());

        // Subscription and help each open their own popup with an exit button; help shows the
        // Clinicmastertext string.
        v(R.id.subscription).performClick();
        PopupWindow subscription = popup();
        assertTrue(subscription.isShowing());
        assertNotNull(subscription.getContentView().findViewById(R.id.subtable));
        subscription.getContentView().findViewById(R.id.exit).performClick();
        assertFalse(subscription.isShowing());
        v(R.id.help1).performClick();
        PopupWindow help = popup();
        assertTrue(help.isShowing());
        assertEquals(cm.getString(R.string.Clinicmastertext),
                ((TextView) help.getContentView().findViewById(R.id.text)).getText().toString());
        help.getContentView().findViewById(R.id.exit).performClick();
        assertFalse(help.isShowing());

        // Times are shown on a 12-hour clock without a leading zero: 0:00 becomes "12:00 AM", 9:05
        // "9:05 AM", 12:15 "12:15 PM" and 18:30 "6:30 PM"; picking the end time leaves the start
        // time as last picked.
        assertEquals("12:00 AM", pickTime(R.id.fromtime, 0, 0));
        assertEquals("9:05 AM", pickTime(R.id.fromtime, 9, 5));
        assertEquals("12:15 PM", pickTime(R.id.totime, 12, 15));
        assertEquals("6:30 PM", pickTime(R.id.totime, 18, 30));
        assertEquals("9:05 AM", text(R.id.fromtime));

        set(R.id.editcaptcha, "abc");
        String answer = captcha();
        Drawable image = ((ImageView) v(R.id.captchadata)).getDrawable();
        // Refresh clears the typed answer and draws a new captcha.
        v(R.id.refresh).performClick();
        assertEquals("", text(R.id.editcaptcha));
        assertNotEquals(answer, captcha());
        assertNotSame(image, ((ImageView) v(R.id.captchadata)).getDrawable());

        // Clear finishes this screen and starts a new ClinicMaster in its place.
        v(R.id.Clear).performClick();
        assertTrue(cm.isFinishing());
        assertEquals(ClinicMaster.class.getName(), shadowOf(cm).getNextStartedActivity().getComponent().getClassName());
    }

    private void open() throws Exception {
        AppTestSupport.startServer();
        cm = Robolectric.buildActivity(ClinicMaster.class).setup().get();
        Spinner state = v(R.id.state);
        // The screen holds its defaults only when specialisations and states have loaded past
        // their placeholders and the country code is filled.
        await("spinners", () -> ((Spinner) v(R.id.specialisation)).getCount() > 1 && state.getCount() > 1
                && !text(R.id.countrycode).isEmpty());
    }

    /**
     * Puts an accepted value in every field, with the captcha answer read from the activity;
     * country, state and package keep the defaults that open waited for.
     */
    private void fill(String email, String regNo, String mobile) throws Exception {
        set(R.id.fname, "Anil");
        set(R.id.mname, "Kumar");
        set(R.id.lname, "Rao");
        set(R.id.clinicname, "Rao Health Clinic");
        set(R.id.qualification, "MBBS");
        ((Spinner) v(R.id.specialisation)).setSelection(3);
        set(R.id.regnum, regNo);
        set(R.id.email, email);
        set(R.id.city, "Pune");
        set(R.id.pincode, "411038");
        set(R.id.mobnum, mobile);
        set(R.id.landline, "02025431234");
        set(R.id.fromtime, "9:00 AM");
        set(R.id.totime, "1:00 PM");
        set(R.id.clinicaddress, "7 Hill Road, Kothrud");
        set(R.id.editcaptcha, captcha());
    }

    /** Clicks Save; checks its toast (0: none) and that it turned these views' borders red. */
    private void save(int toast, int... red) {
        // Reset so that a toast from an earlier step is not mistaken for this one; no toast is
        // expected as null.
        ShadowToast.reset();
        for (int id : red) {
            // Borders go back to normal first, so a red border left over from an earlier save
            // cannot pass the check below.
            v(id).setBackgroundResource(R.drawable.normal_edittext);
        }
        v(R.id.save).performClick();
        assertEquals(toast == 0 ? null : cm.getString(toast), ShadowToast.getTextOfLatestToast());
        for (int id : red) {
            // getCreatedFromResId gives the drawable resource that the view's background was built
            // from.
            assertEquals(R.drawable.error_rounded_corner, shadowOf(v(id).getBackground()).getCreatedFromResId());
        }
    }

    private void saveAndAwaitToast(int toast) throws Exception {
        // Used for checks answered over the network, where the toast only appears once the reply
        // has been delivered on the main looper.
        ShadowToast.reset();
        v(R.id.save).performClick();
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(cm.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the count-th OTP mail to the doctor and its SMS on the stand-in; returns the OTP. */
    private String awaitOtp(int count, String email, String mobile) throws Exception {
        await("OTP mail", () -> inbox(email).length == count);
        MimeMessage message = inbox(email)[count - 1];
        // The OTP is the four digits that end the trimmed mail body, after "PW is : ".
        Matcher otp = Pattern.compile("PW is : (\\d{4})$").matcher(message.getContent().toString().trim());
        assertTrue(otp.find());
        Pattern sms = Pattern.compile("\"to\":\"" + mobile + "\",\"message\":\"[^\"]*PW is : " + otp.group(1) + "\"");
        await("OTP SMS", () -> sms.matcher(get(Login.serverIp + "sms/")).find());
        return otp.group(1);
    }

    private String pickTime(int field, int hour, int minute) {
        // A touch-down on the field opens the time picker, not a click, and the picker is then the
        // latest dialog.
        v(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // updateTime takes a 24-hour hour; the positive button writes the formatted time into the
        // field, which is then read back.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(field);
    }

    private MimeMessage[] inbox(String address) {
        // The tests' counts rely on this returning only the messages for the given recipient.
        return mail.getReceivedMessagesForDomain(address);
    }

    private PopupWindow popup() {
        // This is null if no popup has been shown in this test, and a dismissed popup is still
        // returned, so callers check isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String captcha() throws Exception {
        // Reads the private answer by reflection; renaming captcha_ans breaks every test that
        // fills or checks the captcha.
        Field answer = ClinicMaster.class.getDeclaredField("captcha_ans");
        answer.setAccessible(true);
        return (String) answer.get(cm);
    }

    private static String get(String url) {
        // The whole answer is read as UTF-8; any failure becomes an AssertionError, which fails
        // the test even inside an await.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private <T extends View> T v(int id) {
        // The generic return lets callers assign to Spinner or TextView without a cast; a wrong
        // type fails with ClassCastException at that assignment.
        return cm.findViewById(id);
    }

    private void set(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }
}
