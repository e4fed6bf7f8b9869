/*
 * Lists Region names using the same item_action row layout and ids as the actions list. The
 * description line is always hidden. The right-hand icon appears only for regions marked as having
 * children. No click handling is set in this adapter.
 */
package mobi.ixtevan.generalsecurity.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.json.Region;
import mobi.ixtevan.ui.FFImageView;

public class RegionsListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so getCount and getItem always read it directly.
     */
    private ArrayList<Region> regions;
    private Activity activity;

    public RegionsListAdapter(Activity activity, ArrayList<Region> regions) {
        this.activity = activity;
        this.regions = regions;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Region getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            // The row is inflated from item_action, so the ids looked up below are that layout's
            // action ids.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_action, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.actionName);
            holder.desc = (TextView)convertView.findViewById(R.id.actionDesc);
            holder.icon = (FFImageView)convertView.findViewById(R.id.actionIcon);
            holder.rightIcon = (ImageView)convertView.findViewById(R.id.rightIcon);
            convertView.setTag(holder);

            Foo.View.onCreate(convertView);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Region currentRegion = getItem(position);

        holder.name.setText(currentRegion.name);
        // GONE removes the description from layout, so the row keeps only the name line.
        holder.desc.setVisibility(View.GONE);
        // GONE rather than INVISIBLE drops the icon's space for leaf regions. The visibility is
        // set both ways on every bind, so recycled views stay consistent.
        if (currentRegion.hasChildren)
            holder.rightIcon.setVisibility(View.VISIBLE);
        else
            holder.rightIcon.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds one region row's child views, kept in the view's tag for reuse.
     */
    static class ViewHolder{
        TextView name;
        TextView desc;
        FFImageView icon;
        ImageView rightIcon;
    }

}
