/*
 * Shows a screen with a toolbar and two tappable text labels: one opens User_Registeration and the
 * other opens AssistantList. Each tap starts the next screen without finishing this one, so
 * pressing Back returns here.
 */
package com.lorvovel.aaravsoftware.prescription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class Assistent_Registration extends AppCompatActivity {

    private TextView AddAssistent,ViewAssistent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssistent__registration);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run after setContentView, because findViewById only searches the layout inflated
        // there. It makes the toolbar act as this activity's app bar.
        setSupportActionBar(toolbar);

        AddAssistent=(TextView)findViewById(R.id.addassistenticon);
        ViewAssistent=(TextView)findViewById(R.id.viewassistenticon);

        AddAssistent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Assistent_Registration.this, User_Registeration.class);
                startActivity(i);

            }
        });

        ViewAssistent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Assistent_Registration.this, AssistantList.class);
                startActivity(i);

            }
        });

    }

}
