package com.elsaren.tablet;

import static org.junit.Assert.assertTrue;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.SignInFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 43: the side menu's profile header, tapped while signed out, opens the sign-in form as a
 * tablet dialog (TabletDialogFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class TabletProfileTest {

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
    public void theProfileHeaderOpensSignInAsADialogWhenSignedOut() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        activity.findViewById(R.id.expanded_navigator).findViewById(R.id.header).performClick();
        TestBackend.idleUntil(() -> activity.getDialog() != null && activity.getDialog().isAdded()
                && activity.getDialog().getChildFragmentManager().findFragmentById(R.id.container) != null);
        assertTrue(activity.getDialog().getChildFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
    }
}
