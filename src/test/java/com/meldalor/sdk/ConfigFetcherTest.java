package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elsaren.backend.StandInBackend;
import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.config.fetcher.AbstractFetcher;
import com.meldalor.sdk.config.fetcher.FetcherFactory;
import com.meldalor.sdk.line.model.LineType;
import com.meldalor.sdk.util.NtpWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Fetching the config from endpoints (DirectConfigFetcher) and from the URLs a previous config lists
 * (FetcherFactory, Source.CURRENT_CONFIG); no other source is called, they name outside hosts.
 */
public class ConfigFetcherTest extends ProviderTestBase {

    private static final String FILE = "config.json";

    @Override
    protected boolean prepareProvider() {
        return false;
    }

    @Test
    public void prepareFromEndpointsPassesOverOneThatFails() {
        backend.setFailure("localhost", StandInBackend.Failure.HTTP_500);
        String failing = "http://localhost:" + backend.port() + "/config/";

        assertTrue(errorOf(provider.prepare(new String[]{failing}, FILE, CONFIG_KEY)) instanceof IllegalStateException);
        Config fetched = provider.prepare(new String[]{failing, backend.baseUrl() + "/config/"}, FILE, CONFIG_KEY).blockingGet();

        assertEquals(config.getServers().keySet(), fetched.getServers().keySet());
        assertFalse(provider.lineMobile().disciplines(LineType.LIVE).blockingGet().getDisciplines().isEmpty());
    }

    @Test
    public void currentConfigSourceFetchesFromTheUrlsThePreviousConfigLists() throws Exception {
        FetcherFactory factory = new FetcherFactory();
        FonLogger logger = new FonProvider.DummyLogger();
        assertTrue(factory.create(RuntimeEnvironment.getApplication(), null, Source.CURRENT_CONFIG, logger, new NtpWrapper(), null).isEmpty());
        List<AbstractFetcher> fetchers = factory.create(RuntimeEnvironment.getApplication(), config, Source.CURRENT_CONFIG,
                logger, new NtpWrapper(), null);
        assertEquals(config.getConfigUrls().size(), fetchers.size());
        assertEquals(config.getConfigUrls(), fetchers.get(0).fetch(FILE, CONFIG_KEY).getConfig().getConfigUrls());

        FonProvider withStoredConfig = new FonProvider.Builder()
                .context(RuntimeEnvironment.getApplication())
                .deviceInfo(new FonProvider.DummyDeviceInfo())
                .auth(new AuthHandle.BlueDefault())
                .withConfig(config)
                .build();
        assertEquals("Failed to retrieve config", errorOf(withStoredConfig.prepare(FILE,
                "another key".getBytes(StandardCharsets.UTF_8), Source.CURRENT_CONFIG)).getMessage());
        Config fetched = withStoredConfig.prepare(FILE, CONFIG_KEY, Source.CURRENT_CONFIG).blockingGet();
        assertEquals(config.getServers().keySet(), fetched.getServers().keySet());
    }
}
