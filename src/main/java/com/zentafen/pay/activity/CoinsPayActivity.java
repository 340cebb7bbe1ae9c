/*
 * Lists coin packs and buys them through the Google Play in-app billing service, which is bound on
 * create. initViews shows the user's coin count and loads the list, and its refresh asks
 * SystemPresenter for the coin products. When that reply arrives, the list is sorted and shown,
 * and a background task then asks the billing service for product details to fill in prices and
 * payInfoHashMaps. A purchase starts in specifyCoinsBuy and comes back in onActivityResult, where
 * it is emailed and checked by the presenter. After a successful check, an event is posted,
 * purchases are consumed and the activity finishes.
 */
package com.zentafen.pay.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.SendEmailUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.pay.R;
import com.zentafen.pay.adapter.CoinsProductAdapter;
import com.zentafen.pay.entity.CoinsProductInfo;
import com.zentafen.pay.entity.OrderInAppInfo;
import com.zentafen.pay.entity.PayInfo;
import com.zentafen.pay.presenter.SystemPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinsPayActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView refreshView;
    private CoinsProductAdapter baseAdapter;
    /**
     * Set in onServiceConnected and cleared on disconnect. It stays null until the bind completes,
     * so billing calls made earlier throw and are caught where they are made.
     */
    private IInAppBillingService mService;
    /**
     * Maps product id to store details. It stays null until a detail query returns at least one
     * item, and until then specifyCoinsBuy only shows the no-pay-info toast.
     */
    private HashMap<String, PayInfo> payInfoHashMaps;

    /**
     * Request code for the purchase screen, checked again in onActivityResult.
     */
    private static final int GOOGLE_PLAY_PAY_CODE = 60060;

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

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coins_play);
        startPayService();
        return true;
    }

    private void startPayService(){
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package sends the bind intent only to the Play Store app's billing service.
        serviceIntent.setPackage("com.android.vending");
        super.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initViews() {

        UserCoinsMinutes coins = AppUserManager.Instance().getMyCoinsMinutes();
        // Shows 0 when no coin info is cached.
        int dCoins = 0;
        if(coins != null){
            dCoins = coins.getCoins();
        }

        refreshView = super.findViewById(R.id.general_refresh_content_view);
        TextView nameView = super.findViewById(R.id.header_layout_content_tv);
        TextView coinsView = super.findViewById(R.id.header_layout_coins_view);
        baseAdapter = new CoinsProductAdapter(this);
        refreshView.setBaseAdapter(baseAdapter);

        coinsView.setText(String.valueOf(dCoins));
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();

        nameView.setText(R.string.lab_recharge);

        refreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    /**
     * A purchase can start only for a product that the store returned in
     * searchAvailableCommodities. Response 0 opens the Play purchase screen with the stored
     * product id and description, and response 7 consumes owned purchases instead.
     */
    public void specifyCoinsBuy(CoinsProductInfo productInfo){

        if(payInfoHashMaps != null){
            PayInfo payInfo = payInfoHashMaps.get(productInfo.getProductId());

            if(payInfo != null){
                try {
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), payInfo.getProductId(),"inapp", payInfo.getDescription());

                    int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                    if (responseCode == 0) {

                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                GOOGLE_PLAY_PAY_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    } else if (responseCode == 7){
                        consumePurchase();
                    }

                    // Every response code returns here without the toast. Only a missing map, a
                    // missing product or an exception reaches it.
                    return;
                } catch (Exception e) {
                    UIHelper.log("唤起google play失败."+e.getMessage());
                }
            }
        }
        UIHelper.showToast(R.string.lab_not_pay_info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On RESULT_OK the purchase JSON is emailed and sent to the presenter for a server check.
        // The reply arrives in findDataCallBack under the tag inappOrderCheck.
        if (requestCode == GOOGLE_PLAY_PAY_CODE) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if(resultCode == Activity.RESULT_OK){
                asyncSendEmail(purchaseData);
                mPresenter.inappOrderCheck(purchaseData, true);

            } else if(resultCode == Activity.RESULT_CANCELED) {
                //交易已取消
                UIHelper.showToast(R.string.lab_play_cancel);
            }
        }
        // super runs for every request code, so other results still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a notice email through SendEmailUtils. It carries the user's nickname, a fixed version
     * label and the raw purchase JSON, and is titled with the current time.
     */
    private void asyncSendEmail(String purchaseData){

        StringBuilder content = new StringBuilder();
        content.append("用户(");
        content.append(AppUserManager.Instance().getBasicInfo().getNickName());
        content.append(")购买了inapp订单-->");
        content.append("版本号(2.0.6_202104190)");
        content.append("，PurchaseData=");
        content.append(purchaseData);

        StringBuilder title = new StringBuilder();
        title.append("提醒：有新的订单(");
        title.append(Tools.getDateStr("yyyy-MM-dd HH:mm:ss"));
        title.append(")");

        SendEmailUtils.sendEmail(title.toString(), content.toString());
    }

    private void consumePurchase(){

        // Billing calls run on the thread pool, off the main thread. Owned in-app purchases are
        // fetched once with a null continuation token, so only the first page is read, and each is
        // consumed by its purchase token so it can be bought again.
        AsyncTask<String, String, Void> asyncTask=new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                String continuationToken = null;
                try {
                    Bundle purchases = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);

                    ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // A missing list or an entry that fails to parse throws, ends the loop in the
                    // catch, and skips the purchases that follow. Each consume result is only
                    // logged.
                    for (String purchaseData : purchaseDataList) {
                        OrderInAppInfo inAppInfo = new Gson().fromJson(purchaseData, OrderInAppInfo.class);

                        int response = mService.consumePurchase(3, getPackageName(), inAppInfo.getPurchaseToken());
                        if (response == 0) {
                            UIHelper.log("商品成功消费." + inAppInfo.getOrderId());
                        } else {
                            UIHelper.log("商品消费失败：" + response );
                        }
                    }
                } catch (Exception e) {
                    UIHelper.log("消费商品失败."+e.getMessage());
                }
                return null;
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh(int currPage, int pageSize) {
        // The paging arguments are ignored: every refresh fetches the whole product list, and
        // onLoadMore does nothing.
        mPresenter.findCoinsProducts();
    }

    @Override
    public void onLoadMore(int currPage, int pageSize) {

    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        if ("findCoinsProducts".equals(result.getTag())) {
            // refreshComplete runs before the success check, so the loading state ends even when
            // the request fails.
            refreshView.refreshComplete(result);

            if(result.isSuccess() && result.getCode() == 200){
                Type type = new TypeToken<List<CoinsProductInfo>>() {
                }.getType();
                List<CoinsProductInfo> list = new Gson().fromJson(result.getData(), type);

                // Collections.sort uses the natural order of CoinsProductInfo, so that type has to
                // be Comparable.
                Collections.sort(list);

                PageDates dates = new PageDates(list);

                refreshView.setRecyclerData(dates, true);

                // Prices are filled in later, when searchAvailableCommodities changes the
                // adapter's items in place.
                searchAvailableCommodities(list);
            }
        } else if ("inappOrderCheck".equals(result.getTag())) {

            if (result.isSuccess() && result.getCode() == 200){

                // object's text is parsed as an OrderInAppInfo to get the product id for the
                // statistics event. The retry below sends the same text back to inappOrderCheck.
                String productId = new Gson().fromJson(object.toString(), OrderInAppInfo.class).getProductId();
                goldUpgradeSuccessStatistics(productId);

                // After a confirmed check, the coin totals are refreshed through the
                // FindCoinsMinutes event. The purchase is then consumed in the background so it
                // can be bought again, and the activity closes.
                EventBusManager.Instance().post(new FindCoinsMinutes());
                consumePurchase();

                super.finish();
            } else {
                // A failed check shows a dialog that cannot be dismissed and whose only button
                // repeats the same check. Each further failure shows a new one.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setMessage(R.string.network_request_failed);
                alertDialog.setCancelable(false);  // 点击空白不消失
                alertDialog.setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.inappOrderCheck(object.toString(), true);
                            }
                        });
                alertDialog.show();
            }
        }
    }

    private void goldUpgradeSuccessStatistics(String goodsType){
        Map<String, String> params = new HashMap<>();
        params.put("goodsType", goodsType);
        // The product id is recorded under goodsType in the inapp_play_success event.
        Tools.statisticsEvent("inapp_play_success", params);
    }

    /**
     * Sends the ids of all listed products as ITEM_ID_LIST to the billing service. On response 0,
     * DETAILS_LIST holds one JSON entry per product the store knows, parsed into PayInfo and keyed
     * by product id. A nonzero response or an exception returns null, which leaves prices and
     * payInfoHashMaps unchanged.
     */
    private void searchAvailableCommodities(List<CoinsProductInfo> list){

        Bundle querySkus = new Bundle();
        ArrayList<String> inappList =  new ArrayList<>();

        for(CoinsProductInfo coinsProductInfo : list){
            inappList.add(coinsProductInfo.getProductId());
        }
        querySkus.putStringArrayList("ITEM_ID_LIST", inappList);

        AsyncTask<String, String, HashMap<String, PayInfo>> asyncTask = new AsyncTask<String, String, HashMap<String, PayInfo>>() {
            @Override
            protected HashMap<String, PayInfo> doInBackground(String... strings) {
                try {
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {

                        HashMap<String, PayInfo> payInfoMap = new HashMap<>();
                        //所有有效的商品信息都在这个列表中
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            PayInfo payInfo = new Gson().fromJson(thisResponse, PayInfo.class);
                            payInfoMap.put(payInfo.getProductId(), payInfo);
                        }
                        return payInfoMap;
                    }
                } catch (Exception e) {
                    UIHelper.log("获取应用内商品出错："+e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, PayInfo> payInfoMap) {
                // onPostExecute runs on the main thread, where adapter items may be changed. With
                // products a and b both in the map, each item gets its store price before
                // notifyDataSetChanged redraws the list.
                if(payInfoMap != null && payInfoMap.size() > 0){
                    for(CoinsProductInfo coinsProductInfo : baseAdapter.getObjects()){

                        PayInfo payInfo = payInfoMap.get(coinsProductInfo.getProductId());
                        coinsProductInfo.setProductPrice(payInfo.getPrice());
                    }

                    baseAdapter.notifyDataSetChanged();

                    // The map is stored only after the prices are set, and it replaces any earlier
                    // map.
                    payInfoHashMaps = payInfoMap;
                }
                super.onPostExecute(payInfoMap);
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    protected void onDelayClick(View view) {
    }

    @Override
    public void onDestroy() {
        // Unbinds only while mService is set; after a disconnect it is null and unbinding is
        // skipped.
        if (mService != null) {
            super.unbindService(mServiceConn);
        }
        super.onDestroy();
    }
}
