/*
 * Dialog that shows a discount offer read from App.saleInfo: the original price struck through,
 * the discounted price and a percentage. Views are filled and wired in onActivityCreated. Confirm
 * starts the play activity with a fixed tag and 0, cancel does nothing more, and both then dismiss
 * the dialog.
 */
package com.zentafen.main.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.application.App;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * 折扣信息弹窗
 */
public class SaleDialog extends DialogFragment {

    private View cancelView, confirmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sale, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        TextView originalPriceTv = view.findViewById(R.id.dialog_sale_original_price_tv);
        TextView discountPriceTv = view.findViewById(R.id.dialog_sale_discount_price_tv);

        // Reads App.saleInfo directly, so it has to be set before this dialog is shown; each price
        // is inserted into its format string.
        originalPriceTv.setText(UIHelper.getString(R.string.original_price_title, App.saleInfo.getOriginalPrice()));
        discountPriceTv.setText(UIHelper.getString(R.string.discount_price_title, App.saleInfo.getDiscountPrice()));
        originalPriceTv.getPaint().setAntiAlias(true); // 抗锯齿
        // setFlags replaces the whole flag set, so anti-aliasing is included in the same mask
        // again; without it the previous line's setting would be lost.
        originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG); // 中划线

        TextView discountTv = view.findViewById(R.id.dialog_sale_discount_tv);
        cancelView = view.findViewById(R.id.dialog_sale_cancel_tv);
        confirmView = view.findViewById(R.id.dialog_sale_now_bt);
        // The text is the rebate times ten with a percent sign appended; for an integer rebate of
        // 8 it reads "80%".
        discountTv.setText(App.saleInfo.getRebate() * 10 + "%");

        initListener();
    }

    private void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Only the buy button launches anything; a click on either view closes the dialog.
            if (v.getId() == R.id.dialog_sale_now_bt) {
                UIHelper.startPlayActivity("Sale_upgrade_success", 0);
            }

            SaleDialog.this.dismissAllowingStateLoss();
        }
    }
}
