/*
 * Runs the bridge once, end to end, under Robolectric and prints each step instead of asserting.
 * Unity's handlers are registered first, then the ad network's events and questions follow, then
 * Unity's own calls.
 */
package com.obrinex.unitysadmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.obrinex.sadmanager.SAdManagerListener;
import com.obrinex.sadmanager.SadManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, which is not to be had here: registers Unity's handlers, lets the stand-in
 * ad network announce a banner and a rewarded video, and calls UnitySadManager as Unity would.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured Log output, including SadManager's call log, to the console
        // alongside the printlns.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        UnitySadManager.setDelegateHandler((signal, data) -> System.out.println("Unity got: " + signal + " " + data), context);
        UnitySadManager.setInternalContent((id, json) -> {
            System.out.println("Unity asked to show internal content: " + id + " " + json);
            return true;
        });

        // Needs a listener already in SadManager's list; the first one plays the ad network
        // talking to the bridge.
        SAdManagerListener adNetwork = SadManager.getListeners().get(0);
        adNetwork.standardBannerIsReadyToShow(new View(context), Collections.singletonMap("size", "320x50"));
        // Set before the event so that the later isRewardedVideoReadyToShow query prints true.
        SadManager.setRewardedVideoReady(true);
        adNetwork.rewardedVideoIsReadyToShow();
        System.out.println("Unity answered: " + SadManager.getInternalContent()
                .shouldShowInternalContentWithID("offer", new JSONObject("{\"place\":\"menu\"}")));
        // Runs work queued on the main looper, such as messages bound for Unity's handler, which
        // print only at this point.
        shadowOf(Looper.getMainLooper()).idle();

        UnitySadManager.presentStandardBannerWithParameters("{\"position\":\"bottom\"}");
        System.out.println("isRewardedVideoReadyToShow: " + UnitySadManager.isRewardedVideoReadyToShow());
        UnitySadManager.setAdStatus("disabled");
        System.out.println("getAdStatus: " + UnitySadManager.getAdStatus());
    }
}
