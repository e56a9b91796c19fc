package com.lorvovel.aaravsoftware.prescription;

import android.graphics.Bitmap;

/** A captcha: the picture shown to the user and the text that answers it. */
public abstract class Captcha {

    public Bitmap image;
    public String answer;
}
