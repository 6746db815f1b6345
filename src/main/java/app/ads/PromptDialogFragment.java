/*
 * Builds an alert dialog with a custom text body and up to three buttons, and reports the user's
 * answer to a ResultListener. The texts come from the constructor, are saved in
 * onSaveInstanceState and read back in onCreate, so a recreated dialog shows the same title,
 * message and labels. The buttons array is read by position: index 0 is a neutral button that only
 * closes, index 1 a negative one that reports false, and index 2 a positive one that reports true.
 * Cancelling also reports false.
 */
package app.ads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.gartetra.notepadamongus.R;

public class PromptDialogFragment extends AppCompatDialogFragment {
    public String title;
    public String message;
    /**
     * Must hold at least three entries. A null or empty label leaves that button out, e.g. {"",
     * "No", "Yes"} gives only the negative and positive buttons.
     */
    public String[] buttons;
    /**
     * Called with no null check from the negative and positive buttons and from onCancel, so it
     * must be set before the dialog can be answered.
     */
    public ResultListener listener;
    public View contentView;

    /** The system recreates the dialog with this constructor; onCreate restores its texts. */
    public PromptDialogFragment() {
    }

    public PromptDialogFragment(String title, String message, String[] buttons) {
        this.title = title;
        this.message = message;
        this.buttons = buttons;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            buttons = savedInstanceState.getStringArray("buttons");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putStringArray("buttons", buttons);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the builder attaches it through setView. On the next
        // line, String.valueOf turns a null message into the text "null".
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_prompttype_1, null);
        ((TextView)contentView.findViewById(R.id.textView)).setText(String.valueOf(message));

        // set the custom layout
        builder.setView(contentView);
        builder.setTitle(title);


        // Neutral slot: it only dismisses and never calls the listener, so the caller gets no
        // result from it.
        if (buttons[0] != null && !(buttons[0].length() <= 0)) {
            builder.setNeutralButton(buttons[0], new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
        }

        if (buttons[1] != null && !(buttons[1].length() <= 0)) {
            builder.setNegativeButton(buttons[1], new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    listener.onResult(false);
                    dismiss();
                }
            });
        }

        if (buttons[2] != null && !(buttons[2].length() <= 0)) {
            builder.setPositiveButton(buttons[2], new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    listener.onResult(true);
                    dismiss();
                }
            });
        }


        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Back press or a tap outside counts as a negative answer, the same as the index 1 button.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        listener.onResult(false);
    }

    /**
     * isPos is true only for the positive button; the negative button and cancelling both pass
     * false.
     */
    public interface ResultListener {
        void onResult(Boolean isPos);
    }

}
