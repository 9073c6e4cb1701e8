package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.LauncherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void listsTheAgenciesFromTheServer() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listAgency);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextViews.collect(list.getChildAt(i), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains("Toronto"));
        assertTrue(shown.toString(), shown.toString().contains("Boston"));
    }
}
