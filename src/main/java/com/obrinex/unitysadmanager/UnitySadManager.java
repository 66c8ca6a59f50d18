/*
 * Bridges SadManager and a message handler set from outside. The listener is registered in a
 * static initializer, and it turns each ad callback into an event name plus a JSON string that
 * sendToUnity posts. Posting goes through a Handler that is created the first time
 * setDelegateHandler or setInternalContent runs, and events sent before then are dropped. The
 * public static methods parse JSON arguments into maps and forward calls to SadManager. State is
 * shared through static fields: the message handler, the current context and the last banner view
 * received.
 */
package com.obrinex.unitysadmanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obrinex.sadmanager.SAdManagerListener;
import com.obrinex.sadmanager.SadManager;
import com.obrinex.sadmanager.support.SAdManagerStatus;
import com.obrinex.utils.DictionaryUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitySadManager {
    private static String TAG = "eco-unity-sadmanager";

    /**
     * Starts as true and replays its latest value to each new subscriber.
     */
    static BehaviorSubject<Boolean> allowedToPresent = BehaviorSubject.createDefault(true);
    static PublishSubject<Map<String, Object>> showStandard = PublishSubject.create();

    /**
     * Has no initial value, so subscribers see nothing until unityThreadCheck pushes true, which
     * that method does at most once.
     */
    private static BehaviorSubject<Boolean> isUnityReady = BehaviorSubject.create();

    /**
     * Read again inside every posted runnable, so replacing it also redirects messages that are
     * already queued.
     */
    private static JavaMessageHandler javaMessageHandler;
    private static UnityInternalContentProtocol internalMessageHandler;
    private static Handler unityMainThreadHandler;
    private static Context curActivity;
    /**
     * Holds the view from the most recent standardBannerIsReadyToShow;
     * presentStandardBannerWithParameters does nothing while this is null.
     */
    private static View standardBannerView;

    /**
     * Treats pairs as alternating key and value, so ("contentType", "video") gives
     * {"contentType":"video"}. An odd count returns an empty object, and each key must be a String
     * or the cast fails. A JSONException is printed and the object built so far is returned.
     */
    private static JSONObject generateJson(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            if (pairs.length % 2 != 0) {
                return json;
            } else {
                for (int i = 0; i < pairs.length; i = i + 2) {
                    // With org.json, a null value removes the key, so for example a null error
                    // message leaves "errorMessage" out.
                    json.put((String) pairs[i], pairs[i + 1]);
                }
                return json;
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
            return json;
        }
    }

    public static Observable<Boolean> isUnityReady() {
        // Values are delivered on the Android main thread, not on the thread that emitted them.
        return isUnityReady.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The constant names themselves are the signal strings, taken via name() in each callback.
     */
    public enum NativeEventName {
        standardBannerIsReady,
        standardBannerCloseButtonClicked,
        fullscreenContentWillAppear,
        fullscreenContentDidDisappear,
        contentViewIsFailedToShow,
        rewardedVideoIsReady,
        rewardedVideoWillAppear,
        rewardedVideoDidDisappear,
        rewardedVideoIsFailedToShow,
        contentIsReady,
        nativeCloseButtonClicked,
        nativeContentIsReadyToShow,
        nativeContentWillAppear,
        nativeContentDidDisappear,
        nativeContentNeedClose,
        shouldShowInternalContentWithID
    }

    /**
     * Each callback logs, builds a payload and passes it to sendToUnity. Callbacks that carry no
     * data send an empty string. Conversion failures are printed, and nothing is sent for them.
     */
    private static SAdManagerListener sAdManagerListener = new SAdManagerListener() {
        @Override
        public void standardBannerIsReadyToShow(View view, Map<String, Object> options) {
            Logger.d(TAG, "standardBannerIsReadyToShow:" + options);
            // Stored before sending, so the view is already available when the receiver reacts by
            // calling presentStandardBannerWithParameters.
            standardBannerView = view;
            try {
                JSONObject json = DictionaryUtils.toJSONObject(options);
                sendToUnity(NativeEventName.standardBannerIsReady.name(), json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void standardBannerCloseButtonClicked() {
            Logger.d(TAG, "standardBannerCloseButtonClicked");
            sendToUnity(NativeEventName.standardBannerCloseButtonClicked.name(), "");
        }

        @Override
        public void fullScreenContentWillAppear(String contentType) {
            Logger.d(TAG, "fullScreenContentWillAppear:" + contentType);
            JSONObject json = generateJson("contentType", contentType);
            sendToUnity(NativeEventName.fullscreenContentWillAppear.name(), json.toString());
        }

        @Override
        public void fullScreenContentDidDisappear(String contentType) {
            Logger.d(TAG, "fullscreenContentDidDisappear:" + contentType);
            JSONObject json = generateJson("contentType", contentType);
            sendToUnity(NativeEventName.fullscreenContentDidDisappear.name(), json.toString());
        }

        @Override
        public void contentViewIsFailedToShow(String contentType, RuntimeException e) {
            Logger.d(TAG, "contentViewIsFailedToShow:" + e);
            JSONObject json = generateJson("contentType", contentType, "errorMessage", e.getMessage());
            sendToUnity(NativeEventName.contentViewIsFailedToShow.name(), json.toString());
        }

        @Override
        public void rewardedVideoIsReadyToShow() {
            Logger.d(TAG, "rewardedVideoIsReadyToShow");
            sendToUnity(NativeEventName.rewardedVideoIsReady.name(), "");
        }

        @Override
        public void rewardedVideoWillAppear() {
            Logger.d(TAG, "rewardedVideoWillAppear");
            sendToUnity(NativeEventName.rewardedVideoWillAppear.name(), "");
        }

        @Override
        public void rewardedVideoDidDisappear(boolean completedView) {
            Logger.d(TAG, "rewardedVideoDidDisappear:" + completedView);
            JSONObject json = generateJson("completedView", completedView);
            sendToUnity(NativeEventName.rewardedVideoDidDisappear.name(), json.toString());
        }

        @Override
        public void rewardedVideoIsFailedToShow(RuntimeException e) {
            Logger.d(TAG, "rewardedVideoIsFailedToShow:" + e);
            JSONObject json = generateJson("errorMessage", e.getMessage());
            sendToUnity(NativeEventName.rewardedVideoIsFailedToShow.name(), json.toString());
        }

        @Override
        public void contentIsReady(List<Map<String, Map<String, Object>>> event) {
            Logger.d(TAG, "contentIsReady:" + event);
            try {
                // Wraps the event list in a one-element list before conversion;
                // nativeContentIsReadyToShow does the same with its list.
                JSONArray json = DictionaryUtils.toJSONArray(Collections.singletonList(event));
                sendToUnity(NativeEventName.contentIsReady.name(), json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void nativeCloseButtonClicked(String event) {
            Logger.d(TAG, "nativeCloseButtonClicked:" + event);
            JSONObject json = generateJson("event", event);
            sendToUnity(NativeEventName.nativeCloseButtonClicked.name(), json.toString());
        }

        @Override
        public void nativeContentIsReadyToShow(List<String> event) {
            Logger.d(TAG, "nativeContentIsReadyToShow:" + event);
            try {
                JSONArray json = DictionaryUtils.toJSONArray(Collections.singletonList(event));
                sendToUnity(NativeEventName.nativeContentIsReadyToShow.name(), json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void nativeContentWillAppear(String event) {
            Logger.d(TAG, "nativeContentWillAppear:" + event);
            JSONObject json = generateJson("event", event);
            sendToUnity(NativeEventName.nativeContentWillAppear.name(), json.toString());
        }

        @Override
        public void nativeContentDidDisappear(String event) {
            Logger.d(TAG, "nativeContentDidDisappear:" + event);
            JSONObject json = generateJson("event", event);
            sendToUnity(NativeEventName.nativeContentDidDisappear.name(), json.toString());
        }

        @Override
        public void nativeContentNeedClose(String event) {
            Logger.d(TAG, "nativeContentNeedClose:" + event);
            JSONObject json = generateJson("event", event);
            sendToUnity(NativeEventName.nativeContentNeedClose.name(), json.toString());
        }
    };

    static {
        // Runs when the class is first initialized, so callbacks start reaching this class on
        // first use of any of its members.
        SadManager.addSAdManagerListener(sAdManagerListener);
    }


    private static void unityThreadCheck() {
        // The class lock ensures only the first caller creates the Handler and emits readiness.
        // The no-argument Handler binds to the calling thread's Looper, so that thread must have
        // one, and it becomes the thread that every later post runs on.
        synchronized (UnitySadManager.class) {
            if (unityMainThreadHandler == null) {
                isUnityReady.onNext(true);
                unityMainThreadHandler = new Handler();
            }
        }
    }

    protected static void sendToUnity(String signal, String data) {
        // The message is queued rather than delivered at once; with no Handler yet,
        // runOnUnityThread drops it.
        runOnUnityThread(() -> {
            JavaMessageHandler handler = javaMessageHandler;
            if (handler != null) {
                handler.onMessage(signal, data);
            }
        });
    }

    public static void setDelegateHandler(JavaMessageHandler value, Context activity) {
        Log.v(TAG, "setDelegateHandler()");
        // Both fields are set before unityThreadCheck, so the handler is in place before readiness
        // is announced to subscribers.
        javaMessageHandler = value;
        curActivity = activity;
        unityThreadCheck();
    }

    public static void setInternalContent(UnityInternalContentProtocol value) {
        Log.v(TAG, "setInternalDelegateHandler()");
        internalMessageHandler = value;
        // Called synchronously by SadManager; its boolean answer comes from the stored protocol.
        // The options are nested under an "options" key before being passed on as a string.
        SadManager.setInternalContent((id, options) -> {
            Logger.d(TAG, "shouldShowInternalContentWithID:" + id + "," + options);
            JSONObject json = generateJson("options", options);
            // Reads the field at call time, so a later setInternalContent replaces the target of
            // this lambda.
            return internalMessageHandler.shouldShowInternalContentWithID(id, json.toString());
        });
        unityThreadCheck();
    }

    public static void runOnUnityThread(Runnable action) {
        Handler handler = unityMainThreadHandler;
        // A null action, or a call made before the Handler exists, is ignored without any error.
        if (handler != null && action != null) {
            handler.post(action);
        }
    }

    public static boolean isRewardedVideoReadyToShow() {
        return SadManager.isRewardedVideoReadyToShow();
    }

    public static void setAdStatus(String value) {
        // An unknown name is logged together with the current status, and the status stays
        // unchanged.
        SAdManagerStatus status = SAdManagerStatus.get(value);
        if (status == null) {
            Logger.e(TAG, "Ad status with name " + value + " not found!\n Current status : " + getAdStatus());
            return;
        }
        SadManager.setAdStatus(status);
    }

    public static String getAdStatus() {
        return SadManager.getAdStatus().get();
    }

    public static void presentStandardBannerWithParameters(String json) {
        Map<String, Object> map = null;
        // Without a ready banner view the call returns silently, even if the JSON is valid.
        if (standardBannerView == null) return;
        // A null json passes a null map on, while malformed JSON becomes an empty map; blockingGet
        // returns at once because no scheduler is involved.
        if (json != null)
            map = Single.just(json)
                    .map(JSONObject::new)
                    .map(DictionaryUtils::toMap)
                    .onErrorReturnItem(new HashMap<>())
                    .blockingGet();
        SadManager.presentStandardBannerWithParameters(standardBannerView, curActivity, map);
    }

    public static boolean isContentReadyForEventWithName(String event, String json) {
        // json must not be null, because Single.just rejects null. A parse error is logged and
        // replaced by an empty object, which converts to an empty map.
        return SadManager.isContentReadyForEventWithName(event, Single.just(json)
                .map(JSONObject::new)
                .doOnError(it -> Logger.e(TAG, "error parse parameters in isContentReadyForEventWithName: " + it.getMessage()))
                .onErrorReturnItem(new JSONObject())
                .map(DictionaryUtils::toMap)
                .blockingGet());
    }

    public static void closeInternalContent() {
        SadManager.closeInternalContent();
    }

    public static void dismissStandardBanner() {
        SadManager.dismissStandardBanner();
    }


}
