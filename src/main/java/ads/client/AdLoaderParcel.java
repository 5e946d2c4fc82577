/*
 * Carries one ad request's settings as an immutable Parcelable so they can cross a Binder
 * boundary. The constructor sets every field once and replaces null extras, custom targeting and
 * neighboring URLs with empty containers. equals and hashCode work over the same field set.
 * writeToParcel emits each field under a numbered id, between an object header it opens first and
 * closes last. AdLoaderStub rebuilds instances from incoming transactions through CREATOR.
 */
package ads.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.EqualityHelper;
import internal.BundleComparer;
import parcel.BaseParcelable;
import writer.ResourceLoadHelper;

public final class AdLoaderParcel extends BaseParcelable {
    /**
     * Rebuilds instances from a Parcel; AdLoaderStub passes it to ParcelCompat.readParcelable for
     * transaction codes 1 and 5.
     */
    public static final Parcelable.Creator<AdLoaderParcel> CREATOR = new AdLoaderParcelCreator();
    public final StringParcel adSize;
    public final LoaderOptionsParcel adLoaderOptions;
    public final int adCount;
    public final String adUnitId;
    public final String contentUrl;
    public final String correlator;
    public final String mediationData;
    public final String pageUrl;
    public final String requestAgent;
    public final Bundle publisherExtras;
    public final Bundle extras;
    public final Location location;
    public final Bundle customTargeting;
    public final boolean forceRefresh;
    public final boolean isTestDevice;
    /**
     * Like legacyFlags and timestampMillis, this deprecated field is still compared in equals,
     * hashed and written to the parcel (id 18).
     */
    @Deprecated
    public final boolean legacyFlag;
    @Deprecated
    public final int legacyFlags;
    public final int maxRequests;
    /**
     * Raw List; after construction it is never null, because a null argument is replaced with an
     * empty ArrayList.
     */
    public final List neighboringContentUrls;
    public final int sessionType;
    public final int version;
    @Deprecated
    public final long timestampMillis;
    public final List keywords;
    public final List testDeviceIds;

    /**
     * Only extras, customTargeting and neighboringContentUrls get null replaced with a fresh empty
     * container. Every other reference, publisherExtras included, is stored as given and so may be
     * null.
     */
    public AdLoaderParcel(int version, long timestampMillis, Bundle extras, int legacyFlags, List keywords, boolean isTestDevice, int sessionType, boolean forceRefresh, String adUnitId, StringParcel adSize, Location location, String contentUrl, Bundle customTargeting, Bundle publisherExtras, List testDeviceIds, String requestAgent, String mediationData, boolean legacyFlag, LoaderOptionsParcel adLoaderOptions, int maxRequests, String correlator, ArrayList neighboringContentUrls, int adCount, String pageUrl) {
        this.version = version;
        this.timestampMillis = timestampMillis;
        // From here on extras is never null, so a parcel built with null and one built with an
        // empty Bundle both hold an empty Bundle for BundleComparer.
        this.extras = extras == null ? new Bundle() : extras;
        this.legacyFlags = legacyFlags;
        this.keywords = keywords;
        this.isTestDevice = isTestDevice;
        this.sessionType = sessionType;
        this.forceRefresh = forceRefresh;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.location = location;
        this.contentUrl = contentUrl;
        this.customTargeting = customTargeting == null ? new Bundle() : customTargeting;
        this.publisherExtras = publisherExtras;
        this.testDeviceIds = testDeviceIds;
        this.requestAgent = requestAgent;
        this.mediationData = mediationData;
        this.legacyFlag = legacyFlag;
        this.adLoaderOptions = adLoaderOptions;
        this.maxRequests = maxRequests;
        this.correlator = correlator;
        this.neighboringContentUrls = neighboringContentUrls == null ? new ArrayList() : neighboringContentUrls;
        this.adCount = adCount;
        this.pageUrl = pageUrl;
    }

    /**
     * Primitives are compared with == and references through EqualityHelper, while Bundles go
     * through BundleComparer instead of Bundle.equals. adLoaderOptions is not compared, so two
     * parcels that differ only there are equal. A field added here needs adding to hashCode as
     * well, to keep the equals/hashCode contract.
     */
    @Override
    public final boolean equals(Object obj) {
        // instanceof also makes a null argument return false.
        if (!(obj instanceof AdLoaderParcel)) {
            return false;
        }
        AdLoaderParcel adLoaderParcel = (AdLoaderParcel) obj;
        return this.version == adLoaderParcel.version && this.timestampMillis == adLoaderParcel.timestampMillis && BundleComparer.areEqual(this.extras, adLoaderParcel.extras) && this.legacyFlags == adLoaderParcel.legacyFlags && EqualityHelper.equal(this.keywords, adLoaderParcel.keywords) && this.isTestDevice == adLoaderParcel.isTestDevice && this.sessionType == adLoaderParcel.sessionType && this.forceRefresh == adLoaderParcel.forceRefresh && EqualityHelper.equal(this.adUnitId, adLoaderParcel.adUnitId) && EqualityHelper.equal(this.adSize, adLoaderParcel.adSize) && EqualityHelper.equal(this.location, adLoaderParcel.location) && EqualityHelper.equal(this.contentUrl, adLoaderParcel.contentUrl) && BundleComparer.areEqual(this.customTargeting, adLoaderParcel.customTargeting) && BundleComparer.areEqual(this.publisherExtras, adLoaderParcel.publisherExtras) && EqualityHelper.equal(this.testDeviceIds, adLoaderParcel.testDeviceIds) && EqualityHelper.equal(this.requestAgent, adLoaderParcel.requestAgent) && EqualityHelper.equal(this.mediationData, adLoaderParcel.mediationData) && this.legacyFlag == adLoaderParcel.legacyFlag && this.maxRequests == adLoaderParcel.maxRequests && EqualityHelper.equal(this.correlator, adLoaderParcel.correlator) && EqualityHelper.equal(this.neighboringContentUrls, adLoaderParcel.neighboringContentUrls) && this.adCount == adLoaderParcel.adCount && EqualityHelper.equal(this.pageUrl, adLoaderParcel.pageUrl);
    }

    @Override
    public final int hashCode() {
        // Hashes the same 23 fields that equals compares, in the same order, with primitives
        // boxed; adLoaderOptions is again left out.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.version), Long.valueOf(this.timestampMillis), this.extras, Integer.valueOf(this.legacyFlags), this.keywords, Boolean.valueOf(this.isTestDevice), Integer.valueOf(this.sessionType), Boolean.valueOf(this.forceRefresh), this.adUnitId, this.adSize, this.location, this.contentUrl, this.customTargeting, this.publisherExtras, this.testDeviceIds, this.requestAgent, this.mediationData, Boolean.valueOf(this.legacyFlag), Integer.valueOf(this.maxRequests), this.correlator, this.neighboringContentUrls, Integer.valueOf(this.adCount), this.pageUrl});
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Opens the object. The returned position is the one finishObjectHeader needs once every
        // field is written, so all field writes must stay between these two calls.
        int headerPosition = ResourceLoadHelper.beginObjectHeader(parcel, 20293);
        // Ids 1 to 24 follow field order; changing an id changes what a reader of this parcel
        // receives under that id.
        ResourceLoadHelper.writeInt(parcel, 1, this.version);
        // Field 2 skips the helpers: a raw header int goes out first, then the long itself, which
        // keeps the id sequence unbroken.
        long timestamp = this.timestampMillis;
        parcel.writeInt(524290);
        parcel.writeLong(timestamp);
        ResourceLoadHelper.writeBundle(parcel, 3, this.extras);
        ResourceLoadHelper.writeInt(parcel, 4, this.legacyFlags);
        ResourceLoadHelper.writeList(parcel, 5, this.keywords);
        ResourceLoadHelper.writeBoolean(parcel, 6, this.isTestDevice);
        ResourceLoadHelper.writeInt(parcel, 7, this.sessionType);
        ResourceLoadHelper.writeBoolean(parcel, 8, this.forceRefresh);
        ResourceLoadHelper.writeString(parcel, 9, this.adUnitId);
        // The flags argument is passed on to the nested parcelables at ids 10, 11 and 19.
        ResourceLoadHelper.writeParcelable(parcel, 10, this.adSize, i);
        ResourceLoadHelper.writeParcelable(parcel, 11, this.location, i);
        ResourceLoadHelper.writeString(parcel, 12, this.contentUrl);
        ResourceLoadHelper.writeBundle(parcel, 13, this.customTargeting);
        ResourceLoadHelper.writeBundle(parcel, 14, this.publisherExtras);
        ResourceLoadHelper.writeList(parcel, 15, this.testDeviceIds);
        ResourceLoadHelper.writeString(parcel, 16, this.requestAgent);
        ResourceLoadHelper.writeString(parcel, 17, this.mediationData);
        ResourceLoadHelper.writeBoolean(parcel, 18, this.legacyFlag);
        ResourceLoadHelper.writeParcelable(parcel, 19, this.adLoaderOptions, i);
        ResourceLoadHelper.writeInt(parcel, 20, this.maxRequests);
        ResourceLoadHelper.writeString(parcel, 21, this.correlator);
        ResourceLoadHelper.writeList(parcel, 22, this.neighboringContentUrls);
        ResourceLoadHelper.writeInt(parcel, 23, this.adCount);
        ResourceLoadHelper.writeString(parcel, 24, this.pageUrl);
        ResourceLoadHelper.finishObjectHeader(parcel, headerPosition);
    }
}
