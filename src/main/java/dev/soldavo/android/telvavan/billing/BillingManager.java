/*
 * Connects to the Play Billing service, queries product details and owned purchases, launches
 * purchase flows, and records purchases in app preferences. startConnection must run first: it
 * creates the client kept in billingClient, which every other method reads and which endConnection
 * shuts down and clears. Until then the query, launch and recheck methods return early or report
 * zero. Purchase updates arrive at h, which forwards them to an outer listener and then runs
 * handlePurchase on each one; handlePurchase writes preferences, then consumes in-app donations or
 * acknowledges the rest. Pending consumed donations are counted and handed to a scheduled
 * BillingJobService job, and recheckAll re-queries both product types.
 */
package dev.soldavo.android.telvavan.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.o_2;

import callbacks.InAppRecheckCallback;
import callbacks.ProductDetailsCallback;
import callbacks.RecheckAllListener;
import callbacks.RecheckPurchasesListener;
import callbacks.SubsRecheckCallback;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import dev.soldavo.android.telvavan.R;

import logging.Logger;

import debug.DebugLog;

import w1.a0_2;
import w1.b0_2;
import w1.f_2;
import w1.g_2;
import w1.k_2;
import w1.l_2;
import w1.n_2;
import w1.p_2;
import w1.q_2;
import w1.r_2;
import w1.t_2;
import w1.w_2;
import w1.x_2;

import app.telvavan.ui.AppToast;

import y3.s_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class passes itself to the client as the purchase-update listener (h) and as the default
 * consume-result listener (a), so the client's callbacks land on the methods below.
 */
public final class BillingManager implements k_2, w1.h_2, w1.b_2 {
    /**
     * Appended to each instance's prefix in the constructor, so every log line carries both the
     * caller's prefix and this tag.
     */
    public static final String LOG_TAG = DebugLog.tag(BillingManager.class, new StringBuilder(), ": ");

    /**
     * Order matters twice: handlePurchase maps indexes 0 to 3 of this list to specific
     * preferences, and the initializer below iterates it, so it must stay declared above
     * featureInAppDetails because static fields initialize in declaration order.
     */
    public static final FeatureProductIds featureIds = new FeatureProductIds();
    /**
     * Each feature id becomes a product entry typed "inapp". queryProductDetails rejects lists
     * that mix types, so the whole list can be sent in one query.
     */
    public static final ArrayList<l_2.b_2> featureInAppDetails = new ArrayList<l_2.b_2>() {
        {
            for (String id : featureIds) {
                l_2.b_2.a_2 productBuilder = new l_2.b_2.a_2();
                productBuilder.a = id;
                productBuilder.b = "inapp";
                add(productBuilder.a());
            }
        }
    };
    /**
     * In-app donation ids. handlePurchase consumes purchases of these ids instead of acknowledging
     * them, and isDonationProduct checks membership here.
     */
    public static final ArrayList<String> donateInAppIds = new ArrayList<String>() {
        {
            add("pid_donate_5_usd");
            add("pid_donate_10_usd");
            add("pid_donate_25_usd");
        }
    };
    /**
     * Built like featureInAppDetails. It must stay below donateInAppIds, or the loop would read
     * the id list before it is assigned and throw NullPointerException.
     */
    public static final ArrayList<l_2.b_2> donateInAppDetails = new ArrayList<l_2.b_2>() {
        {
            for (String id : donateInAppIds) {
                l_2.b_2.a_2 productBuilder = new l_2.b_2.a_2();
                productBuilder.a = id;
                productBuilder.b = "inapp";
                add(productBuilder.a());
            }
        }
    };
    /**
     * Monthly donation ids. Purchases of these are acknowledged, not consumed, and for response
     * code 7 h shows the already-purchased toast only when the last launched product is one of
     * these.
     */
    public static final ArrayList<String> donateSubsIds = new ArrayList<String>() {
        {
            add("pid_donate_2_usd_monthly");
            add("pid_donate_5_usd_monthly");
            add("pid_donate_10_usd_monthly");
        }
    };
    /**
     * Kept apart from the in-app lists because one details query may carry only one product type.
     */
    public static final ArrayList<l_2.b_2> donateSubsDetails = new ArrayList<l_2.b_2>() {
        {
            for (String id : donateSubsIds) {
                l_2.b_2.a_2 productBuilder = new l_2.b_2.a_2();
                productBuilder.a = id;
                productBuilder.b = "subs";
                add(productBuilder.a());
            }
        }
    };

    /**
     * Receives the count reported by a recheck. recheckPurchases passes 0 directly when there is
     * no client.
     */
    public interface RecheckCallback {
        void onResult(int skuCount);
    }
    public interface PurchaseUpdateListener {
        void onSkusFetched(List<w1.i_2> details);
        void onCompleted();
    }

    public final String logPrefix;
    public final o_2 preferences;
    public final Context context;
    /**
     * Created by startConnection and set to null by endConnection. Several operations return early
     * when it is null.
     */
    public w1.c billingClient;
    public volatile boolean connectingFlag;
    /**
     * Set at the very start of launchPurchaseFlow, even when the client is null. h reads it later
     * to choose the toast for response code 7.
     */
    public String lastProductId;
    public volatile boolean recheckInProgress;
    /**
     * recheckAll sets this and subsRecheckStatus to -1 before it issues its two queries.
     */
    public volatile int inAppRecheckStatus;
    public volatile int subsRecheckStatus;
    /**
     * While this is null, consumePurchase routes consume results to this instance's a method,
     * which only logs them.
     */
    public w1.h_2 consumeListener;
    /**
     * Outer purchase-update listener chosen by startConnection. h calls it before doing its own
     * handling.
     */
    public k_2 purchaseListener;
    public final PurchaseUpdateListener listener;
    public volatile ArrayList pendingPurchases;
    public volatile boolean inAppProductsLoaded;
    public volatile boolean subsProductsLoaded;
    public volatile List<w1.i_2> loadedProducts;

    /**
     * Only stores its collaborators; no billing client exists until startConnection runs.
     * consumeListener starts null, so consume results go to this instance.
     */
    public BillingManager(Context context, String logPrefix, PurchaseUpdateListener listener) {
        this.context = context;
        this.logPrefix = DebugLog.newBuilder(logPrefix).append(LOG_TAG).toString();
        this.preferences = new o_2(4, context);
        this.listener = listener;
        this.consumeListener = null;
    }
    /**
     * Queries details for a single product type. Results reach a ProductDetailsCallback built with
     * isInAppElseSubs, either later from the submitted task or at once with an empty list when the
     * query cannot be submitted.
     */
    public final void queryProductDetails(List<l_2.b_2> productList, boolean isInAppElseSubs) {
        if (billingClient == null) {
            Logger.warn(logPrefix + "getProductDetailsList: client null");
            return;
        }
        l_2.a_2 paramsBuilder = new l_2.a_2();
        if (productList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        } else {
            HashSet<String> productTypeSet = new HashSet<>();

            // Collects the distinct types, ignoring "play_pass_subs", which may be mixed with
            // either type. Example: [inapp, inapp] gives {inapp} and passes; [inapp, subs] gives
            // two types and throws; [subs, play_pass_subs] gives {subs} and passes.
            for (int i = 0; i < productList.size(); i = i + 1) {
                l_2.b_2 product = productList.get(i);
                if (!"play_pass_subs".equals(product.b)) {
                    productTypeSet.add(product.b);
                }
            }

            if (productTypeSet.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            paramsBuilder.a = s_2.i(productList);
        }

        l_2 params = new l_2(paramsBuilder);
        w1.c client = this.billingClient;
        ProductDetailsCallback responseListener = new ProductDetailsCallback(this, isInAppElseSubs);
        f_2 billingResult;
        ArrayList detailsList;
        // The method p() and the field p are different members: a false method result gives x_2.j,
        // and a false field gives x_2.o together with the "not supported" log.
        if (!client.p()) {
            billingResult = x_2.j;
            detailsList = new ArrayList();
        } else if (!client.p) {
            y3.i_2.f("BillingClient", "Querying product details is not supported.");
            billingResult = x_2.o;
            detailsList = new ArrayList();
        } else {
            // The listener is handed both to the submitted q_2 task and to r_2. A non-null future
            // means the listener will be called from there, so returning here keeps it from being
            // called twice.
            Future future = client.s(
                new q_2(client, params, responseListener, 2), 30000L, new r_2(1, responseListener), client.q()
            );
            if (future != null) {
                return;
            }

            // A null future means submission failed. client.r() supplies the result, which is
            // reported with an empty list.
            billingResult = client.r();
            detailsList = new ArrayList();
        }

        // Every synchronous outcome converges here, so the callback gets exactly one report per
        // call except when the client is null.
        responseListener.a(billingResult, detailsList);
    }

    /**
     * Builds launch parameters for one product, checks them against the client's capability flags,
     * requests a buy intent, and starts ProxyBillingActivity with it. The outcome is logged and,
     * on most paths, posted to the client's handler.
     */
    public final void launchPurchaseFlow(Activity activity, w1.i_2 productDetail) {
        this.lastProductId = productDetail.c;
        if (billingClient == null) {
            Logger.warn(this.logPrefix + "launchPurchase: client null");
            return;
        }
        w1.e_2.a_2.a_3 productDetailsParamsBuilder = new w1.e_2.a_2.a_3();
        productDetailsParamsBuilder.a = productDetail;
        // The offer token comes from the one-time offer a() when present. When the subscription
        // offer list h exists, its first entry's token replaces it. A product with neither leaves
        // b null, and ProductDetailsParamsList throws.
        if (productDetail.a() != null) {
            productDetailsParamsBuilder.b = productDetail.a().b;
        }
        List subscriptionOfferDetails = productDetail.h;
        if (subscriptionOfferDetails != null) {
            productDetailsParamsBuilder.b = ((w1.i_2.d_2) subscriptionOfferDetails.get(0)).a;
        }
        // The constructor adds exactly one entry, so the emptiness, type and package checks below
        // compare that entry with itself and pass. They only reject input when the list holds more
        // than one entry.
        ProductDetailsParamsList productDetailsParamsList = new ProductDetailsParamsList(productDetailsParamsBuilder);
        boolean hasProductDetails = !productDetailsParamsList.isEmpty();
        if (!hasProductDetails) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        w1.e_2.a_2 productDetailsParams = productDetailsParamsList.get(0);
        w1.e_2.a_2 paramsInList;
        for (int i = 0; i < productDetailsParamsList.size(); i = i + 1) {
            paramsInList = productDetailsParamsList.get(i);
            if (paramsInList == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (i != 0 && !paramsInList.a.d.equals(productDetailsParams.a.d) && !paramsInList.a.d.equals("play_pass_subs")) {
                throw new IllegalArgumentException("All products should have same ProductType.");
            }
        }

        // Package names come from each product's JSON b. A "play_pass_subs" product on either side
        // skips the comparison.
        String packageName = productDetailsParams.a.b.optString("packageName");
        for (Iterator<w1.e_2.a_2> iterator = productDetailsParamsList.iterator(); iterator.hasNext(); ) {
            paramsInList = iterator.next();
            if (!productDetailsParams.a.d.equals("play_pass_subs") &&
                    !paramsInList.a.d.equals("play_pass_subs") &&
                    !packageName.equals(paramsInList.a.b.optString("packageName"))) {
                throw new IllegalArgumentException(
                        "All products must have the same package name.");
            }
        }

        // params.a records whether the first product has a non-empty packageName. It later counts
        // as an extra parameter, so a client with k false rejects such products with x_2.f.
        w1.e_2 params = new w1.e_2();
        params.a = hasProductDetails &&
                !productDetailsParamsList.get(0).a.b.optString("packageName").isEmpty();
        params.b = null;
        params.c = null;
        boolean hasOldSkuPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldSkuPurchase && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        // Replacement settings stay empty, with no old purchase token and mode 0, so neither
        // prorationMode nor oldSkuPurchaseToken enters the bundle later.
        params.d = new w1.e_2.b_2();
        params.d.a = null;
        params.d.b = 0;
        // f stays empty, so the SkuDetails branches below are never taken and the ProductDetails
        // branch builds the bundle.
        params.f = new ArrayList<>();
        params.g = false;
        params.e = s_2.i(productDetailsParamsList);

        w1.c client = this.billingClient;
        f_2 billingResult;
        // Breaking out of launch skips the trailing post. This happens after a successful start,
        // reported as x_2.i, and after a non-zero buy-intent response, whose result is posted
        // inline first.
        launch:
        {
            // Every break out of this block posts the result to the client's handler.
            post:
            {
                // Capability checks run in a fixed order and the first failure wins. Disconnected
                // gives x_2.j, subs without client.i gives x_2.l, extra params without client.k
                // give x_2.f, more than one SkuDetails without client.o gives x_2.m, and product
                // details without client.p give x_2.o.
                if (!client.p()) {
                    billingResult = x_2.j;
                    break post;
                }
                ArrayList skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(params.f);
                s_2 paramsProductList = params.e;
                Iterator skuIterator = skuDetailsList.iterator();
                SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                Iterator paramsIterator = paramsProductList.iterator();
                w1.e_2.a_2 firstParams = (w1.e_2.a_2) (paramsIterator.hasNext() ? paramsIterator.next() : null);
                if (skuDetails != null) {
                    throw null;
                }
                // The product id and type sent with the request come from the first entry of e.
                w1.i_2 firstProduct = firstParams.a;
                String productId = firstProduct.c;
                String type = firstProduct.d;
                if (type.equals("subs") && !client.i) {
                    y3.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                    billingResult = x_2.l;
                    break post;
                }
                boolean hasExtraParams = (params.b != null) || (params.c != null) ||
                        (params.d.b != 0) || params.a || params.g;
                if (hasExtraParams && !client.k) {
                    y3.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                    billingResult = x_2.f;
                    break post;
                }
                if (skuDetailsList.size() > 1 && !client.o) {
                    y3.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                    billingResult = x_2.m;
                    break post;
                }
                // Passing this check with a non-empty list means client.p is true, and that
                // decides paramsVersion below.
                if (!paramsProductList.isEmpty() && !client.p) {
                    y3.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    billingResult = x_2.o;
                    break post;
                }

                Callable callable;
                // When k is false, no bundle is built and the request carries only the product id
                // and type, through q_2 in mode 0.
                if (client.k) {
                    boolean naturalUpgrade = client.l;
                    boolean offerPersonalizedDeclaration = client.q;
                    boolean alternativeBillingOnly = client.r;
                    String billingLibVersion = client.c;
                    // Keys are added only for values that are set. With the params built above,
                    // the bundle can hold only the library version, the token lists, the package
                    // name, proxy details and the flag-driven booleans.
                    Bundle billingParamBundle = new Bundle();
                    billingParamBundle.putString("playBillingLibraryVersion", billingLibVersion);

                    int prorationMode = params.d.b;
                    if (prorationMode != 0) {
                        billingParamBundle.putInt("prorationMode", prorationMode);
                    }

                    if (!TextUtils.isEmpty(params.b)) {
                        billingParamBundle.putString("accountId", params.b);
                    }

                    if (!TextUtils.isEmpty(params.c)) {
                        billingParamBundle.putString("obfuscatedProfileId", params.c);
                    }

                    if (params.g) {
                        billingParamBundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                    }

                    if (!TextUtils.isEmpty(null)) {
                        billingParamBundle.putStringArrayList("skusToReplace",
                                new ArrayList<>(Arrays.asList(new String[]{null})));
                    }

                    if (!TextUtils.isEmpty(params.d.a)) {
                        billingParamBundle.putString("oldSkuPurchaseToken", params.d.a);
                    }

                    if (!TextUtils.isEmpty(null)) {
                        billingParamBundle.putString("oldSkuPurchaseId", null);
                    }

                    if (!TextUtils.isEmpty(null)) {
                        billingParamBundle.putString("originalExternalTransactionId", null);
                    }

                    if (!TextUtils.isEmpty(null)) {
                        billingParamBundle.putString("paymentsPurchaseParams", null);
                    }

                    // enablePendingPurchases needs both l and q on the client.
                    // enableAlternativeBilling depends on r alone.
                    if (naturalUpgrade && offerPersonalizedDeclaration) {
                        billingParamBundle.putBoolean("enablePendingPurchases", true);
                    }

                    if (alternativeBillingOnly) {
                        billingParamBundle.putBoolean("enableAlternativeBilling", true);
                    }

                    if (!skuDetailsList.isEmpty()) {
                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                        Iterator skuDetailsIterator = skuDetailsList.iterator();
                        if (skuDetailsIterator.hasNext()) {
                            // SkuDetails-based purchases are not supported.
                            throw null;
                        }

                        if (!skuDetailsTokens.isEmpty()) {
                            billingParamBundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                        }

                        if (skuDetailsList.size() > 1) {
                            ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                            ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                            if (1 < skuDetailsList.size()) {
                                throw null;
                            }

                            billingParamBundle.putStringArrayList("additionalSkus", additionalSkus);
                            billingParamBundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                        }
                    } else {
                        // The capacities are size minus one because index 0 is the primary
                        // product, which is sent as productId rather than in additionalSkus.
                        ArrayList<String> additionalSkus = new ArrayList<>(paramsProductList.size() - 1);
                        ArrayList<String> additionalSkuTypes = new ArrayList<>(paramsProductList.size() - 1);
                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                        ArrayList<String> offerIdTokens = new ArrayList<>();
                        ArrayList<String> serializedDocIds = new ArrayList<>();

                        // Worked example with one product: offerIdTokens gets its offer token,
                        // skuDetailsTokens gets f if it is non-empty, serializedDocIds gets g if
                        // it is non-empty, and additionalSkus stays empty, so the two additional
                        // keys are left out.
                        for (int i = 0; i < paramsProductList.size(); ++i) {
                            w1.e_2.a_2 itemParams = (w1.e_2.a_2) paramsProductList.get(i);
                            w1.i_2 itemDetails = itemParams.a;
                            if (!itemDetails.f.isEmpty()) {
                                skuDetailsTokens.add(itemDetails.f);
                            }

                            // Unlike the other lists, offer tokens are added for every entry, so
                            // this list has one position per product, in order.
                            offerIdTokens.add(itemParams.b);
                            if (!TextUtils.isEmpty(itemDetails.g)) {
                                serializedDocIds.add(itemDetails.g);
                            }

                            if (i > 0) {
                                additionalSkus.add(((w1.e_2.a_2) paramsProductList.get(i)).a.c);
                                additionalSkuTypes.add(((w1.e_2.a_2) paramsProductList.get(i)).a.d);
                            }
                        }

                        billingParamBundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                        if (!skuDetailsTokens.isEmpty()) {
                            billingParamBundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                        }

                        if (!serializedDocIds.isEmpty()) {
                            billingParamBundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                        }

                        if (!additionalSkus.isEmpty()) {
                            billingParamBundle.putStringArrayList("additionalSkus", additionalSkus);
                            billingParamBundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                        }
                    }

                    // This branch always puts SKU_OFFER_ID_TOKEN_LIST, so a client with m false
                    // stops here with x_2.n.
                    if (billingParamBundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                        billingResult = x_2.n;
                        break post;
                    }

                    if (skuDetails != null) {
                        throw null;
                    }

                    boolean hasPackageName;
                    // hasPackageName feeds the version choice below.
                    if (!TextUtils.isEmpty(firstParams.a.b.optString("packageName"))) {
                        billingParamBundle.putString("skuPackageName", firstParams.a.b.optString("packageName"));
                        hasPackageName = true;
                    } else {
                        hasPackageName = false;
                    }

                    if (!TextUtils.isEmpty(null)) {
                        billingParamBundle.putString("accountName", null);
                    }

                    // A PROXY_PACKAGE extra on the calling activity's intent is forwarded along
                    // with that package's versionName, or with "package not found" when the
                    // package manager cannot resolve it.
                    Intent activityIntent = activity.getIntent();
                    if (activityIntent == null) {
                        y3.i_2.f("BillingClient", "Activity's intent is null.");
                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                        String proxyPackageName = activityIntent.getStringExtra("PROXY_PACKAGE");

                        billingParamBundle.putString("proxyPackage", proxyPackageName);
                        try {
                            billingParamBundle.putString(
                                    "proxyPackageVersion",
                                    client.f.getPackageManager()
                                            .getPackageInfo(proxyPackageName, 0)
                                            .versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            billingParamBundle.putString("proxyPackageVersion", "package not found");
                        }
                    }

                    // The first matching rule wins: 17 with client.p and a non-empty product list,
                    // else 15 with client.n and a package name, else 9 with client.l, else 6.
                    // Reaching here with a non-empty list already implies client.p, which gives
                    // 17.
                    int paramsVersion = client.p && !paramsProductList.isEmpty() ? 17
                            : client.n && hasPackageName ? 15 : client.l ? 9 : 6;
                    callable = new p_2(client, paramsVersion, productId, type, params, billingParamBundle);
                } else {
                    callable = new q_2(client, productId, type, 0);
                }

                // The request is awaited for at most 5000 ms. If s returns null, future.get throws
                // NullPointerException, which the generic catch turns into x_2.j.
                Future future = client.s(callable, 5000L, null, client.d);
                try {
                    Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                    // Code 0 means the bundle holds a BUY_INTENT to start. Any other code becomes
                    // a fresh result that carries this code and the bundle's debug message.
                    int responseCode = y3.i_2.a("BillingClient", bundle);
                    String debugMessage = y3.i_2.d("BillingClient", bundle);
                    if (responseCode != 0) {
                        y3.i_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);

                        billingResult = new f_2();
                        billingResult.a = responseCode;
                        billingResult.b = debugMessage;
                        // Thread.interrupted() also clears the interrupt flag, so on an
                        // interrupted thread the result is not posted and the flag does not stay
                        // set.
                        if (!Thread.interrupted()) {
                            client.d.post(new t_2(client, 0, billingResult));
                        }
                        break launch;
                    }

                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                    intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                    activity.startActivity(intent);
                } catch (TimeoutException | CancellationException ex) {
                    y3.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", ex);
                    billingResult = x_2.k;
                    break post;
                } catch (Exception ex) {
                    y3.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", ex);
                    billingResult = x_2.j;
                    break post;
                }

                // Success is not posted from here; billingResult is kept only for the log line
                // below.
                billingResult = x_2.i;
                break launch;
            }

            if (!Thread.interrupted()) {
                client.d.post(new t_2(client, 0, billingResult));
            }
        }

        // Every path that reaches this line has assigned billingResult, so the log always shows
        // the chosen result.
        Logger.debug(logPrefix + "launchPurchase: started, res=" +
                billingResult.a + ", " + billingResult.b);
    }
    /**
     * Creates a new billing client, usually makes this instance its purchase listener, and starts
     * binding to the billing service. Setup results go to iListener, either at once or later
     * through the service connection.
     */
    public final void startConnection(
            ArrayList inAppList,
            ArrayList<l_2.b_2> subsList,
            w1.d_2 iListener,
            k_2 pListener
    ) {
        Logger.info(logPrefix + "startConnection");

        Context ctx = context;

        // This instance becomes the client's listener unless both lists are null and pListener is
        // non-null. In that case pListener is used directly and purchaseListener keeps its old
        // value. A null pListener is stored as null, so h then does only its own handling.
        if (inAppList != null || subsList != null || pListener == null) {
            this.purchaseListener = pListener;
            pListener = this;
        }

        if (ctx == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        w1.c client = new w1.c(true, ctx, pListener);
        this.billingClient = client;

        // The default setup listener receives both product lists.
        if (iListener == null) {
            iListener = new HelperSetupListener(this, inAppList, subsList);
        }

        f_2 billingResult;
        // Field b as written here: 1 while binding, back to 0 when binding fails, and 3 after
        // endConnection. State 1 reports x_2.d and state 3 reports x_2.j, and neither rebinds.
        if (client.p()) {
            y3.i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingResult = x_2.i;
        } else if (client.b == 1) {
            y3.i_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
            billingResult = x_2.d;
        } else if (client.b == 3) {
            y3.i_2.f("BillingClient",
                    "Client was already closed and can't be reused. Please create another instance.");
            billingResult = x_2.j;
        } else {
            client.b = 1;
            i.l_2 broadcastManager = client.e;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            a0_2 receiver = (a0_2) broadcastManager.b;
            Context receiverContext = (Context) broadcastManager.a;
            // receiver.b guards registration, so the receiver for the purchase-update and
            // alternative-billing actions is registered at most once.
            if (!receiver.b) {
                receiverContext.registerReceiver((a0_2) receiver.c.b, filter);
                receiver.b = true;
            }
            y3.i_2.e("BillingClient", "Starting in-app billing setup.");
            // The connection object holds iListener and is stored in client.h before binding.
            // endConnection later detaches and unbinds it.
            client.h = new w_2(client, iListener);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            List<ResolveInfo> services = client.f.getPackageManager().queryIntentServices(serviceIntent, 0);
            // Only the first resolved service is tried, and only if it belongs to
            // com.android.vending and has a non-null class name.
            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String serviceName = serviceInfo.name;
                    String message;
                    if ("com.android.vending".equals(packageName) && serviceName != null) {
                        ComponentName component = new ComponentName(packageName, serviceName);
                        Intent bindIntent = new Intent(serviceIntent);
                        bindIntent.setComponent(component);
                        bindIntent.putExtra("playBillingLibraryVersion", client.c);
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns
                        // without calling iListener, and the connection reports setup later.
                        if (client.f.bindService(bindIntent, client.h, 1)) {
                            y3.i_2.e("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        message = "Connection to Billing service is blocked.";
                    } else {
                        message = "The device doesn't have valid Play Store.";
                    }
                    y3.i_2.f("BillingClient", message);
                }
            }
            // Every failed bind lands here: the state returns to 0, and iListener gets x_2.c
            // synchronously.
            client.b = 0;
            y3.i_2.e("BillingClient", "Billing service unavailable on device.");
            billingResult = x_2.c;
        }
        iListener.a(billingResult);
    }

    /**
     * Consumes a purchase by token and reports to consumeListener, or to this instance when that
     * is null. handlePurchase calls this only while billingClient is non-null, because the client
     * is used here without a check.
     */
    public final void consumePurchase(Purchase purchase) {
        JSONObject purchaseJson = purchase.c;
        // The token comes from the "token" field and falls back to "purchaseToken".
        String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        g_2 consumeParams = new g_2();
        consumeParams.a = token;
        w1.c client = this.billingClient;
        w1.h_2 consumeResponseListener = this.consumeListener;
        if (consumeResponseListener == null) {
            consumeResponseListener = this;
        }
        f_2 billingResult;
        if (!client.p()) {
            billingResult = x_2.j;
        } else {
            Callable callable = new b0_2(client, consumeParams, consumeResponseListener);
            Runnable timeoutAction = new t_2(consumeResponseListener, 1, consumeParams);
            Future future = client.s(callable, 30000L, timeoutAction, client.q());
            // A non-null future means the submitted task or the timeout action reports the result,
            // so returning keeps it from being reported twice.
            if (future != null) {
                return;
            }
            billingResult = client.r();
        }
        // Synchronous outcomes go to the same listener method, together with the token.
        consumeResponseListener.a(billingResult, token);
    }

    /**
     * Records a purchase in preferences, then consumes or acknowledges it, and may show a toast.
     * Returns true only for in-app donation products, which take the consume path even when
     * billingClient is null and no request is sent.
     */
    public final boolean handlePurchase(Purchase purchase, boolean silent) {
        if (purchase == null) {
            Logger.info(this.logPrefix + "handlePurchase: purchase null");
            return false;
        }
        String productId = getProductId(purchase);
        boolean isDonation = isDonationProduct(productId);
        Logger.info(this.logPrefix + "handlePurchase: product=" + productId +
                ", state=" + purchase.a());
        if (purchase.a() != 1) {
            // Preferences are only set once the purchase has completed.
        } else if (isDonation) {
            // A completed donation is marked as purchased, turns off the donate tip, resets
            // open_app_count to 0 and stores the current time. All values are written as strings.
            try {
                this.preferences.p("purchased_donate", Boolean.toString(true));
                this.preferences.p("show_donate_tip", Boolean.toString(false));
                this.preferences.p("open_app_count", Integer.toString(0));
                this.preferences.p("tip_change_last_time", Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                Logger.warn(this.logPrefix + "handlePurchase: set purchased donation preference: "
                        + e);
            }
        } else {
            try {
                // Feature ids are matched by position: index 0 sets prevent-uninstall, 1 the
                // password lock type, 2 hide-ads, and 3 writes nothing. Each flag is written only
                // when preferences.h(), g() or f() respectively returns false.
                if (featureIds.get(0).equals(productId)) {
                    if (!this.preferences.h()) {
                        this.preferences.p("is_purchased_prevent_uninstall", Boolean.toString(true));
                        Logger.warn(this.logPrefix + "handlePurchase: PreventUninstall purchased");
                    }
                } else if (featureIds.get(1).equals(productId)) {
                    if (!this.preferences.g()) {
                        this.preferences.p("is_purchased_password_lock_type", Boolean.toString(true));
                        Logger.warn(this.logPrefix + "handlePurchase: PasswordLockType purchased");
                    }
                } else if (featureIds.get(2).equals(productId)) {
                    if (!this.preferences.f()) {
                        this.preferences.p("is_purchased_hide_ads", Boolean.toString(true));
                        Logger.warn(this.logPrefix + "handlePurchase: HideAds purchased");
                    }
                } else if (featureIds.get(3).equals(productId)) {
                    // No preference is stored for this product.
                }
            } catch (Exception e) {
                Logger.warn(this.logPrefix + "handlePurchase: set purchased feature preference: "
                        + e);
            }
        }
        // These values are recomputed from the same purchase and match the ones above.
        String productId2 = getProductId(purchase);
        boolean isDonation2 = isDonationProduct(productId2);
        boolean isSubs = donateSubsIds.contains(productId2);
        // A missing acknowledged field defaults to true, so such purchases are never acknowledged.
        // autoRenewing is only logged.
        boolean acknowledged = purchase.c.optBoolean("acknowledged", true);
        boolean autoRenewing = purchase.c.optBoolean("autoRenewing");

        Logger.debug(this.logPrefix + "clearPurchase: client=" + (this.billingClient != null) +
                ", subs=" + isSubs + ", ack=" + acknowledged + ", renew=" + autoRenewing);

        boolean consumed;
        // Example: pid_donate_5_usd is an in-app donation, so it is consumed and true is returned.
        // pid_donate_2_usd_monthly and all feature ids take the acknowledge branch and return
        // false.
        if (!isSubs && isDonation2) {
            if (this.billingClient != null) {
                Logger.debug(this.logPrefix + "clearPurchase: consume");
                consumePurchase(purchase);
            }
            consumed = true;
        } else {
            // Acknowledgement runs only when there is a client and the purchase is unacknowledged.
            // As with consume, a non-null future leaves reporting to the task.
            if (this.billingClient != null && !acknowledged) {
                Logger.debug(this.logPrefix + "clearPurchase: ack");
                JSONObject purchaseJson = purchase.c;
                String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                if (token == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }

                w1.a_2 ackParams = new w1.a_2();
                ackParams.a = token;
                w1.c client = this.billingClient;
                // Synchronous outcomes all go to onAcknowledgeResponse: not connected gives x_2.j,
                // an empty token gives x_2.g, and client.l false gives x_2.b.
                if (!client.p()) {
                    onAcknowledgeResponse(x_2.j);
                } else if (TextUtils.isEmpty(ackParams.a)) {
                    y3.i_2.f("BillingClient", "Please provide a valid purchase token.");
                    onAcknowledgeResponse(x_2.g);
                } else if (!client.l) {
                    onAcknowledgeResponse(x_2.b);
                } else {
                    Callable callable = new n_2(client, ackParams, this);
                    Runnable timeoutAction = new w1.o_2(0, this);
                    Future future = client.s(callable, 30000L, timeoutAction, client.q());
                    if (future == null) {
                        onAcknowledgeResponse(client.r());
                    }
                }
            }
            consumed = false;
        }

        Logger.info(this.logPrefix + "handlePurchase: consumed=" + consumed);

        // Toasts follow the purchase state. State 1 shows the handled message for every product,
        // features included, and state 2 shows the pending message for longer. Other states show
        // nothing. silent suppresses both toasts but does not change the return value.
        if (purchase.a() == 1) {
            if (silent) {
                return consumed;
            }
            Toast.makeText(this.context,
                    this.context.getResources().getString(R.string.donate_purchase_handled),
                    Toast.LENGTH_SHORT).show();

        } else {
            if (purchase.a() != 2 || silent) {
                return consumed;
            }
            Toast.makeText(this.context,
                    this.context.getResources().getString(R.string.donate_purchase_pending), Toast.LENGTH_LONG).show();
        }

        return consumed;
    }


    /**
     * Queries owned purchases of one product type. Results reach RecheckPurchasesListener with the
     * type, check flag and callback, either asynchronously or at once when submission fails.
     * Without a client, the callback, if any, gets 0 and no query runs.
     */
    public final void recheckPurchases
            (String productType, boolean check, RecheckCallback callback) {
        if (this.billingClient == null) {
            Logger.warn(this.logPrefix + "recheckPurchases: client null");
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }
        Logger.info(this.logPrefix + "recheckPurchases: type=" + productType +
                ", silent=true, check=" + check);
        w1.c client = this.billingClient;
        w1.m queryPurchasesParams = new w1.m();
        queryPurchasesParams.a = productType;
        String type = queryPurchasesParams.a;

        w1.j_2 purchasesListener = new RecheckPurchasesListener(this, productType, check, callback);

        f_2 billingResult;
        if (!client.p()) {
            billingResult = x_2.j;
        } else if (TextUtils.isEmpty(type)) {
            y3.i_2.f("BillingClient", "Please provide a valid product type.");
            billingResult = x_2.e;
        } else {
            Callable callable = new q_2(client, type, purchasesListener, 1);
            Runnable timeoutAction = new r_2(0, purchasesListener);
            Future future = client.s(callable, 30000L, timeoutAction, client.q());
            if (future != null) {
                return;
            }
            billingResult = client.r();
        }

        // Synchronous outcomes are reported through b, with y3.b_2.f as the purchase list.
        purchasesListener.b(billingResult, y3.b_2.f);
    }

    /**
     * Purchase-update callback registered by startConnection. The outer listener runs first, so it
     * sees every update, including the cancellations this method ignores.
     */
    @Override
    public final void h(f_2 billingResult, List<Purchase> purchaseList) {
        k_2 purchasesUpdatedListener = this.purchaseListener;
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.h(billingResult, purchaseList);
        }

        Logger.debug(this.logPrefix + "onPurchasesUpdated: " + billingResult.a + ", " +
                billingResult.b);
        int responseCode = billingResult.a;

        // Only a successful update with a list is processed. Code 0 with a null list falls to the
        // else branch and shows the generic failure toast.
        if (responseCode == 0 && purchaseList != null) {
            int consumeCount = 0;
            for (Purchase purchase : purchaseList) {
                // Counts purchases that handlePurchase consumed and that are in state 2, which are
                // pending in-app donations. Example: a pending pid_donate_10_usd counts 1, and a
                // completed feature purchase counts 0.
                if (this.handlePurchase(purchase, false) && purchase.a() == 2) {
                    ++consumeCount;
                }
            }

            if (consumeCount > 0) {
                Logger.debug(this.logPrefix + "onPurchasesUpdated: started job: consume=" + consumeCount);
                Context ctx = this.context;
                Logger.info("BillingJobService: startService: consume=" + consumeCount);

                // All scheduling uses job id 1, so only one BillingJobService job is queued at a
                // time. If one is already pending, the new count is neither scheduled nor merged
                // into it.
                JobScheduler sch = (JobScheduler) ctx.getSystemService("jobscheduler");
                if (sch != null) {
                    boolean alreadyQueued = false;
                    // JobScheduler.getPendingJob exists only from API 24, so older devices scan
                    // all pending jobs for id 1.
                    if (Build.VERSION.SDK_INT < 24) {
                        for (JobInfo pendingJob : sch.getAllPendingJobs()) {
                            if (pendingJob.getId() == 1) {
                                alreadyQueued = true;
                                break;
                            }
                        }
                    } else if (sch.getPendingJob(1) != null) {
                        alreadyQueued = true;
                    }

                    String str;
                    if (!alreadyQueued) {
                        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(ctx, BillingJobService.class));
                        // Network type 1 is JobInfo.NETWORK_TYPE_ANY, so the job waits for any
                        // connection. consume_total carries the count to the service.
                        builder.setRequiredNetworkType(1);
                        PersistableBundle persistableBundle = new PersistableBundle();
                        persistableBundle.putInt("consume_total", consumeCount);
                        builder.setExtras(persistableBundle);
                        sch.schedule(builder.build());
                        str = "BillingJobService: startService: scheduled";
                    } else {
                        str = "BillingJobService: startService: job has already been queued";
                    }
                    Logger.info(str);
                }
            }
        } else {

            AppToast appToast;
            // Toasts by response code: 4 shows the unavailable message. 1 only logs and returns. 7
            // shows already-purchased when the last launched product was a subscription donation,
            // otherwise unavailable. Any other code shows the generic failure message.
            if (responseCode == 4) {
                appToast = AppToast.makeText(this.context, this.context.getResources().getString(R.string.donate_unavailable_now),
                        Toast.LENGTH_SHORT);
            } else if (responseCode == 1) {
                Logger.debug(this.logPrefix + "onPurchasesUpdated: USER_CANCELED");
                return;
            } else if (responseCode == 7) {
                if (donateSubsIds.contains(this.lastProductId)) {
                    appToast = AppToast.makeText(this.context, this.context.getResources().getString
                            (R.string.donate_already_purchased), Toast.LENGTH_LONG);
                } else {
                    appToast = AppToast.makeText(this.context, this.context.getResources().getString(R.string.donate_unavailable_now),
                            Toast.LENGTH_LONG);
                }
            } else {
                appToast = AppToast.makeText(this.context, this.context.getResources().getString(R.string.donate_play_billing_failed),
                        Toast.LENGTH_LONG);
            }

            appToast.show2();
        }
    }

    /**
     * Receives acknowledgement results from the synchronous paths in handlePurchase and only logs
     * them.
     */
    public final void onAcknowledgeResponse(f_2 billingResult) {
        Logger.info(this.logPrefix + "onAcknowledgePurchaseResponse: " + billingResult.a + ", " +
                billingResult.b);
    }

    /**
     * Receives consume results for consumePurchase while no consumeListener is set, and only logs
     * them.
     */
    @Override
    public final void a(f_2 billingResult, String purchaseToken) {
        Logger.info(this.logPrefix + "onConsumeResponse: " + billingResult.a + ", " +
                billingResult.b);
    }

    /**
     * Prefers the productIds array and falls back to the single productId field, then returns the
     * first id. With neither field, or with an empty array, the list stays empty and get(0) throws
     * IndexOutOfBoundsException.
     */
    public static String getProductId(Purchase purchase) {
        ArrayList productIds = new ArrayList();

        JSONArray productIdArray;
        if (purchase.c.has("productIds")) {
            productIdArray = purchase.c.optJSONArray("productIds");
            if (productIdArray != null) {
                for (int i = 0; i < productIdArray.length(); ++i) {
                    productIds.add(productIdArray.optString(i));
                }
            }
        } else if (purchase.c.has("productId")) {
            productIds.add(purchase.c.optString("productId"));
        }

        return (String) productIds.get(0);
    }

    /**
     * True for members of either donation list. Feature ids and null return false.
     */
    public static boolean isDonationProduct(String productId) {
        return donateInAppIds.contains(productId) || donateSubsIds.contains(productId);
    }
    public final void endConnection() {
        if (this.billingClient != null) {
            Logger.info(this.logPrefix + "endConnection");
            w1.c client = this.billingClient;

            try {
                client.e.e();
                if (client.h != null) {
                    w_2 connection = client.h;
                    // Both connection fields change under lock a, so they are updated together.
                    synchronized(connection.a) {
                        connection.c = null;
                        connection.b = true;
                    }
                }

                // Unbinding needs both the connection h and g. g is cleared afterwards either way.
                if (client.h != null && client.g != null) {
                    y3.i_2.e("BillingClient", "Unbinding from service.");
                    client.f.unbindService(client.h);
                    client.h = null;
                }

                client.g = null;
                ExecutorService executorService = client.s;
                if (executorService != null) {
                    // shutdownNow interrupts running tasks and drops the queued ones.
                    executorService.shutdownNow();
                    client.s = null;
                }

            } catch (Exception e) {
                y3.i_2.g("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // State 3 is set even when a step above throws. billingClient is then cleared, so
                // later calls take the client-null paths instead of using the closed client.
                client.b = 3;
            }

            this.billingClient = null;
        }
    }

    /**
     * Rechecks in-app purchases and then subscriptions, both with check false, each through its
     * own callback that shares the outer listener.
     */
    public final void recheckAll(RecheckAllListener callback) {
        // The statuses are reset before the queries because a callback may already run inside
        // recheckPurchases; for example, onResult(0) runs at once when the client is null.
        this.subsRecheckStatus = -1;
        this.inAppRecheckStatus = -1;
        recheckPurchases("inapp", false, new InAppRecheckCallback(this, callback));
        recheckPurchases("subs", false, new SubsRecheckCallback(this, callback));
    }
}
