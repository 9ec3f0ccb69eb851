/*
 * Robolectric tests of the billing plug-in that drive the static NPInAppBilling API against the
 * in-memory IabHelper store and a local HTTP server the test runs. Each test seeds owned purchases
 * through sStore.mPurchaseMap and the paid result through sPaidPurchase, then reads the status,
 * error code and info getters, or waits on the finished flags when a post runs in the background.
 * The server records each request's headers and body in requests and answers with reply.
 */
package jp.torrevia.neptune.plugin.billing;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.torrevia.neptune.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private MainActivity activity;
    private HttpServer server;
    /**
     * One entry per request: the six header values, then the body, joined by spaces.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * A test may replace the reply before posting; venus_status 1 is the case that ends with
     * purchase status 1.
     */
    private String reply = "{\"venus_status\":1}";

    @Before
    public void setUp() throws Exception {
        // The store and the paid purchase are static, so they are cleared here, or one test's
        // purchases would leak into the next.
        IabHelper.sStore.mPurchaseMap.clear();
        IabHelper.sStore.mSkuMap.clear();
        IabHelper.sPaidPurchase = null;
        activity = start();
        server = server();
        server.createContext("/billing", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + exchange.getRequestHeaders().getFirst("X-AppVer") + " "
                    + exchange.getRequestHeaders().getFirst("x-uuid") + " "
                    + exchange.getRequestHeaders().getFirst("x-guid") + " "
                    + exchange.getRequestHeaders().getFirst("X-OSType") + " "
                    + exchange.getRequestHeaders().getFirst("X-Device") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // As the purchase test shows, "a1" becomes the key of activityList in the posted text and
        // "&v=1" is appended at its end.
        NPInAppBilling.init("key", url(server, "/billing"), "a1", "&v=1", activity);
        // Reading the error code empties it, as the purchase test shows with "101" and then "", so
        // this discards anything init left behind.
        NPInAppBilling.getErrCode();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Purchase own(String sku, String payload) throws Exception {
        // A developerPayload of "nonConsumable" marks an owned item that retry leaves and restore
        // lists, while an empty payload is handled as a consumable.
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}", "sig");
        IabHelper.sStore.mPurchaseMap.put(sku, purchase);
        return purchase;
    }

    @Test
    public void initReportsSupport() {
        assertTrue(unity().contains("receiver_.initFinishReceiver(true)"));
        assertTrue(NPInAppBilling.getIsInAppBillingV3Support());
    }

    @Test
    public void itemDetailsAreThoseOfTheQueriedProducts() throws Exception {
        IabHelper.sStore.mSkuMap.put("gem", new SkuDetails("{\"productId\":\"gem\",\"price\":\"¥120\",\"title\":\"Gem\",\"description\":\"A gem\"}"));
        IabHelper.sStore.mSkuMap.put("coin", new SkuDetails("{\"productId\":\"coin\",\"price\":\"¥240\"}"));
        NPInAppBilling.setRequestItem("gem");
        NPInAppBilling.getItemDetails(activity);
        assertTrue(NPInAppBilling.getIsGetDetailsFinished());
        assertEquals(1, NPInAppBilling.getDetailStatus());
        assertEquals(List.of(Map.of("sku", "gem", "price", "¥120", "title", "Gem", "description", "A gem")),
                json(NPInAppBilling.getItemDetailsInfo()));
    }

    @Test
    public void purchaseOnTheUnpaidStoreIsCancelled() {
        // sPaidPurchase is null here, which the test expects to end as status 402 with code "101"
        // and no oauth info.
        NPInAppBilling.purchaseItem("gem", true, activity);
        assertTrue(NPInAppBilling.getIsOauthFinished());
        assertEquals(402, NPInAppBilling.getPurchaseStatus());
        assertEquals("101", NPInAppBilling.getErrCode());
        assertEquals("", NPInAppBilling.getErrCode());
        assertEquals("", NPInAppBilling.getOauthInfo());
    }

    @Test
    public void purchaseIsRefusedWhileAConsumableIsOwnedOrBeforeSetup() throws Exception {
        own("old", "");
        // Owning any consumable, here "old", refuses a new purchase with 405 and code "104".
        NPInAppBilling.purchaseItem("gem", true, activity);
        assertTrue(NPInAppBilling.getIsOauthFinished());
        assertEquals(405, NPInAppBilling.getPurchaseStatus());
        assertEquals("104", NPInAppBilling.getErrCode());

        InAppBillingController beforeSetup = new InAppBillingController();
        // A controller that never ran setup refuses with 400, and its "201" code is read through
        // NPInAppBilling, so the error code is shared.
        beforeSetup.purchaseItem("gem", true);
        assertEquals(400, beforeSetup.getPurchaseStatus());
        assertEquals("201", NPInAppBilling.getErrCode());
    }

    private String buy(String sku, boolean consumable) throws Exception {
        // The signature holds a '+' so the test can check how it appears in the posted text.
        IabHelper.sPaidPurchase = new Purchase("{\"productId\":\"" + sku + "\"}", "sig+1");
        NPInAppBilling.purchaseItem(sku, consumable, activity);
        assertTrue(NPInAppBilling.getIsOauthFinished());
        assertEquals(100, NPInAppBilling.getPurchaseStatus());
        return NPInAppBilling.getOauthInfo();
    }

    private void post() {
        NPInAppBilling.postServerRequest("Basic x", "uuid", "guid", "model", activity);
        // The post runs in the background, so the main looper is idled until the purchase-finished
        // flag is set.
        await(NPInAppBilling::getIsPurchaseFinished);
    }

    @Test
    public void paidPurchaseIsPostedAndConsumed() throws Exception {
        String oauth = buy("gem", true);
        String signedData = jp.torrevia.neptune.plugin.billing.Base64.encode("{\"productId\":\"gem\"}".getBytes());
        assertTrue(oauth.startsWith("activityList={\"a1\":{\"productId\":\"gem\","));
        // In the expected text each '+' of the signature and of the Base64 signed data appears as
        // a space, and the text ends with the "&v=1" given to init.
        assertTrue(oauth.contains("\"signature\":\"sig 1\",\"signedData\":\"" + signedData.replace('+', ' ') + "\",\"requestType\":\"1\",\"appVersionName\":\"11.9.0\"}}&v=1"));

        post();
        // Worked request line: Authorization "Basic x", the app version, uuid, guid, OS type "2",
        // device "model", then the oauth text as the body.
        assertEquals("Basic x 11.9.0 uuid guid 2 model " + oauth, requests.get(0));
        assertEquals(1, NPInAppBilling.getPurchaseStatus());
        assertEquals("{\"venus_status\":1}", NPInAppBilling.getPurchasedInfo());
        // A consumable the server accepted is consumed, leaving the store empty.
        assertTrue(IabHelper.sStore.mPurchaseMap.isEmpty());
    }

    @Test
    public void serverRefusalsMapToStatusAndCode() throws Exception {
        // Each row is {venus_status, purchase status, error code}; for example a reply of
        // {"venus_status":3} must end at status 442 with code "401".
        int[][] cases = {{2, 443, 400}, {3, 442, 401}, {441, 441, 402}, {9, 443, 202}};
        for (int[] c : cases) {
            buy("gem" + c[0], false);
            reply = "{\"venus_status\":" + c[0] + "}";
            post();
            assertEquals(c[1], NPInAppBilling.getPurchaseStatus());
            assertEquals(String.valueOf(c[2]), NPInAppBilling.getErrCode());
        }
        buy("gem", false);
        // A body that is not JSON ends at status 444 with code "300".
        reply = "not json";
        post();
        assertEquals(444, NPInAppBilling.getPurchaseStatus());
        assertEquals("300", NPInAppBilling.getErrCode());
    }

    @Test
    public void retrySendsTheOwnedConsumableAndConsumesIt() throws Exception {
        Purchase pack = own("pack", "nonConsumable");
        own("gem", "");
        NPInAppBilling.retryServerRequest(activity);
        String oauth = NPInAppBilling.getOauthInfo();
        // Only the consumable gem is sent, as requestType 2, and the same text goes to Unity's
        // receiver.
        assertTrue(oauth.contains("\"productId\":\"gem\"") && oauth.contains("\"requestType\":\"2\""));
        assertTrue(unity().contains("receiver_.receiver(" + oauth + ")"));

        NPInAppBilling.postServerRetryRequest("Basic x", "uuid", "guid", "model", activity);
        await(NPInAppBilling::getIsRetryFinished);
        assertEquals(1, NPInAppBilling.getRetryStatus());
        assertEquals("Basic x 11.9.0 uuid guid 2 model " + oauth, requests.get(0));
        // The non-consumable pack stays in the store after the retry consumes gem.
        assertEquals(Map.of("pack", pack), IabHelper.sStore.mPurchaseMap);
    }

    @Test
    public void retryReplyThatIsNotJsonFinishesTheRetryAt444() throws Exception {
        own("gem", "");
        reply = "not json at all";
        NPInAppBilling.retryServerRequest(activity);
        NPInAppBilling.postServerRetryRequest("Basic x", "uuid", "guid", "model", activity);
        await(NPInAppBilling::getIsRetryFinished);
        assertEquals(444, NPInAppBilling.getRetryStatus());
        assertEquals("300", NPInAppBilling.getErrCode());
        // A failed retry sets the retry flag and status but leaves the purchase-finished flag
        // false.
        assertFalse(NPInAppBilling.getIsPurchaseFinished());
    }

    @Test
    public void retryWithNothingOwnedFinishesAt201() {
        NPInAppBilling.retryServerRequest(activity);
        // With no owned purchase the retry ends at once and reports 201 to Unity.
        assertTrue(unity().contains("receiver_.retryRequestFinish(201)"));
    }

    @Test
    public void restoreListsNonConsumables() throws Exception {
        NPInAppBilling.restoreStart(activity);
        assertTrue(NPInAppBilling.getIsRestoreFinished());
        // Owning no non-consumable gives 201; owning pack gives 200 and a JSON list of its sku.
        assertEquals(201, NPInAppBilling.getRestoreStatus());

        own("pack", "nonConsumable");
        NPInAppBilling.restoreStart(activity);
        assertTrue(NPInAppBilling.getIsRestoreFinished());
        assertEquals(200, NPInAppBilling.getRestoreStatus());
        assertEquals("{\"response\":[\"pack\"]}", NPInAppBilling.getRestoreResponse());
    }

    @Test
    public void consumeOwnedItemsConsumesAll() throws Exception {
        own("gem", "");
        own("pack", "nonConsumable");
        NPInAppBilling.consumeOwnedItems(activity);
        assertTrue(NPInAppBilling.getIsConsumeFinish());
        assertTrue(NPInAppBilling.getIsConsumeSuccess());
        // Unlike retry, consume empties the store of non-consumables as well.
        assertTrue(IabHelper.sStore.mPurchaseMap.isEmpty());
    }

    @Test
    public void callAfterDestroyReportsCatchNull() {
        NPInAppBilling.purchaseDestroy();
        // After purchaseDestroy, a purchase call reports OnCatchNull to Unity.
        NPInAppBilling.purchaseItem("gem", true, activity);
        assertTrue(unity().contains("receiver_.OnCatchNull()"));
    }
}
