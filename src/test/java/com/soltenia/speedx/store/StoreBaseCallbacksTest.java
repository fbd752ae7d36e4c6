package com.soltenia.speedx.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.soltenia.speedx.gamedata.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreBaseCallbacksTest {

    private final StringBuilder calls = new StringBuilder();

    private final StoreBaseCallbacks store = new StoreBaseCallbacks(null, new Handler(Looper.getMainLooper())) {
        @Override
        public void setProcessing(boolean processing) {
            calls.append(processing ? "[" : "]");
        }

        @Override
        public void refreshAdFree() {
            calls.append("ads");
        }
    };

    @Before
    public void setUp() {
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Prefs.release();
    }

    private void buy(String id) {
        store.requestPurchase(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAPaidCreditPackFillsThePouch() {
        StoreItem pack = StoreCatalog.items()[0];
        assertEquals("100 cr", pack.getTitle(RuntimeEnvironment.getApplication()).toString());

        buy(pack.getId());
        assertEquals(0, Prefs.getPouch().getBalance());

        MarketBillingService.setPaid(pack.getId());
        buy(pack.getId());
        assertEquals(100, Prefs.getPouch().getBalance());
        assertEquals("[][]", calls.toString());
    }

    @Test
    public void paidAdRemovalStopsTheAds() {
        StoreItem[] items = StoreCatalog.items();
        String removeAds = items[items.length - 1].getId();
        assertTrue(StoreCatalog.isRemoveAds(removeAds));

        MarketBillingService.setPaid(removeAds);
        buy(removeAds);

        // isAdFree is true while ads are shown (no ad-free time left).
        assertFalse(Prefs.isAdFree());
        assertEquals(0, Prefs.getPouch().getBalance());
        assertEquals("[ads]", calls.toString());
    }
}
