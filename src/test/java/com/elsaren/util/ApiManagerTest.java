package com.elsaren.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 3: the API switcher asks once, and the choice of the test API is kept across restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiManagerTest {

    @Test
    public void testApiChoiceIsAskedOnceAndKept() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MeldalorTestApiSharedPreferences", Context.MODE_PRIVATE);
        ApiManager first = new ApiManager(prefs);
        assertTrue(first.isFirstRun());
        assertFalse(first.isTestApiRequired());

        first.setTestApiRequired(true);
        first.setFirstRun(false);

        ApiManager restarted = new ApiManager(prefs);
        assertFalse(restarted.isFirstRun());
        assertTrue(restarted.isTestApiRequired());
    }
}
