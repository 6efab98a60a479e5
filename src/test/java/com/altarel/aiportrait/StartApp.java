package com.altarel.aiportrait;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app from its launcher intent under Robolectric and prints what its first screen shows.
// Run by README's start command; the plain test run leaves it out.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Started " + launcher.getComponent().getClassName());
        print(Robolectric.buildActivity(ArtActivity.class, launcher).setup().get().getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty()) {
            System.out.println(id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
