/*
 * Base activity that runs a fixed onCreate sequence of hooks and forwards each lifecycle callback
 * to Foo.Activity. It also turns action strings carried by SubSection or Item data into the
 * matching screen or the phone dialer. Helpers cover the loader overlay, a Play Services check,
 * fragment back-stack navigation and analytics hits. Subclasses supply the layout id and the GUI
 * setup: preGUI runs before the layout exists, and postGUI runs after GUI. The fragment helpers
 * match back-stack entries by fragment class name, so entries must be added under that name.
 */
package mobi.ixtevan.generalsecurity.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.generalsecurity.App;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.activity.DetailsActivity;
import mobi.ixtevan.generalsecurity.activity.FormActivity;
import mobi.ixtevan.generalsecurity.activity.ListActivity;
import mobi.ixtevan.generalsecurity.activity.MapActivity;
import mobi.ixtevan.generalsecurity.activity.PinCodeActivity;
import mobi.ixtevan.generalsecurity.activity.RegistrationActivity;
import mobi.ixtevan.generalsecurity.comm.json.Item;
import mobi.ixtevan.generalsecurity.comm.json.SubSection;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in the constructor, so it already refers to this activity before onCreate runs.
     */
    protected Context mContext;


    /**
     * Request code for the Play Services error dialog; the dialog's result comes back to
     * onActivityResult with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    public BaseActivity() {
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: preGUI runs with no layout yet, then the layout from getContentView is
        // set, then Foo.Activity.onCreate runs, and only then can GUI and postGUI find views.
        preGUI(savedInstanceState);
        setContentView(getContentView(savedInstanceState));
        Foo.Activity.onCreate(this,savedInstanceState);
        GUI(savedInstanceState);
        postGUI(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and resume forward after super, while stop, pause and destroy forward before
        // super, so Foo always sees the activity in its live state.
        Foo.Activity.onStart(this);
    }


    @Override
    protected void onStop() {
        Foo.Activity.onStop(this);
        super.onStop();
    }


    @Override
    protected void onPause() {
        Foo.Activity.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Foo.Activity.onResume(this);
    }

    @Override
    protected void onDestroy() {
        Foo.Activity.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Empty hook; it runs before setContentView, so views from the layout cannot be found here.
     */
    public void preGUI(Bundle savedInstanceState) {

    }

    public void postGUI(Bundle savedInstanceState) {

    }

    /**
     * Called after the layout is set and after Foo.Activity.onCreate, so views can be looked up
     * here.
     */
    public abstract void GUI(Bundle savedInstanceState);
    /**
     * Returns the layout resource id that onCreate passes to setContentView.
     */
    public abstract int getContentView(Bundle savedInstanceState);



    /**
     * Exact names are matched ignoring case, but the prefixes POP_UP_ and CALL_ are
     * case-sensitive; an action matching none of them does nothing. The action must be non-null.
     */
    public void openCorrespondingActivity(String action, SubSection subSection) {
        if (action.equalsIgnoreCase("LIST")) {
            Intent listActivity = new Intent(this, ListActivity.class);
            listActivity.putExtra("title",subSection.title);
            listActivity.putExtra("id",subSection.id);
            startActivity(listActivity);
        } else if (action.startsWith("POP_UP_")) {
            Intent i = new Intent(this, FormActivity.class);
            // Example: "pop_up_complaint" never reaches this line because the prefix check is
            // case-sensitive, while "POP_UP_COMPLAINT" gives type "1" and any other POP_UP_ action
            // gives "2".
            i.putExtra("type",action.equalsIgnoreCase("POP_UP_COMPLAINT") ? "1" : "2");
            i.putExtra("title",subSection.title);
            startActivity(i);
        } else if (action.startsWith("CALL_")) {
            // substring(5) strips the five-character "CALL_" prefix, so "CALL_123" becomes
            // "tel:123". ACTION_DIAL only fills in the dialer and does not place the call.
            Intent callactivity = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + action.substring(5)));
            startActivity(callactivity);
        } else if (action.equalsIgnoreCase("FULL_SCREEN")) {
            Intent i = new Intent(this, DetailsActivity.class);
            // Passes the whole SubSection as an extra, so SubSection has to be Serializable or
            // Parcelable for this putExtra overload to apply.
            i.putExtra("subsection", subSection);
            startActivity(i);
        } else if (action.equalsIgnoreCase("BRANCH")) {
            Intent i= new Intent(this, MapActivity.class);
            i.putExtra("branchId",subSection.branchId);
            startActivity(i);
        } else if (action.equalsIgnoreCase("REGISTER")) {
            Intent i= new Intent(this, RegistrationActivity.class);
            startActivity(i);
        } else if (action.equalsIgnoreCase("LOGIN")) {
            Intent i= new Intent(this, PinCodeActivity.class);
            startActivity(i);
        }
    }

    /**
     * Item variant: only LIST, POP_UP_, CALL_ and BRANCH are handled, so FULL_SCREEN, REGISTER and
     * LOGIN do nothing here. The form title comes from parentTitle rather than title.
     */
    public void openCorrespondingActivity(String action, Item subSection) {
        if (action.equalsIgnoreCase("LIST")) {
            Intent listActivity = new Intent(this, ListActivity.class);
            listActivity.putExtra("title",subSection.title);
            listActivity.putExtra("id",subSection.id);
            startActivity(listActivity);
        } else if (action.startsWith("POP_UP_")) {
            Intent i = new Intent(this, FormActivity.class);
            i.putExtra("type",action.equalsIgnoreCase("POP_UP_COMPLAINT") ? "1" : "2");
            i.putExtra("title",subSection.parentTitle);
            startActivity(i);
        } else if (action.startsWith("CALL_")) {
            Intent callactivity = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + action.substring(5)));
            startActivity(callactivity);
        } else if (action.equalsIgnoreCase("BRANCH")) {
            Intent i= new Intent(this, MapActivity.class);
            i.putExtra("branchId",subSection.branchId);
            startActivity(i);
        }
    }

    /**
     * Looks up the overlay registered under R.id.feature_overlay_loader and casts it; hideLoader
     * uses the same id, so the two must stay paired.
     */
    public void showLoader() {
        ((FeatureActivityOverlay)Foo.get(R.id.feature_overlay_loader)).showOverlay(this);
    }

    public void hideLoader() {
        ((FeatureActivityOverlay)Foo.get(R.id.feature_overlay_loader)).hideOverlay(this);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    protected boolean checkPlayServices() {
        // This is false whenever the result is not SUCCESS. The dialog is shown only for
        // user-recoverable codes, so for other failures the caller just gets false with no UI.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


    /**
     * @return true if it was able to pop from the fragment manager.
     * @param fragmentClass class of fragment to be poped out from the fragment manager.
     */
    public boolean backToFragment(Class<? extends Fragment> fragmentClass) {
        // without a class, just pop the top entry
        if (fragmentClass == null) {
            // Returns false when the back stack is empty.
            return getSupportFragmentManager().popBackStackImmediate();
        }
        // POP_BACK_STACK_INCLUSIVE pops the named entry along with everything above it. Entries
        // must be added to the back stack under the fragment's class name for this to match.
        return getSupportFragmentManager().popBackStackImmediate(fragmentClass.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void pop() {
        // Ignores whether anything was popped.
        backToFragment(null);
    }

    /**
     * @return true only if the fragment is in the fragment manager.
     * @param fragmentClass class of fragment to be check.
     */
    public boolean fragmentExist (Class<? extends Fragment> fragmentClass) {
        // Linear scan of back-stack entries only: a fragment added without addToBackStack is never
        // found. The result is false on an empty stack.
        for(int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++){
            if(getSupportFragmentManager().getBackStackEntryAt(i).getName().equals(fragmentClass.getName())){
                return true;
            }
        }

        return false;

    }

    /**
     * With animation, the four resources are, in order, enter, exit, pop-enter and pop-exit.
     */
    private FragmentTransaction getFragmentTransaction(boolean withAnimation) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (withAnimation)
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.back_slide_in_left, R.anim.back_slide_out_right);
        return ft;
    }

    public void trackPage(String path) {
        // The cast requires the application class to be App.
        Tracker tracker = ((App)getApplication()).getDefaultTracker();
        // The screen name stays set on the shared tracker, so later hits from it carry this path
        // until it is set again.
        tracker.setScreenName(path);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an event hit with category and action only, without a label or value.
     */
    public void trackAction(String category, String action) {
        Tracker tracker = ((App)getApplication()).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
