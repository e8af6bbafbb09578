/*
 * Shows a modal dialog built from the progressdialog layout with the given text plus "...", and
 * dismisses it later. showProgressDialog must run first, because the dialog field is null until
 * then.
 */
package brateto.com.progressDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.TextView;

import brateto.com.R;

public class CustomProgressDialog {
    private ProgressDialog progressDialog;
    Activity act;

    public CustomProgressDialog(Activity act) {
        this.act = act;
    }

    public void showProgressDialog(String title) {
        progressDialog = ProgressDialog.show(act, null, null);
        progressDialog.setContentView(R.layout.progressdialog);

        TextView msg_txt = (TextView) progressDialog.findViewById(R.id.msg_txt);
        msg_txt.setText(title + "...");

        progressDialog.show();
    }

    public void closeProgressDialog() {
        // This dismisses only the dialog from the latest show call, because each show call
        // replaces the field.
        progressDialog.dismiss();
    }
}
