/*
 * Carries a request to close activities, in one of three forms: a flag to close all of them, one
 * activity's simple name, or the all flag together with a name to filter on. Each constructor
 * fills only its own fields, and the rest stay false or null.
 */
package com.zentafen.library.entity;

public class ActivityFinish {

    private boolean isAllFinish;
    private String activitySimpleName, filterActivityName;

    public ActivityFinish(boolean isAllFinish) {
        this.isAllFinish = isAllFinish;
    }
    /**
     * Leaves isAllFinish false and filterActivityName null.
     */
    public ActivityFinish(String activitySimpleName) {
        this.activitySimpleName = activitySimpleName;
    }
    public ActivityFinish(boolean isAllFinish, String filterActivityName){
        this.isAllFinish = isAllFinish;
        this.filterActivityName = filterActivityName;
    }

    public boolean isAllFinish() {
        return isAllFinish;
    }

    public void setAllFinish(boolean allFinish) {
        isAllFinish = allFinish;
    }

    public String getActivitySimpleName() {
        return activitySimpleName;
    }

    public void setActivitySimpleName(String activitySimpleName) {
        this.activitySimpleName = activitySimpleName;
    }

    public String getFilterActivityName() {
        return filterActivityName;
    }

    public void setFilterActivityName(String filterActivityName) {
        this.filterActivityName = filterActivityName;
    }
}
