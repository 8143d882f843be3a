package com.prinorel.core.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.prinorel.core.ui.fragments.VideoDialogFragment
import com.prinorel.core.utils.PreRollHelper
import io.reactivex.disposables.CompositeDisposable

/**
 * Base for screens that may show a pre-roll video; it watches its own lifecycle so subclasses hook
 * the open onActivity* methods instead of overriding callbacks.
 */
abstract class BaseActivity : AppCompatActivity(), LifecycleObserver,
    VideoDialogFragment.OnPreRollEventListener {

    private var videoDialogFragment: VideoDialogFragment? = null
    protected var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)
    }

    /**
     * @return true if Pre-Roll video will take over, so that you can return from your call to
     * onCreate/onResume/whatever without trying to launch a new Activity
     */
    open fun attemptPreRoll(trigger: PreRollHelper.PreRollTrigger): Boolean {
        return if (PreRollHelper.shouldLaunchPreRoll(trigger)) {
            // A non-null fragment means a pre-roll is already showing, so a second trigger reports
            // true without stacking another dialog.
            when (videoDialogFragment) {
                null -> {
                    // Showing a dialog on a finishing or destroyed activity is not allowed by the
                    // fragment manager, so report false and let the caller carry on.
                    if (isFinishing || isDestroyed) {
                        false // no need for pre roll at the end of our life
                    } else {
                        val frag = VideoDialogFragment.newInstance()
                        frag.show(supportFragmentManager, "VideoDialogFragment")

                        // Kept so preRollComplete can dismiss it and so repeat calls see it as
                        // active.
                        videoDialogFragment = frag

                        true // allow for pre roll
                    }
                }
                else -> true // allow for pre roll
            }
        } else {
            false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onActivityResumed() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onActivityPaused() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onActivityDestroyed() {
        // Disposed once; a CompositeDisposable that is disposed drops any later additions, so
        // subclasses must not add after this.
        disposables.dispose()
    }

    override fun preRollComplete() {
        // State-loss tolerant dismiss because completion may arrive after onSaveInstanceState.
        videoDialogFragment?.dismissAllowingStateLoss()
        // Cleared before notifying the helper so a new attemptPreRoll can show a fresh dialog.
        videoDialogFragment = null
        PreRollHelper.preRollComplete()
    }
}
