/*
 * Shows a course's introduction image from a URL passed as a fragment argument. initData downloads
 * the image to a file and, once it is ready, hands it to a SubsamplingScaleImageView as a file
 * Uri. That view lets a large image be zoomed and panned. Missing arguments or a URL that
 * ObjectHelper.isIllegal rejects leave the view empty.
 */
package com.elsalia.android.course.common;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.BaseFragment;
import com.elsalia.android.fenzi_core.ImageManager;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.io.File;

public class CourseIntroduceFragment extends BaseFragment {

    private static final String KEY_URL = "url";

    private SubsamplingScaleImageView ivIntroduce;

    public static CourseIntroduceFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        CourseIntroduceFragment fragment = new CourseIntroduceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_course_introduce;
    }


    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        ivIntroduce = rootView.findViewById(R.id.iv_course_introduce);
    }

    @Override
    public void initData() {
        super.initData();
        if (getArguments() == null) {
            return;
        }
        String url = getArguments().getString(KEY_URL);
        if (ObjectHelper.isIllegal(url)) {
            return;
        }

        // The image is fetched to a local file rather than set as a bitmap because the scale view
        // is given an ImageSource built from a Uri. The view is only filled when the callback
        // delivers the file.
        ImageManager.downloadOnly(this, url, new ImageManager.DownloadOnlyListener() {
            @Override
            public void onResourceReady(@NonNull File resource) {
                ivIntroduce.setImage(ImageSource.uri(Uri.fromFile(resource)));
            }
        });

    }
}
