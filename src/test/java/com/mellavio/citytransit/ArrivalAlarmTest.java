/*
 * Robolectric tests of BusArrivalService against the stub server. They cover: an alarm chosen from
 * an arrival row, the ongoing notification (id 501) becoming the alarm notification (id 502) once
 * the trip is within the chosen minutes, a second start replacing the end time of the first, and a
 * trip absent from the predictions. tracking and track build the same start intent that a row
 * produces. The tests share the application's notification manager. Waits.until polls while queued
 * work runs, because predictions arrive asynchronously.
 */
package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.PredictionActivity;
import com.mellavio.citytransit.Service.BusArrivalService;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ArrivalAlarmTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Every test here reads predictions from the stub server, so the server must be up before
        // the first test of the class.
        StubServerProcess.ensureStarted();
    }

    private static ShadowNotificationManager notifications() {
        // The shadow of the application's NotificationManager, through which the tests look up
        // posted notifications by id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification n) {
        // Throws NullPointerException if the notification carries no EXTRA_TEXT.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Shown minutes are those fetched, or one less if the minute turned meanwhile. */
    private static boolean soon(int fetched, String shown) {
        // For example, fetched 5 and shown "4" give passed 1, which is accepted; shown "6" gives
        // -1, which is rejected.
        int passed = fetched - Integer.parseInt(shown);
        return passed == 0 || passed == 1;
    }

    /** The server's 504 East prediction at ttc stop 1003, as PredictionTask reads it. */
    private static Prediction kingEastAt1003() {
        // The callback fills got, and Waits.until polls it. Only the first prediction of the first
        // delivery is used, so an empty list from the server makes get(0) throw.
        List<List<Prediction>> got = new ArrayList<>();
        new PredictionTask(new PredictionTask.PredictionCallback() {
            public void onCancel() {
            }

            public void onLoadStarted() {
            }

            public void onPredictionsLoaded(List<Prediction> predictions) {
                got.add(predictions);
            }
        }, "1003", "ttc", "504", "1003", 0, 0).execute();
        Waits.until(() -> !got.isEmpty());
        return got.get(0).get(0);
    }

    /** The alarm service's start for a 504 East trip at stop 1003 with the extras a row gives. */
    private static Intent tracking(String trip, int remindBefore) {
        // The extras copy those that a row click produces, as the first test asserts; mMode 0 and
        // mEndServiceAfter 60 are the same for every caller.
        return new Intent(RuntimeEnvironment.getApplication(), BusArrivalService.class)
                .putExtra("mAgency", "ttc").putExtra("mRoute", "504").putExtra("mStopId", "1003").putExtra("mTag", "1003")
                .putExtra("mTowards", "East").putExtra("mTrip", trip).putExtra("mRemindBefore", remindBefore)
                .putExtra("mMode", 0).putExtra("mEndServiceAfter", 60);
    }

    private static ServiceController<BusArrivalService> track(String trip, int remindBefore) {
        // Creates the service and delivers one start command with startId 1, so it begins polling
        // as a system start would.
        return Robolectric.buildService(BusArrivalService.class, tracking(trip, remindBefore)).create().startCommand(0, 1);
    }

    @Test
    public void alarmSetFromAnArrivalRowNotifiesUntilCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PredictionActivity activity = ArrivalsTest.openStop();
        View row = ((RecyclerView) activity.findViewById(R.id.listPredictions)).getChildAt(0);
        // "1 minute", but "2 minutes" when the next trip is 2 away: a minute may pass before the first poll
        int choice = ((TextView) row.findViewById(R.id.txtMinute)).getText().toString().equals("2") ? 1 : 0;
        // Opens the remind-before choices; list position choice becomes mRemindBefore choice + 1,
        // as asserted below.
        row.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's ListView has no child rows until it is laid out, so the click below needs
        // this pass.
        Fixtures.layout(choices);
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        Intent start;
        // Other services may start first, so started intents are drained until one targets
        // BusArrivalService. An intent with no component compares as null. If the queue runs out,
        // start is null and the loop condition throws.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!BusArrivalService.class.getName().equals(start.getComponent() == null ? null : start.getComponent().getClassName()));
        assertEquals("504|East|1003|" + (choice + 1), start.getStringExtra("mRoute") + "|" + start.getStringExtra("mTowards")
                + "|" + start.getStringExtra("mStopId") + "|" + start.getIntExtra("mRemindBefore", 0));

        ServiceController<BusArrivalService> service = Robolectric.buildService(BusArrivalService.class, start).create().startCommand(0, 1);
        // The first poll runs asynchronously, so the ongoing notification appears only after
        // polling.
        Waits.until(() -> notifications().getNotification(501) != null);
        Notification ongoing = notifications().getNotification(501);
        assertEquals("504 King", ongoing.extras.getString(Notification.EXTRA_TITLE));
        // For example, "Arriving in 3, [ 12 ], 21 minutes. \n\nEast" matches: the tracked trip's
        // minutes are bracketed among the others.
        assertTrue(text(ongoing), text(ongoing).matches("Arriving in [\\d, ]*\\[ \\d+ \\][\\d, ]* minutes\\. \n\nEast"));

        // Sending the first action's PendingIntent must stop the service and clear every
        // notification; the always-true wait only lets the looper run.
        ongoing.actions[0].actionIntent.send();
        Waits.until(() -> true);
        assertEquals(BusArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notifications().size());

        // The saved content intent reopens MainActivity, which must forward to PredictionActivity
        // with the same stop and agency.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(ongoing.contentIntent).getSavedIntent()).setup().get();
        Intent arrivals = shadowOf(main).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), arrivals.getComponent().getClassName());
        assertEquals("504 1003 1003 ttc", arrivals.getStringExtra("mRoute") + " " + arrivals.getStringExtra("mStopId")
                + " " + arrivals.getStringExtra("mTag") + " " + arrivals.getStringExtra("mAgency"));
        service.destroy();
    }

    @Test
    public void alarmRaisedOnceTheTripIsWithinTheChosenMinutes() {
        // Reads the live prediction first so the tracked trip and its minutes match what the
        // service fetches.
        Prediction next = kingEastAt1003();
        String trip = next.getTrips().get(1);
        int minutes = next.getMinutes().get(1);

        // With remindBefore two less than the minutes left, for example 12 minutes and 10, the
        // alarm is not yet due: 501 must show and 502 must not.
        ServiceController<BusArrivalService> far = track(trip, minutes - 2);
        Waits.until(() -> notifications().getNotification(501) != null);
        String ongoing = text(notifications().getNotification(501));
        assertTrue(ongoing, ongoing.matches("Arriving in (\\[? ?\\d+ ?\\]?, ){2}\\[? ?\\d+ ?\\]? minutes\\. \n\nEast"));
        // the tracked trip's minutes are bracketed (a minute may pass, or a trip leave, before the poll)
        Matcher bracket = Pattern.compile("\\[ (\\d+) \\]").matcher(ongoing);
        // Exactly one bracket must be present, and it must be within one minute of the fetched
        // value.
        assertTrue(ongoing, bracket.find() && soon(minutes, bracket.group(1)) && !bracket.find());
        assertNull(notifications().getNotification(502));
        far.destroy();
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // With remindBefore equal to the minutes left, the first poll is already due, so 502 is
        // posted and 501 is gone.
        ServiceController<BusArrivalService> near = track(trip, minutes);
        Waits.until(() -> notifications().getNotification(502) != null);
        Notification alarm = notifications().getNotification(502);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.time_to_go), alarm.extras.getString(Notification.EXTRA_TITLE));
        // Clock times end in an asterisk; further departures are joined by " and ".
        Matcher text = Pattern.compile("504 King: East leaves in (\\d+) min at (\\d\\d:\\d\\d [AP]M)\\*\\.\nFollowing departures at (\\d\\d:\\d\\d [AP]M\\*( and )?)+\\.")
                .matcher(text(alarm));
        assertTrue(text(alarm), text.matches() && soon(minutes, text.group(1)));
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm aa");
        // The expected time is now plus the shown minutes. For example, 12 minutes at 10:05 gives
        // 10:17 AM; 10:16 AM is also accepted, since a minute may have turned after the service
        // computed it.
        long due = System.currentTimeMillis() + Integer.parseInt(text.group(1)) * 60000L;
        assertTrue(text.group(2), text.group(2).equals(clock.format(new Date(due))) || text.group(2).equals(clock.format(new Date(due - 60000))));
        assertNull(notifications().getNotification(501));
        near.destroy();
    }

    @Test
    public void aTrackingStartedAgainEndsAtItsOwnTimeNotAtTheOneBefore() throws Exception {
        // The trip is absent from the stub predictions, so no alarm can stop the service, and only
        // its end time can.
        Intent again = tracking("504_0_19990101_0000", 60);
        // The first start ends after 1 minute. The second, with startId 2, carries
        // mEndServiceAfter 60, so after 62 seconds the service must still be running.
        ServiceController<BusArrivalService> service = Robolectric.buildService(BusArrivalService.class,
                new Intent(again).putExtra("mEndServiceAfter", 1)).create().startCommand(0, 1);
        service.withIntent(again).startCommand(0, 2);
        // the end is counted in whole minutes of the wall clock
        Thread.sleep(62000);
        Waits.until(() -> true);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void tripMissingFromThePredictionsPostsNothing() {
        // AsyncTask's shared pool counts finished tasks. A rise in that count shows that the
        // service's first poll has completed.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = executor.getCompletedTaskCount();
        ServiceController<BusArrivalService> service = track("504_0_19990101_0000", 60);
        Waits.until(() -> executor.getCompletedTaskCount() > done);
        // Lets the looper deliver the poll result before notifications are counted.
        Waits.until(() -> true);
        assertEquals(0, notifications().size());
        service.destroy();
    }
}
