/*
 * Full-screen activity that plays one SVGA gift animation and then closes itself. onMyCreate sets
 * the layout and window style. initViews reads the animation name from the svgaName intent extra,
 * decodes it through SVGAParser's cache-key lookup and starts playback on success. A decode error
 * finishes the activity. When playback ends, the screen closes through the base back handling,
 * because the overridden onBackPressed ignores the back key.
 */
package com.zentafen.interact.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.interact.R;
import com.zentafen.library.activity.BaseActivity;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.jetbrains.annotations.NotNull;

/**
 * The screen is opened by this ARouter path.
 */
@Route(path = "/interact/GiftPlayActivity")
public class GiftPlayActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏黑色字体
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {

        super.setContentView(R.layout.activity_gift_play);

        // 设置window样式
        activityDialogStyle();

        return true;
    }

    private void activityDialogStyle() {

        // 全屏显示
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // 居中显示
        super.getWindow().setGravity(Gravity.CENTER);

        // 点击空白不消失
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {

        SVGAImageView svgaImageView = super.findViewById(R.id.activity_gift_play_svg_iv);

        // A missing extra yields null, which is passed straight to the decoder.
        String svgaName = super.getIntent().getStringExtra("svgaName");

        SVGAParser parser = new SVGAParser(this);

        parser._decodeFromCacheKey(svgaName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                // Playback begins only after decoding succeeds, inside the parser's completion
                // callback.
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {

                // 解析失败，直接关闭界面
                GiftPlayActivity.this.finish();
            }
        });

        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // This calls the superclass back handling directly, because this class's
                // onBackPressed does nothing. It is the path that closes the screen once the
                // animation finishes.
                GiftPlayActivity.super.onBackPressed();
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percent) {

            }
        });

    }

    @Override
    protected void onDelayClick(View v) {

    }

    /**
     * Leaving this empty means the back key cannot interrupt playback; only a decode error or the
     * end of the animation closes the screen.
     */
    @Override
    public void onBackPressed() {
        // 播放期间屏蔽返回键，播放结束后再关闭
    }
}
