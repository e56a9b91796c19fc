package com.lorvovel.aaravsoftware.prescription;

import android.support.v7.app.AppCompatActivity;

/** Stands for a screen of the larger program whose code is not here. */
public class MedicineBarChart extends AppCompatActivity {}
