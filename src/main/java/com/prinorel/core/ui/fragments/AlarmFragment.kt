/*
 * Shows the current time as a 12-hour digit clock and lets the user set or cancel an alarm with a
 * time picker. The alarm state (ALARM_SET, HOUR, MIN) lives in SharedPrefsHelper, so onViewCreated
 * can restore the button text and the locked picker. setAlarmClicked switches between the set and
 * cancelled states, keeping isAlarmSet, the views and the prefs in step. A 5-second interval in
 * the inherited disposables redraws the clock and is cleared in onDestroyView, because updateClock
 * calls requireView. updateClock also replaces the shared calendar, which the cancel branch reads.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.services.AlarmReceiver
import com.prinorel.core.utils.SharedPrefsHelper
import com.prinorel.core.utils.getDrawableWithTint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_alarm.view.*
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * A simple [Fragment] subclass.
 */
class AlarmFragment : BaseMenuFragment() {

    /**
     * Mirrors the ALARM_SET pref: it is loaded in onViewCreated and changed together with the pref
     * in setAlarmClicked.
     */
    private var isAlarmSet: Boolean = false
    /**
     * Each updateClock replaces this, so after the first refresh it holds the time of the latest
     * one, up to 5 seconds old.
     */
    private var calendar = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alarm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getDrawableWithTint(R.drawable.set_alarm_button_bg, AppColorHelper.getPrimaryColor())?.let {
            requireView().btnSet.background  = it
        }

        isAlarmSet = SharedPrefsHelper.getBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET)

        // With no saved alarm, the picker starts at this calendar's hour (0–23) and minute.
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        var min = calendar.get(Calendar.MINUTE)

        // Draws the clock right away, because the interval below first fires only after 5 seconds.
        updateClock()

        // A saved alarm overrides the current time, and the picker stays locked until the alarm is
        // cancelled.
        if (isAlarmSet) {
            hour = SharedPrefsHelper.getInt(SharedPrefsHelper.PREF_KEYS.HOUR, 0)
            min = SharedPrefsHelper.getInt(SharedPrefsHelper.PREF_KEYS.MIN, 0)
            requireView().btnSet.text = getString(R.string.Cancel_Alarm)

            requireView().timePicker.isEnabled = false
        }

        requireView().timePicker.currentHour = hour
        requireView().timePicker.currentMinute = min

        // Refresh the displayed clock every 5 seconds
        disposables.add(Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateClock()
                }
        )

        activity?.title = getString(R.string.alarm_screen_title, getString(R.string.app_name))

        requireView().btnSet.setOnClickListener {
            setAlarmClicked()
        }
    }

    override fun onDestroyView() {
        // The clock refresh needs the view; onViewCreated starts it again with the next view.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Each tap switches state: it cancels when an alarm is set, and otherwise schedules one for
     * the picker's time.
     */
    private fun setAlarmClicked() {
        if (isAlarmSet) {
            // Cancel alarm
            AlarmReceiver.cancelAlarm(context)

            requireView().btnSet.text = getString(R.string.Set_Alarm)

            requireView().timePicker.isEnabled = true

            isAlarmSet = false

            SharedPrefsHelper.setBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET, false)

            // Resets the picker to the time of the latest clock refresh.
            requireView().timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            requireView().timePicker.currentMinute = calendar.get(Calendar.MINUTE)

        } else {
            // Set alarm
            requireView().btnSet.text = resources.getString(R.string.Cancel_Alarm)

            requireView().timePicker.isEnabled = false

            isAlarmSet = true

            // The hour and minute are saved before scheduling so that onViewCreated can show them
            // again; ALARM_SET is written last.
            SharedPrefsHelper.setInt(SharedPrefsHelper.PREF_KEYS.HOUR, requireView().timePicker.currentHour)

            SharedPrefsHelper.setInt(SharedPrefsHelper.PREF_KEYS.MIN, requireView().timePicker.currentMinute)

            val hr: Int = requireView().timePicker.currentHour
            val min: Int = requireView().timePicker.currentMinute

            AlarmReceiver.setAlarm(context, hr, min)

            SharedPrefsHelper.setBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET, true)
        }
    }

    /**
     * Calendar.HOUR runs 0–11, so noon and midnight show as 0. For 9:05 PM, hour is "9" and min is
     * "5", giving H1 "", H2 "9", M1 "0", M2 "5", with AM_PM 1 showing "PM".
     */
    private fun updateClock() {
        calendar = Calendar.getInstance()
        var hour = calendar.get(Calendar.HOUR).toString()
        var min = calendar.get(Calendar.MINUTE).toString()

        requireView().tvCurAmPm.text = if (calendar.get(Calendar.AM_PM) == 0) "AM" else "PM"

        // A single-digit hour leaves the first slot blank, while a single-digit minute gets a
        // leading "0".
        requireView().tvCurH1.text = if (hour.length == 1) "" else hour.substring(0, 1)
        requireView().tvCurH2.text = if (hour.length == 1) hour else hour.substring(1, 2)
        requireView().tvCurM1.text = if (min.length == 1) "0" else min.substring(0, 1)
        requireView().tvCurM2.text = if (min.length == 1) min else min.substring(1, 2)
    }

    companion object {
        fun newInstance(): AlarmFragment {
            return AlarmFragment()
        }
    }
}
