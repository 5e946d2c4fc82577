/*
 * Shows each menu id in a simple one-line row, but displays the string resource found at the same
 * position in resourceIds.
 */
package app.telvavan.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dev.soldavo.android.telvavan.ui.MainActivity;

import java.util.ArrayList;

public final class ResourceIdAdapter extends ArrayAdapter<Integer> {

    /**
     * String resource ids matched by position to the adapter's menuIds; this list must be at least
     * as long as menuIds.
     */
    public final ArrayList resourceIds;

    public ResourceIdAdapter(MainActivity activity, ArrayList menuIds, ArrayList resourceIds) {
        super(activity, android.R.layout.simple_list_item_1, menuIds);
        this.resourceIds = resourceIds;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // super.getView first binds the Integer's text, then setText(int) replaces it with the
        // resolved string resource.
        if (view instanceof TextView) {
            ((TextView) view).setText((Integer) resourceIds.get(position));
        }
        return view;
    }
}
