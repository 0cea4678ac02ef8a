package bribetor.open.whatapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * Helpers shared by the screens: sizes scaled from the 1080 x 1920 design, digits of a text and
 * short toasts.
 */
public class MyUtils {

    public static RelativeLayout.LayoutParams getParam(int w, int h, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new RelativeLayout.LayoutParams((metrics.widthPixels * w) / 1080, (metrics.heightPixels * h) / 1920);
    }

    public static String getNumbers(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
