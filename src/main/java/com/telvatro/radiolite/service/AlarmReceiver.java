/*
 * Schedules a single wake-up alarm that starts radio playback of a chosen station, and handles it
 * when it fires. setAlarm stores the alarm time and the station (as JSON) in default shared
 * preferences, then registers an alarm-clock alarm whose broadcast returns to onReceive. onReceive
 * cancels the alarm, reads the stored station back and starts RadioService with ACTION_PLAY.
 * isAlarmExists reports whether the broadcast PendingIntent is still registered, while
 * getAlarmTime and getAlarmStation read the stored values, which cancelAlarm leaves in place.
 */
package com.telvatro.radiolite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.RadioServiceUtil;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * BroadcastReceiver for Alarm
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String PREFERENCE_KEY_ALARM_TIME = "preference_key_alarm_time";
    private static final String PREFERENCE_KEY_ALARM_STATION = "preference_key_alarm_station";
    private static final int ALARM_REQUEST_CODE = 4958;
    /**
     * getAlarmPendingIntent, isAlarmExists and onReceive must all use this same action with this
     * receiver class and ALARM_REQUEST_CODE, or the PendingIntents will not match.
     */
    public static final String ACTION_ALARM = "com.telvatro.radiolite.ALARM_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the alarm action is handled; a null intent or any other action is ignored.
        if (intent != null && ACTION_ALARM.equals(intent.getAction())) {
            // cancel alarm first
            cancelAlarm(context);

            // The PendingIntent is already cancelled at this point, so isAlarmExists returns false
            // once the alarm has fired. The station is still read from preferences, because
            // cancelling does not clear them.
            Station stationToPlay = getAlarmStation(context);
            // Playback starts only when a station was stored and it has a non-empty code;
            // otherwise the alarm ends silently.
            if (stationToPlay != null && !TextUtils.isEmpty(stationToPlay.getCode())) {
                StationManager.getInstance().setTemporaryPlayableSelected(stationToPlay);
                Intent radioServiceIntent = new Intent(context, RadioService.class);
                radioServiceIntent.setAction(RadioService.ACTION_PLAY);
                // startForegroundService is used because the receiver can run with no app screen
                // showing. The station to play was handed to StationManager just above.
                ContextCompat.startForegroundService(context, radioServiceIntent);
            }
        }
    }

    /**
     * Set an alarm
     *
     * @param context activity context
     */
    public static void setAlarm(Context context, Station station, Calendar alarmTime) {
        // first save the alarm information into preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Time and station are written in two separate apply calls. The station is stored as Gson
        // JSON so that getAlarmStation can rebuild it.
        pref.edit().putLong(PREFERENCE_KEY_ALARM_TIME, alarmTime.getTimeInMillis()).apply();
        pref.edit().putString(PREFERENCE_KEY_ALARM_STATION, new Gson().toJson(station)).apply();

        // set the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The AlarmClockInfo carries the trigger time and the intent that opens the app's activity
        // when the user taps the system's alarm display.
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), RadioServiceUtil.getOpenActivityIntent(context));
        PendingIntent alarmPendingIntent = getAlarmPendingIntent(context);
        // getAlarmPendingIntent always uses the same request code and action, so calling setAlarm
        // again replaces the earlier alarm instead of adding a second one.
        alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntent);
    }

    /**
     * Cancel an alarm
     *
     * @param context activity context
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmPendingIntent = getAlarmPendingIntent(context);

        // cancel the alarm
        alarmManager.cancel(alarmPendingIntent);
        // Cancelling the PendingIntent itself, not just the alarm, is what makes the
        // FLAG_NO_CREATE lookup in isAlarmExists return null afterwards.
        alarmPendingIntent.cancel();


    }

    /**
     * Checks if the alarm exists
     *
     * @param context for activity
     * @return true if alarm is already set. False otherwise
     */
    public static boolean isAlarmExists(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        // FLAG_NO_CREATE looks up an existing matching PendingIntent without creating one, and
        // returns null when none exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    public static Station getAlarmStation(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty default means no station was stored, so the method returns null rather than
        // parsing.
        String stationJson = pref.getString(PREFERENCE_KEY_ALARM_STATION, "");
        if (TextUtils.isEmpty(stationJson)) {
            return null;
        } else {
            return new Gson().fromJson(stationJson, Station.class);
        }
    }


    public static Calendar getAlarmTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long alarmTimeInMillis = pref.getLong(PREFERENCE_KEY_ALARM_TIME, 0);
        // The default of 0 means no time was ever stored. Any non-positive value is treated the
        // same way and yields null.
        if (alarmTimeInMillis <= 0) {
            return null;
        }

        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarmTimeInMillis);
        return alarmTime;
    }

    /**
     * Gets the pending intent for alarm
     *
     * @param context for activity
     * @return a pending intent
     */
    private static PendingIntent getAlarmPendingIntent(Context context) {
        Intent radioReceiverIntent = new Intent(context, AlarmReceiver.class);
        radioReceiverIntent.setAction(ACTION_ALARM);
        // FLAG_UPDATE_CURRENT reuses the one matching PendingIntent if it exists, replacing its
        // extras, or creates it if it does not.
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, radioReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
