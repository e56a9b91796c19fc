/*
 * Drives the Home screen with Robolectric after a real sign-in through AppTestSupport. Each Home
 * is built from the Intent that Login returns, so whatever Login passes along reaches Home as on a
 * device. Static helpers check visibility, resolve string resources, start the screen named by the
 * last started Intent and fetch the newest popup. Tests build on one another in order: a click or
 * key event first, then start or latestPopup to pick up its result. Login's static fields (role,
 * store_id, db_name, serverIp) are shared state, and a test that changes serverIp puts it back.
 */
package com.lorvovel.aaravsoftware.prescription;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Home as Login opens it: grids by role and language, tour, help, logout, grid and drawer screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Doctor credentials used by most tests; the assistant account has its own password in
     * assistant().
     */
    static final String DOC = "doctor@clinic.example", PW = "doctor123";

    /**
     * Asserts that a good sign-in leads to Home and hands back that same Intent, so callers can
     * build Home, or build it twice, from it.
     */
    static Intent signIn(String email, String password, String language) throws Exception {
        Intent next = AppTestSupport.signIn(email, password, language);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Always signs in with English, so the grid shows unprefixed images.
     */
    static Home home(String email, String password) throws Exception {
        return Robolectric.buildActivity(Home.class, signIn(email, password, "English")).setup().get();
    }

    static Home assistant() throws Exception {
        return home("assistant@clinic.example", "assistant123");
    }

    /**
     * Every id passed must have exactly the given visibility (VISIBLE or GONE).
     */
    static void shown(Activity a, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, a.findViewById(id).getVisibility());
        }
    }

    /**
     * Expected toast and dialog texts come from resources, so a change to the wording in strings
     * does not break the tests.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Checks that the started Intent names the screen, then starts it as Android would: it must show its action bar. */
    static AppCompatActivity start(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        AppCompatActivity a = (AppCompatActivity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        assertNotNull(screen.getName(), a.getSupportActionBar());
        return a;
    }

    /**
     * Clicking the help icon must open a popup, which is returned so its own buttons can be
     * clicked.
     */
    static PopupWindow helpMenu(Home home) {
        home.findViewById(R.id.help).performClick();
        return latestPopup();
    }

    /**
     * Robolectric's application shadow tracks the newest popup; it must still be showing when it
     * is returned.
     */
    static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void signInOpensTheGridOfTheRoleAndRefusesBadInput() throws Exception {
        Home doctor = home(DOC, PW);
        shown(doctor, VISIBLE, R.id.lineardoctor, R.id.help);
        shown(doctor, GONE, R.id.linearassistant);
        Home assistant = assistant();
        // After the assistant signs in, Login's static session fields hold role "assistant", store
        // id 1 and database "clinic_1".
        assertEquals("assistant|1|clinic_1", Login.role + "|" + Login.store_id + "|" + Login.db_name);
        shown(assistant, VISIBLE, R.id.linearassistant);
        shown(assistant, GONE, R.id.lineardoctor, R.id.hintpage, R.id.help);

        // A wrong password yields no Intent and the Invalid_Login toast.
        assertNull(AppTestSupport.signIn(DOC, "wrong", "English"));
        assertEquals(str(R.string.Invalid_Login), ShadowToast.getTextOfLatestToast());

        // serverIp is pointed at a local socket that never accepts, and restored in finally, so
        // the blank-field cases can show whether they reach the network.
        String ip = Login.serverIp;
        try (ServerSocket server = new ServerSocket(0)) {
            Login.serverIp = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // Tries a blank email and then a blank password, each a single space, and both must be
            // refused with the fill-all toast.
            for (String[] blank : new String[][] {{" ", PW}, {DOC, " "}}) {
                // The toast is reset so each case reads its own toast and not the previous one.
                ShadowToast.reset();
                assertNull(AppTestSupport.signIn(blank[0], blank[1], "English"));
                assertEquals(str(R.string.Please_Fill_All_The_Information), ShadowToast.getTextOfLatestToast());
            }
            // If either blank sign-in had connected, accept would return; timing out after 1 s
            // shows that neither one reached the server.
            server.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, server::accept);
        } finally {
            Login.serverIp = ip;
        }
    }

    @Test
    public void chosenLanguageSetsTheGridImages() throws Exception {
        // views and images are parallel arrays, and the language prefix is put before the image
        // name, so Hindi with "patient_reg" expects drawable "hi_patient_reg" on view "patreg".
        String[] views = {"admin", "patreg", "assitantreg", "addmedicine", "reports", "docpad", "appointment"};
        String[] images = {"admin", "patient_reg", "assistant_reg140", "add_medicine_140", "reports_140", "dr_pad_140",
                "appoinment_140"};
        String[][] languages = {{"English", ""}, {"Hindi", "hi_"}, {"Marathi", "mr_"}, {"German", "ge_"},
                {"Spanish", "sp_"}, {"French", "fr_"}};
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (String[] language : languages) {
            Home home = Robolectric.buildActivity(Home.class, signIn(DOC, PW, language[0])).setup().get();
            for (int i = 0; i < views.length; i++) {
                ImageView view = home.findViewById(res.getIdentifier(views[i], "id", pkg));
                // getCreatedFromResId gives the drawable's resource id, which is compared with the
                // id looked up for the expected name.
                assertEquals(language[0] + " " + views[i], res.getIdentifier(language[1] + images[i], "drawable", pkg),
                        shadowOf(view.getDrawable()).getCreatedFromResId());
            }
        }
    }

    /** Builds Home as a first launch and plays 30 s of frames, adding to seen each id that is shown at any time. */
    static Home firstLaunch(Intent next, Set<Integer> seen, int... ids) {
        ShadowChoreographer.setPaused(true); // frames, and so the tour, now wait for the clock
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        // Steps from 0 to 30000 ms in 16 ms frames (1876 samples). Visibility is sampled before
        // each advance, so a hint shown for even one frame is recorded.
        for (int ms = 0; ms <= 30000; ms += 16) {
            for (int id : ids) {
                if (home.findViewById(id).getVisibility() == VISIBLE) seen.add(id);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Frames are unpaused again so later code is not left waiting on the clock.
        ShadowChoreographer.setPaused(false);
        return home;
    }

    @Test
    public void firstRunTourPlaysOnceForADoctorAndEndsOnTheDoctorGrid() throws Exception {
        int[] hints = {R.id.hintpage, R.id.hintassistant, R.id.hintpatreg, R.id.hintmedicine, R.id.hintdp};
        Set<Integer> seen = new HashSet<>();
        // The assistant's first launch is watched for all five hints and also for the doctor grid.
        Home assistant = firstLaunch(signIn("assistant@clinic.example", "assistant123", "English"), seen,
                R.id.hintpage, R.id.hintassistant, R.id.hintpatreg, R.id.hintmedicine, R.id.hintdp, R.id.lineardoctor);
        // Nothing in that set appears for the assistant: no tour and no doctor grid.
        assertEquals(new HashSet<Integer>(), seen);
        shown(assistant, VISIBLE, R.id.linearassistant);

        Intent next = signIn(DOC, PW, "English");
        Home first = firstLaunch(next, seen, hints);
        // All five doctor hints appeared at some point, and the tour cleared the my_first_time
        // flag in the "Home" preferences.
        assertEquals(hints.length, seen.size());
        assertFalse(first.getSharedPreferences("Home", 0).getBoolean("my_first_time", true));
        shown(first, GONE, hints);
        shown(first, VISIBLE, R.id.lineardoctor);

        // A second Home built from the same Intent reads the cleared flag, so no tour starts and
        // the grid shows at once.
        Home second = Robolectric.buildActivity(Home.class, next).setup().get();
        shown(second, GONE, R.id.hintpage);
        shown(second, VISIBLE, R.id.lineardoctor);
    }

    @Test
    public void helpPopupShowsTextHelpReplaysTheTourAndCloses() throws Exception {
        Home home = home(DOC, PW);
        // A click on the hint overlay dismisses it.
        home.findViewById(R.id.hintpage).performClick();
        shown(home, GONE, R.id.hintpage);

        PopupWindow menu = helpMenu(home);
        // The text option closes the menu and opens a second popup that shows HomepageText, which
        // its exit button closes.
        menu.getContentView().findViewById(R.id.text).performClick();
        assertFalse(menu.isShowing());
        PopupWindow text = latestPopup();
        assertEquals(str(R.string.HomepageText), ((TextView) text.getContentView().findViewById(R.id.text)).getText().toString());
        text.getContentView().findViewById(R.id.exit).performClick();
        assertFalse(text.isShowing());

        menu = helpMenu(home);
        // The video option closes the menu and replays the tour: the hint page returns and both
        // grids are hidden.
        menu.getContentView().findViewById(R.id.video).performClick();
        assertFalse(menu.isShowing());
        shown(home, VISIBLE, R.id.hintpage);
        shown(home, GONE, R.id.lineardoctor, R.id.linearassistant);

        menu = helpMenu(home);
        menu.getContentView().findViewById(R.id.exit).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void logoutAndBackPressAskBeforeOpeningLoginAndClosingHome() throws Exception {
        // Both triggers, the logout button and back press, must ask the same confirmation
        // question.
        for (boolean back : new boolean[] {false, true}) {
            Home home = home(DOC, PW);
            Runnable ask = back ? home::onBackPressed : () -> home.findViewById(R.id.logout).performClick();
            // NEGATIVE is tried before POSITIVE on the same Home, because POSITIVE finishes the
            // activity.
            for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
                ask.run();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(dialog.isShowing());
                assertEquals(str(R.string.Are_You_Sure), shadowOf(dialog).getMessage().toString());
                dialog.getButton(button).performClick();
                // The main looper is idled so the button's dismissal and its follow-up work run
                // before the asserts.
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(dialog.isShowing());
                if (button == BUTTON_NEGATIVE) {
                    assertNull(shadowOf(home).getNextStartedActivity());
                } else {
                    assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
                }
                // Home is finishing only after POSITIVE; NEGATIVE leaves it open and starts
                // nothing.
                assertEquals(button == BUTTON_POSITIVE, home.isFinishing());
            }
        }
    }

    /**
     * images and screens are parallel arrays: clicking images[i] must start screens[i], and that
     * screen must show an action bar.
     */
    static void opens(Home home, int[] images, Class<?>... screens) {
        for (int i = 0; i < images.length; i++) {
            home.findViewById(images[i]).performClick();
            start(home, screens[i]);
        }
    }

    @Test
    public void gridImagesOpenTheirScreens() throws Exception {
        opens(home(DOC, PW), new int[] {R.id.admin, R.id.patreg, R.id.assitantreg, R.id.addmedicine, R.id.reports, R.id.docpad},
                Admin.class, Patient.class, Assistent_Registration.class, Medicine.class, Reports.class, DoctorPad.class);
        // The assistant grid uses its own image ids and opens a different set of screens, with
        // Reports shared with the doctor.
        opens(assistant(), new int[] {R.id.patreg_assistant, R.id.appointment, R.id.addmedicine_assistant, R.id.reports_assistant},
                Pat_Registeration.class, Appointment.class, AddMedicine.class, Reports.class);
    }

    static void drawer(Home home, Class<?>... screens) {
        // The drawer is opened and a menu key-down is sent to the decor view before its entries
        // are counted.
        ListView list = home.findViewById(R.id.list_slidermenu);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(list);
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)); // menu key
        assertEquals(screens.length, list.getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each row view is built through the adapter, so clicks do not depend on rows having
            // been laid out.
            View row = list.getAdapter().getView(i, null, list);
            list.performItemClick(row, i, i);
            AppCompatActivity screen = start(home, screens[i]);
            // The opened screen's title must equal the text of the row that was clicked, and Home
            // must be finishing after each click.
            assertEquals(((TextView) row.findViewById(R.id.title)).getText().toString(), screen.getTitle().toString());
            assertTrue(home.isFinishing());
        }
    }

    @Test
    public void drawerListsTheEntriesOfTheRoleAndOpensTheirScreens() throws Exception {
        // The doctor's drawer has 13 entries in this order, the assistant's has 5, and each list
        // count must match exactly.
        drawer(home(DOC, PW), Pat_Registeration.class, AddMedicine.class, DoctorPad.class, Patience_Details.class,
                ViewMedicine.class, Appointment.class, Admin.class, User_Registeration.class, AssistantList.class,
                MonthlyIncome.class, MedicineBarChart.class, MonthlyIncomePieChart.class, MedicinePieChart.class);
        drawer(assistant(), Pat_Registeration.class, AddMedicine.class, Patience_Details.class, ViewMedicine.class,
                Appointment.class);
    }

    @Test
    public void assistantRegistrationOpensAddAssistantAndAssistantList() throws Exception {
        Home home = home(DOC, PW);
        home.findViewById(R.id.assitantreg).performClick();
        // The registration screen is started from Home's Intent, and its two icons must in turn
        // open User_Registeration and AssistantList.
        AppCompatActivity registration = start(home, Assistent_Registration.class);
        registration.findViewById(R.id.addassistenticon).performClick();
        start(registration, User_Registeration.class);
        registration.findViewById(R.id.viewassistenticon).performClick();
        start(registration, AssistantList.class);
    }
}
