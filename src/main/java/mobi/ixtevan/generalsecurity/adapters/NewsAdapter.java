/*
 * Shows a list of NewsItem entries as rows with a clock icon, a relative date and a short
 * description. Featured items get a red clock, and all others get a blue one.
 */
package mobi.ixtevan.generalsecurity.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.json.NewsItem;

public class NewsAdapter extends BaseAdapter {
    /**
     * The initial empty list is always replaced by the constructor's argument.
     */
    ArrayList<NewsItem> news = new ArrayList<>();
    LayoutInflater inflater;

    public NewsAdapter(LayoutInflater inflater, ArrayList<NewsItem> news) {
        this.inflater = inflater;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        NewsItem item;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, parent, false);

            holder = new ViewHolder();
            holder.clockImageView = (ImageView) convertView.findViewById(R.id.clock);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.news_date);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.news_title);

            convertView.setTag(holder);

            Foo.View.onCreate(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = getItem(position);
        // Blue is set first on every bind, so a view recycled from a featured row returns to blue.
        // Red then overrides it only when featured is true.
        holder.clockImageView.setImageResource(R.drawable.clock_blue);
        if (item.featured) {
            holder.clockImageView.setImageResource(R.drawable.clock_red);
        }
        // The date text is shown exactly as the item carries it, with no date handling in this
        // adapter.
        holder.dateTextView.setText(item.relativeDate);
        holder.titleTextView.setText(item.descriptionShort);

        return convertView;
    }

    /**
     * Holds one news row's child views. It is stored in the row's tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        ImageView clockImageView;
        TextView dateTextView;
        TextView titleTextView;
    }
}
