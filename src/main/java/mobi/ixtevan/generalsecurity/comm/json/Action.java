/*
 * Wraps one server-sent action and runs it on an Activity. The constructor copies four string
 * keys, where a missing key gives an empty string. act then shows an alert only when the type
 * equals DIALOG.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

public class Action {
	public static final String DIALOG = "dialog";
	
	public String type;
	public String title;
	public String message;
	public String ok;
	
	public Action(JSONObject action){
		type = action.optString("type");
		title = action.optString("title");
		message = action.optString("message");
		ok = action.optString("ok");
	}
	
	public void act(Activity activity, DialogInterface.OnClickListener onClickListener) {
		// Any other type, including the empty one that a missing key gives, matches no case and
		// does nothing.
		switch(type) {
			case DIALOG:
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setTitle(title);
				alert.setNeutralButton(ok, onClickListener);
				// With cancelling turned off, the back key and outside taps don't close the
				// dialog, so the neutral button and its listener are the only way out.
				alert.setCancelable(false);
				alert.show();
				break;
		}
	}
}
