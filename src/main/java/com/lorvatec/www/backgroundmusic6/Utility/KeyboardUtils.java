/*
 * Shows or hides the on-screen keyboard for a given view through the InputMethodManager.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

   public static void  showSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if(imm != null){
            // The keyboard attaches to the focused view, so the view takes focus before the
            // keyboard is asked to show.
            view.requestFocus();

            imm.showSoftInput(view, 0);
        }
    }

    public static void hideSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if(imm != null){
            // The view's window token picks the window whose keyboard is closed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
