/* Stand-in for the Play Billing client (BillingClientImpl), not the real library: the store is
 * not here. It is ready at once, answers product details for the products asked for and holds no
 * purchase, so a purchase flow ends as cancelled by the user. Only a test's own call
 * (addPurchase) gives it an owned purchase. Names are the ones the app's code calls. */
package w1;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class c {
    /** Owned purchases by product type ("inapp", "subs"). */
    static final HashMap<String, ArrayList<Purchase>> owned = new HashMap<>();

    /** Connection state: 2 connected, 3 closed. */
    public int b;
    public String c = "stand-in";
    public Handler d;
    public i.l_2 e;
    public Context f;
    public Object g;
    public w_2 h;
    public boolean i = true;
    public boolean k = true;
    public boolean l = true;
    public boolean m = true;
    public boolean n = true;
    public boolean o = true;
    public boolean p = true;
    public boolean q;
    public boolean r;
    public ExecutorService s;

    public c(boolean pendingPurchases, Context context, k_2 listener) {
        this.q = pendingPurchases;
        this.f = context.getApplicationContext();
        this.d = new Handler(Looper.getMainLooper());
        this.e = new i.l_2(this.f, new a0_2(listener));
        this.b = 2;
    }

    /** For tests: the store now holds this purchase for the given product type. */
    public static synchronized void addPurchase(String type, Purchase purchase) {
        owned.computeIfAbsent(type, t -> new ArrayList<>()).add(purchase);
    }

    /** For tests: the store holds no purchase again. */
    public static synchronized void removePurchases() {
        owned.clear();
    }

    static synchronized ArrayList<Purchase> purchases(String type) {
        ArrayList<Purchase> list = owned.get(type);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    static synchronized Purchase find(String token) {
        for (ArrayList<Purchase> list : owned.values()) {
            for (Purchase purchase : list) {
                if (token.equals(purchase.c.optString("purchaseToken"))) {
                    return purchase;
                }
            }
        }
        return null;
    }

    static synchronized void consume(String token) {
        for (ArrayList<Purchase> list : owned.values()) {
            list.remove(find(token));
        }
    }

    /** The buy-intent answer: OK with the owned purchase posted to the listener, else cancelled. */
    final Bundle buy(String productId, String type) {
        Bundle bundle = new Bundle();
        for (Purchase purchase : purchases(type)) {
            if (productId.equals(purchase.c.optString("productId"))) {
                ArrayList<Purchase> list = new ArrayList<>();
                list.add(purchase);
                d.post(() -> e.b.a.h(x_2.i, list));
                bundle.putInt("RESPONSE_CODE", 0);
                return bundle;
            }
        }
        bundle.putInt("RESPONSE_CODE", 1);
        bundle.putString("DEBUG_MESSAGE", "User canceled.");
        return bundle;
    }

    public final boolean p() {
        return b == 2;
    }

    public final Handler q() {
        return d;
    }

    public final f_2 r() {
        return b == 2 ? x_2.i : x_2.j;
    }

    /** Runs the call at once; its answer reaches the listener through the UI handler. */
    public final Future s(Callable callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        // Runs the callable on the calling thread before returning and ignores the timeout,
        // onTimeout and the handler, so onTimeout never runs; the Play Billing client submits such
        // calls to a background executor and runs the timeout action when one overruns.
        FutureTask task = new FutureTask(callable);
        task.run();
        return task;
    }
}
