/*
 * WaitActivity clears the cache directory and asks for consent in a dialog; agreeing starts
 * WebActivity and stores yinsi as true in the "app" preferences. A later launch then starts
 * WebActivity and finishes with no new dialog. The dialog's message carries a clickable span that
 * starts YinsiWebActivity, and its negative button leaves yinsi false and finishes WaitActivity.
 */
package cn.net.calsatra.chat.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.net.calsatra.chat.android.ui.activity.WaitActivity;
import cn.net.calsatra.chat.android.ui.activity.WebActivity;
import cn.net.calsatra.chat.android.ui.activity.YinsiWebActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacyTest extends Device {
    /**
     * Both tests need the dialog that a first launch shows, so launch waits for it.
     */
    private WaitActivity launch() {
        WaitActivity wait = open(WaitActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null);
        return wait;
    }

    @Test
    public void consentIsAskedOnceThenTheShopOpens() {
        File tmp = new File(app.getCacheDir(), "tmp");
        // A directory made in the cache dir before launch must be gone once the dialog shows, so
        // launching clears the cache.
        assertTrue(tmp.mkdir());
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(tmp.exists());
        assertEquals("隐私政策", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("app", 0).getBoolean("yinsi", false));

        WaitActivity again = open(WaitActivity.class);
        // The second launch starts WebActivity straight away, since yinsi is already stored.
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // The latest dialog is still the first one, so the second launch showed none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void policyLinkOpensThePolicyAndDisagreeCloses() {
        WaitActivity wait = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) shadowOf(dialog).getView();
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        assertEquals(YinsiWebActivity.class.getName(), nextStarted().getComponent().getClassName());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(app.getSharedPreferences("app", 0).getBoolean("yinsi", false));
        await(wait::isFinishing);
    }
}
