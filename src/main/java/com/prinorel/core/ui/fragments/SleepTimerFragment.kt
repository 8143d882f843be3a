/*
 * Lets the user pick hours, minutes and seconds, then arms a sleep timer whose deadline is kept in
 * SleepTimerHelper as an absolute time in epoch milliseconds. The start/cancel button's tag holds
 * the current State, so one click listener either starts or cancels. While resumed, the fragment
 * is SleepTimerHelper's callback: update swaps the pickers for a countdown label, and
 * sleepTimerTimedOut brings back the idle layout. Pausing clears that registration. The running
 * and idle screens are set by update and reset, and each sets the button text and tag together
 * with the view visibility.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.utils.SleepTimerHelper
import com.prinorel.core.utils.getDrawableWithTint

import java.util.concurrent.TimeUnit

/**
 * Implements SleepTimerHelper.Callback so the helper can push the remaining time and the timeout
 * into this fragment while it is registered.
 */
class SleepTimerFragment : BaseMenuFragment(), SleepTimerHelper.Callback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sleep_timer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The background is replaced only when the tinted drawable resolves; otherwise the
        // layout's own background stays.
        val buttonDrawable = getDrawableWithTint(R.drawable.set_alarm_button_bg, AppColorHelper.getPrimaryColor())
        if (buttonDrawable != null) {
            view.findViewById<Button>(R.id.start_cancel_sleep_timer_btn).background = buttonDrawable
        }

        // Starts as Idle; update and reset rewrite this tag whenever the screen changes state.
        view.findViewById<Button>(R.id.start_cancel_sleep_timer_btn).tag = State.Idle
        view.findViewById<Button>(R.id.start_cancel_sleep_timer_btn).setOnClickListener {
            // A tag other than Idle or Running makes the click do nothing.
            val state = it.tag
            if (state == State.Idle) {
                startSleepTimer()
            } else if (state == State.Running) {
                cancel()
            }
        }

        view.findViewById<NumberPicker>(R.id.hour_picker).minValue = 0
        view.findViewById<NumberPicker>(R.id.hour_picker).maxValue = 10
        // Each change reformats the label from all three pickers, not only the one that moved.
        view.findViewById<NumberPicker>(R.id.hour_picker).setOnValueChangedListener {
            _: NumberPicker?, _: Int, _: Int -> updateCountdownLabel()
        }
        view.findViewById<NumberPicker>(R.id.min_picker).minValue = 0
        view.findViewById<NumberPicker>(R.id.min_picker).maxValue = 60
        view.findViewById<NumberPicker>(R.id.min_picker).setOnValueChangedListener {
            _: NumberPicker?, _: Int, _: Int -> updateCountdownLabel()
        }
        view.findViewById<NumberPicker>(R.id.sec_picker).minValue = 0
        view.findViewById<NumberPicker>(R.id.sec_picker).maxValue = 60
        view.findViewById<NumberPicker>(R.id.sec_picker).setOnValueChangedListener {
            _: NumberPicker?, _: Int, _: Int -> updateCountdownLabel()
        }
    }

    /**
     * Zero-pads each field, so pickers at 2, 5 and 9 give "02:05:09".
     */
    private fun updateCountdownLabel() {
        requireView().findViewById<TextView>(R.id.sleep_countdown_tv)?.let {
            val hours = requireView().findViewById<NumberPicker>(R.id.hour_picker).value
            val minutes = requireView().findViewById<NumberPicker>(R.id.min_picker).value
            val seconds = requireView().findViewById<NumberPicker>(R.id.sec_picker).value
            it.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    override fun onFragmentResumed() {
        // Registration lasts only until onFragmentPaused, so updates arrive only while this
        // fragment is resumed.
        SleepTimerHelper.callback = this
        // A positive deadline means a timer is armed, perhaps from an earlier visit, so the
        // countdown is shown at once rather than on the next callback.
        if (SleepTimerHelper.sleepTimeoutMillis > 0) {
            update(SleepTimerHelper.sleepTimeoutMillis - System.currentTimeMillis())
        }
    }

    override fun onFragmentPaused() {
        SleepTimerHelper.callback = null
    }

    private fun startSleepTimer() {
        val hours = requireView().findViewById<NumberPicker>(R.id.hour_picker).value
        // Sums all three pickers in milliseconds, e.g. 1 h 30 min 0 s gives 3,600,000 + 1,800,000
        // = 5,400,000.
        var timeRemaining = TimeUnit.HOURS.toMillis(hours.toLong())

        val minutes = requireView().findViewById<NumberPicker>(R.id.min_picker).value
        timeRemaining += TimeUnit.MINUTES.toMillis(minutes.toLong())

        val seconds = requireView().findViewById<NumberPicker>(R.id.sec_picker).value
        timeRemaining += TimeUnit.SECONDS.toMillis(seconds.toLong())

        // With every picker at zero, only a toast is shown and no deadline is stored.
        if (timeRemaining == 0L) {
            Toast.makeText(context, R.string.pick_a_time, Toast.LENGTH_SHORT).show()
            return
        }

        // Stored as a deadline rather than a duration, so the remaining time can be recomputed
        // later from the clock, as onFragmentResumed does.
        SleepTimerHelper.sleepTimeoutMillis = System.currentTimeMillis() + timeRemaining

        // The UI is not switched here; it changes to the countdown only when update is called
        // back.
        SleepTimerHelper.initSleepTimerRunnable()
    }

    override fun update(timeRemaining: Long) {
        // Values above 12 hours (43,200,000 ms) leave the UI untouched.
        if (timeRemaining > TimeUnit.HOURS.toMillis(12)) {
            // Ignore values beyond the range the pickers allow
            return
        }

        requireView().findViewById<LinearLayout>(R.id.time_picker_rl).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.sleep_countdown_tv).visibility = View.VISIBLE

        requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn).text = getString(R.string.cancel)
        requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn).tag = State.Running

        // Splits milliseconds into h:m:s by subtracting whole units. For example, 3,725,000 ms
        // gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "01:02:05".
        requireView().findViewById<TextView>(R.id.sleep_countdown_tv)?.text = String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(timeRemaining),
            TimeUnit.MILLISECONDS.toMinutes(timeRemaining)
                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeRemaining)),
            TimeUnit.MILLISECONDS.toSeconds(timeRemaining)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeRemaining))
        )
    }

    override fun sleepTimerTimedOut() {
        // The UI is reset before the helper is cancelled; cancel() below uses the reverse order.
        reset()
        SleepTimerHelper.cancel()
    }

    private fun cancel() {
        SleepTimerHelper.cancel()

        reset()
    }

    /**
     * Returns to the idle screen: button labelled start with an Idle tag, pickers visible and at
     * zero, countdown hidden.
     */
    private fun reset() {
        // Reset UI
        requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn).text = getString(R.string.start)
        requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn).tag = State.Idle

        requireView().findViewById<LinearLayout>(R.id.time_picker_rl).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.sleep_countdown_tv).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.sleep_countdown_tv)?.text = "00:00"

        requireView().findViewById<NumberPicker>(R.id.hour_picker).value = 0
        requireView().findViewById<NumberPicker>(R.id.min_picker).value = 0
        requireView().findViewById<NumberPicker>(R.id.sec_picker).value = 0
    }

    companion object {
        fun newInstance(): SleepTimerFragment {
            return SleepTimerFragment()
        }

        /**
         * Values are stored as the start/cancel button's tag, and the click listener dispatches on
         * them.
         */
        enum class State {
            Idle, Running
        }
    }
}
