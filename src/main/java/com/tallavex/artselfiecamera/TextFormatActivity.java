/*
 * Collects a text sticker's text, colour and font family, and returns them as the activity's
 * result. The colour picker dialog reports its choice through onColorSelected, which this class
 * implements. The Done button then packs the text, that colour and the checked radio button's
 * label into the "Text", "Color" and "Font" extras.
 */
package com.tallavex.artselfiecamera;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;
import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

/** Asks for a text sticker's text, colour and font, and returns them to the collage screen. */
public class TextFormatActivity extends AppCompatActivity implements ColorPickerDialogListener {

    private EditText textInput;
    private RadioGroup fontGroup;
    /**
     * Stays 0 until onColorSelected sets it, so 0 is the "Color" sent back if no colour was
     * picked.
     */
    private int textColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_format);
        textInput = (EditText) findViewById(R.id.TextInput);
        fontGroup = (RadioGroup) findViewById(R.id.FontGroup);

        findViewById(R.id.ColorButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog id 0 and an initial colour of black. The chosen colour comes back through
                // this activity's ColorPickerDialogListener methods.
                ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true)
                        .show(getFragmentManager(), "c");
            }
        });

        findViewById(R.id.DoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textInput.getText().toString();
                // Empty text only shows a toast, and the activity stays open without setting a
                // result.
                if (text.isEmpty()) {
                    Toast.makeText(TextFormatActivity.this, "Enter some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Null when no radio button is checked. Otherwise the label of the checked button
                // is used as the font family name.
                String font = null;
                int checkedId = fontGroup.getCheckedRadioButtonId();
                if (checkedId != -1) {
                    font = ((RadioButton) findViewById(checkedId)).getText().toString();
                }
                Intent result = new Intent();
                result.putExtra("Text", text);
                result.putExtra("Color", textColor);
                result.putExtra("Font", font);
                // The calling screen receives RESULT_OK with all three extras. "Font" may be null.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        textColor = color;
        textInput.setTextColor(color);
    }

    /**
     * Closing the dialog without a choice leaves textColor as it was.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }
}
