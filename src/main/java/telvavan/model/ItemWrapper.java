/*
 * Wraps a file entry with selection and check flags for a list. The no-argument form has no entry
 * and view type 2; the entry form uses view type 1. The helper getters treat a missing entry as an
 * empty name, not a folder and not locked.
 */
package telvavan.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ItemWrapper implements Parcelable {
    public final FileEntry entry;
    public boolean selected;
    public boolean checked;
    public final int viewType;

    public ItemWrapper() {
        this.entry = null;
        this.viewType = 2;
    }

    public ItemWrapper(final FileEntry entry) {
        this.entry = entry;
        this.viewType = 1;
        this.selected = false;
        this.checked = false;
    }

    public String getDisplayName() {
        // getAlias puts a custom name ahead of the plain name.
        return entry == null ? "" : entry.getAlias();
    }

    public boolean isFolder() {
        return (entry != null && !entry.file);
    }

    public boolean isLocked() {
        return (entry != null && entry.locked);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the parcel constructor: entry, viewType, selected, checked,
        // with booleans as 1 or 0.
        parcel.writeParcelable(entry, i);
        parcel.writeInt(viewType);
        parcel.writeInt(selected ? 1 : 0);
        parcel.writeInt(checked ? 1 : 0);
    }

    public ItemWrapper(Parcel parcel) {
        // A null entry written by the no-argument form comes back as null.
        entry = parcel.readParcelable(FileEntry.class.getClassLoader());
        viewType = parcel.readInt();
        selected = parcel.readInt() == 1;
        checked = parcel.readInt() == 1;
    }

    public static final Parcelable.Creator<ItemWrapper> CREATOR = new Creator<ItemWrapper>() {

        @Override
        public ItemWrapper createFromParcel(Parcel parcel) {
            return new ItemWrapper(parcel);
        }

        @Override
        public ItemWrapper[] newArray(int i) {
            return new ItemWrapper[i];
        }

    };
}
