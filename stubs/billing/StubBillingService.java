/*
 * Answers every billing call with a fixed reply and ignores all arguments, unlike the store's
 * service, which answers per user and item: support checks succeed, purchase lists and history
 * come back empty, and item lookups, buy intents and consumes are refused.
 */
package billing;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service, handed to Robolectric by the tests and the start
 * (never by the app): billing is supported, nothing is owned, and every purchase is refused.
 */
public class StubBillingService extends IInAppBillingService.Stub {

	private static final int OK = 0, ITEM_UNAVAILABLE = 4;

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return OK;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		return response(ITEM_UNAVAILABLE);
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return response(ITEM_UNAVAILABLE);
	}

	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
		return response(ITEM_UNAVAILABLE);
	}

	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
		return response(ITEM_UNAVAILABLE);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = response(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return getPurchases(apiVersion, packageName, type, continuationToken);
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ITEM_UNAVAILABLE;
	}

	public int stub(int apiVersion, String packageName, String type) {
		return OK;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
