package com.valrinia.archeidoutils.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView

object UIUtils {

    interface OnClickDialogHandler {
        fun onConfirmClick(view: View)
        fun onCancelClick(view: View)
    }

    /**
     * Shows [layout] as a dialog with the given texts in the views of the given ids. Each button
     * dismisses the dialog, then calls its method of [handler].
     */
    fun showWarningDialog(context: Context, layout: Int, titleId: Int, messageId: Int, cancelId: Int, confirmId: Int,
                          title: String, message: String, confirmText: String, cancelText: String,
                          handler: OnClickDialogHandler, cancelable: Boolean) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(cancelable)
        dialog.findViewById<TextView>(titleId).text = title
        dialog.findViewById<TextView>(messageId).text = message
        val confirm = dialog.findViewById<TextView>(confirmId)
        confirm.text = confirmText
        confirm.setOnClickListener { dialog.dismiss(); handler.onConfirmClick(it) }
        val cancel = dialog.findViewById<TextView>(cancelId)
        cancel.text = cancelText
        cancel.setOnClickListener { dialog.dismiss(); handler.onCancelClick(it) }
        dialog.show()
    }
}
