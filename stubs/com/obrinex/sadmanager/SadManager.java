// Stand-in for the SadManager ad SDK: not the SDK itself, only what UnitySadManager calls, plus
// the ad network's side (getListeners, getInternalContent, setRewardedVideoReady, setContentReady).
// Each call is logged with its arguments under the tag "SadManager"; answers come from the state kept here.
package com.obrinex.sadmanager;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obrinex.sadmanager.support.SAdManagerStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SadManager {
    private static final String TAG = "SadManager";

    private static final List<SAdManagerListener> listeners = new ArrayList<>();
    private static final Set<String> readyContentEvents = new HashSet<>();
    private static InternalContentProtocol internalContent;
    private static SAdManagerStatus adStatus = SAdManagerStatus.enabled;
    private static boolean rewardedVideoReady;

    public static void addSAdManagerListener(SAdManagerListener listener) {
        Log.d(TAG, "addSAdManagerListener: " + listener);
        listeners.add(listener);
    }

    public static void setInternalContent(InternalContentProtocol protocol) {
        Log.d(TAG, "setInternalContent: " + protocol);
        internalContent = protocol;
    }

    public static boolean isRewardedVideoReadyToShow() {
        Log.d(TAG, "isRewardedVideoReadyToShow: " + rewardedVideoReady);
        return rewardedVideoReady;
    }

    public static void setAdStatus(SAdManagerStatus status) {
        Log.d(TAG, "setAdStatus: " + status);
        adStatus = status;
    }

    public static SAdManagerStatus getAdStatus() {
        Log.d(TAG, "getAdStatus: " + adStatus);
        return adStatus;
    }

    public static void presentStandardBannerWithParameters(View view, Context context, Map<String, Object> parameters) {
        Log.d(TAG, "presentStandardBannerWithParameters: " + view + ", " + context + ", " + parameters);
    }

    public static boolean isContentReadyForEventWithName(String event, Map<String, Object> parameters) {
        Log.d(TAG, "isContentReadyForEventWithName: " + event + ", " + parameters);
        return readyContentEvents.contains(event);
    }

    public static void closeInternalContent() {
        Log.d(TAG, "closeInternalContent");
    }

    public static void dismissStandardBanner() {
        Log.d(TAG, "dismissStandardBanner");
    }

    // The ad network's side.

    public static List<SAdManagerListener> getListeners() {
        return listeners;
    }

    public static InternalContentProtocol getInternalContent() {
        return internalContent;
    }

    public static void setRewardedVideoReady(boolean ready) {
        rewardedVideoReady = ready;
    }

    public static void setContentReady(String event) {
        readyContentEvents.add(event);
    }
}
