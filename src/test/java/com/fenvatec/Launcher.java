/*
 * Prints and screenshots a single activity of the app on demand. launch() turns the activity
 * property into a class name and prepares a speech recognizer and all of the manifest's services.
 * It does this before building the activity, so lookups and binds made during creation find them.
 * After the looper drains, print() walks the visible view tree for the window and any showing
 * dialog and outputs their texts. screenshot() then draws the window into a PNG.
 */
package com.fenvatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): launches one activity of the app under Robolectric, the host here, with the
 * app's Application, manifest and resources, lets the app's services bind, prints the texts its
 * screen shows and writes a PNG of the window to target/. Not part of the test run:
 * mvn -q test -Dtest=Launcher -Dactivity=SettingsActivity -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dextra=name=value puts one string extra on the activity's intent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // SettingsActivity is used when no property is given.
        String name = System.getProperty("activity", "SettingsActivity");
        if (!name.startsWith("com.") && !name.startsWith("android.")) {
            // A short name gets the package prepended, so "agents.scripts.ScriptsActivity" becomes
            // "com.fenvatec.agents.scripts.ScriptsActivity"; names starting "com." or "android."
            // are used as given.
            name = "com.fenvatec." + name; // SettingsActivity, agents.scripts.ScriptsActivity
        }
        Application app = RuntimeEnvironment.getApplication();
        // Both must be registered before buildActivity, because the activity may look them up or
        // bind while it is being created.
        installRecognizer(app);
        bindServices(app);

        // asSubclass throws ClassCastException when the name is not an Activity.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(app, type);
        String extra = System.getProperty("extra"); // name=value, e.g. agent=calls
        if (extra != null) {
            // Splits at the first '=': "agent=calls" gives key "agent" and value "calls", and
            // further '=' signs stay in the value. The property must contain '=', since otherwise
            // indexOf returns -1 and substring(0, -1) throws.
            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets work posted during creation run, such as dialogs, toasts and service callbacks,
        // before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + name + ": " + activity.getTitle());
        View window = activity.getWindow().getDecorView();
        print(window, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The file goes into target under the working directory, named after the activity's simple
        // class name.
        screenshot(window, new File("target", activity.getClass().getSimpleName() + ".png"));
    }

    /** The device has a speech recognizer service, as phones with Google's app do. */
    private static void installRecognizer(Application app) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        info.serviceInfo.name = "com.google.android.voicesearch.GoogleRecognitionService";
        // Any query for the "android.speech.RecognitionService" action now resolves to this
        // service entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.speech.RecognitionService"), info);
    }

    /** Each service of the manifest is created and its binder handed to whoever binds it. */
    private static void bindServices(Application app) throws Exception {
        // GET_SERVICES fills services from the manifest, and it is null when the manifest declares
        // none.
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            // create() runs onCreate before onBind is asked for the binder.
            Service service = Robolectric.buildService(type, intent).create().get();
            // Any bindService with this intent then connects straight to this service's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
        }
    }

    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed, and buttons count as they extend
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            // Every row, also those scrolled out of the window.
            AdapterView<?> list = (AdapterView<?>) view;
            // Each row is built fresh with getView(i, null, list) and printed one level deeper
            // with "- ". The ViewGroup branch is skipped for adapter views, so rows already laid
            // out are not printed twice.
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, list), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(View view, File file) {
        try {
            // Before layout a view can measure 0 by 0, and Math.max keeps both sizes at least 1 so
            // createBitmap accepts them.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                    Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file);
        } catch (Throwable t) {
            System.out.println("== no screenshot: " + t);
        }
    }
}
