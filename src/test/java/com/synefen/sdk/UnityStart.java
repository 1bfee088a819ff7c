package com.synefen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part. It launches MainSdkActivity (with the launch link -Dlink=URI, if
 * any), then makes each call of the file -Dcalls=FILE on it by method name, as Unity's
 * AndroidJavaObject.Call does, and prints what each returns. A line is the method name and its
 * arguments, split on spaces; an argument that starts with { or [ runs to the end of the line.
 * A Context parameter gets the activity. "TalkingAudio.StartAudioData" calls a method of an object of
 * that class of com.synefen.sdk, made once with the activity, as Unity's AndroidJavaObject makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        MainSdkActivity activity = Robolectric.buildActivity(MainSdkActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        Map<String, Object> objects = new HashMap<String, Object>();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> words = split(line);
            String name = words.remove(0);
            Object target = activity;
            int dot = name.indexOf('.');
            if (dot > 0) {
                String type = name.substring(0, dot);
                if (!objects.containsKey(type)) {
                    objects.put(type, Class.forName("com.synefen.sdk." + type).getConstructor(Context.class).newInstance(activity));
                }
                target = objects.get(type);
                name = name.substring(dot + 1);
            }
            Method method = find(target.getClass(), name, words.size());
            Object[] args = new Object[words.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = convert(words.get(i), method.getParameterTypes()[i], activity);
            }
            method.setAccessible(true);
            Object result = method.invoke(target, args);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("CALL " + line + " -> " + result);
        }
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        while (!line.isEmpty()) {
            int space = line.indexOf(' ');
            if (words.size() > 0 && (line.startsWith("{") || line.startsWith("[")) || space < 0) {
                words.add(line);
                break;
            }
            words.add(line.substring(0, space));
            line = line.substring(space + 1).trim();
        }
        return words;
    }

    private static Method find(Class<?> target, String name, int count) throws NoSuchMethodException {
        for (Class<?> type = target; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == count) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name + " with " + count + " arguments");
    }

    private static Object convert(String word, Class<?> type, MainSdkActivity activity) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type.isAssignableFrom(Context.class) || Context.class.isAssignableFrom(type)) {
            return activity;
        }
        return word;
    }
}
