/*
 * Base fragment that registers itself as an observer of its own lifecycle in onCreate. Subclasses
 * add Rx subscriptions to disposables, which are cleared on ON_DESTROY, and can override the empty
 * start, stop, pause and resume hooks.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), LifecycleObserver {

    protected var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected open fun onFragmentDestroyed() {
        // clear() rather than dispose(), so later additions to the same composite still work.
        if (disposables.size() > 0 && !disposables.isDisposed) {
            disposables.clear()
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected open fun onFragmentStarted() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected open fun onFragmentStopped() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected open fun onFragmentPaused() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected open fun onFragmentResumed() { }
}
