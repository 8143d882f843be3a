/*
 * Base dialog that observes its own lifecycle from onCreate, so the annotated methods run on
 * lifecycle events. On ON_DESTROY it clears mDisposables, which subclasses fill, and
 * onFragmentStarted is an empty hook for ON_START.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

open class BaseDialogFragment : DialogFragment(), LifecycleObserver {

    protected var mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open protected fun onFragmentDestroyed() {
        // clear() disposes the added subscriptions but leaves the composite usable; an empty
        // composite is skipped.
        if (mDisposables.size() > 0 && !mDisposables.isDisposed) {
            mDisposables.clear()
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open protected fun onFragmentStarted() {
    }
}
