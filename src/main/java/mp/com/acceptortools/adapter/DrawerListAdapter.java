/*
 * Feeds a list of ListTitleInfo entries to an adapter-backed view, one row per entry showing its
 * title and, when its image id is not -1, its icon. The list is kept by reference and not copied,
 * and a null list counts as empty in getCount. getView inflates a row only when no recycled view
 * is passed in, and stores a ViewHolder as that view's tag so later binds reuse the cached child
 * views instead of searching for them again.
 */
package mp.com.acceptortools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mp.com.acceptortools.R;
import mp.com.acceptortools.model.ListTitleInfo;

public class DrawerListAdapter extends BaseAdapter {

    private List<ListTitleInfo> mDrawerItemList;
    private Context mContext;

    public DrawerListAdapter(Context context, List<ListTitleInfo> list) {
        mContext = context;
        mDrawerItemList = list;
    }

    @Override
    public int getCount() {
        return mDrawerItemList == null ? 0 : mDrawerItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this reads straight from the list, so the list must be non-null and
        // position must lie in 0..getCount()-1.
        return mDrawerItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an item's id changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check for a reused view before inflating the view layout
        if (convertView == null) {

            LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.drawer_list_row, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvDrawerList = convertView.findViewById(R.id.tv_drawer_list);
            viewHolder.ivDrawerList = convertView.findViewById(R.id.iv_drawer_list);

            convertView.setTag(viewHolder);

        }


        // Every view inflated above gets its holder as a tag, so a recycled view must come from
        // this adapter's drawer_list_row layout.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvDrawerList.setText(mDrawerItemList.get(position).getTitle());
        // An image id of -1 marks an item without an icon, so a reused row loses the image it had.
        if (mDrawerItemList.get(position).getImageId() != -1)
            viewHolder.ivDrawerList.setImageResource(mDrawerItemList.get(position).getImageId());
        else
            viewHolder.ivDrawerList.setImageDrawable(null);
        // The same minimum and maximum, 32 high and 73 wide, are applied on each bind, so every
        // row's icon area uses those bounds.
        viewHolder.ivDrawerList.setMaxHeight(32);
        viewHolder.ivDrawerList.setMaxWidth(73);
        viewHolder.ivDrawerList.setMinimumHeight(32);
        viewHolder.ivDrawerList.setMinimumWidth(73);

        return convertView;
    }

    /**
     * View holder caching the child views of a drawer row
     */
    private static class ViewHolder {

        private TextView tvDrawerList;
        private ImageView ivDrawerList;

    }

}
