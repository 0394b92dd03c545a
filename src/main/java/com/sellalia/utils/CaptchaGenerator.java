/*
 * Draws a captcha image for a given code on a 120×60 bitmap and can also produce random digit
 * codes, all from one SecureRandom. createCaptchaImage paints a light background, then 100 short
 * noise lines in a middle tone, then each character in a darker colour. Each character gets its
 * own size and rotation, with the values drawn through randomColor, randomInRange and textHeight.
 */
package com.sellalia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.security.SecureRandom;
import java.util.Random;

public class CaptchaGenerator {
    Random random = new SecureRandom();

    /**
     * Create and return a BitmapDrawable of the authCode
     *
     * @param authCode the auth Code
     * @return BitmapDrawable
     */
    public BitmapDrawable createCaptchaImage(String authCode) {
        int width = 120, height = 60;
        if (authCode == null || authCode.length() == 0)
            throw new IllegalArgumentException("authCode must be > 0");

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // 填充整个图片
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(randomColor(200, 250));
        canvas.drawRect(0, 0, width, height, paint);

        // 产生100条干扰线
        paint.setColor(randomColor(160, 200));
        for (int i = 0; i < 100; i++) {
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            int xl = random.nextInt(15);
            int yl = random.nextInt(15);
            canvas.drawLine(x, y, x + xl, y + yl, paint);
        }

        // 生成验证码
        int len = authCode.length();
        // The width is split into len + 1 slots and each character is centred in slot i. For
        // example, four characters give unitW 24 and x positions 12, 36, 60 and 84.
        int unitW = width / (len + 1);
        Matrix matrix = new Matrix();
        for (int i = 0; i < len; i++) {
            char c = authCode.charAt(i);
            paint.setColor(randomColor(20, 130));
            paint.setTextSize(randomInRange(30, 40));
            // setRotate replaces the previous matrix, so each character gets its own angle from
            // -30 to 29 degrees about the centre (60, 30) and the angles do not add up.
            matrix.setRotate(randomInRange(-30, 30), 60, 30);
            canvas.setMatrix(matrix);
            // Shift binds looser than +, so the baseline is (height + textHeight) / 2 - 5.
            canvas.drawText(String.valueOf(c), unitW * i + (unitW >> 1), (height + textHeight(paint) >> 1) - 5, paint);
        }

        return new BitmapDrawable(bitmap);
    }

    // text height include the padding and font
    private int textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // metrics.top is negative, so descent - top spans from the top of the font box to the
        // bottom of descenders; 2 more is added as padding.
        return (int) Math.ceil(metrics.descent - metrics.top) + 2;
    }

    /**
     * 随机在范围内返回int
     */
    private int randomInRange(int min, int max) {
        // Returns a value from min to max - 1. max must exceed min, or nextInt throws
        // IllegalArgumentException.
        return random.nextInt(max - min) + min;
    }


    /**
     * 随机在范围内返回color
     */
    private int randomColor(int min, int max) {
        // Only the upper end is clamped to 255. Each channel is drawn on its own from min to max -
        // 1, so min must stay below max after clamping.
        if (min > 255) min = 255;
        if (max > 255) max = 255;

        int r = min + random.nextInt(max - min);
        int g = min + random.nextInt(max - min);
        int b = min + random.nextInt(max - min);
        return Color.argb(255, r, g, b);
    }

    /**
     * randomly select number
     *
     * @param len number of digits
     * @return the digits, or null if len < 1
     */
    public String randomDigits(int len) {
        if (len < 1) return null;

        String[] digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        StringBuffer sb = new StringBuffer();
        // Each digit is picked independently, so repeated digits can occur.
        for (int i = 0; i < len; i++)
            sb.append(digits[random.nextInt(digits.length)]);

        return sb.toString();
    }
}
