/*
 * Shows one SubSection received in the intent: showDetails fills the title, description and inline
 * image, then wires each of the three optional buttons only when its part of the SubSection is
 * present. The pop-up button leads to showPopUp, which can go on to MapActivity; the other buttons
 * open RegionsListActivity or ChecklistActivity.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.comm.json.SubSection;
import mobi.ixtevan.generalsecurity.comm.json.SubSectionPopUp;
import mobi.ixtevan.generalsecurity.utils.S;
import mobi.ixtevan.ui.ImageView;

/**
 * Full-screen page of one SubSection passed in as the "subsection" extra: its inline image,
 * description, and the optional pop-up, regions and petitions buttons.
 */
public class DetailsActivity extends BaseActivity {

    private View backButton;
    private View homeButton;
    TextView descriptionTextView, popUpButton, regionsButton, petitionsButton;
    ImageView imageInline;

    /**
     * Filled from the "subsection" extra in GUI; the click listeners read it when clicked, not
     * when they are set.
     */
    SubSection subSection;

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage(S.analytics.SECTIONDETAILS);
        Foo.View.onCreate(findViewById(R.id.full_layout));

        // Null when the extra is missing, in which case showDetails is skipped and only the
        // navigation buttons work.
        subSection = (SubSection) getIntent().getSerializableExtra("subsection");

        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);
        descriptionTextView = (TextView) findViewById(R.id.description);
        imageInline = (ImageView) findViewById(R.id.image_inline);
        popUpButton = (TextView) findViewById(R.id.popup_button);
        regionsButton = (TextView) findViewById(R.id.regions_button);
        petitionsButton = (TextView) findViewById(R.id.petitions_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailsActivity.this, MainActivity.class);
                MainActivity.home = true;
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        if (subSection != null)
            showDetails();
    }

    private void showDetails() {
        ((TextView) findViewById(R.id.page_title)).setText(subSection.title);
        descriptionTextView.setText(subSection.description);
        // An empty URL hides the image view instead of loading it.
        if (subSection.imageInline.equals(""))
            imageInline.setVisibility(View.GONE);
        else
            imageInline.setImageUrl(subSection.imageInline);

        if (subSection.popUp != null) {
            // The toggle text labels the row that opens the pop-up; the pop-up title stands in.
            popUpButton.setText(subSection.toggle.equals("") ? subSection.popUp.title : subSection.toggle);
            // Only reached with a pop-up present; in other cases the button's visibility is
            // whatever the layout sets.
            popUpButton.setVisibility(View.VISIBLE);
            popUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopUp(subSection.popUp);
                }
            });
        }

        // Shown only when the SubSection carries a regions button, whose title labels the view.
        if (subSection.regionsButton != null) {
            regionsButton.setText(subSection.regionsButton.title);
            regionsButton.setVisibility(View.VISIBLE);
            regionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No "region" extra: the top level of the country's regions.
                    startActivity(new Intent(DetailsActivity.this, RegionsListActivity.class));
                }
            });
        }

        // Passes the two extras ChecklistActivity reads; the subsection title becomes its page
        // title, and petitionId picks the kept or fetched checklist.
        if (subSection.petitionsButton != null) {
            petitionsButton.setText(subSection.petitionsButton.title);
            petitionsButton.setVisibility(View.VISIBLE);
            petitionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DetailsActivity.this, ChecklistActivity.class);
                    intent.putExtra("petitionId", subSection.petitionId);
                    intent.putExtra("title", subSection.title);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows the pop-up's title and message; a pop-up naming a branch also offers its map.
     */
    private void showPopUp(final SubSectionPopUp popUp) {
        // The dialog is built fresh on each click, so every button press shows a new one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(popUp.title);
        builder.setMessage(popUp.message);
        // A null listener still dismisses the dialog when OK is tapped.
        builder.setNegativeButton(android.R.string.ok, null);
        // An empty branchId means no map button; otherwise the id goes to MapActivity as the
        // "branchId" extra.
        if (!popUp.branchId.equals("")) {
            builder.setPositiveButton(R.string.show_on_map, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(DetailsActivity.this, MapActivity.class);
                    i.putExtra("branchId", popUp.branchId);
                    startActivity(i);
                }
            });
        }
        // show creates and displays the dialog in one step.
        builder.show();
    }

    /**
     * Supplies the layout whose views GUI looks up by id.
     */
    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_details;
    }
}
