/*
 * Shows the ChecklistDocument entries of a Checklist as rows with a checkbox image and text, and
 * flips an entry's checked flag in place when its row is tapped. The adapter's list is the
 * checklist's own items list, so taps change the same objects that getChecklist returns. Checked
 * entries are drawn with strike-through text.
 */
package mobi.ixtevan.generalsecurity.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.json.Checklist;
import mobi.ixtevan.generalsecurity.comm.json.ChecklistDocument;

public class ChecklistAdapter extends BaseAdapter {
    /**
     * This is the same list object as checklist.items at construction time, not a copy.
     */
    ArrayList<ChecklistDocument> items;
    LayoutInflater inflater;
    Context mContext;
    Checklist checklist;

    public ChecklistAdapter(Context context, LayoutInflater inflater, Checklist checklist) {
        mContext = context;
        this.inflater = inflater;
        this.checklist = checklist;
        items = checklist.items;
    }

    public Checklist getChecklist(){
        return checklist;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChecklistDocument getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_checklist, parent, false);
            holder = new Holder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);

            Foo.View.onCreate(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ChecklistDocument item = getItem(position);
        final Holder itemHolder = holder;

        holder.textView.setText(item.text);
        // The checked state is shown through the ImageView's selected state.
        holder.checkBox.setSelected(item.checked);
        // The strike-through flag is OR-ed in or masked out on every bind. Without this, a view
        // recycled from a checked row would keep its strike-through on an unchecked one.
        if (item.checked == true)
            holder.textView.setPaintFlags(holder.textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            holder.textView.setPaintFlags(holder.textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // itemHolder is a final copy of holder, so the anonymous listener can capture it. The
        // listener is replaced on each bind, so it always targets this position's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // The flag is flipped on the model object itself, so the next bind of this
                        // row shows the same state.
                        item.checked= !item.checked;
                        itemHolder.checkBox.setSelected(item.checked);
                        if (item.checked == true)
                            itemHolder.textView.setPaintFlags(itemHolder.textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        else
                            itemHolder.textView.setPaintFlags(itemHolder.textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                        // This points checklist.items back at the adapter's list, which it already
                        // is unless checklist.items was replaced after construction.
                        checklist.items = items;
                    }
        });

        return convertView;
    }

    private class Holder {
        TextView textView;
        ImageView checkBox;
    }

}
