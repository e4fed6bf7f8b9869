/*
 * Lets the user drill down through a hierarchy of regions to pick a branch. A screen started
 * without a "region" extra requests the country and lists its top-level regions; one started with
 * a region shows that region's name as its title and requests its children by id. Tapping an entry
 * that has children opens another instance of this screen for it, and tapping a leaf opens
 * MapActivity with the leaf's branchId. getRegions and the item click share the regions list,
 * which stays null until a response arrives.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.adapters.RegionsListAdapter;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.Region;
import mobi.ixtevan.generalsecurity.comm.json.SubSection;
import mobi.ixtevan.generalsecurity.comm.json.handlers.CountryHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.RegionHandler;

public class RegionsListActivity extends BaseActivity {

    private ListView regionsListView;
    private View backButton, homeButton;
    private ArrayList<SubSection> sublist = new ArrayList<SubSection>();
    /**
     * Filled by the response and indexed by list position on click, so it must be the same list
     * handed to the adapter.
     */
    ArrayList<Region> regions;
    Region mRegion;
    RegionsListAdapter mAdapter;
    String id = "";

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage("RegionsList");
        Foo.View.onCreate(findViewById(R.id.full_layout));

        if (getIntent().hasExtra("region")) {
            // mRegion decides which request getRegions makes, so it must be read before getRegions
            // runs.
            mRegion = (Region) getIntent().getSerializableExtra("region");
            ((TextView) findViewById(R.id.page_title)).setText(mRegion.name);
        } else
            ((TextView) findViewById(R.id.page_title)).setText(R.string.where_apply);

        regionsListView = (ListView) findViewById(R.id.actionsList);
        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegionsListActivity.this, MainActivity.class);
                MainActivity.home = true;
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        regionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Region r = regions.get(i);
                // Nesting adds one activity per level; only leaves go on to the map, identified by
                // branchId alone rather than by the whole region.
                if (r.hasChildren == true) {
                    Intent intent = new Intent(RegionsListActivity.this, RegionsListActivity.class);
                    intent.putExtra("region", r);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RegionsListActivity.this, MapActivity.class);
                    intent.putExtra("branchId", r.branchId);
                    startActivity(intent);
                }
            }
        });

        getRegions();
    }

    private void getRegions() {
        // Top level: the country response supplies the regions; if it carries no country, no
        // adapter is set and the list stays empty.
        if (mRegion == null) {
            Petition pet = Petition.getCountry(mContext);
            // Only the top-level request gets the retry listener, which calls getRegions again;
            // the child-region request uses the listener without it.
            pet.setListener(new PetitionListener(RegionsListActivity.this, retryClickListener) {
                @Override
                public void onSuccessful(Object data) {
                    super.onSuccessful(data);
                    CountryHandler h = (CountryHandler) data;
                    if (h.getCountry() != null) {
                        regions = h.getCountry().regions;
                        mAdapter = new RegionsListAdapter(RegionsListActivity.this, regions);
                        regionsListView.setAdapter(mAdapter);
                    }
                }
            });
            pet.run();
        } else {
            // Child level: regions are fetched by the parent region's id, and the result replaces
            // any previous list with a fresh adapter.
            Petition pet = Petition.getRegions(mContext, mRegion.id);
            pet.setListener(new PetitionListener(RegionsListActivity.this) {
                @Override
                public void onSuccessful(Object data) {
                    super.onSuccessful(data);
                    RegionHandler h = (RegionHandler) data;
                    regions = h.getRegions();
                    mAdapter = new RegionsListAdapter(RegionsListActivity.this, regions);
                    regionsListView.setAdapter(mAdapter);
                }
            });
            pet.run();
        }
    }


    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getRegions();
        }
    };

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_list;
    }
}
