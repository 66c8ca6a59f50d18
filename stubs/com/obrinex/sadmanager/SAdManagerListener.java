// Stand-in for the SadManager ad SDK: not the SDK itself, only what UnitySadManager calls.
package com.obrinex.sadmanager;

import android.view.View;

import java.util.List;
import java.util.Map;

public interface SAdManagerListener {
    void standardBannerIsReadyToShow(View view, Map<String, Object> options);

    void standardBannerCloseButtonClicked();

    void fullScreenContentWillAppear(String contentType);

    void fullScreenContentDidDisappear(String contentType);

    void contentViewIsFailedToShow(String contentType, RuntimeException e);

    void rewardedVideoIsReadyToShow();

    void rewardedVideoWillAppear();

    void rewardedVideoDidDisappear(boolean completedView);

    void rewardedVideoIsFailedToShow(RuntimeException e);

    void contentIsReady(List<Map<String, Map<String, Object>>> event);

    void nativeCloseButtonClicked(String event);

    void nativeContentIsReadyToShow(List<String> event);

    void nativeContentWillAppear(String event);

    void nativeContentDidDisappear(String event);

    void nativeContentNeedClose(String event);
}
