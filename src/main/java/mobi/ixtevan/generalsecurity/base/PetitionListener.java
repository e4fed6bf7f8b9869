/*
 * Callback for Inquiry requests that shows a loader overlay while a request runs and hides it when
 * the request ends. It then dispatches the parsed BaseHandler: on success it posts onSuccessful;
 * on failure it logs out, ignores the failure, or shows an error dialog, depending on the
 * exception name. Chained setters choose whether errors finish the activity or go back, whether
 * the loader is shown, and which overlay feature is used. When a retry listener is given, a retry
 * overlay is hidden at each request start and shown on a network error. Subclasses override
 * onSuccessful to use the result.
 */
package mobi.ixtevan.generalsecurity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.Session;
import mobi.ixtevan.generalsecurity.comm.json.handlers.BaseHandler;
import mobi.ixtevan.generalsecurity.utils.FeatureLoader;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;

public class PetitionListener implements InquiryListener<String>{

    private Activity mActivity;
    /**
     * In end(), finishOnError takes precedence when both flags are set.
     */
    private boolean finishOnError = false;
    private boolean backOnError = false;
    /**
     * Both handlers are created in the constructor and bind to that thread's looper, so posted
     * work runs on the constructing thread.
     */
    private Handler mHandler;
    private Handler mDialogHandler;
    public static int DEFAULT_LOADER_FEATURE_ID = R.id.feature_overlay_loader;
    /**
     * Id looked up through Foo.get and cast to FeatureLoader for both showing and hiding the
     * loader.
     */
    private int feature_id = DEFAULT_LOADER_FEATURE_ID;
    private String loadingMessage = "asdasd";
    /**
     * False by default; when true, the loader is neither shown nor hidden.
     */
    private boolean silent;

    /**
     * Set only when a non-null retry listener is passed.
     */
    private boolean handleErrors =false;


    public PetitionListener(Activity activity) {
        mActivity = activity;
        mHandler = new Handler();
        mDialogHandler = new Handler();
    }
    public PetitionListener(Activity activity,View.OnClickListener retryListener) {
        mActivity = activity;
        mHandler = new Handler();
        mDialogHandler = new Handler();
        if (retryListener != null) {
            handleErrors = true;
            // The retry button is wired once, at construction, on the retry overlay for this
            // activity.
            View overlay = ((FeatureActivityOverlay)Foo.get(R.id.feature_overlay_retry)).getOverlay(mActivity);
            View retry = overlay.findViewById(R.id.buttonretry);
            retry.setOnClickListener(retryListener);
        }
    }

    /**
     * Empty default; it receives the parser object, posted to mHandler after the loader is hidden.
     */
    public void onSuccessful(final Object result) {

    }

    protected Activity getActivity() {
        return mActivity;
    }




    @Override
    public void onRequestStart(Inquiry<String> inquiry) {
        // Hides any retry overlay left by an earlier failure before showing the loader.
        if (handleErrors)
            ((FeatureActivityOverlay)Foo.get(R.id.feature_overlay_retry)).hideOverlay(mActivity);
        showLoader();
    }

    @Override
    public void onRequestDone(Inquiry<String> inquiry, final TalabParser<String> result) {
        // Skips all UI work once the activity is finishing, so no loader, dialog or callback
        // touches an activity that is going away.
        if (!mActivity.isFinishing()) {
            hideLoader();
            // Assumes every parser passed in is a BaseHandler.
            BaseHandler handler = (BaseHandler) result;

            if (handler.isSuccess()) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        onSuccessful(result);
                    }
                });
            } else {
                // Dispatches on the exception name: "NotAuthorizedException" logs the session out
                // and "BadRequestException" is ignored. Any other name shows the connection-error
                // dialog, with end() attached to its dismissal only when finishOnError or
                // backOnError is set.
                switch (handler.getException()) {
                    case "NotAuthorizedException": {
                        Session.get().logout();
                        break;
                    }case "BadRequestException":

                        break;
                    default:
                        showMessageDialog(mActivity.getString(R.string.error_connection),mActivity.getString(R.string.error_connection_message),
                                finishOnError || backOnError ? new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        end();
                                    }
                                } : null);
                        break;
                }

            }
            // Runs after both the success and the failure branches, passing the activity and null.
            if (handler.doAction()) {
                handler.getAction().act(mActivity,null);
            }
        }
    }

    @Override
    public void onRequestError(Inquiry<String> inquiry) {

        if (!mActivity.isFinishing()) {
            hideLoader();
            // On a network error, end() runs at once with no dialog, unlike onRequestDone, where
            // it waits for the dialog to be dismissed.
            end();
            if (handleErrors)
                ((FeatureActivityOverlay)Foo.get(R.id.feature_overlay_retry)).showOverlay(mActivity);
        }

    }

    /**
     * Does nothing if neither flag is set; the chosen step is posted so it runs after the current
     * callback returns.
     */
    private void end() {
        if (finishOnError) {
            post(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        } else if(backOnError) {
            post(new Runnable() {
                @Override
                public void run() {
                    mActivity.onBackPressed();
                }
            });
        }
    }

    private void showLoader() {
        if (!silent)
            ((FeatureLoader)Foo.get(feature_id)).showOverlay(mActivity);
    }

    /**
     * Like showLoader, does nothing for silent requests, which showed no loader.
     */
    private void hideLoader() {
        if (!silent)
            ((FeatureLoader)Foo.get(feature_id)).hideOverlay(mActivity);
    }

    /**
     * The dialog is built and shown on mDialogHandler; tapping OK dismisses it, which fires the
     * dismiss listener if one was given.
     */
    public void showMessageDialog(final String title, final String message, final DialogInterface.OnDismissListener listener) {

        mDialogHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity,R.style.AppBaseTheme).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                if (listener != null) {
                    alertDialog.setOnDismissListener(listener);
                }
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });



    }

    private void post(Runnable r) {
        mHandler.post(r);
    }


    /**
     * Setters return this for chaining, for example new
     * PetitionListener(a).setSilent(true).setFinishOnError(true).
     */
    public PetitionListener setFinishOnError(boolean finish) {
        this.finishOnError = finish;
        return this;
    }
    public PetitionListener setBackOnError(boolean back) {
        this.backOnError = back;
        return this;
    }
    public PetitionListener setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }
    public PetitionListener setLoaderFeatureId(int id) {
        this.feature_id = id;
        return this;
    }
    public PetitionListener setLoadingMessage(String message) {
        this.loadingMessage = message;
        return this;
    }
    public PetitionListener resetLoadingMessage() {
        this.loadingMessage = null;
        return this;
    }

}
