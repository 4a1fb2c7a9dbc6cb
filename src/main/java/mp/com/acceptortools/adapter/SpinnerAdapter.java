/*
 * Shows an array of SpinnerModel entries in a spinner, using each entry's getCommand text both in
 * the closed spinner and in its drop-down list. The array is also passed to ArrayAdapter, but
 * count and items are read from this adapter's own field, where a null array counts as empty. The
 * closed view and the drop-down rows inflate different layouts and store the same ViewHolder type
 * as their tag, and each method fills only its own text view.
 */
package mp.com.acceptortools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mp.com.acceptortools.R;
import mp.com.acceptortools.model.SpinnerModel;

/**
 * Custom adapter for a spinner of commands
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerModel> {

    private SpinnerModel[] mCommands;
    private Context mContext;

    public SpinnerAdapter(Context context, int resource, SpinnerModel[] objects) {

        super(context, resource, objects);

        mContext = context;
        mCommands = objects;

    }

    @Override
    public int getCount() {
        return mCommands == null ? 0 : mCommands.length;
    }

    @Override
    public SpinnerModel getItem(int position) {
        // Indexes the array directly, so position must be within 0..length-1.
        return mCommands[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check for a reused view before inflating the view layout
        if (convertView == null) {

            LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.spinner_row, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvCommands = convertView.findViewById(R.id.tv_spinner_row);

            convertView.setTag(viewHolder);

        }


        // Holders created in this method only have tvCommands set, so the tag must come from a
        // spinner_row view built here.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvCommands.setText(mCommands[position].getCommand());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.dropdown_view, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvDropdown = convertView.findViewById(R.id.tv_drop_down_view);

            convertView.setTag(viewHolder);

        }
        // Only tvDropdown is set in holders made here and tvCommands stays null, so views from
        // getView and getDropDownView must not be swapped.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvDropdown.setText(mCommands[position].getCommand());

        return convertView;
    }

    /**
     * View holder caching the text views of a spinner row
     */
    private static class ViewHolder {

        private TextView tvCommands;
        private TextView tvDropdown;

    }
}
