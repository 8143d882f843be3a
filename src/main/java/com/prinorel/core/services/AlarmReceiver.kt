/*
 * Schedules a one-shot wake-up alarm at a given hour and minute whose broadcast starts radio
 * playback and clears the stored ALARM_SET flag. setAlarm and cancelAlarm build the same broadcast
 * PendingIntent, with request code 0 and this receiver as target, so cancelling reaches what
 * setting registered. cancelAlarm also sends a stop action tagged with this receiver's name to the
 * player.
 */
package com.prinorel.core.services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.prinorel.core.R
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.fireRadioAction
import com.prinorel.core.utils.SharedPrefsHelper

import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {
    private val CHANNEL_ID = "channel_01"

    /**
     * Runs when the alarm fires; the flag is cleared because the alarm does not repeat and a new
     * one has to be set.
     */
    override fun onReceive(context: Context, intent: Intent) {
        fireRadioAction(PlayerAction.Play)
        SharedPrefsHelper.setBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET, false)
    }

    private fun sendNotification(context: Context, messageBody: String) {
        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody)).setContentText(messageBody)
            .setAutoCancel(true)

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = context.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mNotificationManager.createNotificationChannel(mChannel)
        }
        mNotificationManager.notify(0, mBuilder.build())
    }

    companion object {
        fun setAlarm(context: Context?, hourOfDay: Int, min: Int) {
            // An hour of -1 returns without scheduling anything and without touching an alarm
            // already set.
            if (hourOfDay == -1) return

            val i = Intent(context, AlarmReceiver::class.java)
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this intent and request
            // code, so only the newest alarm stays live.
            val pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT)

            val alarmStartTime = Calendar.getInstance()
            val now = System.currentTimeMillis()
            alarmStartTime.timeInMillis = now
            alarmStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
            alarmStartTime.set(Calendar.MINUTE, min)
            // Milliseconds are not reset, so the target keeps the current millisecond within its
            // second.
            alarmStartTime.set(Calendar.SECOND, 0)

            // If it is 07:30 and the alarm is 07:00, or the time is exactly now, today's time has
            // passed and the alarm moves to 07:00 tomorrow.
            if (now >= alarmStartTime.timeInMillis) {
                alarmStartTime.add(Calendar.DAY_OF_MONTH, 1)
            }
            //setting the alarm from here
            context?.let {
                val alarmManager = it.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Uses the most exact API each platform offers: setExactAndAllowWhileIdle from M,
                // setExact from KitKat, and plain set below that, where set is already exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //will work even when the phone is in Doze mode
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        alarmStartTime.timeInMillis,
                        pi
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmStartTime.timeInMillis, pi)
                } else {
                    // The index form calls AlarmManager.set through Kotlin's operator convention.
                    alarmManager[AlarmManager.RTC_WAKEUP, alarmStartTime.timeInMillis] = pi
                }
            }
        }

        fun cancelAlarm(context: Context?) {
            val i = Intent(context, AlarmReceiver::class.java)
            // Built exactly as in setAlarm so it refers to the same broadcast; FLAG_CANCEL_CURRENT
            // also cancels the earlier PendingIntent itself.
            val pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT)
            context?.let {
                val alarmManager = it.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pi)
            }
            // Stop is sent even when context is null, so playback stops whether or not the alarm
            // was removed; apply changes Stop itself, not a copy.
            fireContentAgnosticAction(PlayerAction.Stop.apply {
                tag = "AlarmReceiver"//tags the stop action with its source
            })
        }
    }
}
