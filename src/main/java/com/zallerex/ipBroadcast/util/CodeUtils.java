/*
 * Makes a four-character captcha and its picture; the code goes into the static code field, which
 * login compares, so the latest call from any instance wins.
 */
package com.zallerex.ipBroadcast.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * The login captcha. Each createBitmap makes a new random code, keeps it in code and draws it.
 */
public class CodeUtils {
    /**
     * 55 characters: the digits 2 to 9 and the letters without I, O, i, l and o.
     */
    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;

    /**
     * 当前验证码，登录时与输入的验证码比较
     */
    public static String code = "";

    private final SecureRandom mRandom = new SecureRandom();

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[mRandom.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Channels below 150 keep the glyphs dark on the light gray.
            paint.setColor(Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150)));
            // Integer steps of (i*170)/4 put the four glyphs at x = 15, 57, 100 and 142, with the
            // baseline at 56 of 80.
            canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * (WIDTH - 30) / CODE_LENGTH, HEIGHT * 0.7f, paint);
        }
        // The noise lines are drawn after the text so they cross it.
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(mRandom.nextInt(256), mRandom.nextInt(256), mRandom.nextInt(256)));
            canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }
}
