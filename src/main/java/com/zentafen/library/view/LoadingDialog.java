/*
 * Dialog fragment that plays a loading animation on a transparent window and stops the animation
 * when dismissed through dismissAllowingStateLoss.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.zentafen.library.R;

public class LoadingDialog extends DialogFragment {

    private LottieAnimationView lottieView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        // Clears the window background so only the layout's own content is drawn.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle bundle = super.getArguments();
        boolean isTransparent = false;
        if(bundle != null){
            // The optional isTransparent argument defaults to false when absent. When true, it
            // removes the dimming behind the dialog so the screen underneath keeps its full
            // brightness.
            isTransparent = bundle.getBoolean("isTransparent", false);
        }
        if(isTransparent){
            super.getDialog().getWindow().setDimAmount(0.0f);
        }
        lottieView = view.findViewById(R.id.dialog_loading_lottie_view);
        lottieView.playAnimation();
        return view;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The animation view is null until onCreateView has run, so a dismiss before that skips
        // cancelling and only closes the dialog.
        if(lottieView != null){
            lottieView.cancelAnimation();
        }
        super.dismissAllowingStateLoss();
    }
}
