package com.lorvovel.aaravsoftware.prescription;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Lists the files of the app's documents folder; ViewDocumentAdapter opens a tapped one in a viewer. */
public class ViewDocument extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_document);

        ArrayList<String> names = new ArrayList<String>(), paths = new ArrayList<String>(), dates = new ArrayList<String>();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // The folder is null when external storage is not available, and listFiles is null when
        // it cannot be read; both give an empty list.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                    paths.add(file.getAbsolutePath());
                    dates.add(df.format(new Date(file.lastModified())));
                }
            }
        }
        ((ListView) findViewById(R.id.documentlist)).setAdapter(new ViewDocumentAdapter(this, names, paths, dates));
    }
}
