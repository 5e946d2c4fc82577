/*
 * Groups file entries under a title, with an optional Parcelable payload, and can be written to
 * and rebuilt from a Parcel. The order is title, item list, payload.
 */
package telvavan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ItemSection implements Parcelable {
    public String title;
    public ArrayList<FileEntry> items;
    public Parcelable payload;

    public ItemSection(String title, ArrayList<FileEntry> items, Parcelable payload) {
        this.title = title;
        // Copies the list, so later changes to the caller's list do not reach the section; a null
        // list throws.
        this.items = new ArrayList<FileEntry>(items);
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeList(items);
        parcel.writeParcelable(payload, i);
    }

    public ItemSection(Parcel parcel) {
        title = parcel.readString();
        items = new ArrayList<FileEntry>();
        // FileEntry's class loader lets the list's elements be rebuilt as FileEntry objects.
        parcel.readList(items, FileEntry.class.getClassLoader());
        // Any failure while reading the payload leaves payload null, so the title and items are
        // still restored.
        try {
            payload = parcel.readParcelable(getClass().getClassLoader());
        } catch (final Exception e) {
            payload = null;
        }
    }

    public static final Parcelable.Creator<ItemSection> CREATOR = new Creator<ItemSection>() {

        @Override
        public ItemSection createFromParcel(Parcel parcel) {
            return new ItemSection(parcel);
        }

        @Override
        public ItemSection[] newArray(int i) {
            return new ItemSection[i];
        }

    };
}
