/*
 * Creates three empty files and one folder in the app's external documents directory and checks
 * the document list. Only the files are listed, each with its name and modification time. A click
 * on a row opens a viewer Intent chosen by file extension, or no Intent for a type with no viewer.
 */
package com.lorvovel.aaravsoftware.prescription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewDocumentTest {

    @Test
    public void listsDocumentsAndOpensEachInTheViewerForItsType() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        String[] names = {"notes.txt", "report.pdf", "scan.JPG"};
        for (String name : names) {
            File file = new File(dir, name);
            assertTrue(file.createNewFile());
            // GregorianCalendar months count from 0, so 0 is January; rows must show this time in
            // the day-month-year hour:minute form asserted below.
            assertTrue(file.setLastModified(new GregorianCalendar(2024, 0, 15, 9, 30).getTimeInMillis()));
        }
        // The folder must not be listed: the row count equals the three file names.
        assertTrue(new File(dir, "folder").mkdir());
        ViewDocument activity = Robolectric.buildActivity(ViewDocument.class).setup().get();
        ListView list = activity.findViewById(R.id.documentlist);
        // populateItems makes the ListView create its child rows so getChildAt works.
        shadowOf(list).populateItems();
        assertEquals(names.length, list.getChildCount());
        String[] types = {null, "application/pdf", "image/*"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.documentname)).getText().toString());
            assertEquals("15-01-2024 09:30", ((TextView) list.getChildAt(i).findViewById(R.id.docdate)).getText().toString());
            list.getChildAt(i).performClick();
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            if (types[i] == null) {
                assertNull(viewer);
            } else {
                assertEquals(Intent.ACTION_VIEW, viewer.getAction());
                // The viewer gets a file Uri for the same file in the same directory.
                assertEquals(Uri.fromFile(new File(dir, names[i])), viewer.getData());
                assertEquals(types[i], viewer.getType());
            }
        }
    }
}
