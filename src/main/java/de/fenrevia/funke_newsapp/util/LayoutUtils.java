/*
 * Static helpers for Android view styling and screen handling: tinting progress spinners and text,
 * converting between dp, px, sp and em units, toggling the status bar and soft keyboard, coloring
 * the status bar, loading bundled font assets by name, and turning hex colors into gradient
 * backgrounds. No state is kept between calls; each method reads what it needs from the passed
 * Context, View or Activity, or from the system resources. The status bar color helpers read the
 * active flavor configuration. parseColor feeds setGradientBackground and moves a trailing alpha
 * pair to the front, the form Color.parseColor accepts.
 */
package de.fenrevia.funke_newsapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.fenrevia.funke_newsapp.R;

public class LayoutUtils {
    public static void setProgressColor(ProgressBar progressBar) {
        // Tints the indeterminate spinner drawable with the splash spinner color; SRC_IN keeps the
        // drawable's shape and alpha but replaces its color, and the filter is set on the
        // drawable, not on the ProgressBar.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(progressBar.getContext(), R.color.splash_spinner_color), PorterDuff.Mode.SRC_IN);
    }

    public static void setProgressColor(ProgressBar progressBar, int colorResourceId) {
        // colorResourceId is resolved through the context; it is not an ARGB value.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(progressBar.getContext(), colorResourceId), PorterDuff.Mode.SRC_IN);
    }
    public static Drawable getVectorGraphic(int vectorGraphicId, Context c) {
        // Resolving with the context's theme lets theme attributes referenced inside the drawable
        // get values.
        return c.getResources().getDrawable(vectorGraphicId, c.getTheme());
    }

    /**
     * @return the display width in pixels
     */
    public static int getDisplayWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the default display in pixels for the current orientation, so the
        // returned width changes on rotation.
        display.getSize(size);
        return size.x;
    }

    public static void setTextColor(TextView textView, int colorResourceId) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorResourceId));
    }

    public static void setTextColor(TextView textView, String colorHex) {
        // colorHex goes straight to Color.parseColor, so any alpha must lead (#AARRGGBB); strings
        // with trailing alpha need parseColor below, and an unknown format throws
        // IllegalArgumentException.
        textView.setTextColor(Color.parseColor(colorHex));
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a Context's; the cast truncates, e.g. 10 dp at
        // density 2.75 gives 27.5 and returns 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // Truncates the same way: 25 px at density 2.0 gives 12.5 and returns 12, so
        // pxToDp(dpToPx(x)) can come back smaller than x.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font-size setting, so a larger font scale yields fewer
        // sp for the same pixels; e.g. 42 px at scaled density 3.0 gives 14 sp.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    public static void hideStatusBar(Activity act){
        // A null activity is ignored rather than throwing.
        if(act!=null) {
            // Passing FLAG_FULLSCREEN as both value and mask changes only that bit; showStatusBar
            // clears it again.
            act.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    public static void showStatusBar(Activity act){
        if(act!=null) {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideSoftKeyboard(Activity act) {
        if(act!=null) {
            // Check if no view has focus:
            View view = act.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The focused view's window token tells the input method manager which window's
                // keyboard to close; flags 0 hides it unconditionally.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method manager shows the keyboard for the
        // focused view; if focus is refused the keyboard may stay hidden.
        v.requestFocus();
        imm.showSoftInput(v, 0);
    }

    public static void setStatusBarColor(Activity act){
        int statusBarColorId = FlavorConfigurator.Companion.configuration().statusBarColor();
        // The flavor supplies a color resource id, which is turned into an ARGB value here before
        // delegating.
        setStatusBarColor(ContextCompat.getColor(act, statusBarColorId), act);
    }

    /**
     * color must already be an ARGB color; it is passed straight to the window.
     */
    public static void setStatusBarColor(int color, Activity act){
        // Light status bar icons exist from API 23 on; setSystemUiVisibility replaces the decor
        // view's whole visibility flag set with this single flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(FlavorConfigurator.Companion.configuration().useLightStatusBar()) {
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        Window window = act.getWindow();
        // The window must draw system bar backgrounds and must not be translucent for
        // setStatusBarColor to take effect, hence both flag changes before the color is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static Typeface getTypeface(String typefaceName, Context c) {
        // Each call loads a fresh Typeface from the assets folder; unknown names fall back to Open
        // Sans Regular, and a null name makes the string switch throw a NullPointerException.
        switch(typefaceName){
            case "OpenSans-Light":
                return Typeface.createFromAsset(c.getAssets(), "fonts/open_sans_light.ttf");
            case "OpenSans-Regular":
                return Typeface.createFromAsset(c.getAssets(), "fonts/open_sans_regular.ttf");
            case "OpenSans-Semibold":
                return  Typeface.createFromAsset(c.getAssets(), "fonts/open_sans_semibold.ttf");
            case "OpenSans-Bold":
                return Typeface.createFromAsset(c.getAssets(), "fonts/open_sans_bold.ttf");
            case "FiraSans-Thin":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-Thin.ttf");
            case "FiraSans-ThinItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-ThinItalic.ttf");
            case "FiraSans-ExtraLight":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-ExtraLight.ttf");
            case "FiraSans-ExtraLightItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-ExtraLightItalic.ttf");
            case "FiraSans-Light":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-Light.ttf");
            case "FiraSans-LightItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-LightItalic.ttf");
            case "FiraSans-Regular":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-Regular.ttf");
            case "FiraSans-Italic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-Italic.ttf");
            case "FiraSans-Medium":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-Medium.ttf");
            case "FiraSans-MediumItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-MediumItalic.ttf");
            case "FiraSans-SemiBold":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-SemiBold.ttf");
            case "FiraSans-SemiBoldItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-SemiBoldItalic.ttf");
            case "FiraSans-Bold":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-Bold.ttf");
            case "FiraSans-BoldItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-BoldItalic.ttf");
            case "FiraSans-ExtraBold":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-ExtraBold.ttf");
            case "FiraSans-ExtraBoldItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-ExtraBoldItalic.ttf");
            case "FiraSans-Black":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-Black.ttf");
            case "FiraSans-BlackItalic":
                return Typeface.createFromAsset(c.getAssets(), "fonts/FiraSans-BlackItalic.ttf");
            default:
                return Typeface.createFromAsset(c.getAssets(), "fonts/open_sans_regular.ttf");
        }
    }

    public static int parseColor(String colorValue) {
        String result = colorValue;
        //convert alpha value to android-compatible one (position change)
        if(hasAlphaChannel(result)) {
            result = changeAlphaChannelPosition(result);
            return Color.parseColor(result);
        } else
            return Color.parseColor(result);
    }

    public static void setGradientBackground(View view, String startColor, String endColor) {
        int startColorInt = parseColor(startColor);
        int endColorInt = parseColor(endColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A GradientDrawable runs top to bottom by default, so startColor is at the top edge and
        // endColor at the bottom.
        gradientDrawable.setColors(new int[] {startColorInt, endColorInt});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        view.setBackground(gradientDrawable);
    }

    //alpha-hex is expected at the end of the string
    private static String changeAlphaChannelPosition(String colorValue) {
        // Assumes a leading '#' and two trailing alpha digits; everything between them is taken as
        // the RGB part.
        String alphaChannelHex = colorValue.substring(colorValue.length() - 2);
        String webHex = colorValue.substring(1, colorValue.length() - 2);
        return "#" + alphaChannelHex + webHex;
    }

    private static boolean hasAlphaChannel(String colorValue) {
        // Drops the first character, expected to be '#'; a remainder longer than six characters
        // counts as having alpha, and an empty string throws.
        colorValue = colorValue.substring(1);
        int length = colorValue.length();
        if(length > 6) {
            return true;
        } else
            return false;
    }

    public static void setVectorDrawableLeft(TextView textView, int vectorGraphicId, Context c) {
        // Places the drawable at the left of the text at its intrinsic size and clears any top,
        // right and bottom drawables.
        textView.setCompoundDrawablesWithIntrinsicBounds(c.getResources().getDrawable( vectorGraphicId, c.getTheme()), null, null, null);
    }

    public static String removeUnwantedDoubleSlashes(String path) {
        String pathAsHttps = path.substring(0, 8);
        String pathWithoutHttps = path.substring(8);
        // A single non-overlapping pass: "a//b" becomes "a/b", but "a///b" becomes "a//b".
        pathWithoutHttps = pathWithoutHttps.replace("//", "/");
        return pathAsHttps + pathWithoutHttps;
    }

    public static float pixelsToEms(float pixels) {
        // Fixed factor: 16 px gives 0.992 em.
        return (float) (pixels * 0.062);
    }
}
