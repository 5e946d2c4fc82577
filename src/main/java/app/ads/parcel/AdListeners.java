/*
 * Deprecated interface grouping two empty nested listener interfaces.
 */
package app.ads.parcel;

@Deprecated
public interface AdListeners {

    public interface FirstListener {
    }

    public interface SecondListener {
    }
}
