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

/**
 * Applies styles from the remote config to standard Android text widgets.
 */
public class ConfigUtils {

    /**
     * A null style leaves the view unchanged; a null view is also allowed.
     */
    public static void setFirebaseItemStyle(TextView tv, FirebaseStyleItem title) {

        if(title == null){
            return;
        }

        if (tv != null) {
            tv.setTextColor(LayoutUtils.parseColor(title.color));
            tv.setAlpha(title.alpha);
            tv.setTypeface(LayoutUtils.getTypeface(title.font, tv.getContext()));
            tv.setTextSize(title.fontSize);
            float displayWidth = LayoutUtils.getDisplayWidth(tv.getContext());
            // The configured letter spacing applies only above 500 display width units; narrower
            // displays get a fixed 0.3 spacing.
            if (displayWidth > 500) {
                tv.setLetterSpacing(LayoutUtils.pixelsToEms(title.characterSpacing));
            } else {
                tv.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
            }

            // Alignment values are matched ignoring case; any value other than left, center or
            // right keeps the current alignment.
            if(title.textAlignment!=null) {
                try {
                    if (title.textAlignment.equalsIgnoreCase("left")) {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    }
                    if (title.textAlignment.equalsIgnoreCase("center")) {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    if (title.textAlignment.equalsIgnoreCase("right")) {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like the overload above, but the font size is multiplied by scale (for example 16 × 1.25 =
     * 20); there are no null checks and alignment is not set.
     */
    public static void setFirebaseItemStyle(TextView tv, FirebaseStyleItem title, float scale) {
        tv.setTextColor(LayoutUtils.parseColor(title.color));
        tv.setAlpha(title.alpha);
        tv.setTypeface(LayoutUtils.getTypeface(title.font, tv.getContext()));
        tv.setTextSize(title.fontSize * scale);
        float displayWidth = LayoutUtils.getDisplayWidth(tv.getContext());
        if (displayWidth > 500) {
            tv.setLetterSpacing(LayoutUtils.pixelsToEms(title.characterSpacing));
        } else {
            tv.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
        }
    }

    /**
     * Uses 160 dpi as the baseline; for example 5 dp at 480 dpi gives 5 × 3 = 15 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds a rounded solid background; button_data and its title must not be null.
     */
    public static void setFirebaseItemStyle(Button button, FirebaseStyleSuperItem button_data) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(LayoutUtils.parseColor(button_data.backgroundColor));
        //How much round the corner for button
        gradientDrawable.setCornerRadius(convertDpToPixel(5.0f, button.getContext()));
        button.setBackground(gradientDrawable);

        FirebaseStyleItem title_data = button_data.title;
        button.setTextColor(LayoutUtils.parseColor(title_data.color));
        button.setAlpha(title_data.alpha);
        button.setTypeface(LayoutUtils.getTypeface(title_data.font, button.getContext()));
        button.setTextSize(title_data.fontSize);
        float displayWidth = LayoutUtils.getDisplayWidth(button.getContext());
        if (displayWidth > 500) {
            button.setLetterSpacing(LayoutUtils.pixelsToEms(title_data.characterSpacing));
        } else {
            button.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
        }
    }

    public static void setFirebaseItemStyle(EditText edittext, FirebaseStyleItem text) {
        edittext.setTextColor(LayoutUtils.parseColor(text.color));
        edittext.setAlpha(text.alpha);
        edittext.setTypeface(LayoutUtils.getTypeface(text.font, edittext.getContext()));
        edittext.setTextSize(text.fontSize);
        float displayWidth = LayoutUtils.getDisplayWidth(edittext.getContext());
        if (displayWidth > 500) {
            edittext.setLetterSpacing(LayoutUtils.pixelsToEms(text.characterSpacing));
        } else {
            edittext.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
        }
    }

    public static Float getMenuItemsFontSizeForMamo() {
        return 18f;
    }

    public static Typeface getMenuItemsTypeFaceForMamo(Context context, String fontCase){

        String typefacePath;

        // Any fontCase other than "medium" loads the semibold face; a null fontCase throws.
        if (fontCase.equalsIgnoreCase("medium")) {
            typefacePath = "fonts/moriston_personal_medium.otf";
        } else {
            typefacePath = "fonts/moriston_personal_semibold.otf";
        }
        return Typeface.createFromAsset(context.getAssets(), typefacePath);
    }

    /**
     * Unknown switch names, or missing CleverPush settings, give false.
     */
    public static boolean getSwitchDefaultValue(String switchCase){

        boolean defaultValue = false;

        FirebaseConfigCleverPush cleverPushSettings = App.getFirebaseDataHolder().config.firebaseCleverPushSettings;
        if (cleverPushSettings != null) {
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
