/*
 * Binds a list of SubSection rows to item_action views, and lets a row of type ITEMS open an
 * inline panel of its child Item views below it. The field subItemsShowingPosition holds the one
 * expanded position: getView reads it to pick the panel visibility and arrow, the row click
 * listener writes it, and inflateSubItems compares it with the row to decide whether to scroll the
 * list. Taps on other row types, and on clickable child items, go to the hosting activity's
 * openCorrespondingActivity with the key and the tapped object. For those taps the Activity passed
 * in must be a BaseActivity, or the cast throws ClassCastException.
 */
package mobi.ixtevan.generalsecurity.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.comm.json.Item;
import mobi.ixtevan.generalsecurity.comm.json.SubSection;
import mobi.ixtevan.ui.FFImageView;

public class ActionsListAdapter extends BaseAdapter {
    private ArrayList<SubSection> actions;
    private Activity activity;
    /**
     * Index of the row whose panel is open, or -1 when none is. It is a single int, so only one
     * row is tracked at a time.
     */
    int subItemsShowingPosition = -1;

    public ActionsListAdapter(Activity activity, ArrayList<SubSection> actions) {
        this.activity = activity;
        this.actions = actions;
    }

    /**
     * Replaces the list by reference and rebinds all visible rows. subItemsShowingPosition is
     * kept, so it now applies to whatever row sits at that index in the new list.
     */
    public void setData(ArrayList<SubSection> actionsParam) {
        actions = actionsParam;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public SubSection getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // Inflating with the parent and false takes layout params from the ListView without
        // attaching the view. The holder caches the lookups so recycled rows skip findViewById.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_action, parent, false);
            holder = new ViewHolder();
            holder.actionName = (TextView)convertView.findViewById(R.id.actionName);
            holder.actionDesc = (TextView)convertView.findViewById(R.id.actionDesc);
            holder.actionIcon = (FFImageView)convertView.findViewById(R.id.actionIcon);
            holder.rightIcon = (ImageView)convertView.findViewById(R.id.rightIcon);
            holder.subItemsLayout = (LinearLayout)convertView.findViewById(R.id.subItemsLayout);
            holder.mainRl = (RelativeLayout)convertView.findViewById(R.id.mainRl);
            convertView.setTag(holder);

            Foo.View.onCreate(convertView);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Recycled views may come from an expanded row, so visibility must be reset for every
        // position on every bind, and the expanded row's panel refilled with its own items.
        if (subItemsShowingPosition!=position) {
            holder.subItemsLayout.setVisibility(View.GONE);
        }
        else {
            holder.subItemsLayout.setVisibility(View.VISIBLE);
            inflateSubItems((ListView) parent, position, holder.subItemsLayout, getItem(position).items);
        }

        final SubSection currentAction = getItem(position);

        holder.actionName.setText(currentAction.title);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Any other string throws
        // IllegalArgumentException here.
        holder.actionName.setTextColor(Color.parseColor(currentAction.titleColor.toString()));

        // With no image the recycled view's icon is cleared.
        if (currentAction.image != null && !currentAction.image.isEmpty())
            holder.actionIcon.setImageUrl(currentAction.image);
        else
            holder.actionIcon.setImageDrawable(null);

        // The description line is hidden for every row in this adapter.
        holder.actionDesc.setVisibility(View.GONE);

        switch (currentAction.type.key) {
            // The arrow is reset to down on every bind and switched to up only for the expanded
            // row, so a recycled view never keeps a stale arrow.
            case "ITEMS":
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setImageResource(R.drawable.arrow_down);
                if (subItemsShowingPosition==position)
                    holder.rightIcon.setImageResource(R.drawable.arrow_up);
                break;

            // SWITCH leaves the drawable as it is and relies on the selected state that the click
            // toggles.
            case "SWITCH":
                holder.rightIcon.setVisibility(View.VISIBLE);
                break;

            case "DISPLAY":
                holder.rightIcon.setVisibility(View.INVISIBLE);
                break;

            // Any key not listed here gets the forward arrow, and a tap opens an activity for that
            // key.
            default:
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setImageResource(R.drawable.arrow);
                break;
        }

        // A new listener is set on each bind. It captures this bind's position, holder and
        // currentAction, so a recycled view acts on its current row.
        holder.mainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ITEMS rows with a non-empty list expand. An ITEMS row with null or empty
                // items does nothing on tap, because the last branch also excludes ITEMS.
                if (currentAction.type.key.equals("ITEMS") && currentAction.items!=null && !currentAction.items.isEmpty()) {
                    if (holder.subItemsLayout.getVisibility()==View.GONE) {
                        // Rebinding the rows collapses any other row still showing a panel.
                        notifyDataSetChanged();
                        // This runs before subItemsShowingPosition is updated, so the check inside
                        // inflateSubItems still sees the old value and scrolls. Example: row 2 is
                        // open and row 5 is tapped; 2 != 5, so setSelection(5) runs, and then the
                        // field becomes 5.
                        inflateSubItems((ListView) parent,position, holder.subItemsLayout, currentAction.items);
                        subItemsShowingPosition = position;
                        holder.subItemsLayout.setVisibility(View.VISIBLE);
                        holder.rightIcon.setImageResource(R.drawable.arrow_up);
                    }
                    else {
                        // Collapsing resets the field to -1, so no row is treated as expanded on
                        // the next bind.
                        subItemsShowingPosition = -1;
                        holder.subItemsLayout.setVisibility(View.GONE);
                        holder.rightIcon.setImageResource(R.drawable.arrow_down);
                    }
                }
                else if (currentAction.type.key.equals("SWITCH")) {
                    // The toggled state lives only on the ImageView and is not written to the
                    // SubSection.
                    holder.rightIcon.setSelected(!holder.rightIcon.isSelected());
                }
                else if (!currentAction.type.key.equals("ITEMS") && !currentAction.type.key.equals("SWITCH") && !currentAction.type.key.equals("DISPLAY")){
                    ((BaseActivity)activity).openCorrespondingActivity(currentAction.type.key,currentAction);
                }
            }
        });

        return convertView;
    }

    /**
     * Clears the panel and inflates one child per item. On a new expand the parent list is
     * scrolled so that the expanded row stays in view.
     */
    private void inflateSubItems(ListView parent, int parentPosition, final LinearLayout subItemsLayout, ArrayList<Item> itemsList){
        // The panel is emptied first, so refilling it on each rebind never stacks duplicate
        // children.
        subItemsLayout.removeAllViews();

        for (int i = 0; i< itemsList.size(); i++){
            final Item currentItem = itemsList.get(i);

            // With a null root, the layout_ attributes on the XML root are ignored, and addView
            // applies the LinearLayout defaults.
            ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_subitem, null);

            Foo.View.onCreate(view);

            // Each child is freshly inflated, so when the description or its colour is absent, the
            // layout's defaults show rather than text from another item.
            if (currentItem.description != null && !currentItem.description.isEmpty()){
                ((TextView)view.findViewById(R.id.itemDesc)).setText(currentItem.description);
                if (currentItem.descriptionColor != null && !currentItem.descriptionColor.isEmpty()){
                    ((TextView)view.findViewById(R.id.itemDesc)).setTextColor(Color.parseColor(currentItem.descriptionColor));
                }
            }

            if (currentItem.clickable==true){
                ((ImageView)view.findViewById(R.id.itemRightIcon)).setImageResource(R.drawable.arrow);
            }

            ((RelativeLayout)view.findViewById(R.id.itemContentsLayout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentItem.clickable==true){
                        ((BaseActivity)activity).openCorrespondingActivity(currentItem.key,currentItem);
                    }
                }
            });

            subItemsLayout.addView(view);
            // Called once per item inside the loop; only the final call matters. A refill of the
            // row already expanded, when getView rebinds it, leaves the scroll position alone.
            if (subItemsShowingPosition != parentPosition)
                parent.setSelection(parentPosition);
        }
    }

    /**
     * Caches the child views of one item_action row. It is stored as the row's tag and fetched
     * again when the row is recycled.
     */
    static class ViewHolder{
        TextView actionName;
        TextView actionDesc;
        FFImageView actionIcon;
        ImageView rightIcon;
        LinearLayout subItemsLayout;
        RelativeLayout mainRl;
    }

}
