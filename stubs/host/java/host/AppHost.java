// The start command's entry: boots the app from its manifest in its host, Robolectric, with the
// stand-in chat server on 127.0.0.1, opens the two launcher screens and prints what each shows.
package host;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.net.calsatra.chat.android.ui.activity.ActivityLogin;
import cn.net.calsatra.chat.android.ui.activity.WaitActivity;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final ChatServer server = new ChatServer();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() throws IOException {
        System.setProperty("chat.server", server.start(0));
    }

    @Test
    public void launch() {
        System.out.println("== WaitActivity (launcher)");
        Robolectric.setupActivity(WaitActivity.class);
        if (!Host.until(() -> ShadowDialog.getLatestDialog() != null, 20000)) throw new AssertionError("no dialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle());
        System.out.println(Host.texts(shadowOf(dialog).getView()));
        System.out.println("buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " / " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        System.out.println("== ActivityLogin (launcher)");
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        System.out.println(Host.texts(login.getWindow().getDecorView()));
    }
}
