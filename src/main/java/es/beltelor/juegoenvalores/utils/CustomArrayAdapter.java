/*
 * An array adapter for a text field with suggestions, matching entries without regard to case or
 * accents. A full copy of the starting items is kept, and every filter pass scans that copy. So
 * matches are found even after earlier passes have cut down what the adapter shows. Matches are
 * then put back into the adapter on the UI thread, and each row shows its name in the row_people
 * layout.
 */
package es.beltelor.juegoenvalores.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import es.beltelor.juegoenvalores.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    Context context;
    int resource, textViewResourceId;
    List<String> items, tempItems, suggestions;

    public CustomArrayAdapter(Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        // This copy is never changed, so each pass searches the full starting list.
        tempItems = new ArrayList<String>(items);
        suggestions = new ArrayList<String>();
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Entries are plain strings, so a chosen suggestion goes into the text field
            // unchanged.
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass: the one published before may still be read on the UI thread.
                suggestions = new ArrayList<String>();
                for (String item : tempItems) {
                    // NFD splits an accented letter into its base letter plus a combining mark.
                    String nameWithoutAccents = Normalizer.normalize(item.toLowerCase(), Normalizer.Form.NFD);
                    // Dropping non-ASCII removes those marks: "José" becomes "jose", so typing
                    // "jose" matches it.
                    nameWithoutAccents = nameWithoutAccents.replaceAll("[^\\p{ASCII}]", "");
                    if (nameWithoutAccents.contains(constraint.toString().toLowerCase())) {
                        suggestions.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives a count of 0, which publishResults treats as nothing to
                // show.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> filterList = (ArrayList<String>) results.values;
            // With no matches the list already shown is kept, not emptied.
            if (results != null && results.count > 0) {
                // clear and add change the adapter's own contents, which getView reads through
                // items.
                clear();
                for (String item : filterList) {
                    add(item);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_people, parent, false);
        }
        String name = items.get(position);
        if (name != null) {
            TextView lblName = view.findViewById(R.id.lbl_name);
            if (lblName != null) {
                lblName.setText(name);
            }
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
