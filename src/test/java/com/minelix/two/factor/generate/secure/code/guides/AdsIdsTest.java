/*
 * Checks where the splash screen gets its ad unit ids. When the test backend answers, every id and
 * the click counter come from the server's data. When the server was started and then stopped
 * again, the ids come from the app's string resources, with fixed fallback values for the counter
 * and show type. Each test first reports the network as online.
 */
package com.minelix.two.factor.generate.secure.code.guides;

import static org.junit.Assert.assertEquals;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsConstant;
import com.minelix.two.factor.generate.secure.code.mainScreen.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.GuideApiServer;

@RunWith(RobolectricTestRunner.class)
public class AdsIdsTest {

    /**
     * Builds the screen only as far as create, then waits for one callback counted after the count
     * taken here, so an earlier test's reply is not mistaken for this one. awaitAnswers runs the
     * posted callback on the main looper before the static AdsConstant is read. A failed call is
     * delivered through the same executor, so the offline case waits the same way.
     */
    private AdsConstant startSplash() throws Exception {
        int before = GuideBackend.delivered.get();
        Robolectric.buildActivity(SplashActivity.class).create();
        GuideBackend.awaitAnswers(before, 1);
        return SplashActivity.getAdsConstant();
    }

    @Test
    public void splashTakesOnlineIdsFromServer() throws Exception {
        GuideBackend.setOnline(true);
        GuideApiServer server = GuideBackend.start();
        try {
            AdsConstant ads = startSplash();
            assertEquals("ca-app-pub-0000000000000000/1000000001", ads.getInterAdId());
            assertEquals("ca-app-pub-0000000000000000/1000000002", ads.getSplashInterAdId());
            assertEquals("ca-app-pub-0000000000000000/1000000003", ads.getBannerAdId());
            assertEquals("ca-app-pub-0000000000000000/1000000004", ads.getOpenAdId());
            assertEquals("4", ads.getAdClickCounter());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutServerSplashTakesOfflineIds() throws Exception {
        GuideBackend.setOnline(true);
        // Nothing answers at this URL, so the request fails and the splash screen keeps its
        // resource ids and the fallback counter and show type.
        GuideBackend.useStoppedServer();
        AdsConstant ads = startSplash();
        assertEquals(GuideBackend.context().getString(R.string.INTER_ID), ads.getInterAdId());
        assertEquals(GuideBackend.context().getString(R.string.BANNER_ID), ads.getBannerAdId());
        assertEquals("3", ads.getAdClickCounter());
        assertEquals("1", ads.getAdsShowType());
    }
}
