package com.moe.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: the chat server replacement, then the app's launcher activity from
 * the manifest, as a phone starts it. Prints the screen that the app reaches. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppRunner.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        Activity reached = AppRunner.follow(AppRunner.start(launch), 4000);
        List<String> texts = new ArrayList<>();
        AppRunner.texts(reached.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + reached.getClass().getName());
        System.out.println("Texts: " + texts);
    }
}
