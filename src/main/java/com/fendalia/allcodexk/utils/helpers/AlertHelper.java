/*
 * Builds and shows androidx alert dialogs from a title resource and a message string. One is a
 * Yes/No confirmation in which only Yes runs the caller's listener; the other is a single OK
 * notice. Each call makes a new builder and shows the dialog at once, and the dialog is not
 * returned.
 */
package com.fendalia.allcodexk.utils.helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertHelper {
    public static void showAlertYesNo(Context context, int titleResource, String message,
                                      DialogInterface.OnClickListener action) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResource);
        builder.setMessage(message);        // дополнительное сообщение

        // добавляем кнопки
        builder.setPositiveButton(android.R.string.yes, action);
        // A null listener lets No just dismiss the dialog with no callback.
        builder.setNegativeButton(android.R.string.no, null);

        // показываем AlertDialog
        builder.show();
    }

    public static void showAlertOk(Context context, int titleResource, String message,
                                   DialogInterface.OnClickListener action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResource);
        builder.setMessage(message);

        // action may be null, in which case OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, action);

        // показываем AlertDialog
        builder.show();
    }
}
