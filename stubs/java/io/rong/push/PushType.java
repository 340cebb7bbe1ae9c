// Stand-in for the RongCloud push library (not served): the channel a push notification came by.
package io.rong.push;

public enum PushType {
    GOOGLE_FCM
}
