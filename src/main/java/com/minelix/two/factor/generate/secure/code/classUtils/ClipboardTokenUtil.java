/*
 * Static helpers for user feedback. One puts a labelled plain-text value on the system clipboard
 * and confirms with a short toast at the top of the screen. The other shows a message in a centred
 * toast built from a custom layout. Neither keeps state, and each call needs a Context to reach
 * system services and resources.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.two.factor.generate.secure.code.R;

public final class ClipboardTokenUtil {

    @SuppressWarnings("deprecation")
    public static void copyToClipBoards(Context context, String name, String token) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // The name becomes the clip's label and the token its text.
        ClipData clip = ClipData.newPlainText(name,token);
        clipboard.setPrimaryClip(clip);

        Toast toast = Toast.makeText(context, "Token Copied.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    private ClipboardTokenUtil() {
    }


    @SuppressWarnings("deprecation")
    public static void showToast(Context mContext, String message) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied.
        View customToastLayout = LayoutInflater.from(mContext)
                .inflate(R.layout.custom_toast_layout, null);

        TextView textView = customToastLayout.findViewById(R.id.textViewMessage);
        textView.setText(message);

        Log.e("TAG ===", "showToast: ====");
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customToastLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
