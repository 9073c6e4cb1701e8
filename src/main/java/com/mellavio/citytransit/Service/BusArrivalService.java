/*
 * Tracks one trip at one stop in a started service and alerts the user before it departs. onStart
 * reads the route, stop, trip and reminder settings from the intent, optionally prepares speech,
 * and arms a timer that stops the service after a set number of minutes; it then starts tracking
 * and holds a partial CPU wake lock. Tracking polls a PredictionTask every 20 seconds. A result
 * for the tracked trip either refreshes an ongoing foreground notification, speaking the minutes
 * when they change, or, once the wait reaches the reminder threshold, posts an alarm notification,
 * wakes the screen and releases the held resources.
 */
package com.mellavio.citytransit.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BusArrivalService extends Service {

    private Timer timer;

    private PredictionTask.PredictionCallback callback;
    /**
     * Non-null while a prediction request is in flight; the callback and onCancel set it back to
     * null so the next poll can start another.
     */
    private PredictionTask loader;

    String agency;
    String route;
    String towards;
    String trip;

    String tag;
    int remindBefore;
    /**
     * Minutes value last spoken aloud, so speech repeats only when the countdown changes.
     */
    int lastSpokenMinutes;

    String stopId;

    int mode;
    private TextToSpeech tts;
    // 10 means the ringer mode was never changed by this service
    int ringerMode = 10;
    int source;
    int endServiceAfter;

    private PowerManager.WakeLock cpuWakeLock;
    /**
     * One-shot timer that ends the service after endServiceAfter minutes, whether or not an alarm
     * has fired.
     */
    private Timer timerServiceEnd;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerServiceEnd != null)
            timerServiceEnd.cancel();
        releaseResources();
    }

    /**
     * Lists every predicted wait in order and brackets the one at index, which is the tracked
     * trip. For minutes 3, 8, 15 and index 1 the text is "Arriving in 3, [ 8 ], 15 minutes."
     * followed by a blank line and the direction.
     */
    private String describeArrivals(final Prediction prediction, final int index) {
        String bigText = "";
        int i = 0;
        bigText = "Arriving in ";
        for (int time : prediction.getMinutes()) {
            if (i != 0)
                bigText += ", ";
            if (i == index)
                bigText += "[ " + time + " ]";
            else
                bigText += time;
            i++;
        }
        bigText += " minutes. \n\n";
        bigText += prediction.getTowards();
        return bigText;

    }

    private void speak(String msg) {
        try {
            // QUEUE_FLUSH drops any speech still queued, so only the latest minutes are heard;
            // nothing is spoken when voice was off and tts is null.
            if (tts != null)
                //noinspection deprecation
                tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e1) {
        }
    }

    /**
     * Builds either the alarm notification (alarm true) or the ongoing countdown notification.
     * Both open MainActivity with the tracked agency, route, stop and tag, and the alarm version
     * also adds a stopService extra.
     */
    private void showNotification(boolean alarm, String msg, String displayName) {
        try {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("busArrivalService", "dfasfas");
            intent.setAction("dumme1");

            intent.putExtra("mAgency", agency);
            intent.putExtra("mRoute", route);
            intent.putExtra("mStopId", stopId);
            intent.putExtra("mTag", tag);
            if (alarm)
                intent.putExtra("stopService", "dfasfas");

            // The dismiss broadcast goes to NotificationDismiss with a killService flag and the
            // foreground notification id 501. It backs the alarm's delete action and the
            // countdown's cancel button.
            Intent intentDismiss = new Intent(this, NotificationDismiss.class);
            intentDismiss.addFlags(0);
            intentDismiss.putExtra("killService", 1);
            intentDismiss.putExtra("NOTIFICATION_ID", 501);
            intentDismiss.setAction("dumme2");


            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntent dismissIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intentDismiss, 0);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo_notification)
                    .setContentIntent(pendingIntent);

            if (UiUtils.isAfterKitKat())
                builder.setColor(getResources().getColor(R.color.colorPrimary));
            else
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

            builder.setContentText(msg);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));


            // The alarm uses its own id, 502, and is not ongoing, so it stays up after
            // stopForeground(true) removes foreground notification 501. The service then drops its
            // resources, which ends polling.
            if (alarm) {

                builder.setContentTitle(getString(R.string.time_to_go));

                //noinspection deprecation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    builder.setPriority(Notification.PRIORITY_HIGH);

                builder.setDefaults(Notification.DEFAULT_VIBRATE);
                builder.setSound(Uri.parse(Prefs.getString(this, Prefs.PrefKey.ALARM_TONE)));

                builder.setDeleteIntent(dismissIntent);
                builder.setOngoing(false);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(502, builder.build());
                wakeScreen();
                stopForeground(true);
            } else {
                builder.setContentTitle(displayName);
                builder.setAutoCancel(true);
                builder.setOngoing(true);
                if (UiUtils.isAfterKitKat())
                    builder.addAction(R.drawable.ic_close_black_24dp, getString(R.string.cancel), dismissIntent);
                else
                    builder.addAction(R.drawable.ic_close_white_24dp, getString(R.string.cancel), dismissIntent);
            }

            // The countdown notification is reposted through startForeground with the same id,
            // 501, on every poll, so it is updated in place rather than duplicated.
            if (!alarm)
                startForeground(501, builder.build());

            if (alarm)
                releaseResources();

        } catch (Exception e) {
        }
    }


    /**
     * Builds the alarm text with clock times computed as now plus each wait. For minutes 5, 12, 20
     * and index 0 it reads "... leaves in 5 min at T1*." and then "Following departures at T2* and
     * T3*."; entries before index are left out.
     */
    private String buildDepartureText(final Prediction pred, int index) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, pred.getMinutes().get(index));

        String time;
        String departureText = pred.getDisplayName() + ": " + pred.getTowards() + " leaves in " + pred.getMinutes().get(index) + " min at " + format.format(calendar.getTime()) + "*.";

        // The follow-up sentence is added only when later departures exist. The last one ends with
        // a period, and the others are joined by "and".
        if (pred.getMinutes().size() > index + 1) {
            departureText += "\nFollowing departures at ";
            for (int k = index + 1; k < pred.getMinutes().size(); k++) {
                calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, pred.getMinutes().get(k));
                time = format.format(calendar.getTime());
                departureText += time + "*";

                if (k == pred.getMinutes().size() - 1)
                    departureText += ".";
                else
                    departureText += " and ";
            }
        }
        return departureText;
    }

    private void startPolling() {

        try {
            // Only one timer is created. It runs the first fetch at once and then every 20,000 ms
            // on its own background thread.
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        fetchPredictions();
                    }
                }, 0, 20000);
            }
        } catch (Exception e) {
        }
    }

    private void fetchPredictions() {

        try {

            // Without a network the tick is skipped silently, and the next tick retries 20 seconds
            // later.
            if (!UiUtils.isNetworkAvailable(this)) {
                return;
            }

            // Only one request runs at a time; ticks that fire while a request is still out do
            // nothing.
            if (loader == null) {
                loader = new PredictionTask(callback, stopId, agency, route, tag, source, mode);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            loader = null;
        }
    }


    /**
     * Puts back the wake lock and ringer state first, then stops the polling timer and the speech
     * engine, and clears the request and tracking fields.
     */
    private void releaseResources() {
        try {
            releaseWakeLock();
            restoreRingerMode();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
            loader = null;
            callback = null;
            agency = null;
            timer = null;
            route = null;
            stopId = null;
        } catch (Exception e) {
        }
    }

    private void acquireWakeLock() {
        try {
            if (cpuWakeLock == null)
                cpuWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            if (!cpuWakeLock.isHeld())
                cpuWakeLock.acquire();
        } catch (Exception e) {
        }
    }

    private void releaseWakeLock() {
        try {
            if (cpuWakeLock != null && cpuWakeLock.isHeld())
                cpuWakeLock.release();
        } catch (Exception e) {
        }

    }

    /**
     * Turns the screen on for up to 5 seconds when it is off, using a timed full wake lock that
     * also wakes the device. It then lets go of the CPU lock, since the alarm ends tracking.
     */
    private void wakeScreen() {
        try {
            PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
            if (!pm.isScreenOn()) {
                PowerManager.WakeLock wl = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(5000);
            }
            releaseWakeLock();
        } catch (Exception e) {
        }
    }

    private void setVibrateMode() {
        try {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The previous mode is saved first so restoreRingerMode can put it back when the
            // service is released; a later start keeps the mode saved before it.
            if (ringerMode == 10)
                ringerMode = audio.getRingerMode();
            // Normal ringer mode and a music-stream volume of 20, the stream text-to-speech plays
            // on by default, make the spoken minutes audible.
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        } catch (Exception e) {
        }
    }

    private void restoreRingerMode() {
        try {
            // Only a mode saved by setVibrateMode is put back, and resetting to 10 keeps a second
            // release from applying it again.
            if (ringerMode != 10)
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
            ringerMode = 10;
        } catch (Exception e) {
        }
    }

    private void initSpeech() {
        try {
            setVibrateMode();

            // An earlier engine is shut down before a new one replaces it. The language is set to
            // US English only when initialization does not report an error.
            if (tts != null)
                tts.shutdown();
            tts = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status != TextToSpeech.ERROR)
                                tts.setLanguage(Locale.US);
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try {

            // Missing extras fall back to null strings, 0 for the reminder, source and duration,
            // and 3 for the mode. A missing trip becomes an empty string, which then matches only
            // an empty trip id.
            agency = intent.getStringExtra("mAgency");
            trip = intent.getStringExtra("mTrip");
            if (trip == null)
                trip = "";

            route = intent.getStringExtra("mRoute");
            stopId = intent.getStringExtra("mStopId");
            tag = intent.getStringExtra("mTag");
            towards = intent.getStringExtra("mTowards");
            remindBefore = intent.getIntExtra("mRemindBefore", 0);

            source = intent.getIntExtra("mSource", 0);
            mode = intent.getIntExtra("mMode", 3);
            endServiceAfter = intent.getIntExtra("mEndServiceAfter", 0);

            boolean voice = intent.getBooleanExtra("mVoice", false);
            if (voice)
                initSpeech();

            // The hard stop fires after endServiceAfter minutes, e.g. 30 gives 1,800,000 ms; a
            // value of 0 makes the service stop almost at once. A new start replaces the timer of
            // the one before.
            if (timerServiceEnd != null)
                timerServiceEnd.cancel();
            timerServiceEnd = new Timer();
            timerServiceEnd.schedule(new TimerTask() {
                @Override
                public void run() {
                    releaseWakeLock();
                    stopSelf();
                }
            }, endServiceAfter * 60 * 1000);

            // Tracking starts before the wake lock is taken, and any exception during setup
            // releases the lock and stops the service.
            startTracking();
            acquireWakeLock();

        } catch (Exception e) {
            releaseWakeLock();
            stopSelf();
        }

    }

    public void startTracking() {

        try {
            callback = new PredictionTask.PredictionCallback() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onPredictionsLoaded(List<Prediction> predictions) {

                    try {

                        loader = null;

                        // Only the first prediction on the tracked route and direction is
                        // examined, because the loop breaks after it. The trip's position in
                        // getTrips() is the index used into getMinutes().
                        for (Prediction prediction : predictions) {
                            if (prediction.getRoute() == null)
                                continue;
                            if (
                                    prediction.getRoute().equals(route)
                                            && prediction.getTowards().equals(towards)
                                    ) {
                                if (prediction.getMinutes() == null || prediction.getTrips() == null)
                                    continue;
                                int index = 0;
                                for (String tripId : prediction.getTrips()) {
                                    if (tripId.equals(trip)) {

                                        int minutes = prediction.getMinutes().get(index);
                                        // Reaching the reminder threshold raises the alarm; for
                                        // example, with remindBefore 5 and 4 minutes left it
                                        // fires. Otherwise the ongoing notification is refreshed
                                        // and the new minutes are spoken once.
                                        if (minutes <= remindBefore) {
                                            showNotification(true, buildDepartureText(prediction, index), prediction.getDisplayName());
                                        } else {
                                            if (lastSpokenMinutes != minutes) {
                                                speak("  " + minutes + " minutes");
                                                lastSpokenMinutes = minutes;
                                            }
                                            showNotification(false, describeArrivals(prediction, index), prediction.getDisplayName());
                                        }
                                    }
                                    index++;
                                }
                                break;
                            }
                        }

                    } catch (Exception e1) {
                    } finally {
                        loader = null;
                    }
                }

                @Override
                public void onCancel() {
                    // Clearing the loader lets the next 20-second tick start a new request.
                    loader = null;
                }
            };
            startPolling();
        } catch (Exception e) {
        }


    }

}
