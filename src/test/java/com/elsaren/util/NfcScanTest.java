package com.elsaren.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Job 39: while LineActivity is in front it takes the NFC tags (foreground dispatch); a scanned
 * card's id is posted on the event bus as NfcUtils.OnCardIdScanWasSuccess, in hex. Nothing in the
 * app subscribes to it (the screen that read club cards is not part of this code): the test's own
 * subscriber stands for one.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcScanTest {

    private TestBackend test;
    private final List<String> scanned = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        // a device with NFC
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        test.stop();
    }

    public void onEvent(NfcUtils.OnCardIdScanWasSuccess event) {
        scanned.add(event.getCardId());
    }

    @Test
    public void aScannedCardIdReachesItsReceiver() throws Exception {
        ActivityController<LineActivity> controller = Robolectric.buildActivity(LineActivity.class).setup();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(controller.get());
        assertEquals(controller.get(), shadowOf(adapter).getEnabledActivity());

        // the system hands the tag to the dispatch's pending intent, which reaches this screen again
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_TAG, tag(new byte[]{0x04, (byte) 0xA1, 0x3C, 0x7F}));
        shadowOf(adapter).getIntent().send(controller.get(), 0, tag);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller.newIntent(scan);

        assertEquals(1, scanned.size());
        assertEquals("04A13C7F", scanned.get(0));

        // only while the screen is in front
        controller.pause();
        assertEquals(controller.get(), shadowOf(adapter).getDisabledActivity());
        controller.stop().destroy();
    }

    private static Tag tag(byte[] id) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, id), ClassParameter.from(int[].class, new int[0]),
                ClassParameter.from(Bundle[].class, new Bundle[0]), ClassParameter.from(long.class, 0L));
    }
}
