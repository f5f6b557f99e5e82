// A small replacement for ColorPickerView's colour picker dialog (afzkl.development.colorpickerview),
// which no registry serves here.
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A colour picker dialog: a few colour swatches, the chosen one outlined. It answers the activity
 * (a ColorPickerDialogListener) on OK or on cancel. The swatches are opaque, so there is no alpha
 * slider.
 */
public class ColorPickerDialogFragment extends DialogFragment {
    private static final int[] COLOURS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED,
            Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
    private static final int PER_ROW = 4;

    private int color;
    private View[] swatches;

    /** What the dialog's activity is told. */
    public interface ColorPickerDialogListener {
        /** OK was pressed with color chosen. */
        void onColorSelected(int dialogId, int color);

        /** The dialog was closed without OK. */
        void onDialogDismissed(int dialogId);
    }

    /**
     * showAlphaSlider is never read here. An initialColor outside COLOURS gets no outlined swatch,
     * yet OK still returns it until a swatch is tapped. The library's dialog, unlike this stub,
     * sets its full colour picker to any initial colour.
     */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okText,
            int initialColor, boolean showAlphaSlider) {
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putString("title", title == null ? "Pick a colour" : title);
        args.putString("okText", okText == null ? "OK" : okText);
        args.putInt("color", initialColor);
        ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int dialogId = getArguments().getInt("dialogId");
        color = getArguments().getInt("color");
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);
        LinearLayout row = null;
        swatches = new View[COLOURS.length];
        for (int i = 0; i < COLOURS.length; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(getActivity());
                grid.addView(row);
            }
            final int swatchColour = COLOURS[i];
            swatches[i] = new View(getActivity());
            swatches[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = swatchColour;
                    markChosen();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatches[i], params);
        }
        markChosen();
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setView(grid)
                .setPositiveButton(getArguments().getString("okText"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ColorPickerDialogListener) getActivity())
                                        .onColorSelected(dialogId, color);
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ColorPickerDialogListener) getActivity()).onDialogDismissed(dialogId);
                    }
                })
                .create();
    }

    /** Back or a touch outside the dialog. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((ColorPickerDialogListener) getActivity())
                .onDialogDismissed(getArguments().getInt("dialogId"));
    }

    /** Gives the chosen swatch a thick outline and the others a thin one. */
    private void markChosen() {
        int thick = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < swatches.length; i++) {
            boolean chosen = COLOURS[i] == color;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(COLOURS[i]);
            drawable.setStroke(chosen ? thick : 1, Color.DKGRAY);
            swatches[i].setBackground(drawable);
            swatches[i].setSelected(chosen);
        }
    }
}
