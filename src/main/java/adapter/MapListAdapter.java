/*
 * Keeps a filtered copy of a list of maps for a two-line list view. The filter and every call to
 * notifyDataSetChanged rebuild the shown list from the backing list, so the count, the items and
 * the rows always follow the last query.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * List adapter over maps: each row shows the values of the "from" keys in the "to" views of a
 * two-line item. The search narrows the rows to those whose shown values hold the typed text; the
 * backing list itself is never changed.
 */
public final class MapListAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final List<? extends Map<String, ?>> items;
    public final String[] from;
    public final int[] to;
    /**
     * Holds the rows that match the query, in backing-list order. It is rebuilt from items on
     * every notifyDataSetChanged.
     */
    public final ArrayList<Map<String, ?>> shown = new ArrayList<>();
    public String query = "";

    public MapListAdapter(Context context, List<? extends Map<String, ?>> items, String[] from, int[] to) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.from = from;
        this.to = to;
        // Field initializers have already run here, so query is empty and every row of items is
        // copied into shown.
        notifyDataSetChanged();
    }

    /** Shows only the rows holding the text, ignoring case; an empty text shows all rows. */
    public void filter(String text) {
        // The query is lowered with the same root locale as the values, so "AB" and "ab" both
        // match "Cab".
        query = text == null ? "" : text.toLowerCase(Locale.ROOT);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        shown.clear();
        // A row is kept as soon as one of its shown values contains the query, and the break stops
        // it from being added twice. With an empty from array the inner loop never runs, so no row
        // is shown even for an empty query.
        for (Map<String, ?> item : items) {
            for (String key : from) {
                Object value = item.get(key);
                if (query.isEmpty() || (value != null && value.toString().toLowerCase(Locale.ROOT).contains(query))) {
                    shown.add(item);
                    break;
                }
            }
        }
        // The shown list is complete before the views are told to redraw.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Map<String, ?> getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so a row's id changes when the query changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Map<String, ?> item = getItem(position);
        // The from keys and the to view ids are paired by index, so to must be at least as long as
        // from. A missing or null value blanks its view, so a recycled row shows no stale text.
        for (int i = 0; i < from.length; i++) {
            Object value = item.get(from[i]);
            ((TextView) view.findViewById(to[i])).setText(value == null ? "" : value.toString());
        }
        return view;
    }
}
