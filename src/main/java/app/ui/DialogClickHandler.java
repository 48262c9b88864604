/*
 * Click actions for buttons inside a CopyableDialog, chosen by the mode given at construction.
 * Modes 0 and 1 launch an order-verification activity from the dialog's context and then dismiss
 * the dialog. Mode 2 copies the dialog's text and any other mode copies its title to the
 * clipboard, each followed by a toast. The dialog stays open after copying.
 */
package app.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quadalor.remotecontrol.BiliOrderVerifyActivity;
import com.quadalor.remotecontrol.DouyinCodeVerifyActivity;

public final class DialogClickHandler implements View.OnClickListener {
    public final int mode;
    public final CopyableDialog source;

    public DialogClickHandler(CopyableDialog source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog;
        switch (mode) {
            case 0:
                dialog = source;
                Intent biliOrderVerifyIntent = new Intent(dialog.getContext(), BiliOrderVerifyActivity.class);
                dialog.getContext().startActivity(biliOrderVerifyIntent);
                // Dismissing after startActivity means the dialog is no longer showing when the
                // user returns from the launched screen.
                dialog.dismiss();
                break;
            case 1:
                dialog = source;
                Intent douyinCodeVerifyIntent = new Intent(dialog.getContext(), DouyinCodeVerifyActivity.class);
                dialog.getContext().startActivity(douyinCodeVerifyIntent);
                dialog.dismiss();
                break;
            case 2:
                CopyableDialog dialog1 = source;
                String text = dialog1.text;
                ClipboardManager clipboard = (ClipboardManager) dialog1.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip replaces whatever was on the primary clipboard; its label is fixed and
                // its content is the text field as stored at the moment of the click.
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(dialog1.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Every mode other than 0, 1 and 2 lands here and copies the title instead of the
                // text.
                dialog1 = source;
                String title = dialog1.title;
                clipboard = (ClipboardManager) dialog1.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("Copied Text", title);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(dialog1.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
        }
    }
}
