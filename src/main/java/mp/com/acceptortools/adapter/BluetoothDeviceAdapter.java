package mp.com.acceptortools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mp.com.acceptortools.R;
import mp.com.acceptortools.model.BluestreamDongle;

/**
 * BluetoothDeviceAdapter is a class to handle a collections of {@link mp.com.acceptortools.model.BluestreamDongle}s and
 * render them as list items to the ListView.
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<BluestreamDongle> {

    final int INVALID_ID = -1;

    LayoutInflater lInflater;

    Context ctx;

    /**
     * The inflater is looked up once here and reused for every row.
     */
    public BluetoothDeviceAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = context;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached, because the list
            // attaches the returned view itself.
            convertView = lInflater.inflate(R.layout.bluetooth_device_list_item, parent, false);
        }

        // The same view may be reused for another dongle, so all three fields are rewritten on
        // every call.
        BluestreamDongle dongle = getItem(position);

        // Populate the data into the template view using the data object
        ((TextView) convertView.findViewById(R.id.broadcastName)).setText(dongle.getBroadcastName());
        ((TextView) convertView.findViewById(R.id.nickName)).setText(dongle.getNickName());
        ((TextView) convertView.findViewById(R.id.macAddress)).setText(dongle.getAddress());

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Returns the dongle object selected by the user.
     *
     * @param position the position of the {@link View} in the list that was selected
     * @return the {@link BluestreamDongle} object at the selected position
     */
    public BluestreamDongle getSelected(int position) {

        // Positions outside the list, such as -1 when nothing is selected, give null instead of
        // throwing.
        if ((position < 0) || (position >= getCount())) {
            return null;
        } else {
            return getItem(position);
        }
    }

}
