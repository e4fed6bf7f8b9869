/*
 * Shows the documents needed for one petition and lets the user tick them and keep the list. GUI
 * picks the source: a kept checklist comes from S.prefs, otherwise getChecklist fetches the
 * petition and showChecklist builds the adapter from its checklist. The save button and onPause
 * share mAdapter and mDropped to decide what gets written back.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.adapters.ChecklistAdapter;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.Checklist;
import mobi.ixtevan.generalsecurity.comm.json.ChecklistDocument;
import mobi.ixtevan.generalsecurity.comm.json.handlers.PetitionHandler;
import mobi.ixtevan.generalsecurity.utils.S;

/**
 * One petition's document checklist ("petitionId", "title" extras). A kept checklist is read from
 * the prefs and keeps its ticks; otherwise it is fetched from the server.
 */
public class ChecklistActivity extends BaseActivity {

    private View backButton, homeButton, saveButton;
    private ListView checklistView;
    ChecklistAdapter mAdapter;
    /**
     * Replaced in GUI by the "petitionId" extra, which is null when the intent lacks it.
     */
    String petitionId = "";
    /** Set once the keep toggle dropped the checklist, so its ticks don't keep it again. */
    boolean mDropped = false;

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage("Checklist");
        Foo.View.onCreate(findViewById(R.id.full_layout));

        petitionId = getIntent().getStringExtra("petitionId");
        ((TextView) findViewById(R.id.page_title)).setText(getIntent().getStringExtra("title"));

        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);
        saveButton = findViewById(R.id.save);
        checklistView = (ListView) findViewById(R.id.checklist);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChecklistActivity.this, MainActivity.class);
                MainActivity.home = true;
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        // Selected means kept in the side menu; a click keeps or drops it.
        saveButton.setSelected(S.prefs.isChecklistSaved(mContext, petitionId));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to keep until a checklist is shown, either while the fetch is
                // pending or after it failed.
                if (mAdapter == null)
                    return;
                Checklist checklist = mAdapter.getChecklist();
                // mDropped ends true when this click removed the list: kept, click, dropped with
                // mDropped true; click again, kept and mDropped false. Here the key is
                // checklist.id, while GUI and loading use petitionId.
                mDropped = S.prefs.isChecklistSaved(mContext, checklist.id);
                if (mDropped)
                    S.prefs.removeChecklist(mContext, checklist.id);
                else
                    S.prefs.saveChecklist(mContext, checklist);
                // Selection is read back from the prefs rather than flipped, so it shows what was
                // actually stored.
                saveButton.setSelected(S.prefs.isChecklistSaved(mContext, checklist.id));
            }
        });

        if (S.prefs.isChecklistSaved(mContext, petitionId))
            showChecklist(S.prefs.getChecklist(mContext, petitionId));
        else
            getChecklist();
    }

    private void getChecklist() {
        Petition pet = Petition.getPetition(mContext, petitionId);
        // retryClickListener goes to the base listener, and its click reruns this same fetch.
        pet.setListener(new PetitionListener(this, retryClickListener) {
            @Override
            public void onSuccessful(Object result) {
                super.onSuccessful(result);
                Checklist checklist = ((PetitionHandler) result).getChecklist();
                // A petition without a checklist leaves the list empty and mAdapter null, so save
                // clicks and onPause do nothing.
                if (checklist != null)
                    showChecklist(checklist);
            }
        });
        pet.run();
    }

    /**
     * This is a field initializer, so it already exists when GUI first calls getChecklist.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getChecklist();
        }
    };

    private void showChecklist(Checklist checklist) {
        // A new adapter replaces any earlier one; from now on it holds the checklist that save and
        // onPause write.
        mAdapter = new ChecklistAdapter(this, getLayoutInflater(), checklist);
        checklistView.setAdapter(mAdapter);
    }

    /**
     * Rows flip their own items' ticks, so a kept checklist, or one with a tick that was not
     * dropped here, is written back when leaving the screen, before the side menu counts are
     * rebuilt.
     */
    @Override
    protected void onPause() {
        if (mAdapter != null) {
            Checklist checklist = mAdapter.getChecklist();
            boolean ticked = false;
            // Any single tick sets ticked: items unticked, ticked, unticked give true.
            for (ChecklistDocument item : checklist.items)
                ticked |= item.checked;
            // Example: a list that was never kept and has one tick is saved; after the save button
            // dropped it, mDropped blocks this, while a kept list is always rewritten with its
            // current ticks.
            if (S.prefs.isChecklistSaved(mContext, checklist.id) || (ticked && !mDropped))
                S.prefs.saveChecklist(mContext, checklist);
            // Reflects a save that this pause may just have made.
            saveButton.setSelected(S.prefs.isChecklistSaved(mContext, checklist.id));
        }
        super.onPause();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_checklist;
    }
}
