/*
 * Wraps the platform AlertDialog.Builder so callers set a title, message and cancelability and get
 * two buttons reported by position, not by the platform's button constants.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The host's dialogs.
 */
public class TMDialog {
    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Two buttons, labelled by the array; the listener hears 0 for the first and 1 for the
         * second.
         */
        public Builder setButtons(String[] labels, final DialogInterface.OnClickListener listener) {
            // labels needs at least two entries. The positive button reports 0 to the listener,
            // whatever the platform passes as which.
            builder.setPositiveButton(labels[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(dialog, 0);
                }
            });
            // The negative button reports 1, so a listener only has to tell apart 0 and 1.
            builder.setNegativeButton(labels[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(dialog, 1);
                }
            });
            return this;
        }

        public Dialog show() {
            // Builds the dialog and shows it in one step, returning it so the caller can dismiss
            // it later.
            return builder.show();
        }
    }
}
