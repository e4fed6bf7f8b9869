/*
 * Supplies the main layout to BaseFragment through getContentView and does no further setup, since
 * GUI is left empty.
 */
package mobi.ixtevan.generalsecurity.fragment;

import android.os.Bundle;

import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseFragment;

public class MainFragment extends BaseFragment {

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_main;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

    }

}
