package de.fenrevia.funke_newsapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not part of the plain test run: mvn -B test -Dtest=Start): starts the news backend
 * stand-in, launches the app as a phone would under Robolectric, passes the first run as a user
 * (accepts the consent layer, confirms the push channels), runs until the first ressort's teasers
 * are loaded, then prints the shown texts top to bottom and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h820dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the launch, so the app's first requests at start reach it.
        AppHost.startBackend();
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.passFirstRun(app, true);
        // The result is not checked: once the 30000 limit passes without teasers, the texts and
        // the screenshot are still written.
        AppHost.runUntil(() -> firstRessortLoaded(app.get()), 30000);
        // One more second of run time, so work queued by the first load can finish before the
        // capture.
        AppHost.run(1000);

        View window = app.get().getWindow().getDecorView();
        System.out.println("---- shown on the screen ----");
        for (String text : AppHost.shownTexts(window)) {
            System.out.println(text);
        }
        // Needs a laid-out window, because a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory; under Maven that is the project folder, whose target
        // folder exists after compiling.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: " + png.getAbsolutePath() + " ----");
    }

    /**
     * Both must hold: the shell shows the ressort pager, and its list has an adapter with at least
     * one item.
     */
    private static boolean firstRessortLoaded(MainActivity activity) {
        if (!(AppHost.shellChild(activity) instanceof RessortPagerFragment)) {
            return false;
        }
        View list = AppHost.findShown(activity.getWindow().getDecorView(), R.id.ressort_recyclerview);
        return list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null
                && ((RecyclerView) list).getAdapter().getItemCount() > 0;
    }
}
