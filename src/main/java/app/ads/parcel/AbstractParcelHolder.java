/*
 * Deprecated abstract type whose only member is an empty deprecated ParcelHolder interface.
 */
package app.ads.parcel;

@Deprecated
public abstract class AbstractParcelHolder {

    @Deprecated
    public interface ParcelHolder {
    }
}
