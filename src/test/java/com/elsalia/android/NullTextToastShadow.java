package com.elsalia.android;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText throws on a null text, where the platform's accepts it. The app's
 * ToastManager makes its toast with null and then sets the text, as on a device; this shadow (set
 * for all tests in robolectric.properties) lets it.
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        if (text != null) toast.setText(text);
        return toast;
    }
}
