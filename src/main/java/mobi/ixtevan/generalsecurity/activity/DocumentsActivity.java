/*
 * Lists documents fetched from the server in a ListView. GUI wires the back button, builds the
 * retry listener and then calls getDocuments. getDocuments runs a petition whose success callback
 * casts the result to DocumentsHandler and sets a new adapter over the returned list. The retry
 * listener goes to PetitionListener, so a retry reruns the same request.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.adapters.DocumentsAdapter;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.Document;
import mobi.ixtevan.generalsecurity.comm.json.handlers.DocumentsHandler;

public class DocumentsActivity extends BaseActivity
{

    ArrayList<Document> documents = new ArrayList<>();
    ListView documentsListView;
    View.OnClickListener retryClickListener;

    @Override
    public void GUI(final Bundle savedInstanceState)
    {
        trackPage("TrackDocuments");
        Foo.View.onCreate(findViewById(R.id.full_layout));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Must be created before the first getDocuments call, because the PetitionListener built
        // there receives it; assigned later, that first request would be handed null.
        retryClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDocuments();
            }
        };

        documentsListView = (ListView) findViewById(R.id.documents);

        getDocuments();
    }


    private void getDocuments()
    {
        Petition petition = Petition.getDocuments(mContext);

        petition.setListener(new PetitionListener(this, retryClickListener)
        {
            @Override
            public void onSuccessful(Object result)
            {
                super.onSuccessful(result);
                DocumentsHandler h = (DocumentsHandler) result;
                // Replaces the list rather than appending to it, so a retry or reload shows only
                // the latest response.
                documents = h.getDocuments();


                documentsListView.setAdapter(new DocumentsAdapter(getLayoutInflater(),
                        documents));
            }
        });

        petition.run();
    }


    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_documents;
    }
}
