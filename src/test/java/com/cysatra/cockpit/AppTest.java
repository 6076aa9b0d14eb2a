package com.cysatra.cockpit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.TournamentServer;

/**
 * Runs the app under Robolectric against the server replacement in stubs/, which is started once
 * and given its seed data again before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        // Started once per class; the reset before each test restores its seed data.
        TournamentServer.start();
    }

    @Before
    public void resetServer() throws Exception {
        TournamentServer.reset();
        // FileProvider caches its roots across tests, and each test has its own data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static; without clearing it a test would get the roots of an
        // earlier test's data folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper, where the app's answers arrive, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds; the 20 ms sleep lets network threads answer between polls.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs everything queued on the main looper before checking, so waitFor(() -> true)
            // just drains the queue once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Opens a screen over the shown one and goes back, so the shown one builds its view again. */
    public static View back(FragmentActivity a) throws Exception {
        // The empty Fragment goes on the back stack; popping it brings back the old screen, which
        // builds a new view.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, new Fragment()).addToBackStack(null).commit();
        waitFor(() -> true);
        a.getSupportFragmentManager().popBackStack();
        waitFor(() -> true);
        return a.findViewById(R.id.fragmentContent);
    }

    /** Makes the shown screen again from its empty constructor and saved state, as after a rotation. */
    public static Fragment remake(FragmentActivity a) throws Exception {
        return restored(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContent));
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view and all its children add nothing, so a gone message or list is not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Puts in the fragment's place the one the system would build again: empty constructor, the old one's saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T restored(T f) throws Exception {
        FragmentManager fm = f.getParentFragmentManager();
        T again = (T) f.getClass().getConstructor().newInstance();
        // The state is saved before removal; remove and add happen in one transaction, in the same
        // container.
        again.setInitialSavedState(fm.saveFragmentInstanceState(f));
        fm.beginTransaction().remove(f).add(f.getId(), again).commit();
        waitFor(() -> again.getView() != null);
        return again;
    }
}
