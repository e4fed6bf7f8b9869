package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.R;

/** Finding and pressing what the home screen and the action lists show. */
final class HomeViews {

    /**
     * Static helpers only; never instantiated.
     */
    private HomeViews() {
    }

    /** The texts of the text views under the view, in layout order. */
    static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Depth-first, so texts come in layout order; any TextView subclass counts, and its own
     * children are not searched.
     */
    private static void collect(View view, ArrayList<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of the text view with this id under parent. */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view under root that is a text view showing text, or null. */
    static TextView withText(View root, String text) {
        // Exact, case-sensitive match, unlike findViewsWithText.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the home grid's tile of the named section. */
    static void tapTile(MainActivity activity, String name) {
        // The label's grandparent is the tile that takes the click.
        TextView label = withText(activity.findViewById(R.id.main_page_layout), name);
        assertNotNull("no tile " + name, label);
        ((View) label.getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action list of the section at this pager position. */
    static ListView actions(MainActivity activity, int position) {
        // Searches only inside the pager, so rows of other screens never match.
        return activity.findViewById(R.id.actionsViewPager).findViewWithTag("actionslist" + position);
    }

    /** Taps the action row with this title. */
    static View tapRow(ListView list, String title) {
        TextView name = withText(list, title);
        assertNotNull("no row " + title, name);
        View row = (View) name.getParent();
        // Climbs to the row's mainRl layout, which takes the click rather than the label.
        while (row.getId() != R.id.mainRl) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** The screen the activity asked to open last, checking its class when one is given. */
    static Intent opened(Activity activity, Class<?> screen) {
        // Each call consumes the intent it returns, so the next call sees the next started screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** Opens the settings popup from the home grid's settings button. */
    static Dialog openSettings(MainActivity activity) {
        activity.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings(activity);
    }

    /** The settings popup the activity shows. */
    static Dialog settings(Activity activity) {
        // The popup is a framework DialogFragment tagged "SETTINGS", so the framework fragment
        // manager is searched, not the support one.
        DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SETTINGS");
        assertNotNull("no settings popup", popup);
        return popup.getDialog();
    }
}
