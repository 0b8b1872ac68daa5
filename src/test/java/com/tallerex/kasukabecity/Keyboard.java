/*
 * Test helpers for driving text input and tapping buttons by their labels. `shown` finds the
 * showing `AlertDialog` that holds an `EditText`. `type` waits for that dialog, fills it in and
 * presses OK, then lets frames run so the game receives the text. `tapBesideLabel` searches the
 * visible actor tree depth-first for a label with the exact text, then taps the first
 * `AbstractButton` in that label's parent group.
 */
package com.tallerex.kasukabecity;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tallerex.kasukabecity.component.AbstractButton;

import org.robolectric.shadows.ShadowDialog;

import stub.device.Device;

/** The device's text entry (the dialog libGDX opens for Gdx.input.getTextInput) and labelled buttons. */
public final class Keyboard {
    private Keyboard() {
    }

    /** The text entry dialog now shown, or null. */
    public static AlertDialog shown() {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The loop keeps the last matching dialog, so when several are showing the latest in
            // `getShownDialogs` order is returned.
            if (dialog instanceof AlertDialog && dialog.isShowing() && editText(dialog.getWindow().getDecorView()) != null) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** Types the text into the shown entry dialog and presses its OK button; returns that dialog. */
    public static AlertDialog type(Device d, String text) {
        // Waits up to 60 frames for the dialog; the assertion below fails if it never appears.
        d.until(() -> shown() != null, 60);
        AlertDialog dialog = shown();
        assertNotNull("a text entry is shown", dialog);
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs 10 frames so the game has processed the entered text before the caller checks the
        // result.
        d.frames(10);
        return dialog;
    }

    /**
     * Depth-first search in child order; the first `EditText` found is returned, or null if there
     * is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the button that sits in the same group as the visible label with exactly this text. */
    public static void tapBesideLabel(Device d, String text) {
        Label label = label(d.game().rootStage.getRoot(), text);
        // The screen dump is included in the message so that a failure shows what was visible
        // instead.
        assertNotNull("label " + text + " shown: " + d.screen(), label);
        d.tap(Play.first(label.getParent(), AbstractButton.class));
    }

    private static Label label(Group group, String text) {
        for (Actor a : group.getChildren()) {
            // Invisible actors are skipped together with all of their children, so text inside a
            // hidden group is never matched.
            if (!a.isVisible()) continue;
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return (Label) a;
            Label found = a instanceof Group ? label((Group) a, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
