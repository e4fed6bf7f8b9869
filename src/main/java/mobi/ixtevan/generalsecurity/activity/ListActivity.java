/*
 * Shows a titled list of sub-sections through ActionsListAdapter. The list comes from a "sublist"
 * extra, from the server via getSublist for an "id" extra, or both. With both, the passed list
 * shows first and the response replaces it. With neither extra, getSublist runs with an empty id.
 * A background image is decoded once for the screen and recycled in onDestroy.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.adapters.ActionsListAdapter;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.SubSection;
import mobi.ixtevan.generalsecurity.comm.json.handlers.SubSectionHandler;

public class ListActivity extends BaseActivity
{
    private View backButton;
    private View homeButton;
    private ListView subListView;
    private ArrayList<SubSection> sublist = new ArrayList<>();
    View fullLayout;
    Bitmap bitmap;
    /**
     * Stays empty until the "id" extra is read. The first trackPage call in GUI therefore sends an
     * empty id, and the second one, after the extra is read, sends the real one.
     */
    String id = "";
    ActionsListAdapter actionsListAdapter;

    @Override
    public void GUI(final Bundle savedInstanceState)
    {
        trackPage("SubList: " + id);
        fullLayout = findViewById(R.id.full_layout);
        Foo.View.onCreate(fullLayout);

        // If decoding the background runs out of memory, the error is swallowed and the layout
        // keeps its default background. bitmap may then stay null, which onDestroy checks.
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background, options);
            BitmapDrawable background = new BitmapDrawable(bitmap);
            fullLayout.setBackgroundDrawable(background);
        }
        catch (OutOfMemoryError e)
        {

        }

        ((TextView) findViewById(R.id.page_title)).setText(getIntent().getStringExtra("title"));

        if (getIntent().hasExtra("sublist"))
        {
            // A list passed in by the caller is shown at once; an id passed with it has getSublist
            // replace it with the server response.
            sublist = (ArrayList<SubSection>) getIntent().getSerializableExtra("sublist");
        }
        if (getIntent().hasExtra("id"))
        {
            id = getIntent().getStringExtra("id");
            trackPage("SubList: " + id);
        }

        subListView = (ListView) findViewById(R.id.actionsList);
        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns to MainActivity and clears the activities above it. The static home flag
                // is set before the start so MainActivity finds it when it runs.
                Intent intent = new Intent(ListActivity.this, MainActivity.class);
                MainActivity.home = true;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        if (getIntent().hasExtra("sublist"))
        {
            actionsListAdapter = new ActionsListAdapter(ListActivity.this, sublist);
            subListView.setAdapter(actionsListAdapter);
        }
        // Fetches when an id is given, or when no list was passed at all; a list alone is shown
        // without any request.
        if (getIntent().hasExtra("id") || !getIntent().hasExtra("sublist"))
        {
            getSublist();
        }
    }

    /**
     * A field initialiser, so it already exists when GUI first calls getSublist and that
     * PetitionListener gets a non-null retry listener.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            getSublist();
        }
    };

    private void getSublist()
    {
        Petition pet = Petition.getSubSection(mContext, id);
        pet.setListener(new PetitionListener(this, retryClickListener)
        {
            @Override
            public void onSuccessful(Object result)
            {
                super.onSuccessful(result);
                SubSectionHandler h = (SubSectionHandler) result;

                // Replaces any list passed in the intent with the server's sub-sections for id.
                sublist = h.getSubSection().subSections;

                // Builds a fresh adapter on each response instead of updating the one set from the
                // intent.
                actionsListAdapter = new ActionsListAdapter(ListActivity.this, sublist);
                subListView.setAdapter(actionsListAdapter);


                subListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                    }
                });
            }
        });
        pet.run();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the background's pixels once the screen is gone; bitmap is null when decoding
        // failed.
        if (bitmap != null)
        {
            bitmap.recycle();
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_list;
    }

}
