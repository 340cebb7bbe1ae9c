/*
 * Wraps a list of BasicInfo entries for a banner. It stores the given list reference and has no
 * setter.
 */
package com.zentafen.library.entity;

import java.util.List;

public class OnlineBannerInfo {

    private List<BasicInfo> userInfos;

    public OnlineBannerInfo(List<BasicInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public List<BasicInfo> getUserInfos() {
        return userInfos;
    }
}
