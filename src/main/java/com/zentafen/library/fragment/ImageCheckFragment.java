/*
 * Shows one image, given as a URI string in the fragment arguments, in a zoomable PhotoView loaded
 * by Glide. The fragment listens to its own Glide request. The progress bar and a placeholder
 * ImageView stay up until the request ends. Success hides both, while failure swaps in an error
 * image and hides only the progress bar.
 */
package com.zentafen.library.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.zentafen.library.R;
import com.zentafen.library.application.App;

/**
 * 图片查看fragment
 */
public class ImageCheckFragment extends NormalBaseFragment implements RequestListener<Drawable> {

    private PhotoView photoView;

    private ProgressBar progressBar;

    /**
     * Placeholder view shown over the photo; it gets the error image on failure and is hidden on
     * success.
     */
    private ImageView defaultIv;

    private String resourceUri;

    private boolean isLoaded;

    /**
     * The fragment must be created here, since initViews reads the URI back from the arguments
     * under this same key.
     */
    public static ImageCheckFragment newInstance(String uri){
        ImageCheckFragment fragment = new ImageCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resourceUri",uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_check, container, false);
    }

    @Override
    protected void initViews(View root) {
        resourceUri = super.getArguments().getString("resourceUri");
        photoView = root.findViewById(R.id.fragment_image_check_iv);
        progressBar = root.findViewById(R.id.fragment_image_check_pr);
        defaultIv = root.findViewById(R.id.fragment_image_check_loading_iv);
        // The request starts as soon as the views exist rather than in loadData, so the image
        // loads even if the page is never reported visible.
        Glide.with(App.mContext).load(resourceUri).listener(this).into(photoView);
    }

    @Override
    protected void loadData() {
        if (!isLoaded) {
            isLoaded = true;
        }
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        defaultIv.setImageResource(R.mipmap.default_photo_error);
        progressBar.setVisibility(View.GONE);
        // Returning false lets Glide go on with its default handling of the failure.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        defaultIv.setVisibility(View.GONE);
        return false;
    }
}
