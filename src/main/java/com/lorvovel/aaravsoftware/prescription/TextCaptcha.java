package com.lorvovel.aaravsoftware.prescription;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.security.SecureRandom;

/** Captcha of random digits and letters drawn as dark text on a light bitmap. */
public class TextCaptcha extends Captcha {

    public enum TextOptions { NUMBERS_AND_LETTERS }

    /**
     * Look-alike characters (0/O, 1/I/l) are left out. The answer is compared case-sensitively.
     */
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    public TextCaptcha(int width, int height, int length, TextOptions opt) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        answer = sb.toString();

        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.rgb(240, 240, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(40, 40, 40));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Each character gets an equal slot across the width, centred in it.
        float slot = (float) width / Math.max(length, 1);
        paint.setTextSize(Math.min(height * 0.6f, slot));
        float baseline = (height - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < length; i++) {
            canvas.drawText(String.valueOf(answer.charAt(i)), slot * (i + 0.5f), baseline, paint);
        }
    }
}
