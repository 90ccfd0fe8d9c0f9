/*
 * Runs the app inside Robolectric as a device would, then reports what each screen shows. launch
 * sets up TestHost, picks the launcher activity or the one the activity property names, and hands
 * its intent to follow. follow builds each started activity, pausing and stopping the one it
 * covers, and keeps the stack of open activities in a list. CONTROLLERS maps each activity to its
 * controller so follow can stop or restart it later. start replays the clicks property against the
 * showing dialog or the top screen, calling follow after each tap, then prints each screen's view
 * tree and draws it to a PNG.
 */
package com.elsalia.android.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalia.android.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (README): runs the app's launcher activity (or the one named by -Dactivity=) in
 * Robolectric with the stand-in server, follows the screens it opens, taps what -Dclicks= names
 * (view id names or text:WORDS, comma-separated, one after the other; id=WORDS types into a
 * field; allow or deny answers the permission dialog), then prints what each open
 * screen shows and writes a screenshot of each to target/launch-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Static, so it lasts across follow calls and maps each activity in the stack to the
     * controller that drives its lifecycle. Entries are only added, never removed.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** Starts the launcher activity and each activity it opens on top, as a device would. */
    public static List<Activity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
        Intent first = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // An empty property means the launcher. The package manager is asked for activities
        // matching the MAIN/LAUNCHER intent and the first one is taken; if none is found, get(0)
        // throws IndexOutOfBoundsException.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(first, 0);
            name = found.get(0).activityInfo.name;
        }
        // Gives the intent a component, which follow uses to tell the app's screens from system
        // intents.
        first.setClassName(context, name);
        List<Activity> screens = new ArrayList<>();
        follow(screens, first);
        return screens;
    }

    /** Lets ms pass for the app's clock (the main looper's) as for the network's threads. */
    private static void idle(long ms) {
        // Advances in steps. Each turn calls TestHost.idleFor(10), then moves the main looper's
        // clock on by exactly the real time that turn took, so both clocks keep pace. idle(1000)
        // therefore takes about one second of real time.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            long start = System.currentTimeMillis();
            TestHost.idleFor(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - start));
        }
    }

    private static void follow(List<Activity> screens, Intent next) {
        // Lets the work of the launch or of the last tap run before new screens are looked for.
        idle(1000);
        // top starts as the last screen in the list, or null when none is open yet.
        for (Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1); ; ) {
            // A given intent is handled first. Otherwise the intent the top screen started is
            // taken, and the loop ends when there is none. Clearing next after building a screen
            // makes the next pass follow that screen's own starts.
            if (next == null && top != null) next = shadowOf(top).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null) {
                // a system screen (the permission dialog, the app's settings page): not the app's
                System.out.println("system screen: " + next.getAction() + (next.getData() == null ? "" : " " + next.getData()));
                next = null;
                continue;
            }
            // as on a device: the screen covered is paused and stopped, and restarted when uncovered
            if (top != null && !top.isFinishing()) CONTROLLERS.get(top).pause().stop();
            // setup drives the new activity through create, start, post-create, resume and
            // visible, as a device does when a screen opens.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next).setup();
            top = controller.get();
            CONTROLLERS.put(top, controller);
            screens.add(top);
            next = null;
            // Gives the new screen time to load before checking whether it has started another.
            idle(1500);
        }
        // Read before finished screens are dropped. Only when the top screen finished is the one
        // below uncovered and in need of a restart; a finished screen lower down just drops out.
        boolean uncovered = !screens.isEmpty() && screens.get(screens.size() - 1).isFinishing();
        screens.removeIf(Activity::isFinishing);
        if (uncovered && !screens.isEmpty()) {
            // The new top was paused and stopped when it was covered, so restart and then resume
            // bring it back.
            CONTROLLERS.get(screens.get(screens.size() - 1)).restart().resume();
            idle(1000);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class name not on the test class path becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        List<Activity> screens = launch();
        // Clicks run in the order given. An empty property splits into one blank entry, which is
        // skipped along with any other blank entry.
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.trim().isEmpty()) continue;
            if (click.trim().equals("allow") || click.trim().equals("deny")) {
                // The answer goes to the top screen; follow then picks up anything the answer
                // opened.
                answerPermissions(screens.get(screens.size() - 1), click.trim().equals("allow"));
                follow(screens, null);
                continue;
            }
            // A showing dialog takes taps before the screen beneath it, so its window is searched
            // instead.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : screens.get(screens.size() - 1).getWindow().getDecorView();
            // Splits at the first "=" only. For example, "et_code=1234" types "1234" into the view
            // named et_code, while "text:OK" has no "=" and is a tap.
            String[] typed = click.trim().split("=", 2);
            View target = find(root, typed[0]);
            if (target == null) throw new AssertionError("nothing to tap: " + click);
            if (typed.length == 2) {
                System.out.println("type " + click.trim());
                ((TextView) target).setText(typed[1]);
                continue;
            }
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            System.out.println("tap " + click.trim());
            target.performClick();
            follow(screens, null);
        }
        for (int i = 0; i < screens.size(); i++) {
            Activity activity = screens.get(i);
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + (i + 1) + ": " + activity.getClass().getName());
            print(root, "  ");
            // The bitmap takes the decor view's laid-out size, which is set by the screen
            // qualifiers on the class.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Views that load on their first draw (the zoomable intro image) show on the second.
            root.draw(new Canvas(bitmap));
            idle(500);
            root.draw(new Canvas(bitmap));
            // Files are numbered from 1 in stack order, bottom screen first; for example,
            // launch-2-MainActivity.png for a second screen of that class. The launch.dir property
            // moves them out of target.
            File png = new File(System.getProperty("launch.dir", "target"), "launch-" + (i + 1) + "-" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png.getAbsolutePath());
        }
    }

    /** The system's permission dialog: allow or deny what the screen asked last. */
    private static void answerPermissions(Activity top, boolean allow) {
        // The shadow records the last permission request. Answering allow or deny when nothing was
        // asked fails here.
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null) throw new AssertionError("no permission was asked");
        System.out.println((allow ? "allow " : "deny ") + String.join(", ", request.requestedPermissions));
        // Granting on the application first lets later permission checks agree with the answer
        // passed below. A denial grants nothing and leaves the permissions as they were.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Calls the activity's callback directly, with one result per permission, all granted or
        // all denied.
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static View find(View view, String what) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return null;
        // "text:" needs a TextView's whole text to match exactly, so "text:登录" does not match
        // "登录中". Anything else is compared with the view's id entry name.
        if (what.startsWith("text:") ? view instanceof TextView && ((TextView) view).getText().toString().equals(what.substring(5))
                : what.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so the first match found wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        // Hidden views and their subtrees are left out. A view is printed only if it has an id
        // name or is a TextView, but its children are always walked, with two more spaces of
        // indent.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            // Views with no id (View.NO_ID is -1) get an empty name. Ids with no resource entry,
            // such as generated ones, make the lookup throw, which also gives an empty name.
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
