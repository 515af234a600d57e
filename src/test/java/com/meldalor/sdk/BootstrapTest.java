package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.line.model.LineType;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 44: the provider the app builds at start hands out no handle until prepare has run. */
public class BootstrapTest extends ProviderTestBase {

    @Override
    protected boolean prepareProvider() {
        return false;
    }

    @Test
    public void everyHandleThrowsUntilPrepareHasRun() throws Exception {
        List<Callable<?>> handles = Arrays.<Callable<?>>asList(
                () -> provider.lineMobile(), () -> provider.auth(), () -> provider.bet(),
                () -> provider.superexpress(), () -> provider.results(), () -> provider.history(),
                () -> provider.deposit(), () -> provider.customerSupport(CustomerSupportHandle.GENERAL),
                () -> provider.subscription(), () -> provider.features(), () -> provider.flavorSpecific(),
                () -> provider.generic(), () -> provider.local(), () -> provider.utility(),
                () -> provider.configWrapper(), () -> provider.replayPrepare());
        assertFalse(provider.isInitialized());
        for (Callable<?> handle : handles) {
            try {
                handle.call();
                fail("a handle was handed out before prepare");
            } catch (IllegalStateException expected) {
                // "You must call prepare() prior to requesting any data"
            }
        }

        Config prepared = provider.prepare(config).blockingGet();

        assertTrue(provider.isInitialized());
        assertEquals(config.getServers().keySet(), prepared.getServers().keySet());
        for (Callable<?> handle : handles) {
            handle.call();
        }
        assertFalse(provider.lineMobile().disciplines(LineType.LIVE).blockingGet().getDisciplines().isEmpty());
    }
}
