/*
 * Stand-in for the phone's text toast under Robolectric (a device behaviour): for an app that targets SDK 19, as
 * this one does, Android gives a text toast a view, a LinearLayout whose first child is the message's TextView,
 * which the app's code styles. Robolectric's own toast has no view. Registered in robolectric.properties.
 */
package standins;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		view.addView(message);
		toast.setView(view);
		return toast;
	}
}
