package com.elsaren.ui.fragment.info;

import static com.elsaren.TestBackend.idleUntil;
import static com.elsaren.TestBackend.texts;
import static com.elsaren.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Job 37: the drawer's info item opens InfoMainFragment: a mobile and a desktop page
 * (InfoTabAbstractFragment), whose buttons open the config's access domains (UrlOpener).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InfoTest {

    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void infoShowsTheConfigsLinks() {
        ActivityController<LineActivity> controller = Robolectric.buildActivity(LineActivity.class).setup();
        LineActivity line = controller.get();
        tap(line.findViewById(R.id.info));
        idleUntil(() -> current(line) instanceof InfoMainFragment && current(line).getView() != null);
        ViewPager pager = current(line).getView().findViewById(R.id.pager);
        assertEquals(Arrays.asList("Mobile", "Desktop"), texts(line.getTabLayout()));

        RecyclerView mobile = pager.findViewById(R.id.page_mobile);
        List<String> texts = texts(mobile);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Android application", "iOS application", "Java application")));
        String base = test.backend.baseUrl();
        assertEquals(Arrays.asList(base + "/info/access", base + "/download/app.apk", base + "/info/ios", base + "/info/java"),
                Arrays.asList(open(line, mobile, 0), open(line, mobile, 1), open(line, mobile, 2), open(line, mobile, 3)));

        // the desktop page: the access link, then the programs it names
        line.getTabLayout().getTabAt(1).select();
        RecyclerView desktop = pager.findViewById(R.id.page_desktop);
        assertEquals(base + "/info/access", open(line, desktop, 0));
        assertTrue(texts(desktop).contains("Windows client"));
        controller.pause().stop().destroy();
    }

    private static Fragment current(LineActivity line) {
        return line.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the button of the card at the position and returns the address it opened. */
    private static String open(LineActivity line, RecyclerView page, int position) {
        page.scrollToPosition(position);
        idleUntil(() -> page.findViewHolderForAdapterPosition(position) != null);
        ViewGroup buttons = page.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.buttons_container);
        View button = buttons.getChildAt(0);
        assertTrue(button instanceof Button);
        tap(button);
        Intent opened = shadowOf(line).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }
}
