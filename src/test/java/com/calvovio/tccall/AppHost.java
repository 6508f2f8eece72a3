/*
 * Prepares the Robolectric host before each test. It fixes the time zone, starts the service
 * server and points the app at it through system properties, registers the system providers, and
 * creates the content providers the app expects. logIn and waitFor then let a test act as the
 * seeded member and run the main looper until network answers arrive.
 */
package com.calvovio.tccall;

import android.content.Context;

import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.models.Member;

import butterknife.internal.DebouncingOnClickListener;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.ServiceServer;
import standin.SystemProviders;

/**
 * The host's part that the launcher and the tests share: the service's server stand-in on this
 * machine, the settings that point the app at it, and the phone's system providers (SMS/MMS,
 * contacts, call log) and the app's FirebaseInitProvider. Call start() at the start of each test,
 * before the app's code runs (Config reads the hosts once per JVM; the providers start empty each
 * time).
 */
public final class AppHost {

    /** The teacher (level 2) that stubs/host/standin/seed.json holds. */
    public static final String MEMBER_UID = "05071000001";

    private AppHost() {
    }

    /**
     * The properties are set before anything reads Config, and the check right after proves that
     * order held.
     */
    public static ServiceServer start() {
        middayZone();
        ServiceServer server = ServiceServer.start();
        System.setProperty("tccall.home_url", server.homeUrl());
        System.setProperty("tccall.app_server_url", server.appServerUrl());
        // If Config was loaded earlier, HOME_URL still holds the old host and every request would
        // miss this server, so start fails at once.
        if (!Config.HOME_URL.equals(server.homeUrl())) {
            throw new IllegalStateException("Config was read before AppHost.start()");
        }
        // Clears the server's data left by an earlier test in the same JVM.
        server.reset();
        SystemProviders.register();
        // The phone creates the app's manifest providers at start; Robolectric does not, so the one
        // whose start-up the app needs (FirebaseApp from the google-services values) is created here.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class); // Picasso.get() takes its context from it
        retrofitAsOnThePhone();
        // ButterKnife's click debounce is lifted by a task on the main looper; Robolectric drops the
        // tasks that a test leaves there, which would leave every later ButterKnife click ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        return server;
    }

    /**
     * The phone's clock is set to a zone where it is midday now, so that the app's "today" and
     * "yesterday" (dividers, the splash's first run of the day) and the dates that the tests build
     * from now stay on their days whenever the tests run. The app reads the real time in the
     * default zone; Robolectric puts the JVM's zone back after each test.
     */
    private static void middayZone() {
        // Example: at 15:00 UTC the offset is -3 and local time is 12:00. At 00:00 it is +12, and
        // at 23:00 it is -11.
        int offset = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour(); // -11 .. +12 hours
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    /**
     * The phone's VM names itself "Dalvik", and Retrofit reads that once to hand its callbacks to
     * the main thread, where the app's callbacks touch views; this JVM does not, so only Retrofit's
     * platform is made while the name reads so.
     */
    private static void retrofitAsOnThePhone() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initializing the class runs Retrofit's static set-up, which reads the VM name while
            // it says Dalvik.
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // The real name is restored even when loading fails, so later code sees the JVM's own
            // value.
            System.setProperty("java.vm.name", vmName);
        }
    }

    /** The seeded teacher, logged in the way the page's login stores him: uid, then member_get. */
    public static Member logIn(Context context) {
        MemberMgr.getInstance(context).setMemberUid(MEMBER_UID);
        // A one-slot array holds the callback's member, since a lambda can only capture
        // effectively final locals.
        Member[] fetched = new Member[1];
        TApi.requestMemberData(context, (success, member) -> fetched[0] = member);
        // If the callback delivers null, the condition never holds and the wait ends in a timeout.
        waitFor(() -> fetched[0] != null);
        MemberMgr.getInstance(context).setMember(fetched[0]);
        return fetched[0];
    }

    /**
     * How long a wait may take: a hang guard, not a speed check. The longest waits (a JVM's first
     * overlay service or request: class loading, first layouts) take about 3 s on an idle machine;
     * a loaded 2-core CI machine running other builds takes several times that.
     */
    public static final int WAIT_SECONDS = 30;

    /** Runs the main looper until the condition holds (network answers arrive on it), at most WAIT_SECONDS. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed once, so the condition's own time counts toward WAIT_SECONDS.
        long end = System.currentTimeMillis() + WAIT_SECONDS * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the tasks posted to the main looper. The short sleep then gives background
            // threads time to post answers before the next check.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
