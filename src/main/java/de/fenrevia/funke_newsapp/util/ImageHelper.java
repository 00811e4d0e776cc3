package de.fenrevia.funke_newsapp.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs through Fresco. A SimpleDraweeView gets the URI; any other ImageView
 * gets the bitmap Fresco's pipeline decodes.
 */
public class ImageHelper {

    /**
     * Only touched on the main thread.
     */
    private static final Map<ImageView, String> REQUESTED_URLS = new WeakHashMap<>();

    public static void setImage(ImageView view, String url) {
        load(view, url, false, false);
    }

    /**
     * Scales the image to fill the view, cutting off what does not fit.
     */
    public static void setImageCropped(ImageView view, String url) {
        load(view, url, true, false);
    }

    /**
     * An empty or null URL clears the view. rounded clips the image to a circle.
     */
    static void load(ImageView view, String url, boolean cropped, boolean rounded) {
        if (view == null) {
            return;
        }
        // A drawee view loads and replaces its own image, so it gets no entry in REQUESTED_URLS.
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            // cropped and rounded only ever set these, never reset them: a view cropped or rounded
            // once stays so on later calls with false.
            if (cropped) {
                draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
            if (rounded) {
                draweeView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            }
            draweeView.setImageURI(url == null || url.isEmpty() ? null : url);
            return;
        }
        if (url == null || url.isEmpty()) {
            // With the entry gone, a load still running for this view drops its result, so it
            // cannot fill the cleared view.
            REQUESTED_URLS.remove(view);
            view.setImageDrawable(null);
            return;
        }
        // As for drawee views, CENTER_CROP is never undone for a view passed here again without
        // cropping.
        if (cropped) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // A recycled view only takes the answer for the URL it asked for last.
        REQUESTED_URLS.put(view, url);
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), view);
        // The executor runs the callbacks on the main thread, which keeps REQUESTED_URLS to one
        // thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Drops results for a URL the view no longer wants, including those arriving after
                // the view was cleared.
                if (bitmap == null || !url.equals(REQUESTED_URLS.get(view))) {
                    return;
                }
                // Fresco recycles its bitmap after this call, so the view gets a copy.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                if (rounded) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), copy);
                    drawable.setCircular(true);
                    view.setImageDrawable(drawable);
                } else {
                    view.setImageBitmap(copy);
                }
            }

            // A failed load leaves the view as it was; nothing is shown and nothing is cleared.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
