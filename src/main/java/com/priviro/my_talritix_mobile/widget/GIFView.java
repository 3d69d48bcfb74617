package com.priviro.my_talritix_mobile.widget;

import android.content.Context;
import android.view.View;

/**
 * A view for an animated picture; HomeActivity only declares a field of this type.
 */
public class GIFView extends View {
	public GIFView(Context context) {
		super(context);
	}
}
