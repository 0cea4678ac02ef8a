/*
 * Serves the prefix box's dropdown from a list of strings, narrowed to entries that contain the
 * typed text. The filter scans items on a worker thread, and publishResults swaps its result into
 * shown, which getCount and getItem read instead of the adapter's own storage.
 */
package bribetor.open.whatapp;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Suggestions for the prefix box: the entries that contain the typed text, ignoring case, so "44"
 * and "king" both find "United Kingdom (+44)".
 */
public class CustomListAdapter extends ArrayAdapter<String> {

    /**
     * items is the full list and is never changed here; shown is the current subset and is only
     * ever replaced whole.
     */
    ArrayList<String> items, shown;

    public CustomListAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.items = items;
        // Both names start on the same list, so every entry is listed before any filtering.
        this.shown = items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return shown.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes the empty string, which every entry contains, so
                // clearing the box lists everything.
                String typed = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<String> found = new ArrayList<String>();
                for (String item : items) {
                    if (item.toLowerCase().contains(typed)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
