package backend;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oblaro.customized.yjgps3gplus.AppTestSupport;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.activity.login_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the backend stand-in up with its seed data, and the app launched as Android launches it, from its
 * manifest's launcher entry (Home_Help_activity), going its own way to the login screen. Every screen and dialog shown
 * is printed with its visible texts and drawn to target/screens/NN-name.png; a dialog's or page's OK button is pressed
 * as a user would. Not a test (its name keeps it out of {@code mvn test}); run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File dir = new File("target/screens");
    private final Set<Object> seen = new HashSet<Object>();
    private int count;

    @Test
    public void start() throws Exception {
        // Backend up with the seed; SD card mounted; the permissions granted that a user grants when the app asks
        // (Robolectric shows no permission dialog to tap).
        Application app = AppTestSupport.host();
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof login_activity) {
                ShadowLooper.idleMainLooper();
                show(type.getSimpleName(), activity.getWindow().getDecorView());
                return;
            }
            intent = follow(activity);
        }
    }

    /** Shows what the activity shows (its pages and dialogs) until it starts another activity; returns that intent. */
    private Intent follow(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        final Object[] shown = new Object[1];
        while (true) {
            AppTestSupport.waitFor("the next screen of " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    next[0] = shadowOf(activity).getNextStartedActivity();
                    shown[0] = activity.findViewById(android.R.id.content);
                    shown[0] = ((ViewGroup) shown[0]).getChildAt(0);
                    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                        if (dialog.isShowing() && !seen.contains(dialog) && seen.contains(shown[0])) {
                            shown[0] = dialog;
                        }
                    }
                    return next[0] != null || !seen.contains(shown[0]);
                }
            });
            if (next[0] != null) {
                return next[0];
            }
            seen.add(shown[0]);
            ShadowLooper.idleMainLooper();
            View view;
            String name;
            if (shown[0] instanceof Dialog) {
                view = ((Dialog) shown[0]).getWindow().getDecorView();
                name = dialogName(activity, (Dialog) shown[0]);
            } else {
                view = activity.getWindow().getDecorView();
                name = activity.getClass().getSimpleName();
            }
            View ok = show(name, view);
            if (ok != null) {
                System.out.println("   press \"" + ((TextView) ok).getText() + "\"");
                ok.performClick();
            }
        }
    }

    private static String dialogName(Activity activity, Dialog dialog) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == dialog) {
                    return f.getClass().getSimpleName();
                }
            }
        }
        return dialog.getClass().getSimpleName();
    }

    /** Prints the screen's visible texts, writes its PNG; returns its OK button, if it shows one. */
    private View show(String name, View root) throws Exception {
        String file = String.format("%02d-%s.png", ++count, name);
        System.out.println("== " + name + "  (target/screens/" + file + ")");
        View ok = texts(root, root.getContext().getString(R.string.OK), null);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(new File(dir, file));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return ok;
    }

    private static View texts(View view, String okText, View ok) {
        if (!view.isShown()) {
            return ok;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text.length() == 0 && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + text.toString().replace("\n", "\n      "));
            }
            if (ok == null && !(view instanceof CompoundButton) && okText.contentEquals(tv.getText())) {
                ok = view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ok = texts(((ViewGroup) view).getChildAt(i), okText, ok);
            }
        }
        return ok;
    }
}
