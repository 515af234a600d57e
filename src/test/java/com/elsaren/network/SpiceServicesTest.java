package com.elsaren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.model.response.SportKindsResponse;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.network.request.RegistrationRequest;
import com.elsaren.network.request.SportKindsRequest;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.util.Constants;
import com.octo.android.robospice.request.SpiceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The RoboSpice services of the app reach their host of the stored config: one request per area,
 * as the app's screens run it (sign-in and the mobile host are in AuthManagerTest and CartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SpiceServicesTest {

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
    public void lineSportKindsComeFromTheLineHost() throws Exception {
        SportKindsResponse response = TestBackend.execute(JSAgentLineSpiceService.class, new SportKindsRequest(Constants.LIVE));

        assertEquals(0, response.getErrorCode());
        assertFalse(response.getSportKinds().isEmpty());
    }

    @Test
    public void statsSportKindsComeFromTheStatsHost() throws Exception {
        com.elsaren.network.request.stats.SportKindsRequest.Response response = TestBackend.execute(
                StatsSpiceService.class, new com.elsaren.network.request.stats.SportKindsRequest());

        assertEquals(0, response.getError());
        assertFalse(response.getSportKinds().isEmpty());
    }

    @Test
    public void depositFacilitiesComeFromThePaymentHost() throws Exception {
        test.signIn();
        AtomicReference<SpiceRequest> made = new AtomicReference<>();
        ProfileHelper.request(RuntimeEnvironment.getApplication(), made::set, MeldalorApplication.getPaymentManager());

        PaymentRequest.PaymentSystemsRetrievedResponse response = (PaymentRequest.PaymentSystemsRetrievedResponse)
                TestBackend.execute(PaymentSpiceService.class, (PaymentRequest) made.get());

        assertEquals(0, response.getErrorCode());
        assertEquals(2, response.getItems().size());
    }

    @Test
    public void signUpFormComesFromTheRegistrationHost() throws Exception {
        RegistrationRequest.FormResponse response = (RegistrationRequest.FormResponse)
                TestBackend.execute(RegistrationSpiceService.class, RegistrationRequest.retrieveForm());

        assertNotNull(response.getSid());
        assertFalse(response.getForm().getFields().isEmpty());
    }
}
