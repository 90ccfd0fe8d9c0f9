/*
 * Starts Glide image loads and file downloads for a Fragment or an Activity, and returns without
 * doing anything when the fragment is detached or the activity is destroyed. Glide.with ties each
 * request to that host's lifecycle. The load overloads put the image into the given ImageView,
 * optionally with a fallback drawable. downloadOnly fetches the image into Glide's disk cache and
 * hands the cached File to an optional listener.
 */
package com.elsalia.android.fenzi_core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ImageManager {

    public static void load(@NonNull Fragment fragment, @NonNull String url, @NonNull ImageView into) {
        // If the fragment is detached, the method returns before Glide is called, and the view
        // keeps whatever it showed before.
        if (fragment.isDetached()) {
            return;
        }

        Glide.with(fragment)
                .load(url)
                .into(into);
    }

    public static void downloadOnly(Fragment fragment, @NonNull String url,
                                    @Nullable DownloadOnlyListener listener) {
        if (fragment.isDetached()) {
            return;
        }

        Glide.with(fragment)
                .downloadOnly()
                .load(url)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        if (listener != null) {
                            listener.onResourceReady(resource);
                        }
                    }

                    // The target keeps no reference to the File, so there is nothing to release
                    // when Glide clears the load.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    public static void load(@NonNull Fragment fragment, @NonNull String url,
                            @NonNull ImageView into, int errorRes) {
        if (fragment.isDetached()) {
            return;
        }

        // errorRes is a drawable resource id that Glide shows in the view if the URL fails to
        // load.
        RequestOptions options = new RequestOptions().error(errorRes);
        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(into);
    }

    public static void load(@NonNull Activity activity, @NonNull String url,
                            @NonNull ImageView into, int errorRes) {
        // The Activity overloads check isDestroyed, because Glide refuses to start a load for a
        // destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }

        RequestOptions options = new RequestOptions().error(errorRes);
        Glide.with(activity)
                .load(url)
                .apply(options)
                .into(into);
    }

    public static void load(@NonNull Activity activity, @NonNull String url,
                            @NonNull ImageView into) {
        if (activity.isDestroyed()) {
            return;
        }

        Glide.with(activity)
                .load(url)
                .into(into);
    }

    public interface DownloadOnlyListener {
        void onResourceReady(@NonNull File resource);
    }
}
