/*
 * Loads native ads for a list item and builds the view holder they appear in. loadNativeAd
 * configures a loader builder step by step: it adds a NativeAdLoadCallback for loaded ads, sets
 * options from the default locale's layout direction, and attaches a NativeAdListener that resets
 * loading on failure. It then builds the loader, registers test devices and sends the request. The
 * loading flag blocks overlapping requests; it is set here and cleared by NativeAdListener or on
 * SecurityException.
 */
package app.ads;

import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;

import ads.client.AdListenerWrapper;

import app.telvavan.ui.AppUtils;
import app.telvavan.ui.UiUtils;

import debug.DebugLog;

import ads.nativeads.NativeAdLoaderConfig;

import ads.internal.AdLog;
import ads.internal.NativeAdListenerWrapper;
import ads.internal.NativeAdOptionsParcel;

import ads.api.AdRequestConfig;
import ads.api.NativeAdLoader;

import textutil.TextDirectionCompat;

import java.util.Locale;

public final class NativeAdManager {

	public static final String tag;
	public final boolean adsDisabled;
	/**
	 * The field is volatile, so a value written on one thread is visible to reads on others.
	 */
	public volatile boolean loading;
	public NativeAdLoaderConfig adLoader;

	static {
		tag = DebugLog.tag(NativeAdManager.class, new StringBuilder(), ": ");
	}

	/**
	 * Returns without doing anything while a load is in flight, when adsDisabled is set, or when
	 * the Play Services check fails.
	 */
	public final void loadNativeAd(MainActivity activity, NativeAdViewHolder adHolder) {
		if (!loading) {
			if (!adsDisabled) {
				if (AppUtils.checkPlayServices(activity, false)) {
					loading = true;
					try {
						String adUnitId = "YOUR_NATIVE_AD_UNIT_ID";
						NativeAdLoader.Builder builder = new NativeAdLoader.Builder(activity, adUnitId);
						final NativeAdLoadCallback adLoadCallback = new NativeAdLoadCallback(this, activity, adHolder);
						// Each delegate call has its own try block. A RemoteException in one setup
						// step only logs a warning, and the remaining steps and the request still
						// run.
						try {
							builder.delegate.addListener(new NativeAdListenerWrapper(adLoadCallback));
						} catch (RemoteException e) {
							AdLog.warn("Failed to add google native ad listener", e);
						}
						try {
							String tag = UiUtils.TAG;
							Locale locale = Locale.getDefault();
							int mode = TextDirectionCompat.mode;
							// Chooses the fifth options argument: 0 when the default locale lays
							// out right to left, 1 otherwise.
							boolean layoutRightToLeft = (TextDirectionCompat.Impl.getLayoutDirection(locale) == 1);
							NativeAdOptionsParcel nativeAdOptions = new NativeAdOptionsParcel(4, false, -1, false, layoutRightToLeft ? 0 : 1, null, false, 0, 0, false);
							builder.delegate.setNativeAdOptions(nativeAdOptions);
						} catch (RemoteException e) {
							AdLog.warn("Failed to specify native ad options", e);
						}
						NativeAdListener nativeAdListener = new NativeAdListener(this);
						try {
							builder.delegate.setAdListener(new AdListenerWrapper(nativeAdListener));
						} catch (RemoteException e) {
							AdLog.warn("Failed to set AdListener.", e);
						}
						NativeAdLoader loader = builder.build();
						HideAdsHelper.setTestDevices();
						AdRequestConfig adRequest = new AdRequestConfig(new AdRequestConfig.Builder());
						loader.loadAd(adRequest);
					} catch (SecurityException ex) {
						loading = false;
					}
				}
			}
		}
	}

	public NativeAdManager() {
		// adsDisabled is set only here, to false, so loads are gated only by loading and the Play
		// Services check.
		adsDisabled = false;
	}

	/**
	 * Holds a NativeAdView placed in the item's placeholder, plus typed references to its icon,
	 * headline and body views.
	 */
	public static final class NativeAdViewHolder extends RecyclerView.ViewHolder {
		public final ImageView iconView;
		public final TextView headlineView;
		public final TextView bodyView;
		public final NativeAdView adView;
		public final View bottomDivider;


		public NativeAdViewHolder(LayoutInflater inflater, View itemView) {
			super(itemView);
			bottomDivider = itemView.findViewById(R.id.item_bottom_divider);
			bottomDivider.setVisibility(View.INVISIBLE);
			String logTag = tag;
			FrameLayout adPlaceholder = itemView.findViewById(R.id.fl_adplaceholder);
			// The view is inflated with no parent, so its root layout parameters are not applied
			// and the placeholder gives it default FrameLayout parameters.
			NativeAdView adView1 = (NativeAdView) inflater.inflate(R.layout.ad_native_view, null);
			adView1.setHeadlineView(adView1.findViewById(R.id.ad_headline));
			adView1.setBodyView(adView1.findViewById(R.id.ad_body));
			adView1.setIconView(adView1.findViewById(R.id.ad_app_icon));
			adView1.setCallToActionView(adView1.findViewById(R.id.ad_action_view));
			// Emptying the placeholder first leaves exactly one ad view in it.
			adPlaceholder.removeAllViews();
			adPlaceholder.addView(adView1);
			// The ad view starts GONE and takes no space, while the divider is INVISIBLE and keeps
			// its space.
			adView1.setVisibility(View.GONE);
			adView = adView1;
			// These casts require the layout's icon to be an ImageView and its headline and body
			// to be TextViews; otherwise construction throws ClassCastException.
			iconView = (ImageView) adView.getIconView();
			headlineView = (TextView) adView.getHeadlineView();
			bodyView = (TextView) adView.getBodyView();
			adView.getCallToActionView();
		}
	}
}
