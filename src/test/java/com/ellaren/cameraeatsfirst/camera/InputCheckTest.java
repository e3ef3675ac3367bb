/*
 * Checks MainActivity's button: it writes "failed" while the field is empty and "success" for any
 * other text, a single space included.
 */
package com.ellaren.cameraeatsfirst.camera;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.dummy.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** C11 the input check screen: any text passes, an empty field fails. */
@RunWith(AppTestRunner.class)
public class InputCheckTest {

    @Test
    public void textPassesAndAnEmptyFieldFails() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.editText);
        TextView message = screen.findViewById(R.id.message);

        // The first click, with the field untouched, must already fail.
        screen.findViewById(R.id.mainButton).performClick();
        assertEquals("failed", message.getText().toString());
        input.setText("pasta");
        screen.findViewById(R.id.mainButton).performClick();
        assertEquals("success", message.getText().toString());
        // A lone space still passes, so the check does not trim the text.
        input.setText(" ");
        screen.findViewById(R.id.mainButton).performClick();
        assertEquals("success", message.getText().toString());
        // Clearing the field after a success flips the message back, so the result is worked out
        // again on each click.
        input.setText("");
        screen.findViewById(R.id.mainButton).performClick();
        assertEquals("failed", message.getText().toString());
    }
}
