/*
 * Supplies the menu layout to BaseFragment through getContentView; GUI is left empty, so no views
 * are wired.
 */
package mobi.ixtevan.generalsecurity.fragment;

import android.os.Bundle;

import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseFragment;

public class MenuFragment extends BaseFragment {

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.menu;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

    }

}
