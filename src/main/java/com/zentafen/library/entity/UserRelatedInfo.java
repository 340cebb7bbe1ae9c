/*
 * Mutable Serializable holder for two matching sets of display settings, suffixed 1 and 2, each
 * made of a text, a background resource id and a text color. Nothing ties the two sets together.
 * Each getter returns whatever was last set, with text null and the ints 0 until then.
 */
package com.zentafen.library.entity;

import java.io.Serializable;

/**
 * <p>
 * 用户关联信息
 */
public class UserRelatedInfo implements Serializable {

    private String butTxt1;
    private String butTxt2;
    /**
     * Resource ids and colors are plain ints; 0 is the unset default, not a checked value.
     */
    private int butBgResId1;
    private int butBgResId2;
    private int butTxtColor1;
    private int butTxtColor2;

    public String getButTxt1() {
        return butTxt1;
    }

    public void setButTxt1(String butTxt1) {
        this.butTxt1 = butTxt1;
    }

    public String getButTxt2() {
        return butTxt2;
    }

    public void setButTxt2(String butTxt2) {
        this.butTxt2 = butTxt2;
    }

    public int getButBgResId1() {
        return butBgResId1;
    }

    public void setButBgResId1(int butBgResId1) {
        this.butBgResId1 = butBgResId1;
    }

    public int getButBgResId2() {
        return butBgResId2;
    }

    public void setButBgResId2(int butBgResId2) {
        this.butBgResId2 = butBgResId2;
    }

    public int getButTxtColor1() {
        return butTxtColor1;
    }

    public void setButTxtColor1(int butTxtColor1) {
        this.butTxtColor1 = butTxtColor1;
    }

    public int getButTxtColor2() {
        return butTxtColor2;
    }

    public void setButTxtColor2(int butTxtColor2) {
        this.butTxtColor2 = butTxtColor2;
    }
}
