// Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: shows the
// text in a plain android.widget.Toast. Where the toast still has its own view (before Android
// 11) the typed variants tint it and add an icon; newer Androids show text toasts only.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast normal(Context context, CharSequence message) {
        return normal(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, Color.rgb(0xD5, 0x00, 0x00), android.R.drawable.ic_delete, withIcon);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, Color.rgb(0xF5, 0x7C, 0x00), android.R.drawable.ic_dialog_alert, withIcon);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, Color.rgb(0x1E, 0x6F, 0xC8), android.R.drawable.ic_dialog_info, withIcon);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, Color.rgb(0x2E, 0x7D, 0x32), android.R.drawable.checkbox_on_background, withIcon);
    }

    private static Toast custom(Context context, CharSequence message, int duration, int color, int iconRes, boolean withIcon) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView(); // null for text toasts from Android 11 on
        if (view != null) {
            if (view.getBackground() != null) {
                // Only the system toast is restyled here; the library inflates its own toast
                // layout instead.
                view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            TextView text = (TextView) view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
                if (withIcon) {
                    text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                    text.setCompoundDrawablePadding((int) (8 * context.getResources().getDisplayMetrics().density));
                }
            }
        }
        return toast;
    }
}
