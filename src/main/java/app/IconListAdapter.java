package app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One row per name, with its icon on the left. An icon id of 0 (no such drawable) shows the name
 * alone.
 */
public class IconListAdapter extends ArrayAdapter<String> {
    private final Integer[] iconIds;

    public IconListAdapter(Context context, String[] names, Integer[] iconIds) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, names);
        this.iconIds = iconIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        text.setCompoundDrawablesWithIntrinsicBounds(iconIds[position], 0, 0, 0);
        text.setCompoundDrawablePadding(24);
        return row;
    }
}
