/*
 * Runs the game's pay and product-query entry points end to end. It checks what reaches the game
 * through the native pay and product callbacks, which receipts the SDK server records, and what
 * the user sees. Before each test the billing purchase flow, the server's pay records and the
 * shared test steps are cleared. A test then logs in, or deliberately does not, and may install a
 * PurchaseFlow lambda that decides what Play returns. It calls pay or queryProduct with a JSON
 * request and waits with Host.idle for the asynchronous work. payCalls keeps only the pay
 * callbacks, so other native calls do not disturb the list comparisons.
 */
package com.kr.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.pay.database.view.OrderQueryDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * Pay and product query as the game calls them: KuroSDKActivity → KrImp → PluginUtils →
 * KRSDKManager → BasePayServices / KrPayServiceImpl → the SDK server and Google Play Billing
 * stand-ins → the native callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class KrPayServiceImplTest {
    /**
     * A fragment without outer braces, spliced into order(); every number in it is sent as a
     * string.
     */
    private static final String ROLE = "\"RoleInfo\":{\"roleId\":\"R1\",\"roleName\":\"Hero\",\"serverId\":\"S1\","
            + "\"serverName\":\"Server 1\",\"roleLevel\":\"10\",\"vipLevel\":\"0\",\"partyName\":\"\","
            + "\"setBalanceLevelOne\":\"120\",\"setBalanceLevelTwo\":\"0\"}";
    /**
     * The toast expected on store failures, and expected to be absent when the user cancels.
     */
    private static final String FAILED_TIP = "Payment failed. Please try again later.";

    @Before
    public void setUp() throws Exception {
        // With no flow set, pay ends failed, which unpaidStoreFailsTheGamesOrder relies on.
        BillingClient.setPurchaseFlow(null);
        SdkServer.clearPay();
        TestSteps.reset();
    }

    @After
    public void tearDown() {
        // The flow is static on BillingClient, so it is cleared again to keep it out of later
        // tests.
        BillingClient.setPurchaseFlow(null);
        SdkServer.stop();
    }

    private static GameActivity loggedIn() {
        return TestSteps.initAndLogin();
    }

    /**
     * The price is "0.99" in "USD" and goodsName is "Gem Pack 60"; these reappear on the
     * pending-order dialog. extraParams "slot=1" comes back in the success callback.
     */
    private static String order(String cpOrderId, String productId) {
        return "{\"OrderInfo\":{\"cpOrderId\":\"" + cpOrderId + "\",\"product_id\":\"" + productId + "\","
                + "\"callbackUrl\":\"\",\"price\":\"0.99\",\"goodsName\":\"Gem Pack 60\",\"goodsDesc\":\"60 gems\","
                + "\"currency\":\"USD\",\"extraParams\":\"slot=1\"}," + ROLE + "}";
    }

    /**
     * A store flow that ends with one purchase of the launched product in the given state (0
     * purchased, 2 pending), made for the given SDK order or, with null, for the launched one.
     */
    private static BillingClient.PurchaseFlow purchase(int state, String orderNum) {
        return (activity, params, purchases) -> {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.0001");
                json.put("productId", params.getProductDetailsParamsList().get(0).getProductDetails().getProductId());
                json.put("purchaseToken", "token-" + System.nanoTime());
                json.put("purchaseState", state);
                json.put("obfuscatedProfileId", orderNum == null ? params.getObfuscatedProfileId() : orderNum);
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
                purchases.add(new Purchase(json.toString(), "signature"));
            } catch (JSONException e) {
                // The lambda cannot throw a checked exception, so JSONException is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        };
    }

    private static List<String> payCalls() {
        List<String> calls = new ArrayList<>();
        for (String call : GameActivity.CALLS) {
            if (call.startsWith("native KuroPayCallBackGlobal")) {
                calls.add(call);
            }
        }
        return calls;
    }

    @Test
    public void unpaidStoreFailsTheGamesOrder() {
        GameActivity game = loggedIn();

        game.pay(order("CP1001", "gem_60"));
        Host.idle(1500);

        // The failure form: the cp order id, status 2, empty extra params and order number "0".
        assertEquals(List.of("native KuroPayCallBackGlobal(\"CP1001\", 2, \"\", \"0\")"), payCalls());
        assertTrue(ShadowToast.showedToast(FAILED_TIP));
        assertTrue(SdkServer.receipts().isEmpty());
    }

    @Test
    public void paidPurchaseIsReportedThenConsumedAndSucceeds() throws Exception {
        GameActivity game = loggedIn();
        BillingClient.setPurchaseFlow(purchase(0, null));

        game.pay(order("CP1002", "gem_60"));
        Host.idle(1500);

        // One receipt with code 0 reaches the server; its orderNum is the SDK order, which the
        // server marks paid and which the success callback (status 1, "slot=1") carries.
        List<JSONObject> receipts = SdkServer.receipts();
        assertEquals(1, receipts.size());
        assertEquals(0, receipts.get(0).getInt("code"));
        String orderNum = receipts.get(0).getString("orderNum");
        assertTrue(SdkServer.isPaid(orderNum));
        assertEquals(List.of("native KuroPayCallBackGlobal(\"CP1002\", 1, \"slot=1\", \"" + orderNum + "\")"), payCalls());

        // Consumed once accepted: the next scan (a product query runs one) finds nothing to report.
        game.queryProduct("{\"GoodIdList\":\"gem_60\",\"ChannelId\":\"1\"}");
        Host.idle(1000);
        assertEquals(1, SdkServer.receipts().size());
    }

    @Test
    public void rejectedReceiptStaysUnconsumedAndIsRetriedByTheScan() throws Exception {
        GameActivity game = loggedIn();
        // The purchase names an SDK order the server does not know.
        BillingClient.setPurchaseFlow(purchase(0, "SDK-UNKNOWN"));

        game.pay(order("CP1003", "gem_60"));
        Host.idle(1500);
        // Success is sent as Play reports the purchase, before the server answers.
        assertEquals(1, payCalls().size());
        assertTrue(payCalls().get(0).startsWith("native KuroPayCallBackGlobal(\"CP1003\", 1, \"slot=1\""));
        // The server rejects the receipt with code 4, yet the game has already been told of
        // success.
        assertEquals(4, SdkServer.receipts().get(0).getInt("code"));

        game.queryProduct("{\"GoodIdList\":\"gem_60\",\"ChannelId\":\"1\"}");
        Host.idle(1000);
        List<JSONObject> receipts = SdkServer.receipts();
        // The scan reports the same unconsumed purchase a second time, with the same order number
        // and code 4.
        assertEquals(2, receipts.size());
        assertEquals("SDK-UNKNOWN", receipts.get(1).getString("orderNum"));
        assertEquals(4, receipts.get(1).getInt("code"));
    }

    @Test
    public void pendingPurchaseShowsTheOrderDialogWithoutAPayResult() {
        GameActivity game = loggedIn();
        // State 2 is a pending purchase.
        BillingClient.setPurchaseFlow(purchase(2, null));

        game.pay(order("CP1004", "gem_60"));
        Host.idle(1500);

        // The dialog shows the cp order id, the price as currency followed by amount ("USD0.99"),
        // and the goods name; no pay callback or receipt is produced.
        assertTrue(Host.topDialog() instanceof OrderQueryDialog);
        String screen = Host.screen();
        assertTrue(screen, screen.contains("Order: CP1004"));
        assertTrue(screen, screen.contains("Price: USD0.99"));
        assertTrue(screen, screen.contains("Item: Gem Pack 60"));
        assertTrue(payCalls().isEmpty());
        assertTrue(SdkServer.receipts().isEmpty());

        // Closing through iv_close leaves no dialog on top.
        Host.click("iv_close");
        assertNull(Host.topDialog());
    }

    @Test
    public void productQueryAnswersStorePricesAndFailsBeforeInit() {
        GameActivity game = (GameActivity) Host.launch(null);
        game.queryProduct("{\"GoodIdList\":\"gem_60\",\"ChannelId\":\"1\"}");
        // Before init the query fails at once, with no idle needed, and the failure text follows
        // "fail|" in the callback.
        assertTrue(GameActivity.CALLS.contains("native KuroProductCallBackGlobal(\"fail|KURO SDK has not been initialized\")"));

        game.init();
        Host.idle(1000);
        // Goods ids are comma separated; the answer is "success|" followed by a JSON array with
        // one entry per id, carrying the name and currency from the store.
        game.queryProduct("{\"GoodIdList\":\"gem_60,gem_300\",\"ChannelId\":\"1\"}");
        Host.idle(1000);

        String last = GameActivity.CALLS.get(GameActivity.CALLS.size() - 1);
        assertTrue(last, last.startsWith("native KuroProductCallBackGlobal(\"success|[{"));
        assertTrue(last, last.contains("\"goodsId\":\"gem_60\",\"name\":\"Gem Pack 60\""));
        assertTrue(last, last.contains("\"goodsId\":\"gem_300\",\"name\":\"Gem Pack 300\""));
        assertTrue(last, last.contains("\"currency\":\"USD\""));
        // The store currency is also kept on KrPayHelper.
        assertEquals("USD", com.kr.libcommon.pay.KrPayHelper.INSTANCE.getStoreCurrency());
    }

    @Test
    public void payBeforeInitIsDropped() {
        GameActivity game = (GameActivity) Host.launch(null);

        game.pay(order("CP1005", "gem_60"));
        Host.idle(1000);

        // A pay call before init reaches the game with nothing and opens no dialog.
        assertTrue(payCalls().isEmpty());
        assertNull(Host.topDialog());
    }

    @Test
    public void productTheStoreDoesNotListFails() {
        // The product is added on the SDK server, at 1.99 USD.
        SdkServer.putProduct("retired_pack", "Retired Pack", "Retired Pack", 1.99, "USD");
        GameActivity game = loggedIn();
        BillingClient.setPurchaseFlow(purchase(0, null));

        game.pay(order("CP1006", "retired_pack"));
        Host.idle(1500);

        // Even with a paying flow set, the order fails in the same form as an unpaid one, and no
        // receipt is sent.
        assertEquals(List.of("native KuroPayCallBackGlobal(\"CP1006\", 2, \"\", \"0\")"), payCalls());
        assertTrue(ShadowToast.showedToast(FAILED_TIP));
        assertTrue(SdkServer.receipts().isEmpty());
    }

    @Test
    public void userCancelFailsWithoutAToast() {
        GameActivity game = loggedIn();
        // A cancelled flow adds no purchase and reports USER_CANCELED.
        BillingClient.setPurchaseFlow((activity, params, purchases) -> BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build());

        game.pay(order("CP1007", "gem_60"));
        Host.idle(1500);

        assertEquals(List.of("native KuroPayCallBackGlobal(\"CP1007\", 2, \"\", \"0\")"), payCalls());
        // The callback is the same failure, but neither the failure tip nor a toast reading
        // "FLAG_DO_NOT_SHOW_TOAST" is shown.
        assertFalse(ShadowToast.showedToast(FAILED_TIP));
        assertFalse(ShadowToast.showedToast("FLAG_DO_NOT_SHOW_TOAST"));
    }
}
