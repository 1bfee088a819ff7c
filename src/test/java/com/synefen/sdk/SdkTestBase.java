package com.synefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Launches MainSdkActivity as Unity would and collects what reaches Unity on standard output. */
public abstract class SdkTestBase {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream standardOut;
    protected ActivityController<MainSdkActivity> controller;
    protected MainSdkActivity activity;

    @Before
    public void captureOutput() {
        standardOut = System.out;
        ShadowLog.stream = System.err;
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(standardOut);
        standardOut.print(output);
    }

    protected MainSdkActivity launch(String link) {
        // each test has new data folders, as a new process has: FileProvider reads its roots anew
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        controller = Robolectric.buildActivity(MainSdkActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages sent to Unity since the last call, each as "method message". */
    protected List<String> sent() {
        List<String> messages = new ArrayList<String>();
        for (String line : printed().split("\n")) {
            if (line.startsWith("UnitySendMessage GameSDKCallback ")) {
                messages.add(line.substring("UnitySendMessage GameSDKCallback ".length()));
            }
        }
        return messages;
    }

    /** The data of an OnSdkCallbackCall message, checked to be the named event. */
    protected static JSONObject event(String message, String eventName) throws Exception {
        assertTrue(message, message.startsWith("OnSdkCallbackCall "));
        JSONObject json = new JSONObject(message.substring("OnSdkCallbackCall ".length()));
        assertEquals(eventName, json.getString("eventName"));
        return new JSONObject(json.getString("data"));
    }

    /** Everything printed since the last call. */
    protected String printed() {
        String text = output.toString();
        standardOut.print(output);
        output.reset();
        return text;
    }
}
