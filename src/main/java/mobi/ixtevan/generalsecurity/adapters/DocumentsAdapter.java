/*
 * Binds a list of Document records to item_document rows showing the name, application id, the
 * three dates and a status label. A status of 0 is shown as pending and with the status view
 * unselected. Any other status value is shown as complete and with the status view selected.
 */
package mobi.ixtevan.generalsecurity.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.json.Document;

public class DocumentsAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so getCount and getItem read it live on each call.
     */
    ArrayList<Document> documents;
    LayoutInflater inflater;

    public DocumentsAdapter(LayoutInflater inflater, ArrayList<Document> documents) {
        this.inflater = inflater;
        this.documents = documents;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Document getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Document document;

        // A new row is inflated only when there is no recycled view; otherwise the holder is taken
        // back from the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_document, parent, false);

            holder = new Holder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            holder.fileNumberTextView = (TextView) convertView.findViewById(R.id.document_number);
            holder.appliedDateTextView = (TextView) convertView.findViewById(R.id.applied_date);
            holder.issuedDateTextView = (TextView) convertView.findViewById(R.id.issued_date);
            holder.expiryDateTextView = (TextView) convertView.findViewById(R.id.expiry_date);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.status);
            holder.statusView = convertView.findViewById(R.id.status_layout);

            convertView.setTag(holder);

            Foo.View.onCreate(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        document = getItem(position);
        holder.titleTextView.setText(document.name);
        // The values are passed to setText as they are, with no formatting done here.
        holder.fileNumberTextView.setText(document.applicationId);
        holder.appliedDateTextView.setText(document.applicationDate);
        holder.issuedDateTextView.setText(document.issuedDate);
        holder.expiryDateTextView.setText(document.expiryDate);
        // Both branches pass a string resource id. For example, status 0 shows document_pending,
        // while 1, 2 or -1 all show document_complete.
        holder.statusTextView.setText(document.status == 0 ? R.string.document_pending : R.string.document_complete);
        // The selected state follows the same test as the label: false only for 0, true for every
        // other value.
        if (document.status == 0)
            holder.statusView.setSelected(false);
        else
            holder.statusView.setSelected(true);

        return convertView;
    }

    private class Holder {
        TextView titleTextView;
        TextView fileNumberTextView;
        TextView appliedDateTextView;
        TextView issuedDateTextView;
        TextView expiryDateTextView;
        TextView statusTextView;
        View statusView;
    }
}
