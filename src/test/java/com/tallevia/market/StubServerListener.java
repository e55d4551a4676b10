package com.tallevia.market;

import com.tallevia.stub.StubServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stub server before any test class runs and points market.host at it, so that every
 * Robolectric sandbox reads that address into Constant.Host, whichever test touches it first.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("market.host", StubServer.startForTests());
    }
}
