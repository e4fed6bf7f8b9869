package mobi.ixtevan.generalsecurity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixtevan.framework.Foo;

/**
 * Fragment counterpart of BaseActivity: inflates getContentView, hands the view to the framework,
 * then runs GUI once the view is in place (getView works there).
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(savedInstanceState), container, false);
        // Reported before returning, so view hooks see the view before it is attached.
        Foo.View.onCreate(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including a return from the back stack, so GUI must rebuild
        // its state and listeners each time.
        GUI(savedInstanceState);
    }

    public abstract int getContentView(Bundle savedInstanceState);

    public abstract void GUI(Bundle savedInstanceState);
}
