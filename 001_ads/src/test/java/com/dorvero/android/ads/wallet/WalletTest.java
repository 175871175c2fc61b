/*
 * Tests the wallet and the offerwall reward. Wallet is a singleton, so a @Before step clears its
 * static instance to give each test a wallet on its own activity. One test awards and spends on a
 * wallet element and reads the stored balance. The other caches an offerwall spot whose mediation
 * header names TapjoyOfferwall, then fetches the balance twice. Both compare the balance callbacks
 * recorded in events.
 */
package com.dorvero.android.ads.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.mediation.partners.TapjoyOfferwall;
import com.dorvero.android.ads.reward.Offerwall;
import com.dorvero.android.ads.reward.OfferwallCollection;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Wallet balances and the offerwall through mediation.
 */
public class WalletTest extends ServerTest {

	/**
	 * Records each balance report and failure as a string, in order.
	 */
	private final WalletListener walletListener = new WalletListener() {
		public void onUpdateVirtualCurrency(long point) { events.add("balance:" + point); }
		public void onUpdateFailedVirtualCurrency(String msg) { events.add("failed:" + msg); }
	};

	/** The wallet keeps the context of its first use: each test starts one on its own activity. */
	@Before
	public void freshWallet() throws Exception {
		// Clears the singleton by reflection; without this, a later test would get the wallet
		// bound to an earlier test's activity.
		Field instance = Wallet.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void balanceIsStoredEncryptedAndReported() {
		WalletElement gold = Wallet.getInstance(activity).addWalletElement("gold");
		gold.setWalletListener(walletListener);
		// 50 is awarded, 20 is spent leaving 30, and spending 100 is more than 30, so it fails and
		// the balance stays at 30.
		gold.awardVirtualCurrency(50);
		gold.spendVirtualCurrency(20);
		gold.spendVirtualCurrency(100);
		String stored = activity.getSharedPreferences("vmax_incent", Context.MODE_PRIVATE).getString("gold", null);
		// The stored value is not the plain balance "30".
		assertNotEquals("30", stored.trim());
		// the balance survives a new element for the same key
		WalletElement again = Wallet.getInstance(activity).addWalletElement("gold");
		again.setWalletListener(walletListener);
		// A second element for "gold" reads the stored 30 and reports it.
		again.getTotalVirtualCurrency();
		assertEquals(Arrays.asList("balance:50", "balance:30", "failed:Insufficient currency to spend", "balance:30"), events);
	}

	@Test
	public void offerwallReachesMediationAndEachFetchIsAwardedOnce() throws Exception {
		WalletElement gems = Wallet.getInstance(activity).addWalletElement("gems");
		gems.setWalletListener(walletListener);
		Offerwall wall = OfferwallCollection.getInstance(activity).addOfferwallElement("wall", gems);
		// The mediation header names the adapter class, and its app ids and secret keys are
		// comma-separated lists of two each.
		spot("ow1", "", "X-VSERV-ZONE-TYPE: Billboard", "X-VSERV-MEDIATION: {\"adnetwork_class\":"
				+ "\"com.dorvero.android.ads.mediation.partners.TapjoyOfferwall\",\"adnetwork_params\":{\"appid\":\"A1,A2\",\"secretkey\":\"S1,S2\"}}");
		VmaxAdView ad = new VmaxAdView(activity, "ow1", VmaxAdView.UX_INTERSTITIAL);
		ad.setAdListener(listener);
		ad.initOfferWall(wall);
		ad.cacheAd();
		waitForEvent("adViewDidCacheAd");
		// The adapter holds the offerwall given to initOfferWall in a static field.
		assertSame(wall, TapjoyOfferwall.offerwall);
		// the app ids kept from mediation are fetched, 5 points each, and each fetch awarded once
		gems.getTotalVirtualCurrency();
		gems.getTotalVirtualCurrency();
		// Each fetch pays 10, two app ids at 5 each, so the balance goes from 10 to 20 and is not
		// paid twice for the same fetch.
		assertEquals(Arrays.asList("adViewDidCacheAd", "balance:10", "balance:20"), events);
	}
}
