// Stand-in for the device: starts the game the way a phone does (launcher activity, then
// AndroidLauncher), gives libGDX the GPU stand-in, and drives frames, taps, drags, the back key and
// the activity's pause/resume. Run by hand (see README) it reads commands line by line from the file
// or FIFO named by -Ddevice.input; tests use its methods directly.
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.boot.CopyObbActivity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tallerex.kasukabecity.AndroidLauncher;
import com.tallerex.kasukabecity.HimawariGame;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Device {
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 768;

    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher launcher;
    private AndroidGraphics graphics;
    private final GlStub gl = new GlStub();

    /** Starts the launcher activity, follows its intent to AndroidLauncher and shows the first frame. */
    public Device boot() {
        stub.server.StubServer.start();
        // The device decodes any audio file as a one-minute clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        CopyObbActivity copy = Robolectric.buildActivity(CopyObbActivity.class).setup().get();
        Intent next = shadowOf(copy).getNextStartedActivity();
        controller = Robolectric.buildActivity(AndroidLauncher.class, next).setup();
        launcher = controller.get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.setGL20(gl);
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        frames(1);
        return this;
    }

    public HimawariGame game() {
        return (HimawariGame) launcher.getApplicationListener();
    }

    /**
     * Draws n frames, each 1/60 s on the device's clock (which libGDX's Android backend reads) and
     * at least 5 ms of real time (so that replies from the network keep pace), letting the UI
     * thread's tasks run in between.
     */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Frames are drawn here on the caller's thread by calling onDrawFrame directly,
            // whereas on Android GLSurfaceView calls it from its own GL thread.
            graphics.onDrawFrame(gl);
            sleep(Math.max(0, 5 - (System.nanoTime() - start) / 1_000_000));
        }
    }

    /** Draws frames until the condition holds; false if it still does not after maxFrames. */
    public boolean until(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.getAsBoolean()) return true;
            frames(1);
        }
        return condition.getAsBoolean();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        drag(x1, y1, x2, y2, 0);
    }

    /** A drag whose finger rests holdFrames at its end before lifting, so a scroll stops there instead of flinging on. */
    public void drag(float x1, float y1, float x2, float y2, int holdFrames) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frames(1);
        }
        frames(holdFrames);
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    /** Holds a finger on the point for the time given (a long press), drawing frames meanwhile. */
    public void press(float x, float y, long millis) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /** Long press on the centre of the actor. */
    public void press(Actor actor) {
        Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        game().rootStage.stageToScreenCoordinates(c);
        press(c.x, c.y, 800);
    }

    /** Taps the centre of the actor. */
    public void tap(Actor actor) {
        Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        game().rootStage.stageToScreenCoordinates(c);
        tap(c.x, c.y);
    }

    /** Taps the centre of the first visible actor whose screen line (see screen()) contains the text. */
    public boolean tapOn(String text) {
        Actor found = find(game().rootStage.getRoot(), text);
        if (found == null) return false;
        tap(found);
        return true;
    }

    public void back() {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** libGDX's pause waits for the GL thread to draw one frame: this draws it from another thread. */
    public void pause() {
        Thread glThread = new Thread(() -> {
            sleep(100);
            graphics.onDrawFrame(gl);
        });
        glThread.start();
        controller.pause();
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void resume() {
        controller.resume();
        frames(1);
    }

    /** The visible scenes, buttons and labels of the root stage, one a line, in screen pixels. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Stage stage = game().rootStage;
        if (stage != null) dump(stage.getRoot(), 0, sb);
        return sb.toString();
    }

    private void dump(Actor actor, int depth, StringBuilder sb) {
        if (!actor.isVisible()) return;
        boolean shown = actor instanceof SceneObject || actor instanceof AbstractButton
                || actor instanceof Label || actor instanceof TutorialArrow || (actor.getName() != null && depth < 4);
        if (shown) {
            sb.append("  ".repeat(depth)).append(line(actor)).append('\n');
        }
        if (actor instanceof Group && !(actor instanceof AbstractButton)) {
            for (Actor child : ((Group) actor).getChildren()) dump(child, shown ? depth + 1 : depth, sb);
        }
    }

    private String line(Actor actor) {
        Vector2 a = actor.localToStageCoordinates(new Vector2(0, 0));
        Vector2 b = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
        game().rootStage.stageToScreenCoordinates(a);
        game().rootStage.stageToScreenCoordinates(b);
        String name = actor.getClass().getName();
        StringBuilder s = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
        if (actor.getName() != null) s.append(" \"").append(actor.getName()).append('"');
        s.append(String.format(" [%d,%d %dx%d]", (int) Math.min(a.x, b.x), (int) Math.min(a.y, b.y),
                (int) Math.abs(b.x - a.x), (int) Math.abs(b.y - a.y)));
        String text = text(actor);
        if (!text.isEmpty()) s.append(" '").append(text).append('\'');
        return s.toString();
    }

    private static String text(Actor actor) {
        if (actor instanceof Label) return ((Label) actor).getText().toString().replace('\n', ' ');
        if (!(actor instanceof AbstractButton)) return "";
        StringBuilder s = new StringBuilder();
        collectLabels((Group) actor, s);
        return s.toString().trim();
    }

    private static void collectLabels(Group group, StringBuilder s) {
        for (Actor child : group.getChildren()) {
            if (child instanceof Label && child.isVisible()) s.append(((Label) child).getText().toString().replace('\n', ' ')).append(' ');
            else if (child instanceof Group) collectLabels((Group) child, s);
        }
    }

    private Actor find(Actor actor, String text) {
        if (!actor.isVisible()) return null;
        if ((actor instanceof AbstractButton || actor instanceof Label || actor.getName() != null) && line(actor).contains(text)) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets the current time as both down time and event time, so MOVE and UP events
        // do not carry the down time of their gesture's DOWN, as they do on Android; each is also
        // a single pointer with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        View view = graphics.getView();
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Play by hand: mvn test -Dtest=Device -Ddevice.input=FILE_OR_FIFO (see README). */
    @Test
    public void run() throws Exception {
        String input = System.getProperty("device.input");
        if (input == null) return;
        boot();
        System.out.println("device: started");
        try (BufferedReader in = new BufferedReader(new FileReader(input))) {
            String cmd;
            while ((cmd = in.readLine()) != null) {
                String[] w = cmd.trim().split("\\s+");
                switch (w[0]) {
                    case "frames": frames(Integer.parseInt(w[1])); break;
                    case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                    case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                    case "back": back(); break;
                    case "pause": pause(); break;
                    case "resume": resume(); break;
                    case "screen": System.out.print(screen()); break;
                    case "quit": return;
                    default: if (!w[0].isEmpty()) System.out.println("device: unknown command " + cmd);
                }
                System.out.println("device: ok " + cmd);
                System.out.flush();
            }
        }
    }
}
