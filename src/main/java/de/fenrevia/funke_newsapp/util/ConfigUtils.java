/*
 * Static helpers that apply remotely configured style items to text views, buttons and edit texts:
 * colour, alpha, font, size and letter spacing. The class also offers a dp-to-pixel conversion,
 * fixed menu font choices, and switch defaults read from the remote config. The styling overloads
 * share one rule. On displays wider than 500, as LayoutUtils measures them, the configured
 * character spacing is used; otherwise a fixed 0.3 is converted to ems. Only the two-argument
 * TextView overload checks for null input and applies text alignment.
 */
package de.fenrevia.funke_newsapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSuperItem;

public class ConfigUtils {

    /**
     * Does nothing when style or tv is null, so callers may pass optional config items.
     */
    public static void setFirebaseItemStyle(TextView tv, FirebaseStyleItem style) {

        if(style == null){
            return;
        }

        if (tv != null) {
            tv.setTextColor(LayoutUtils.parseColor(style.color));
            tv.setAlpha(style.alpha);
            tv.setTypeface(LayoutUtils.getTypeface(style.font, tv.getContext()));
            tv.setTextSize(style.fontSize);
            float displayWidth = LayoutUtils.getDisplayWidth(tv.getContext());
            // Narrow screens ignore the configured spacing. At a width of 400 the text gets
            // pixelsToEms(0.3); at 800 it gets style.characterSpacing.
            if (displayWidth > 500) {
                tv.setLetterSpacing(LayoutUtils.pixelsToEms(style.characterSpacing));
            } else {
                tv.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
            }

            // Matching ignores case. Values other than left, center or right leave the alignment
            // unchanged. Left and right map to start and end, so they mirror in right-to-left
            // layouts.
            if(style.textAlignment!=null) {
                try {
                    if (style.textAlignment.equalsIgnoreCase("left")) {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    }
                    if (style.textAlignment.equalsIgnoreCase("center")) {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    if (style.textAlignment.equalsIgnoreCase("right")) {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same styling as the overload above, with the font size multiplied by scale: fontSize 16 and
     * scale 1.25 give 20. It has no null checks and no alignment handling.
     */
    public static void setFirebaseItemStyle(TextView tv, FirebaseStyleItem style, float scale) {
        tv.setTextColor(LayoutUtils.parseColor(style.color));
        tv.setAlpha(style.alpha);
        tv.setTypeface(LayoutUtils.getTypeface(style.font, tv.getContext()));
        tv.setTextSize(style.fontSize * scale);
        float displayWidth = LayoutUtils.getDisplayWidth(tv.getContext());
        if (displayWidth > 500) {
            tv.setLetterSpacing(LayoutUtils.pixelsToEms(style.characterSpacing));
        } else {
            tv.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline: 5 dp at 480 dpi gives 5 * 480 / 160
        // = 15 pixels.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds a rounded solid background; buttonStyle and its title must not be null.
     */
    public static void setFirebaseItemStyle(Button button, FirebaseStyleSuperItem buttonStyle) {

        // A new drawable per call gives the button a solid rounded rectangle in the configured
        // background colour; the button text then takes the title item's style.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(LayoutUtils.parseColor(buttonStyle.backgroundColor));
        //How much round the corner for button
        gradientDrawable.setCornerRadius(convertDpToPixel(5.0f, button.getContext()));
        button.setBackground(gradientDrawable);

        FirebaseStyleItem titleStyle = buttonStyle.title;
        button.setTextColor(LayoutUtils.parseColor(titleStyle.color));
        button.setAlpha(titleStyle.alpha);
        button.setTypeface(LayoutUtils.getTypeface(titleStyle.font, button.getContext()));
        button.setTextSize(titleStyle.fontSize);
        float displayWidth = LayoutUtils.getDisplayWidth(button.getContext());
        if (displayWidth > 500) {
            button.setLetterSpacing(LayoutUtils.pixelsToEms(titleStyle.characterSpacing));
        } else {
            button.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
        }
    }

    public static void setFirebaseItemStyle(EditText edittext, FirebaseStyleItem style) {
        edittext.setTextColor(LayoutUtils.parseColor(style.color));
        edittext.setAlpha(style.alpha);
        edittext.setTypeface(LayoutUtils.getTypeface(style.font, edittext.getContext()));
        edittext.setTextSize(style.fontSize);
        float displayWidth = LayoutUtils.getDisplayWidth(edittext.getContext());
        if (displayWidth > 500) {
            edittext.setLetterSpacing(LayoutUtils.pixelsToEms(style.characterSpacing));
        } else {
            edittext.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
        }
    }

    /**
     * A fixed value, not read from the config.
     */
    public static Float getMenuItemsFontSizeForMamo() {
        return 18f;
    }

    public static Typeface getMenuItemsTypeFaceForMamo(Context context, String fontCase){

        String typefacePath;

        // Ignores case; any value other than "medium" selects the semibold asset, and fontCase
        // must not be null.
        if (fontCase.equalsIgnoreCase("medium")) {
            typefacePath = "fonts/moriston_personal_medium.otf";
        } else {
            typefacePath = "fonts/moriston_personal_semibold.otf";
        }
        return Typeface.createFromAsset(context.getAssets(), typefacePath);
    }

    public static boolean getSwitchDefaultValue(String switchCase){

        // Stays false when the push settings are missing or when the key matches neither case.
        boolean defaultValue = false;

        FirebaseConfigCleverPush cleverPushSettings = App.getFirebaseDataHolder().config.firebaseCleverPushSettings;
        if (cleverPushSettings != null) {
            // One key returns the push switch default and the other the analytics switch default;
            // a switch on a null String throws.
            switch (switchCase) {
                case "cleverpush":
                    defaultValue = cleverPushSettings.defaultCleverPushSwitchState;
                    break;
                case "googleAndFirebaseAnalytics":
                    defaultValue = cleverPushSettings.defaultFirebaseSwitchState;
                    break;
            }
        }
        return defaultValue;
    }
}
