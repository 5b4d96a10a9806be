/*
 * Stand-in for the device that hosts the app, under Robolectric: it starts the trip-server
 * stand-in, launches the manifest's launcher activity, plays the user's touches, runs the main
 * looper in step with real time, follows the activities the app starts and finishes, and tells
 * what the screen shows. It sets no app field, preference or AppConfig value.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    public TripServer server;

    /** Starts a trip server on the given data and the launcher activity, as a tap on its icon would. */
    public Device(JSONObject data) throws Exception {
        server = new TripServer(data);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Where the manifest declares several launcher activities, a device's launcher shows an
        // icon for each. This starts only the first one the package manager lists.
        String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        start(main.setClassName(app, launcher));
        settle();
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    public <T extends View> T view(String id) {
        return current().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    public GoogleMap map() {
        return ((SupportMapFragment) ((FragmentActivity) current()).getSupportFragmentManager()
                .findFragmentById(app.getResources().getIdentifier("map", "id", app.getPackageName()))).getMap();
    }

    /** One touch: type:id=text, click:id, item:list id=row, dialog:item text, back, wait:seconds. */
    public void run(String step) throws Exception {
        String[] verb = step.split(":", 2);
        String[] arg = verb.length > 1 ? verb[1].split("=", 2) : new String[0];
        switch (verb[0]) {
            case "type":
                ((TextView) view(arg[0])).setText(arg[1]);
                break;
            case "click":
                view(arg[0]).performClick();
                break;
            case "item":
                ListView list = view(arg[0]);
                int row = Integer.parseInt(arg[1]);
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                break;
            case "dialog":
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                CharSequence[] items = shadowOf(dialog).getItems();
                for (int i = 0; i < items.length; i++) {
                    if (items[i].toString().startsWith(verb[1])) {
                        shadowOf(dialog).clickOnItem(i);
                        break;
                    }
                }
                break;
            case "back":
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing()) {
                    shown.onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait":
                pass((long) (Double.parseDouble(verb[1]) * 1000));
                return;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    /** Lets replies and background tasks land: 1.5 s at least, and on while a progress dialog shows. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        long limit = end + 30000;
        while (System.currentTimeMillis() < limit && (System.currentTimeMillis() < end || busy())) {
            pass(100);
        }
    }

    private boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Real time and the main looper's clock move on together. */
    private void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            // On a device the main looper runs by itself, but here it moves only inside pass: 50
            // ms of its clock after each 50 ms of real sleep. Work posted to the main thread, such
            // as Volley's reply callbacks, runs only while pass is running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
    }

    /** Opens each activity the app started, and closes those that finished. */
    private void follow() throws ClassNotFoundException {
        Intent next;
        // A device's system opens each activity the app starts. Here a started intent stays queued
        // until follow takes it, so the new activity appears only at the next 50 ms step.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                // Unlike on a device, starting an activity never pauses or stops the one below it,
                // and finishing one never resumes the one beneath. Only the finishing activity
                // goes through pause, stop and destroy here.
                stack.remove(i).pause().stop().destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** The screen now shown: each visible text and image with its view id, rows, toasts, dialogs, map. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + " \"" + current().getTitle() + "\"\n");
        dump(current().findViewById(android.R.id.content), "  ", out);
        if (current().findViewById(app.getResources().getIdentifier("map", "id", app.getPackageName())) != null) {
            GoogleMap map = map();
            for (Marker marker : map.markers) {
                out.append("  map marker ").append(marker.title == null ? "" : marker.title + " ").append(marker.getPosition()).append('\n');
            }
            for (PolylineOptions line : map.polylines) {
                out.append("  map polyline ").append(line.points.size()).append(" points ").append(line.points).append('\n');
            }
            if (map.camera != null) {
                out.append("  map camera ").append(map.camera.target).append(" zoom ").append(map.camera.zoom).append('\n');
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            for (CharSequence item : shadowOf(dialog).getItems()) {
                out.append("  dialog item: ").append(item).append('\n');
            }
        }
        return out.toString();
    }

    private void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.replaceAll(".", "*");
            }
            out.append(indent).append(id).append(": ").append(text.replace("\n", " | ")).append('\n');
        } else if (view instanceof ImageView) {
            out.append(indent).append(id).append(": image ").append(name(((ImageView) view).getDrawable())).append('\n');
        } else if (view instanceof ProgressBar) {
            out.append(indent).append(id).append(": ").append(((ProgressBar) view).getProgress()).append(" of ").append(((ProgressBar) view).getMax()).append('\n');
        } else if (view instanceof HorizontalBarChart && ((HorizontalBarChart) view).getData() != null) {
            out.append(indent).append(id).append(": months ").append(((HorizontalBarChart) view).getData().xVals).append('\n');
            for (BarDataSet set : ((HorizontalBarChart) view).getData().dataSets) {
                out.append(indent).append("  ").append(set.label).append(':');
                for (BarEntry entry : set.yVals) {
                    out.append(' ').append(entry.val);
                }
                out.append('\n');
            }
        }
        String background = view.getBackground() == null || view instanceof ViewGroup ? "" : name(view.getBackground());
        if (!background.isEmpty()) {
            out.append(indent).append(id).append(": background ").append(background).append('\n');
        }
        if (view instanceof ViewGroup) {
            boolean rows = view instanceof AdapterView || view instanceof RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (rows) {
                    out.append(indent).append("row ").append(i).append(":\n");
                }
                dump(((ViewGroup) view).getChildAt(i), rows ? indent + "  " : indent, out);
            }
        }
    }

    /** The app's drawable resource a drawable came from, or a loaded picture's size. */
    private String name(Drawable drawable) {
        if (drawable == null) {
            return "none";
        }
        int res = shadowOf(drawable).getCreatedFromResId();
        if ((res >>> 24) == 0x7f) {
            return app.getResources().getResourceEntryName(res);
        }
        if (drawable instanceof BitmapDrawable) {
            return "picture " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
        }
        return "";
    }
}
