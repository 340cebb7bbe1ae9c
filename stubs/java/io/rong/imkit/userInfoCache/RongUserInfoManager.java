// Stand-in for the RongCloud IM kit (not served): the in-memory user info cache. A user missing
// from it is asked of the app's UserInfoProvider.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo(String userId) {
        UserInfo info;
        synchronized (cache) {
            info = cache.get(userId);
        }
        if (info == null && userId != null) {
            // The provider is asked at once and its answer is returned without being cached,
            // whereas the library asks it in the background and caches what it returns.
            info = RongIM.getInstance().provideUserInfo(userId);
        }
        return info;
    }

    public void setUserInfo(UserInfo info) {
        synchronized (cache) {
            cache.put(info.getUserId(), info);
        }
    }
}
