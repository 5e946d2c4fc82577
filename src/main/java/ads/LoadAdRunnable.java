package ads;

import android.content.Context;

import dev.soldavo.android.telvavan.ads.AdLoadListener;

import v3.m;
import v3.m4_2;

import z2.e_2;

public final class LoadAdRunnable implements Runnable {

  public final Context context;
  public final String adUnitId;
  public final AppOpenAdLoader.AppOpenAdCallback callback;
  public final e_2 request;

  public LoadAdRunnable(Context context, e_2 request, AdLoadListener callback) {
    this.context = context;
    // The ad unit is always the shared loader constant, whatever the caller wants.
    this.adUnitId = AppOpenAdLoader.AD_UNIT_ID;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // An IllegalStateException is reported to m4_2 under "AppOpenAd.load" instead of escaping the
    // executor thread; other exceptions still propagate.
    try {
      new m(context, adUnitId, request.a, callback).a();
    } catch (IllegalStateException e) {
      m4_2.b(context).a("AppOpenAd.load", e);
    }
  }
}
