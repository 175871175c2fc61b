/*
 * Checks that VmaxSdk.init on the shared test activity asks for exactly five runtime permissions,
 * in a fixed order, and that the SDK version string is "A-AN-" followed only by digits and dots.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dorvero.android.ads.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** SDK set-up. */
public class SdkTest extends ServerTest {

	@Test
	public void initRequestsDangerousPermissions() {
		VmaxSdk.init(activity);
		// Robolectric records the last permission request instead of showing a dialog, so the
		// requested list can be read back and compared with its order intact.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
		assertTrue(VmaxSdk.getSDKVersion().matches("A-AN-[0-9.]+"));
	}
}
