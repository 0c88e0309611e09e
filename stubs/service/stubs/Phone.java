// Stand-in for the phone: no device or emulator runs here, so this drives the app's screens under
// Robolectric against the service replacement (IcefloService). It reads commands one a line (see
// README.md), opens each activity that the app starts, and prints what a user would see.
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.iceflo.UsernameEntryActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    private final IcefloService service;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final NetworkInfo network;
    private Intent outside;

    /** Points the app's service-location setting at the service and opens the launcher. */
    public Phone(IcefloService service) {
        this.service = service;
        network = connectivity().getActiveNetworkInfo();
        app.getSharedPreferences(UsernameEntryActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("serviceLocation", service.getServiceLocationUrl()).commit();
        open(new Intent(app, UsernameEntryActivity.class));
        settle();
    }

    public Activity activity() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs one command and returns what it prints. */
    public String run(String line) throws IOException {
        String[] w = line.trim().split(" ", 3);
        Activity a = activity();
        AlertDialog dialog = dialog();
        if (dialog != null && Arrays.asList("type", "click", "row", "menu").contains(w[0])) {
            return "a dialog is open: " + shadowOf(dialog).getTitle() + " (ok, cancel or back)\n";
        }
        switch (w[0]) {
            case "type": ((EditText) view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "click": {
                View v = w.length > 2 ? viewInRow(Integer.parseInt(w[2]), w[1]) : view(w[1]);
                if (!v.isEnabled() || !v.isClickable()) {
                    return w[1] + " ignores taps\n";
                }
                v.performClick();
                break;
            }
            case "row": {
                AbsListView list = find(a.getWindow().getDecorView(), AbsListView.class);
                int n = Integer.parseInt(w[1]);
                Adapter adapter = list.getAdapter();
                list.performItemClick(adapter.getView(n, null, list), n, adapter.getItemId(n));
                break;
            }
            case "menu": {
                RecyclerView drawer = find(a.getWindow().getDecorView(), RecyclerView.class, true);
                drawer.findViewHolderForAdapterPosition(Integer.parseInt(w[1])).itemView.performClick();
                break;
            }
            case "ok": case "cancel":
                if (dialog == null) {
                    return "no dialog is open\n";
                }
                dialog.getButton(w[0].equals("ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (!a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                        || !a.isFinishing()) {
                    a.onBackPressed();
                }
                break;
            case "refresh": ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh(); break;
            case "offline": shadowOf(connectivity()).setActiveNetworkInfo(null); break;
            case "online": shadowOf(connectivity()).setActiveNetworkInfo(network); break;
            case "down": service.setOutOfService(true); break;
            case "up": service.setOutOfService(false); break;
            case "show": return show();
            case "shot": shot(w[1]); break;
            default: return "unknown command: " + line + "\n";
        }
        settle();
        return "";
    }

    /** Waits for the network replies, then opens what the app started and drops what it finished, until the screen stays. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            waitForReplies();
            changed = false;
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                popFinished();
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                    next = next.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    stack.get(stack.size() - 1).pause().stop();
                    open(next);
                    changed = true;
                } else {
                    outside = next;
                }
            }
            if (popFinished()) {
                stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
        }
    }

    private void waitForReplies() {
        long quietSince = System.currentTimeMillis(), deadline = quietSince + 15000;
        int calls = service.getCallCount();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (service.getCallCount() != calls || service.getPending() > 0) {
                calls = service.getCallCount();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                break;
            }
            sleep();
        }
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean popFinished() {
        boolean popped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                if (i == stack.size()) {
                    c.pause().stop();
                }
                c.destroy();
                popped = true;
            }
        }
        return popped && !stack.isEmpty();
    }

    private String show() {
        Activity a = activity();
        StringBuilder out = new StringBuilder("screen: " + a.getClass().getSimpleName() + "\n");
        View root = a.findViewById(android.R.id.content);
        Toolbar toolbar = find(root, Toolbar.class);
        if (toolbar != null) {
            out.append("title: ").append(toolbar.getTitle()).append("\n");
        }
        texts(root, out);
        ListView list = find(root, ListView.class);
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                rowTexts(list.getAdapter().getView(i, null, list), row);
                out.append("row ").append(i).append(":").append(row).append("\n");
            }
        }
        AlertDialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" - ")
                    .append(shadowOf(dialog).getMessage()).append("\n");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        if (outside != null) {
            out.append("sent: ").append(outside.getAction()).append(" ").append(outside.getData() != null
                    ? outside.getData() : outside.getExtras()).append("\n");
        }
        return out.toString();
    }

    private void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || v instanceof AbsListView || v instanceof RecyclerView) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getId() != View.NO_ID) {
            out.append(v.getResources().getResourceEntryName(v.getId())).append(": ")
                    .append(((TextView) v).getText()).append("\n");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void rowTexts(View v, StringBuilder row) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            row.append(" ").append(((TextView) v).getText()).append(" |");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rowTexts(((ViewGroup) v).getChildAt(i), row);
            }
        }
    }

    private void shot(String file) throws IOException {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        AlertDialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The dialog open over the screen in front, if any; dialogs left open by other screens don't count. */
    private AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == activity() && shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    public View view(String id) {
        View v = activity().findViewById(id(id));
        if (v == null) {
            throw new IllegalArgumentException("no view " + id + " on " + activity().getClass().getSimpleName());
        }
        return v;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view with that id in row n of the screen's list, as the list's adapter makes the row. */
    private View viewInRow(int n, String id) {
        AbsListView list = find(activity().getWindow().getDecorView(), AbsListView.class);
        if (list == null || n < 0 || n >= list.getAdapter().getCount()) {
            throw new IllegalArgumentException("no row " + n + " on " + activity().getClass().getSimpleName());
        }
        View v = list.getAdapter().getView(n, null, list).findViewById(id(id));
        if (v == null) {
            throw new IllegalArgumentException("no view " + id + " in row " + n);
        }
        return v;
    }

    /** The first visible view of the type, depth first. */
    public static <T extends View> T find(View v, Class<T> type) {
        return find(v, type, false);
    }

    private static <T extends View> T find(View v, Class<T> type, boolean hiddenToo) {
        if (!hiddenToo && v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, hiddenToo);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The session at the keyboard: one command a line from standard input. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        @Test
        public void play() throws IOException {
            IcefloService service = IcefloService.start(0);
            Phone phone = new Phone(service);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    System.out.print(phone.run(line));
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                System.out.flush();
            }
            service.stop();
        }
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
