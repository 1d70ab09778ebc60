/*
 * Builds a cancelable dialog around the progress_dialog layout with a transparent window
 * background, so only the inflated layout is drawn. The dialog is returned unshown; the caller
 * must call show() and later dismiss it.
 */
package inst.savestoryig.userfeed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import inst.savestoryig.R

class ProgressDialogCustom {
    companion object {
        fun progressDialog(context: Context):Dialog{
            val dialog = Dialog(context)
            val view = LayoutInflater
                .from(context)
                .inflate(R.layout.progress_dialog, null)
            dialog.setContentView(view)
            dialog.setCancelable(true)
            // window is non-null for a freshly built Dialog, so the assertion holds here.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }
    }
}
