/*
 * Maps a store code to the page where a user manages a subscription: code GG gives a web address
 * carrying both the product id and the package name, ONESTORE gives an app-scheme address with
 * only the package name, and any other code gives null.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class SubscriptionUrls {
	@Nullable
	static String getSubscriptionUrl(@NonNull String packageName, @NonNull String storeCode,
			@NonNull String productId) {
		switch (storeCode) {
			case "GG":
				return getPlayStoreSubscriptionUrl(packageName, productId);
			case "ONESTORE":
				return getOneStoreSubscriptionUrl(packageName);
		}
		return null;
	}

	@NonNull
	private static String getPlayStoreSubscriptionUrl(@NonNull String packageName, @NonNull String productId) {
		return "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + packageName;
	}

	@NonNull
	private static String getOneStoreSubscriptionUrl(@NonNull String packageName) {
		return "onestore://common/subscription/payment/" + packageName;
	}
}
