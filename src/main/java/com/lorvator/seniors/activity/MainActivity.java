/*
 * Configures the shared main screen for this app. It supplies five tab fragments with matching
 * icons, call state from AgoraEngineManager, and a push-token refresh through Firebase Messaging.
 * It also builds a SaleInfo from the cached configuration. The back key is taken over: on the
 * search tab the fragment's filter is offered the press first. Elsewhere, a second press within
 * two seconds posts an ActivityFinish event.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.RebateInfo;
import com.zentafen.library.entity.SaleInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.event.FcmTokenInfo;
import com.lorvator.seniors.R;
import com.lorvator.seniors.fragment.CardFragment;
import com.lorvator.seniors.fragment.ContactsFragment;
import com.lorvator.seniors.fragment.MeFragment;
import com.lorvator.seniors.fragment.MessageFragment;
import com.lorvator.seniors.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/MainActivity")
public class MainActivity extends com.zentafen.main.activity.MainActivity {

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast, since now minus 0 exceeds 2000.
     */
    private long exitTime = 0;

    @Override
    protected int[] getTabIconResIds() {
        // Icon order must match the fragment order from getTabFragments: card, search, contacts,
        // message, me.
        return new int[]{R.drawable.tab1_style, R.drawable.tab2_style,
                R.drawable.tab3_style, R.drawable.tab4_style, R.drawable.tab5_style};
    }

    @Override
    protected List<Fragment> getTabFragments(int defaultTab) {

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new CardFragment());
        fragmentList.add(new SearchFragment());
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        // Only the contacts tab receives the requested default tab, passed on as its childTab
        // argument.
        bundle.putInt("childTab", defaultTab);
        contactsFragment.setArguments(bundle);
        fragmentList.add(contactsFragment);
        fragmentList.add(new MessageFragment());
        fragmentList.add(new MeFragment());
        return fragmentList;
    }

    @Override
    protected boolean isVideoCall() {
        return AgoraEngineManager.Instance().isCalling();
    }

    @Override
    protected void checkFireBaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token fetch is dropped silently, with no retry here.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();

                        // The token is forwarded only when it differs from the stored push token,
                        // so an unchanged token triggers no update.
                        if (!token.equals(AppUserManager.Instance().getPushToken())) {
                            onEventMainThread(new FcmTokenInfo(token));
                        }
                    }
                });
    }

    @Override
    protected SaleInfo getSaleInfo() {
        BaseInfo configurationInfo = AppUserManager.Instance().getConfigurationInfo();
        RebateInfo rebate = configurationInfo != null ? (RebateInfo) configurationInfo : null;
        // There is no sale when the cached configuration is missing, the rebate is 0 or 10, or
        // isSale is false. For example, rebate 7 with sale on and both prices present yields a
        // sale.
        if (rebate == null || rebate.getRebate() == 0 || rebate.getRebate() == 10 || !rebate.isSale()) {
            return new SaleInfo(false);
        } else if (StringUtils.isEmpty(rebate.getOriginalPrice()) || StringUtils.isEmpty(rebate.getDiscountPrice())) {
            return new SaleInfo(false);
        }
        return new SaleInfo(true, rebate.getRebate(), rebate.getProductIds(), rebate.getOriginalPrice(),
                rebate.getDiscountPrice());
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int selectedTabPosition = tabView.getSelectedTabPosition();
            // Position 1 is SearchFragment, per the order in getTabFragments. If closeFilter
            // returns false, the press is consumed here with no exit toast; true falls through to
            // the double-press check.
            if (selectedTabPosition == 1) {
                SearchFragment fragment = (SearchFragment) pagerAdapter.getItem(selectedTabPosition);
                if (fragment != null) {
                    boolean result = fragment.closeFilter();
                    if (!result) {
                        return true;
                    }
                }
            }

            // Example: a press at 0 ms shows the toast and stores the time. A press 1500 ms later
            // posts ActivityFinish(true). A press 2500 ms later shows the toast again and restarts
            // the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                exitTime = System.currentTimeMillis();
                UIHelper.showToast(R.string.restart_exit_title);
            } else {
                EventBusManager.Instance().post(new ActivityFinish(true));
            }
            // Every back-key down is consumed here; super.onKeyDown is reached only for other keys
            // or actions.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
