/*
 * Shows a dialog-style upgrade screen that binds to the Google Play in-app billing service,
 * fetches subscription details for three plans and lets the user buy one. Creation starts the
 * binding, and a 200 ms poll waits for it. An AsyncTask then fetches SKU details off the main
 * thread and fills three plan cards, and each card's view tag holds the PayInfo to buy. Submit
 * launches the purchase intent for the selected card, and onActivityResult passes the returned
 * purchase data to SystemPresenter, whose answer arrives in findDataCallBack. A sale flag, built
 * from App.saleInfo and a stored start time, changes the SKU set, the title, the discount tag, the
 * default selection and a countdown.
 */
package com.zentafen.pay.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.SendEmailUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.adapter.UpgradeBannerAdapter;
import com.zentafen.pay.entity.OrderSubInfo;
import com.zentafen.pay.entity.PayInfo;
import com.zentafen.pay.entity.UpgradeBannerInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own IBaseView, so presenter results come back through findDataCallBack.
 */
public class GooglePayActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView {

    /**
     * Request code passed to startIntentSenderForResult; onActivityResult only handles results
     * that carry this code.
     */
    private static final int GOOGLE_PLAY_PAY_CODE = 60060;

    /**
     * Holds the three plan cards and two spacers; the selection state and tags of its children
     * decide what submit buys.
     */
    private LinearLayout commodityLayout;
    private String sourceIndex, eventName;
    /**
     * SKU details keyed by product id from the last query; null until the query finishes, and set
     * to null when it fails.
     */
    private HashMap<String, PayInfo> payInfoMaps;
    private Banner<UpgradeBannerInfo, UpgradeBannerAdapter> upgradeBanner;
    private TextView downTimeTv, titleTv;
    private View submitView, cancelView;
    /**
     * Only created when a sale countdown is shown; onDestroy cancels it if present.
     */
    private CountDownTimer countDownTimer;
    /**
     * Computed once on creation; decides which SKU list is queried, the discount tag and which
     * card starts selected.
     */
    private boolean isSale;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_google_play);
        // isSale must be set before getOff, initSaleView, initCommodity and getSkus read it, or
        // they all treat the screen as non-sale.
        isSale = findSaleStatus();
        activityDialogStyle();
        // Binding starts here; mServiceConn fills mService later, and timerCheckService waits for
        // that.
        startPayService();
        return true;
    }

    private void activityDialogStyle() {
        // Stretches the window to full size and centres it; taps outside the content do not close
        // it.
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        super.setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        commodityLayout = super.findViewById(R.id.activity_google_play_commodity_layout);
        // Both values come from the query of the launching intent's data Uri, so that Uri must be
        // present; a missing sourceIndex is null, which findUBannerInfos treats as the default
        // order.
        sourceIndex = super.getIntent().getData().getQueryParameter("sourceIndex");
        eventName = super.getIntent().getData().getQueryParameter("eventName");
        upgradeBanner = super.findViewById(R.id.activity_google_play_banner_view);
        downTimeTv = super.findViewById(R.id.activity_google_play_down_time_tv);
        submitView = super.findViewById(R.id.activity_google_play_submit_bt);
        cancelView = super.findViewById(R.id.activity_google_play_cancel_bt);
        titleTv = super.findViewById(R.id.activity_google_play_title_tv);
        // Banner and cards are built before any price is known, so the cards show placeholder text
        // until searchAvailableCommodities replaces it.
        initUpgradeBanner(upgradeBanner, findUBannerInfos());
        initCommodity(findUpgradeInfos());
        initSaleView();
        timerCheckService();
    }

    /**
     * Discount percentage for the UI: the sale rebate times ten, e.g. a rebate of 3 gives 30,
     * shown as 30%; 0 outside a sale. isSale is only true when App.saleInfo was non-null.
     */
    private int getOff() {
        return isSale ? App.saleInfo.getRebate() * 10 : 0;
    }

    /**
     * Acts only during a sale with a nonzero discount: recolours the title, fills it with the
     * discount text as HTML, and shows a countdown for what is left of the sale window.
     */
    private void initSaleView() {
        if (isSale) {
            int off = getOff();
            if (off == 0) return;
            String offTxt = off + "%";
            titleTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorPrimary));
            String title = UIHelper.getString(R.string.lab_sale_upgrade_premium_member, offTxt);
            long startTime = Tools.getLongData("SaleStartTime");
            titleTv.setText(Html.fromHtml(title));
            // Repeats the window check from findSaleStatus: the time since the stored start must
            // be strictly between 0 and 14,400,000 ms, which is four hours.
            long dValue = System.currentTimeMillis() - startTime;
            if (dValue > 0 && dValue < 14400000) {
                downTimeTv.setVisibility(View.VISIBLE);
                // Counts down the rest of the four hours, ticking each second; e.g. 3,600,000 ms
                // elapsed leaves 10,800,000 ms, passed to Tools.formatDateTime as 10,800 seconds.
                countDownTimer = new CountDownTimer(14400000 - dValue, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        downTimeTv.setText(Tools.formatDateTime(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        UIHelper.log("促销倒计时已结束。");
                    }
                };
                countDownTimer.start();
            } else {
                downTimeTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 是否处于促销状态
     */
    private boolean findSaleStatus() {
        // True only when App.saleInfo exists, reports a sale, and the stored SaleStartTime lies
        // less than four hours in the past; a start time in the future or exactly now gives false.
        boolean isSale = false;
        if (App.saleInfo != null && App.saleInfo.isSale()) {
            long startTime = Tools.getLongData("SaleStartTime");
            long dValue = System.currentTimeMillis() - startTime;
            if (dValue > 0 && dValue < 14400000) isSale = true;
        }
        return isSale;
    }

    /**
     * Polls every 200 ms until the binding has delivered mService, then runs the SKU query once
     * and stops rescheduling; it keeps rescheduling itself for as long as mService is null.
     */
    private void timerCheckService() {
        // A no-argument Handler uses the looper of the calling thread, so the checks run on the
        // thread that called timerCheckService.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GooglePayActivity.this.mService != null) {
                    searchAvailableCommodities();
                } else {
                    mHandler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    /**
     * Set by mServiceConn when the billing service connects and cleared on disconnect; the query,
     * the purchase and onDestroy all read it.
     */
    private IInAppBillingService mService;

    /**
     * Turns the raw binder into the billing AIDL interface; ServiceConnection callbacks arrive on
     * the main thread.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    private void startPayService() {
        // Binds to the Play Store package by name with the billing bind action; BIND_AUTO_CREATE
        // starts the service if it is not running.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        super.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }


    /**
     * 进行商品查询
     */
    private void searchAvailableCommodities() {
        // Runs on the thread pool so the binder call in doInBackground stays off the main thread;
        // onPreExecute and onPostExecute run on the main thread before and after it.
        new AsyncTask<String, String, HashMap<String, PayInfo>>() {
            // The SKU list is fixed when the task is created, so isSale and App.saleInfo are read
            // only once per query.
            final String[] skus = this.getSkus();

            // During a sale, uses the product ids from App.saleInfo only if there are exactly six,
            // otherwise the pro SKU resource list; outside a sale, uses the sub SKU resource list.
            // Each resource is a comma-separated string split into an array.
            private String[] getSkus() {
                String[] skus = UIHelper.getString(R.string.google_play_pro_skus).split(",");
                String[] subSkus = UIHelper.getString(R.string.google_play_sub_skus).split(",");
                if (isSale) {
                    if (App.saleInfo != null) {
                        String[] tempSkus = App.saleInfo.getProductIds();
                        if (tempSkus != null && tempSkus.length == 6) {
                            skus = tempSkus;
                        }
                    }
                    return skus;
                } else {
                    return subSkus;
                }
            }

            @Override
            protected void onPreExecute() {
                // Shows the loading dialog; onPostExecute dismisses it on both success and
                // failure.
                showDialog(false);
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, PayInfo> doInBackground(String... params) {
                try {
                    ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Billing API version 3 with item type subs; a RESPONSE_CODE of 0 means
                    // success. Any other code, or any exception such as a null mService or a null
                    // details list, ends in a null result.
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
                    if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                        HashMap<String, PayInfo> tempMap = new HashMap<>();
                        List<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String s : responseList) {
                            // Each details entry is a JSON string parsed into PayInfo and keyed by
                            // its product id, so when an id appears twice the later entry wins.
                            PayInfo info = new Gson().fromJson(s, PayInfo.class);
                            tempMap.put(info.getProductId(), info);
                        }
                        return tempMap;
                    }
                } catch (Exception e) {
                    UIHelper.log("获取Google商品信息失败." + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, PayInfo> map) {
                dismissDialog();
                payInfoMaps = map;
                // A null or empty map leaves the placeholder cards untouched and without tags, so
                // submit then shows the no-pay-info toast.
                if (payInfoMaps != null && payInfoMaps.size() > 0) {
                    // Expects at least three SKUs, in the order one month, three months, six
                    // months, matching the left, centre and right cards.
                    PayInfo month = payInfoMaps.get(skus[0]);
                    PayInfo threeMonth = payInfoMaps.get(skus[1]);
                    PayInfo oneYearMonth = payInfoMaps.get(skus[2]);
                    // With six SKUs, entries 3 to 5 are the ones shown and bought. Each one's
                    // displayed price becomes its introductory price, and the regular price of the
                    // matching entry from 0 to 2 is stored as its original price for the
                    // struck-through average. All six ids must be in the map.
                    if (skus.length == 6) {
                        PayInfo month2 = payInfoMaps.get(skus[3]);
                        PayInfo threeMonth2 = payInfoMaps.get(skus[4]);
                        PayInfo oneYearMonth2 = payInfoMaps.get(skus[5]);
                        month2.setPrice_amount_micros_subs(month.getPrice_amount_micros());
                        month2.setPrice_amount_micros(month2.getIntroductoryPriceAmountMicros());
                        threeMonth2.setPrice_amount_micros_subs(threeMonth.getPrice_amount_micros());
                        threeMonth2.setPrice_amount_micros(threeMonth2.getIntroductoryPriceAmountMicros());
                        oneYearMonth2.setPrice_amount_micros_subs(oneYearMonth.getPrice_amount_micros());
                        oneYearMonth2.setPrice_amount_micros(oneYearMonth2.getIntroductoryPriceAmountMicros());
                        updateCommodity(month2, threeMonth2, oneYearMonth2);
                    } else {
                        updateCommodity(month, threeMonth, oneYearMonth);
                    }
                }
                super.onPostExecute(map);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the placeholder card data shown before prices load: month counts 1, 3 and 6, with ??
     * in the offer and average-price text. Only the one-month card gets the discount tag, and only
     * when getOff is nonzero.
     */
    private List<UpgradeInfo> findUpgradeInfos() {
        List<UpgradeInfo> upgradeList = new ArrayList<>();
        int off = getOff();
        String tag = off == 0 ? null : (off + "% OFF");
        UpgradeInfo monthInfo = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), tag, null, null, UIHelper.getString(R.string.lab_average_price, "??.??"));
        UpgradeInfo threeMonthInfo = new UpgradeInfo(3, UIHelper.getString(R.string.lab_months), UIHelper.getString(R.string.lab_most_popular), UIHelper.getString(R.string.lab_offer, "??") + "%", null, UIHelper.getString(R.string.lab_average_price, "??.??"));
        UpgradeInfo oneYearMonthInfo = new UpgradeInfo(6, UIHelper.getString(R.string.lab_months), UIHelper.getString(R.string.lab_best_value), UIHelper.getString(R.string.lab_offer, "??") + "%", null, UIHelper.getString(R.string.lab_average_price, "??.??"));
        upgradeList.add(monthInfo);
        upgradeList.add(threeMonthInfo);
        upgradeList.add(oneYearMonthInfo);
        return upgradeList;
    }

    /**
     * Turns one PayInfo into card text. Prices arrive in micros and are divided by 1,000,000, and
     * averages are per month, rounded to two places. An original average of 0 becomes null, which
     * makes setCommodityData show the total price instead of a struck-through average.
     */
    private UpgradeInfo getUpgradeInfo(PayInfo payInfo, float monthPrice, int month, int monthTxt, String tag) {

        float originalMonthTotalPriceValue = payInfo.getPrice_amount_micros_subs() / 1000000F;
        float totalPriceValue = payInfo.getPrice_amount_micros() / 1000000F;

        float originalAveragePriceValue = (float) decimalFormat(originalMonthTotalPriceValue / month);
        String originalAveragePrice = originalAveragePriceValue == 0 ? null : payInfo.getPrice_currency_code() + originalAveragePriceValue;
        originalAveragePrice = StringUtils.isEmpty(originalAveragePrice) ? null : UIHelper.getString(R.string.lab_average_price, originalAveragePrice);

        // Price text is the currency code followed by the float; e.g. USD with 23.99 over 3 months
        // is 7.9967, rounded to 8.0, giving USD8.0.
        float averagePriceValue = (float) decimalFormat(totalPriceValue / month);
        String averagePrice = averagePriceValue == 0 ? null : payInfo.getPrice_currency_code() + averagePriceValue;
        averagePrice = StringUtils.isEmpty(averagePrice) ? null : UIHelper.getString(R.string.lab_average_price, averagePrice);

        String offer = null;
        // Offer is the saving against buying single months, rounded up; monthPrice stays in
        // micros, so the ratio has no unit. E.g. a monthPrice of 9,990,000 and a three-month price
        // of 23,990,000 give 23,990,000 / 29,970,000 ≈ 0.8004; 100 − 80.04 = 19.96, and ceil makes
        // it 20, so 20% shows. The one-month card gives 0 and no offer.
        int offerValue = (int) Math.ceil((100 - (payInfo.getPrice_amount_micros() / (monthPrice * month)) * 100));
        if (offerValue > 0) offer = UIHelper.getString(R.string.lab_offer, String.valueOf(offerValue)) + "%";
        return new UpgradeInfo(month, UIHelper.getString(monthTxt), tag, offer, originalAveragePrice, averagePrice);
    }

    /**
     * Fills the three existing cards with real prices, and all three PayInfo arguments must be
     * non-null. The monthly plan's price, in micros, is the baseline for every card's offer
     * percentage.
     */
    public void updateCommodity(PayInfo monthInfo, PayInfo threeMonthInfo, PayInfo oneYearMonthInfo) {
        int off = getOff();
        String tag = off == 0 ? null : (off + "% OFF");
        float monthPrice = monthInfo.getPrice_amount_micros();
        UpgradeInfo monthUpgradeInfo = getUpgradeInfo(monthInfo, monthPrice, 1, R.string.lab_month, tag);
        UpgradeInfo threeMonthUpgradeInfo = getUpgradeInfo(threeMonthInfo, monthPrice, 3, R.string.lab_months, UIHelper.getString(R.string.lab_most_popular));
        UpgradeInfo oneYearMonthUpgradeInfo = getUpgradeInfo(oneYearMonthInfo, monthPrice, 6, R.string.lab_months, UIHelper.getString(R.string.lab_best_value));
        setCommodityData(monthUpgradeInfo, monthInfo, R.id.activity_google_play_left_month_view);
        setCommodityData(threeMonthUpgradeInfo, threeMonthInfo, R.id.activity_google_play_center_month_view);
        setCommodityData(oneYearMonthUpgradeInfo, oneYearMonthInfo, R.id.activity_google_play_right_month_view);
    }

    /**
     * Finds a card by its fixed id and stores the PayInfo in the view tag, which onDelayClick
     * reads to know what to buy.
     */
    private void setCommodityData(UpgradeInfo upgradeInfo, PayInfo merchantInfo, int viewId) {
        View view = commodityLayout.findViewById(viewId);
        view.setTag(merchantInfo);
        TextView googlePlayItemTagTv = view.findViewById(R.id.google_play_item_tag_tv);
        TextView googlePlayItemOfferTv = view.findViewById(R.id.google_play_item_offer_tv);
        TextView googlePlayItemMonthTv = view.findViewById(R.id.google_play_item_month_tv);
        TextView googlePlayItemMonthTxtTv = view.findViewById(R.id.google_play_item_month_txt_tv);
        TextView googlePlayItemAveragePriceTv = view.findViewById(R.id.google_play_item_average_price_tv);
        TextView googlePlayItemOriginalAveragePriceTv = view.findViewById(R.id.google_play_item_original_average_price_tv);

        // With an original average, shows it struck through; setFlags replaces all paint flags
        // with anti-alias plus strike-through. Otherwise the same text view shows the plan total
        // in smaller text, e.g. 23,990,000 micros as the currency code plus 23.99.
        if (!StringUtils.isEmpty(upgradeInfo.getOriginalAveragePrice())) {
            googlePlayItemOriginalAveragePriceTv.getPaint().setAntiAlias(true);
            googlePlayItemOriginalAveragePriceTv.setText(upgradeInfo.getOriginalAveragePrice());
            googlePlayItemOriginalAveragePriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            googlePlayItemOriginalAveragePriceTv.setTextSize(10);
            float val = (float) decimalFormat(merchantInfo.getPrice_amount_micros() / 1000000F);
            String total = merchantInfo.getPrice_currency_code() + val;
            googlePlayItemOriginalAveragePriceTv.setText(UIHelper.getString(R.string.lab_total_price, total));
        }

        googlePlayItemTagTv.setText(upgradeInfo.getTag());
        googlePlayItemOfferTv.setText(upgradeInfo.getOffer());
        googlePlayItemMonthTxtTv.setText(upgradeInfo.getMonthTxt());
        googlePlayItemAveragePriceTv.setText(upgradeInfo.getAveragePrice());
        googlePlayItemMonthTv.setText(String.valueOf(upgradeInfo.getMonth()));

        // An empty tag or offer hides its view but keeps its space, so the cards stay aligned.
        googlePlayItemTagTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getTag()) ? View.INVISIBLE : View.VISIBLE);
        googlePlayItemOfferTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getOffer()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Rounds half up to two decimals; new BigDecimal(double) uses the exact binary value, so a
     * value printed as ending in 5 may still round down.
     */
    private double decimalFormat(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 初始化商品配置列表
     */
    private void initCommodity(List<UpgradeInfo> upgradeInfoList) {
        // Inflates one card per entry, and only the first three get the left, centre and right ids
        // that setCommodityData and the click selection depend on.
        for (int i = 0; i < upgradeInfoList.size(); i++) {
            UpgradeInfo upgradeInfo = upgradeInfoList.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            View googlePlayItemView = LayoutInflater.from(this).inflate(R.layout.google_play_item, null);
            TextView googlePlayItemTagTv = googlePlayItemView.findViewById(R.id.google_play_item_tag_tv);
            TextView googlePlayItemOfferTv = googlePlayItemView.findViewById(R.id.google_play_item_offer_tv);
            TextView googlePlayItemMonthTv = googlePlayItemView.findViewById(R.id.google_play_item_month_tv);
            TextView googlePlayItemMonthTxtTv = googlePlayItemView.findViewById(R.id.google_play_item_month_txt_tv);
            TextView googlePlayItemAveragePriceTv = googlePlayItemView.findViewById(R.id.google_play_item_average_price_tv);
            googlePlayItemTagTv.setText(upgradeInfo.getTag());
            googlePlayItemOfferTv.setText(upgradeInfo.getOffer());
            googlePlayItemMonthTxtTv.setText(upgradeInfo.getMonthTxt());
            googlePlayItemAveragePriceTv.setText(upgradeInfo.getAveragePrice());
            googlePlayItemMonthTv.setText(String.valueOf(upgradeInfo.getMonth()));
            googlePlayItemTagTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getTag()) ? View.INVISIBLE : View.VISIBLE);
            googlePlayItemOfferTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getOffer()) ? View.INVISIBLE : View.VISIBLE);
            commodityLayout.addView(googlePlayItemView);
            googlePlayItemView.setLayoutParams(layoutParams);
            // The one-month card starts selected during a sale, and the three-month card
            // otherwise.
            googlePlayItemView.setSelected((i == (isSale ? 0 : 1)));
            if (i == 0) {
                googlePlayItemView.setId(R.id.activity_google_play_left_month_view);
            } else if (i == 1) {
                googlePlayItemView.setId(R.id.activity_google_play_center_month_view);
            } else if (i == 2) {
                googlePlayItemView.setId(R.id.activity_google_play_right_month_view);
            }

            // After the second card is added, a 10 by 10 spacer goes just before it and another
            // after it, so the final children are card, spacer, card, spacer, card.
            if (i == 1) {
                View groundView = new View(this);
                groundView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                int childCount = commodityLayout.getChildCount();
                commodityLayout.addView(groundView, childCount - 1);

                View groundView2 = new View(this);
                groundView2.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                commodityLayout.addView(groundView2);
            }

            // Selection allows one card at a time: each child is selected only if its id equals
            // the clicked card's id. The spacers have no id, so they always end up deselected.
            googlePlayItemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    int childCount = commodityLayout.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View child = commodityLayout.getChildAt(j);
                        child.setSelected(v.getId() == child.getId());
                    }
                }
            });
        }
    }

    /**
     * Returns seven banner slides. A sourceIndex from 2 to 7 moves that slide to the front and
     * keeps the rest in ascending order; any other value, including null, keeps the order 1 to 7.
     */
    private List<UpgradeBannerInfo> findUBannerInfos() {
        List<UpgradeBannerInfo> infos = new ArrayList<>();
        if ("2".equals(sourceIndex)) {
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        } else if ("3".equals(sourceIndex)) {
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        } else if ("4".equals(sourceIndex)) {
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        } else if ("5".equals(sourceIndex)) {
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        } else if ("6".equals(sourceIndex)) {
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        } else if ("7".equals(sourceIndex)) {
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
        } else {
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
            infos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        }
        return infos;
    }

    /**
     * 初始化顶部会员升级信息Banner
     */
    private void initUpgradeBanner(Banner<UpgradeBannerInfo, UpgradeBannerAdapter> upgradeBanner, List<UpgradeBannerInfo> list) {
        // Attaches the adapter and a circle indicator; onStart and onStop start and stop the
        // banner, and onDestroy destroys it.
        upgradeBanner.setAdapter(new UpgradeBannerAdapter(list)).setIndicator(new CircleIndicator(App.mContext));
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
        upgradeBanner.addBannerLifecycleObserver(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // Cancel goes through onBackPressed, so it also posts the ActivityFinish event.
        if (v.getId() == R.id.activity_google_play_cancel_bt) {
            onBackPressed();
        } else if (v.getId() == R.id.activity_google_play_submit_bt) {
            PayInfo merchantInfo = null;
            int childCount = commodityLayout.getChildCount();
            // Takes the first selected child; its tag is null until prices load, which leads to
            // the toast below.
            for (int i = 0; i < childCount; i++) {
                View view = commodityLayout.getChildAt(i);
                if (view.isSelected()) {
                    merchantInfo = (PayInfo) view.getTag();
                    break;
                }
            }
            if (merchantInfo != null) {
                try {
                    // Asks billing for a buy intent for the selected subscription, passing the
                    // product description as the developer payload. Only a RESPONSE_CODE of 0
                    // launches the purchase flow, and any exception, including one from a null
                    // mService, is only logged.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), merchantInfo.getProductId(), "subs", merchantInfo.getDescription());
                    if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                        // The result comes back to onActivityResult under GOOGLE_PLAY_PAY_CODE.
                        super.startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(), GOOGLE_PLAY_PAY_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }
                } catch (Exception e) {
                    UIHelper.log("唤起google play失败.");
                }
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles results for the purchase request that carry an intent; INAPP_PURCHASE_DATA
        // holds the purchase JSON from billing.
        if (requestCode == GOOGLE_PLAY_PAY_CODE && null != data) {

            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK && !StringUtils.isEmpty(purchaseData)) {

                // 异步提交订单信息
                asyncSendEmail(purchaseData);
                // Submits the purchase data for a server check; the answer arrives in
                // findDataCallBack.
                mPresenter.subOrderCheck(purchaseData, true);

            } else if (resultCode == RESULT_CANCELED) {
                UIHelper.showToast(R.string.lab_play_cancel);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 异步发送邮件
     */
    private void asyncSendEmail(String purchaseData) {
        // Builds a message from the user's nickname and the raw purchase data, and sends it
        // through SendEmailUtils with a subject that carries the current time.
        String content = "用户(" + AppUserManager.Instance().getBasicInfo().getNickName() + ")购买了Sub订单-->版本号(2.0.6_202104190)，PurchaseData=" + purchaseData;
        SendEmailUtils.sendEmail("提醒：有新的订单(" + Tools.getDateStr("yyyy-MM-dd HH:mm:ss") + ")", content);
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Success needs all three: a successful result, code 200, and data text equal to true,
        // ignoring case. The separate data object is then parsed as OrderSubInfo JSON to get the
        // product id.
        if (result.isSuccess() && result.getCode() == 200 && "true".equalsIgnoreCase(result.getData())) {
            OrderSubInfo info = new Gson().fromJson(data.toString(), OrderSubInfo.class);
            UIHelper.showToast(R.string.play_success_title);
            goldUpgradeSuccessStatistics(info.getProductId());
            // 刷新用户VIP状态
            AppUserManager.Instance().refreshUserVipState(true);
            // 事件通知：刷新用户信息
            EventBusManager.Instance().post(MainTabType.All);
            // Finishes directly rather than through onBackPressed, so no ActivityFinish event is
            // posted on success.
            super.finish();
            return;
        }
        // Any other outcome shows a dialog that cannot be dismissed; its retry runs subOrderCheck
        // again with data.toString(), and the answer returns here.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.network_request_failed);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.subOrderCheck(data.toString(), true);
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        upgradeBanner.destroy();
        // Unbinds only while mService is set; after onServiceDisconnected it is null, and
        // unbinding is skipped.
        if (mService != null) super.unbindService(mServiceConn);
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private void goldUpgradeSuccessStatistics(String productId) {
        // Uses sub_play_success when no event name came with the intent; the product id is sent as
        // goodsType.
        eventName = StringUtils.isEmpty(eventName) ? "sub_play_success" : eventName;
        Map<String, String> params = new HashMap<>();
        params.put("goodsType", productId);
        Tools.statisticsEvent(eventName, params);
    }

    /**
     * Display data for one plan card: month count, unit text, tag, offer text and the two
     * average-price strings. A null string leaves its view empty or hidden.
     */
    private class UpgradeInfo {
        private int month;
        private String monthTxt;
        private String tag;
        private String offer;
        private String originalAveragePrice;
        private String averagePrice;

        public UpgradeInfo(int month, String monthTxt, String tag, String offer, String originalAveragePrice, String averagePrice) {
            this.month = month;
            this.monthTxt = monthTxt;
            this.tag = tag;
            this.offer = offer;
            this.originalAveragePrice = originalAveragePrice;
            this.averagePrice = averagePrice;
        }

        public int getMonth() {
            return month;
        }

        public String getMonthTxt() {
            return monthTxt;
        }

        public String getTag() {
            return tag;
        }

        public String getOffer() {
            return offer;
        }

        public String getOriginalAveragePrice() {
            return originalAveragePrice;
        }

        public String getAveragePrice() {
            return averagePrice;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner autoplay runs only while the activity is visible.
        upgradeBanner.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        upgradeBanner.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts ActivityFinish for RoomActivity after the normal back handling, for both the back
        // key and the cancel button.
        EventBusManager.Instance().post(new ActivityFinish("RoomActivity"));
    }
}
