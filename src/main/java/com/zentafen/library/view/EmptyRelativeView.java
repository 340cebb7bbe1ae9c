/*
 * Inflates a view that shows one of three states for a data area: a loading animation, a
 * load-failed button or a no-data message. setLoadingType shows the view for the given state and
 * hides the other two; it starts the animation for Loading and stops it for every other state.
 * Clicks on the failed button or on the empty message go through one click handler to the matching
 * registered listener. The empty message can be set from an XML attribute or from a string
 * resource, and both are parsed as HTML.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

public class EmptyRelativeView extends RelativeLayout
{
    private Button loadingFailedView;
    private TextView emptyContentTv;
    private LottieAnimationView lottieView;

    public EmptyRelativeView(Context context)
    {
        super(context);
        init(context, null);
    }

    public EmptyRelativeView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public EmptyRelativeView(Context context, AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }

    public EmptyRelativeView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes)
    {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init(context, attributeSet);
    }

    /**
     * Called from every constructor; the two-argument form passes a null attribute set, so the XML
     * attribute is skipped.
     */
    private void init(Context context, AttributeSet attributeSet)
    {
        LayoutInflater.from(context).inflate(R.layout.data_interaction_item, this, true);

        loadingFailedView = findViewById(R.id.data_interaction_item_loading_failed_view);
        emptyContentTv = findViewById(R.id.data_interaction_item_empty_content_tv);
        lottieView = findViewById(R.id.data_interaction_item_search_loading_view);

        if (attributeSet != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RefreshTask);
            String emptyDesc = typedArray.getString(R.styleable.RefreshTask_empty_data_desc);
            // The layout's own text is replaced only when the attribute holds a non-empty string.
            if (!StringUtils.isEmpty(emptyDesc))
            {
                emptyContentTv.setText(Html.fromHtml(emptyDesc));
            }
        }

        // Passing null falls through to the final branch, so the view starts with all three child
        // views hidden.
        setLoadingType(null);
        initListener();
    }

    public LottieAnimationView getLottieView()
    {
        return lottieView;
    }

    public void setEmptyDesc(int resId)
    {
        // The resource text is parsed as HTML, like the XML attribute.
        String desc = UIHelper.getString(resId);
        emptyContentTv.setText(Html.fromHtml(desc));
    }

    private void initListener()
    {
        // Both views share the same dispatch logic, which tells them apart by view id.
        loadingFailedView.setOnClickListener(new ClickListener());
        emptyContentTv.setOnClickListener(new ClickListener());
    }

    private FailedListener failedListener;
    private EmptyListener emptyListener;

    public interface FailedListener
    {
        /**
         * 加载失败时点击事件
         */
        void failedClick();
    }

    public interface EmptyListener
    {
        /**
         * 无数据时内容点击事件
         */
        void emptyClick();
    }

    /**
     * Replaces both listeners; passing null for either one makes clicks on its view do nothing.
     */
    public void setAllListener(FailedListener failedListener, EmptyListener emptyListener)
    {
        this.emptyListener = emptyListener;
        this.failedListener = failedListener;
    }

    public void setFailedListener(FailedListener failedListener)
    {
        this.failedListener = failedListener;
    }

    public void setEmptyListener(EmptyListener emptyListener)
    {
        this.emptyListener = emptyListener;
    }

    class ClickListener extends NoDoubleClickListener
    {
        @Override
        public void onNoDoubleClick(View view)
        {
            // A click on the failed button goes only to failedListener; a click on the empty
            // message goes only to emptyListener. Either is ignored when its listener is null.
            if (view.getId() == R.id.data_interaction_item_loading_failed_view)// 加载失败
            {
                if (failedListener != null)
                {
                    failedListener.failedClick();
                }
            }
            else if (view.getId() == R.id.data_interaction_item_empty_content_tv)// 无数据
            {
                if (emptyListener != null)
                {
                    emptyListener.emptyClick();
                }
            }
        }
    }

    /**
     * Null and Complete are handled alike: everything is hidden and the animation is stopped.
     */
    public void setLoadingType(RefreshEnum refreshEnum)
    {
        if (refreshEnum == RefreshEnum.Loading)// 加载中
        {
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
            emptyContentTv.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        }
        else if (refreshEnum == RefreshEnum.Failed)// 加载失败
        {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.VISIBLE);
        }
        else if (refreshEnum == RefreshEnum.Empty)// 没有数据
        {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.VISIBLE);
        }
        else// 全部数据加载完毕
        {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        }
    }

    /**
     * Loading, Failed and Empty each show one child view; Complete shows none.
     */
    public enum RefreshEnum
    {
        Loading, Failed, Empty, Complete;
    }

}
