/*
 * Checks storage permissions and provides an ArrayAdapter that lists permission rows, each a label
 * with an icon, taken from two parallel lists. hasStoragePermission delegates to hasPermissions,
 * which asks the context about each name in turn.
 */
package app.telvavan.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.soldavo.android.telvavan.R;

import java.util.ArrayList;

public final class Permissions {
    public static final String[] storagePermissionGroups = {"android.permission-group.STORAGE"};
    public static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(context, storagePermissions);
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            // Context.checkSelfPermission is available from API 23.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * labels and icons are parallel lists: row n shows labels[n] with icons[n]. The row count
     * comes from labels, so icons needs at least as many entries, or getView throws
     * IndexOutOfBoundsException.
     */
    public static final class PermissionAdapter extends ArrayAdapter<String> {
        public Context context;
        public final ArrayList<String> labels;
        public final ArrayList<Drawable> icons;


        /**
         * Caches a row's two child views so that recycled rows skip findViewById.
         */
        public static final class ViewHolder {
            public ImageView icon;
            public TextView text;

            public ViewHolder() {
            }
        }

        public PermissionAdapter(Context context, ArrayList<String> labels, ArrayList<Drawable> icons) {
            super(context, R.layout.permission_item, labels);
            this.context = context;
            this.labels = labels;
            this.icons = icons;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            View v;
            ViewHolder h;
            final LayoutInflater inflater = LayoutInflater.from(this.context);
            if (convertView == null) {
                // attachToRoot is false: the parent supplies layout params, but the adapter's list
                // view adds the row itself.
                v = inflater.inflate(R.layout.permission_item, parent, false);
                h = new ViewHolder();
                h.icon = v.findViewById(R.id.permission_item_icon);
                h.text = v.findViewById(R.id.permission_item_text);
                // The holder is stored in the view's tag, and the recycled branch below reads it
                // back from there.
                v.setTag(h);
            } else {
                v = convertView;
                h = (ViewHolder) v.getTag();
            }

            // Both children are set on every call, so a recycled row never keeps the previous
            // row's label or icon.
            h.text.setText(labels.get(position));
            h.icon.setImageDrawable(icons.get(position));

            return v;
        }
    }
}
