/*
 * Holds the new-like and new-visitor counts that Gson fills from a result's data; ContactsFragment
 * puts each on a tab badge and posts their sum.
 */
package com.zentafen.contacts.entity;

public class ContactsStatisticInfo {
    private int likeNewNum;
    private int lookNewNum;

    public int getLikeNewNum() {
        return likeNewNum;
    }

    public void setLikeNewNum(int likeNewNum) {
        this.likeNewNum = likeNewNum;
    }

    public int getLookNewNum() {
        return lookNewNum;
    }

    public void setLookNewNum(int lookNewNum) {
        this.lookNewNum = lookNewNum;
    }
}
