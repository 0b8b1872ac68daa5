/*
 * Drives gacha and welcome-package requests against StubServer through the game's own API classes,
 * with the results read back as the client reads them. Before each test, a new player is made with
 * GameBegin and then SessionBegin, in that order, because the session request is keyed by the code
 * that begin returns. Every later call is given the same SessionData. Each call is an anonymous
 * subclass whose onSuccess and onFailure write into the shared result, failure and failureBody
 * fields. send clears those fields, connects, and blocks on a latch released by the call's onEnd;
 * run and runRefused then check which callback fired.
 */
package com.tallerex.kasukabecity.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.StandInStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallerex.kasukabecity.api.gacha.GachaList;
import com.tallerex.kasukabecity.api.gacha.GachaRun;
import com.tallerex.kasukabecity.api.gacha.model.Gacha;
import com.tallerex.kasukabecity.api.gacha.model.GachaListReq;
import com.tallerex.kasukabecity.api.gacha.model.GachaListRes;
import com.tallerex.kasukabecity.api.gacha.model.GachaRunReq;
import com.tallerex.kasukabecity.api.gacha.model.GachaRunRes;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.api.purchase.PurchaseAndroidWelcomePackage;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseWelcomePackageRes;
import com.tallerex.kasukabecity.api.user.GameBegin;
import com.tallerex.kasukabecity.api.user.SessionBegin;
import com.tallerex.kasukabecity.api.user.WelcomePackage;
import com.tallerex.kasukabecity.api.user.model.GameBeginReq;
import com.tallerex.kasukabecity.api.user.model.GameBeginRes;
import com.tallerex.kasukabecity.api.user.model.SessionBeginReq;
import com.tallerex.kasukabecity.api.user.model.SessionBeginRes;
import com.tallerex.kasukabecity.api.user.model.WelcomePackageReq;
import com.tallerex.kasukabecity.api.user.model.WelcomePackageRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.logic.ZlibUtils;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/**
 * Gachas and the welcome package on the server stand-in, through the game's own API classes over
 * HTTPS, as the client reads them: the gacha kinds the client shows, a run's coupons, and a
 * welcome package paid through the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopConversationTest {
    /**
     * Base address that every request path is appended to, for example "c/gacha/list".
     */
    private static final String SERVER = "https://game-api.example/";
    /**
     * Dynamic proxy for Environment where every method returns a Boolean that is true only for
     * isConnectedNetwork, so the API classes treat the network as up.
     */
    private static final Environment ONLINE = (Environment) Proxy.newProxyInstance(Environment.class.getClassLoader(),
            new Class<?>[]{Environment.class}, (proxy, method, args) -> method.getName().equals("isConnectedNetwork"));

    /**
     * Passed into every call made after begin, so every request uses the session SessionBegin set
     * up in newPlayer.
     */
    private final SessionData session = new SessionData();
    private GameBeginRes player;
    /**
     * Written by the onSuccess overrides and cleared by send before each call; still null after a
     * call means no success arrived.
     */
    private Object result;
    /**
     * Status code handed to onFailure, or 0 when onFailure did not run; it appears in run's
     * assertion message.
     */
    private int failure;
    /**
     * Kept only by the receipt call, so the refused-purchase check can inspect the error body.
     */
    private byte[] failureBody;

    @Before
    public void newPlayer() throws Exception {
        // The server must be running before any request is sent.
        StubServer.start();
        // Installs libGDX's Android networking so the API classes' requests have a Gdx.net to go
        // through.
        Gdx.net = new AndroidNet(null, new AndroidApplicationConfiguration());
        GameBeginReq beginReq = new GameBeginReq();
        // The user data sent on begin is an empty UserData as JSON bytes, passed through
        // ZlibUtils.deflate.
        beginReq.userdata = ZlibUtils.deflate(new ObjectMapper().writeValueAsBytes(new UserData()));
        // tiles and tiles2 share one byte array: a 78 by 78 grid of null TileData, serialized and
        // deflated the same way.
        beginReq.tiles = beginReq.tiles2 = ZlibUtils.deflate(new ObjectMapper().writeValueAsBytes(new TileData[78][78]));
        // GameBegin takes no session, and its onSuccess only records the response.
        player = (GameBeginRes) run(new GameBegin(SERVER + "x/user/begin", beginReq) {
            @Override public void onSuccess(GameBeginRes res) { result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });
        SessionBeginReq sessionReq = new SessionBeginReq();
        sessionReq.code = player.code;
        run(new SessionBegin(SERVER + "x/user/session", sessionReq, session) {
            // super.onSuccess runs first so SessionBegin's own success handling still happens
            // before the result is recorded.
            @Override public void onSuccess(SessionBeginRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });
    }

    @Test
    public void eachGachaKindIsListedAndARunAnswersACouponPerDrawnItem() throws Exception {
        GachaListReq listReq = new GachaListReq();
        listReq.code = player.code;
        listReq.uuid = player.uuid;
        // The list request needs both the player's code and uuid; only rouletteList is used from
        // the response.
        Gacha[] list = ((GachaListRes) run(new GachaList(SERVER + "c/gacha/list", listReq, session) {
            @Override public void onSuccess(GachaListRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        })).rouletteList;
        Gacha deco = null, defence = null, medal = null;
        boolean expedition = false;
        // If several gachas match a kind, the last one listed is kept.
        for (Gacha g : list) {
            GachaType type = GachaType.get(g.itemSets.itemType);
            // Every gacha must offer at least one item; its id is the failure message.
            assertTrue(g.id, g.itemSets.items.length > 0);
            if (type == GachaType.DECO && g.unit > 0) deco = g;
            // A medal gacha is a DECO gacha priced only in medals: unit is 0 and medalUnit is
            // positive.
            if (type == GachaType.DECO && g.unit == 0 && g.medalUnit > 0) medal = g;
            if (type == GachaType.DEFENCE_CHARA && g.unit > 0) defence = g;
            if (type == GachaType.EXPEDITION_CHARA && g.unit > 0) expedition = true;
        }
        assertTrue("furniture, defence and expedition character and medal gachas",
                deco != null && defence != null && medal != null && expedition);

        // A multi run of continuityCount draws must return one item per draw and one coupon per
        // item.
        GachaRunRes ten = runGacha(deco, deco.continuityCount);
        assertEquals(deco.continuityCount, ten.items.length);
        assertEquals(ten.items.length, ten.coupons.length);
        // Coupons line up with items by index: coupon i carries item i's id as text, with a value
        // of 1.
        for (int i = 0; i < ten.items.length; i++) {
            assertEquals("furniture goes to storage", 6, ten.coupons[i].presentType);
            assertEquals(String.valueOf(ten.items[i].id), ten.coupons[i].presentCode);
            assertEquals(1, ten.coupons[i].value);
        }
        // Only a multi run adds a bonus coupon, worth the gacha's multiBonus.count.
        assertEquals("medals for a multi run", 23, ten.bonusCoupon.presentType);
        assertEquals(deco.multiBonus.count, ten.bonusCoupon.value);

        // A single draw on the defence gacha gives one coupon and no bonus coupon.
        GachaRunRes one = runGacha(defence, 1);
        assertEquals(1, one.coupons.length);
        assertEquals("a defence character", 17, one.coupons[0].presentType);
        assertEquals(String.valueOf(one.items[0].id), one.coupons[0].presentCode);
        assertNull(one.bonusCoupon);
    }

    @Test
    public void welcomePackagePaidThroughTheStorePaysOutOnce() throws Exception {
        WelcomePackageReq offerReq = new WelcomePackageReq();
        offerReq.code = player.code;
        // The offer lists the packages on sale; the first item's product_id is the product bought
        // below.
        WelcomePackageRes offer = (WelcomePackageRes) run(new WelcomePackage(SERVER + "c/user/welcome_package", offerReq, session) {
            @Override public void onSuccess(WelcomePackageRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });
        String productId = offer.welcomePackageItems[0].product_id;
        // A new player has bought no package yet.
        assertEquals(0, offer.purchasedPackages.length);

        // Each purchase() call is preceded by completeNextPurchase; purchase() throws an index
        // error if the billing listener delivers nothing.
        StandInStore.completeNextPurchase();
        PurchaseWelcomePackageRes paid = (PurchaseWelcomePackageRes) sendReceipt(purchase(productId));
        // The paid package comes back as mail, one per offered item, and the first mail's coupon
        // repeats the first item's present type and value.
        assertEquals(offer.welcomePackageItems.length, paid.mails.length);
        Coupon rubies = paid.mails[0].coupon;
        assertEquals(offer.welcomePackageItems[0].present_type, rubies.presentType);
        assertEquals(offer.welcomePackageItems[0].value, rubies.value);

        StandInStore.completeNextPurchase();
        // The same product is bought a second time through the store and then sent with refused
        // set, so success is not expected.
        Purchase again = purchase(productId);
        sendReceipt(again, true);
        assertEquals("a second package is refused as an invalid receipt", 400, failure);
        // The refusal body is JSON that carries "code":"1".
        assertTrue(new String(failureBody).contains("\"code\":\"1\""));
        WelcomePackageRes after = (WelcomePackageRes) run(new WelcomePackage(SERVER + "c/user/welcome_package", offerReq, session) {
            @Override public void onSuccess(WelcomePackageRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });
        // After the refusal, the product appears in purchasedPackages exactly once.
        assertArrayEquals(new String[]{productId}, after.purchasedPackages);
    }

    private GachaRunRes runGacha(Gacha gacha, int count) throws InterruptedException {
        GachaRunReq req = new GachaRunReq();
        req.code = player.code;
        req.uuid = player.uuid;
        req.rouletteId = gacha.id;
        // count is the number of draws asked for: continuityCount for a multi run, 1 for a single.
        req.count = count;
        return (GachaRunRes) run(new GachaRun(SERVER + "c/gacha/run", req, session) {
            @Override public void onSuccess(GachaRunRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });
    }

    /** The product bought through the billing stand-in, as the app's billing flow buys it. */
    private static Purchase purchase(String productId) {
        // bought is filled by the purchases listener and details by the product query callback;
        // both are read only after the main looper has been idled.
        List<Purchase> bought = new ArrayList<>();
        List<ProductDetails> details = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((r, purchases) -> { if (purchases != null) bought.addAll(purchases); }).build();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP).build())).build(),
                (r, res) -> details.addAll(res.getProductDetailsList()));
        // Idling Robolectric's main looper runs the tasks posted to it, so the query callback can
        // fill details before details.get(0) reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The flow is launched with a null activity for the one product found by the query.
        client.launchBillingFlow(null, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build())).build());
        // A second idle lets the purchases listener run before bought.get(0) is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return bought.get(0);
    }

    private Object sendReceipt(Purchase purchase) throws InterruptedException {
        // The normal case: the server is expected to accept the receipt.
        return sendReceipt(purchase, false);
    }

    private Object sendReceipt(Purchase purchase, boolean refused) throws InterruptedException {
        PurchaseAndroidWelcomePackageReq req = new PurchaseAndroidWelcomePackageReq();
        req.code = player.code;
        // The order field is the purchase JSON, cut from toString after its fixed prefix. For
        // example, "Purchase. Json: {...}" becomes "{...}".
        req.signature = purchase.getSignature();
        req.order = purchase.toString().substring("Purchase. Json: ".length());
        PurchaseAndroidWelcomePackage call = new PurchaseAndroidWelcomePackage(
                SERVER + "c/purchase/welcome_package/android", req, session) {
            @Override public void onSuccess(PurchaseWelcomePackageRes res) { super.onSuccess(res); result = res; }
            // Keeping the body lets welcomePackagePaidThroughTheStorePaysOutOnce check the error
            // code the server sent.
            @Override public void onFailure(int code, byte[] body) { failure = code; failureBody = body; }
        };
        // A refused receipt must end without a result; an accepted one must end with one.
        return refused ? runRefused(call) : run(call);
    }

    private Object runRefused(HttpClient call) throws InterruptedException {
        // send still requires the call to end within the timeout, even when the call is refused.
        send(call);
        // A null result shows onSuccess never ran; the caller then reads failure and failureBody.
        assertNull(result);
        return null;
    }

    /** Sends the call and waits for it to end; the reply arrives on libGDX's network thread. */
    private Object run(HttpClient call) throws InterruptedException {
        send(call);
        // The message carries the failure code, which is 0 if the call ended without reaching
        // onFailure.
        assertNotNull("failed with " + failure, result);
        return result;
    }

    private void send(HttpClient call) throws InterruptedException {
        // Clearing the fields first stops an earlier call's result from satisfying this call's
        // checks.
        result = null;
        failure = 0;
        CountDownLatch done = new CountDownLatch(1);
        // onEnd releases the latch; the call's result comes through the callbacks, not through the
        // latch.
        call.setOnEnd(done::countDown);
        call.connect(ONLINE);
        // A request that has not ended after 30 seconds fails the test instead of hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }
}
