/*
 * Measures perceptual color difference by converting both colors from sRGB to CIE Lab and taking
 * the Euclidean distance, memoising results per ordered color pair in a static map that is never
 * cleared. Also darkens a color by a fixed ratio and applies a color to an activity's action bar,
 * with the darker shade on the status bar.
 */
package com.fenvatec.support;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public final class ColorUtils
{

    private static Map<String, Double> cache = new HashMap<>();

    // Distance in Lab space between color1 and color2
    public static double colorDistance(int color1, int color2)
    {
        // The key keeps argument order, so (a, b) and (b, a) are computed and stored separately
        // though the distance is the same. The distance is taken between rounded int Lab values.
        String cacheKey = color1 + " " + color2;
        Double d = cache.get(cacheKey);

        if (d == null)
        {
            int r1 = Color.red(color1);
            int g1 = Color.green(color1);
            int b1 = Color.blue(color1);
            int r2 = Color.red(color2);
            int g2 = Color.green(color2);
            int b2 = Color.blue(color2);

            int[] lab1 = rgbToLab(r1, g1, b1);
            int[] lab2 = rgbToLab(r2, g2, b2);

            d = Math.sqrt(Math.pow(lab2[0] - lab1[0], 2)
                    + Math.pow(lab2[1] - lab1[1], 2)
                    + Math.pow(lab2[2] - lab1[2], 2));

            cache.put(cacheKey, d);
        }

        return d;
    }

    public static int dimColor(int color)
    {
        // 192/256 scales every channel to three quarters, e.g. red 200 becomes 150; Color.rgb
        // makes the result fully opaque whatever the input alpha was.
        int alpha = 256 - 64;
        return Color.rgb(
                Color.red(color) * alpha / 256,
                Color.green(color) * alpha / 256,
                Color.blue(color) * alpha / 256);
    }

    public static void applyThemeColor(AppCompatActivity activity, int color)
    {
        ActionBar ab = activity.getSupportActionBar();
        // The activity must have a support action bar; a null one throws NullPointerException
        // here.
        ab.setBackgroundDrawable(new ColorDrawable(color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(ColorUtils.dimColor(color));
    }

    private static int[] rgbToLab(int R, int G, int B)
    {
        float r, g, b, X, Y, Z, fx, fy, fz, xr, yr, zr;
        float Ls, as, bs;
        // eps and k are the CIE Lab threshold and slope constants; at or below eps the cube root
        // is replaced by a linear segment.
        float eps = 216.f / 24389.f;
        float k = 24389.f / 27.f;

        float Xr = 0.964221f;  // reference white D50
        float Yr = 1.0f;
        float Zr = 0.825211f;

        // RGB to XYZ
        r = R / 255.f; //R 0..1
        g = G / 255.f; //G 0..1
        b = B / 255.f; //B 0..1

        // assuming sRGB (D65)
        if (r <= 0.04045)
            r = r / 12.92f;
        else
            r = (float) Math.pow((r + 0.055) / 1.055, 2.4);

        if (g <= 0.04045)
            g = g / 12.92f;
        else
            g = (float) Math.pow((g + 0.055) / 1.055, 2.4);

        if (b <= 0.04045)
            b = b / 12.92f;
        else
            b = (float) Math.pow((b + 0.055) / 1.055, 2.4);


        X = 0.43605202f * r + 0.3850816f * g + 0.14308742f * b;
        Y = 0.22249159f * r + 0.71688604f * g + 0.060621485f * b;
        Z = 0.013929122f * r + 0.097097f * g + 0.7141855f * b;

        // XYZ to Lab
        xr = X / Xr;
        yr = Y / Yr;
        zr = Z / Zr;

        if (xr > eps)
            fx = (float) Math.pow(xr, 1 / 3.);
        else
            fx = (float) ((k * xr + 16.) / 116.);

        if (yr > eps)
            fy = (float) Math.pow(yr, 1 / 3.);
        else
            fy = (float) ((k * yr + 16.) / 116.);

        if (zr > eps)
            fz = (float) Math.pow(zr, 1 / 3.);
        else
            fz = (float) ((k * zr + 16.) / 116);

        Ls = (116 * fy) - 16;
        as = 500 * (fx - fy);
        bs = 200 * (fy - fz);

        int[] lab = new int[3];
        // L runs 0..100 and is scaled by 2.55 to 0..255: white (255,255,255) gives X, Y, Z near
        // the D50 white, so fx = fy = fz ≈ 1, L = 100, a = b = 0 and lab[0] = 255, while black
        // gives L = 0.
        lab[0] = (int) (2.55 * Ls + .5);
        lab[1] = (int) (as + .5);
        lab[2] = (int) (bs + .5);
        return lab;
    }
}
