/*
 * Checks the bridge in both directions under Robolectric. Events raised through the first
 * registered SAdManagerListener must reach Unity's JavaMessageHandler as a signal name and JSON
 * text on the thread that registered it. Unity's calls must reach SadManager with parsed
 * arguments, which are read back from the "SadManager" log tag. Bridge statics are reset by
 * reflection before each test, and the main looper is idled by hand wherever delivery is queued on
 * it.
 */
package com.obrinex.unitysadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.obrinex.sadmanager.InternalContentProtocol;
import com.obrinex.sadmanager.SAdManagerListener;
import com.obrinex.sadmanager.SadManager;

import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnitySadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric runs the test on this thread, so handlers registered from a test are registered
     * on it.
     */
    private final Thread mainThread = Looper.getMainLooper().getThread();

    /** UnitySadManager's static state outlives a test in the sandbox: start each as at class load. */
    @Before
    public void freshUnitySadManager() throws Exception {
        // These names must match UnitySadManager's static fields exactly; after a rename,
        // getDeclaredField throws NoSuchFieldException in every test.
        for (String name : Arrays.asList("javaMessageHandler", "internalMessageHandler", "unityMainThreadHandler", "curActivity", "standardBannerView")) {
            setStatic(name, null);
        }
        // A new BehaviorSubject holds no value yet, so a subscriber sees nothing until a handler
        // is registered.
        setStatic("isUnityReady", BehaviorSubject.create());
    }

    /**
     * setAccessible lets the write reach non-public fields, but set on a static final field would
     * still throw IllegalAccessException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = UnitySadManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * This is the ad network's handle on the bridge; an empty listener list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private static SAdManagerListener adNetwork() {
        return SadManager.getListeners().get(0);
    }

    /**
     * Runs everything queued on the main looper, which otherwise waits.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowLog.LogItem lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1);
    }

    private static String lastSdkCall() {
        return lastLog("SadManager").msg;
    }

    @Test
    public void adEventsReachUnityOnTheRegisteringThreadAsSignalAndJson() throws Exception {
        // Raised before any handler exists; the expected list below holds only the later
        // rewardedVideoIsReady, so this one is not delivered afterwards.
        adNetwork().rewardedVideoIsReadyToShow();
        idle();
        List<String> messages = new ArrayList<>();
        UnitySadManager.setDelegateHandler((signal, data) ->
                messages.add(Thread.currentThread() == mainThread ? signal + " " + data : "off the Unity thread"), context);
        // A nested list holding a null value checks that options are converted at depth and that
        // Java null is written as JSON null.
        Map<String, Object> options = Collections.singletonMap("size", Arrays.asList(320, Collections.singletonMap("close", null)));
        Thread network = new Thread(() -> {
            SAdManagerListener sdk = adNetwork();
            sdk.standardBannerIsReadyToShow(new View(context), options);
            sdk.standardBannerCloseButtonClicked();
            sdk.fullScreenContentWillAppear("interstitial");
            sdk.fullScreenContentDidDisappear("interstitial");
            sdk.contentViewIsFailedToShow("interstitial", new RuntimeException("no fill"));
            sdk.rewardedVideoIsReadyToShow();
            sdk.rewardedVideoWillAppear();
            sdk.rewardedVideoDidDisappear(true);
            sdk.rewardedVideoIsFailedToShow(new RuntimeException("timeout"));
            sdk.contentIsReady(Collections.singletonList(Collections.singletonMap("level_end", Collections.singletonMap("n", 1))));
            sdk.nativeCloseButtonClicked("menu");
            sdk.nativeContentIsReadyToShow(Collections.singletonList("menu"));
            sdk.nativeContentWillAppear("menu");
            sdk.nativeContentDidDisappear("menu");
            sdk.nativeContentNeedClose("menu");
        });
        network.start();
        network.join();
        // The network thread has finished yet nothing has arrived, so delivery is queued on the
        // main looper rather than made on the caller's thread.
        assertTrue(messages.isEmpty());
        idle();
        // Each entry is the signal, a space, then the data. The data is empty for events without
        // arguments. Plain arguments become an object keyed contentType, errorMessage (the
        // exception's message), completedView or event. A list argument is wrapped in one more
        // array, so ["menu"] becomes [["menu"]].
        assertEquals(Arrays.asList(
                "standardBannerIsReady {\"size\":[320,{\"close\":null}]}",
                "standardBannerCloseButtonClicked ",
                "fullscreenContentWillAppear {\"contentType\":\"interstitial\"}",
                "fullscreenContentDidDisappear {\"contentType\":\"interstitial\"}",
                "contentViewIsFailedToShow {\"contentType\":\"interstitial\",\"errorMessage\":\"no fill\"}",
                "rewardedVideoIsReady ",
                "rewardedVideoWillAppear ",
                "rewardedVideoDidDisappear {\"completedView\":true}",
                "rewardedVideoIsFailedToShow {\"errorMessage\":\"timeout\"}",
                "contentIsReady [[{\"level_end\":{\"n\":1}}]]",
                "nativeCloseButtonClicked {\"event\":\"menu\"}",
                "nativeContentIsReadyToShow [[\"menu\"]]",
                "nativeContentWillAppear {\"event\":\"menu\"}",
                "nativeContentDidDisappear {\"event\":\"menu\"}",
                "nativeContentNeedClose {\"event\":\"menu\"}"), messages);
    }

    @Test
    public void isUnityReadyGivesTrueOnTheMainThreadOnceAHandlerIsRegistered() {
        List<String> seen = new ArrayList<>();
        UnitySadManager.isUnityReady().subscribe(ready -> seen.add(ready + " on main " + (Thread.currentThread() == mainThread)));
        idle();
        // Subscribing before any handler is registered gives nothing, even after idling.
        assertTrue(seen.isEmpty());
        UnitySadManager.setDelegateHandler((signal, data) -> { }, context);
        idle();
        assertEquals(Collections.singletonList("true on main true"), seen);
    }

    @Test
    public void internalContentQuestionIsAnsweredAtOnceByUnitysProtocol() throws Exception {
        List<String> asked = new ArrayList<>();
        // ArrayList.add always returns true, so every question is recorded and the answer is
        // whether the id is "offer".
        UnitySadManager.setInternalContent((id, json) -> asked.add(id + " " + json) && id.equals("offer"));
        InternalContentProtocol sdk = SadManager.getInternalContent();
        JSONObject options = new JSONObject("{\"place\":\"menu\"}");
        // Answered synchronously by Unity's protocol, with no idling needed.
        assertTrue(sdk.shouldShowInternalContentWithID("offer", options));
        assertFalse(sdk.shouldShowInternalContentWithID("news", options));
        // Unity sees the options wrapped under an "options" key as JSON text.
        assertEquals(Arrays.asList("offer {\"options\":{\"place\":\"menu\"}}", "news {\"options\":{\"place\":\"menu\"}}"), asked);
    }

    @Test
    public void runOnUnityThreadRunsTheActionOnTheRegisteredThread() throws Exception {
        UnitySadManager.setDelegateHandler((signal, data) -> { }, context);
        List<Thread> ranOn = new ArrayList<>();
        // The action is posted from another thread and does not run until the main looper idles.
        Thread other = new Thread(() -> UnitySadManager.runOnUnityThread(() -> ranOn.add(Thread.currentThread())));
        other.start();
        other.join();
        idle();
        assertEquals(Collections.singletonList(mainThread), ranOn);
    }

    @Test
    public void isRewardedVideoReadyToShowGivesTheSdksAnswer() {
        SadManager.setRewardedVideoReady(true);
        assertTrue(UnitySadManager.isRewardedVideoReadyToShow());
    }

    @Test
    public void setAdStatusTakesANameAndKeepsTheStatusOnAnUnknownOne() {
        UnitySadManager.setAdStatus("disabled");
        assertEquals("disabled", UnitySadManager.getAdStatus());
        UnitySadManager.setAdStatus("paused");
        assertEquals("disabled", UnitySadManager.getAdStatus());
        // The error logged under the bridge's tag names the rejected value.
        ShadowLog.LogItem error = lastLog("eco-unity-sadmanager");
        assertEquals(Log.ERROR, error.type);
        assertTrue(error.msg.contains("paused"));
        UnitySadManager.setAdStatus("enabled");
        assertEquals("enabled", UnitySadManager.getAdStatus());
    }

    @Test
    public void presentStandardBannerHandsTheReadyBannerContextAndParsedParametersToTheSdk() {
        UnitySadManager.setDelegateHandler((signal, data) -> { }, context);
        UnitySadManager.presentStandardBannerWithParameters("{\"position\":\"top\"}");
        // With no banner reported ready yet, nothing reaches the SDK.
        assertTrue(ShadowLog.getLogsForTag("SadManager").isEmpty());
        View banner = new View(context);
        adNetwork().standardBannerIsReadyToShow(banner, new HashMap<>());
        UnitySadManager.presentStandardBannerWithParameters("{\"position\":{\"margins\":[4,null]}}");
        // The SDK gets the view last reported ready, the registered context, and the parameters
        // parsed into nested maps and lists, with JSON null becoming null.
        assertEquals("presentStandardBannerWithParameters: " + banner + ", " + context + ", {position={margins=[4, null]}}", lastSdkCall());
    }

    @Test
    public void isContentReadyForEventWithNameAsksTheSdkWithTheParsedParameters() {
        SadManager.setContentReady("level_end");
        assertTrue(UnitySadManager.isContentReadyForEventWithName("level_end", "{\"level\":{\"rewards\":[1,null]}}"));
        assertEquals("isContentReadyForEventWithName: level_end, {level={rewards=[1, null]}}", lastSdkCall());
        // Unparseable parameters don't throw: the SDK is asked with an empty map, and the answer
        // is false because level_start was never set ready.
        assertFalse(UnitySadManager.isContentReadyForEventWithName("level_start", "not json"));
        assertEquals("isContentReadyForEventWithName: level_start, {}", lastSdkCall());
    }

    @Test
    public void closeInternalContentReachesTheSdk() {
        // Calls without arguments pass straight through, and the SDK logs just the method name.
        UnitySadManager.closeInternalContent();
        assertEquals("closeInternalContent", lastSdkCall());
    }

    @Test
    public void dismissStandardBannerReachesTheSdk() {
        UnitySadManager.dismissStandardBanner();
        assertEquals("dismissStandardBanner", lastSdkCall());
    }
}
