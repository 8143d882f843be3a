/*
 * Lists notices from the app's Room database and opens a dialog when one is tapped. The DAO's
 * stream is read on the IO scheduler and observed on the main thread. Each emission replaces the
 * RecyclerView adapter with a new one for that list and sets this fragment as its click listener.
 * The subscription is added to the inherited disposables. Opening a notice shows its title and
 * either its extra message or its body. A web button appears only when the notice has an
 * actionable link, and the notice is marked as seen as soon as the dialog is shown.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.room.entities.Notice
import com.prinorel.core.ui.adapters.NoticesAdapter
import com.prinorel.core.utils.launchExternalWebPage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class NoticesFragment() : BaseMenuFragment(), NoticesAdapter.NoticeClickedListener {

    companion object {
        fun newInstance(): NoticesFragment =
            NoticesFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rcView = requireView().findViewById<RecyclerView>(R.id.notices_rcview)
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        rcView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(rcView.context)
        rcView.layoutManager = layoutManager

        // get all notices
        SyteTorSkinsApp.appDatabase?.noticesDao()?.getAll()?.apply {
            subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<List<Notice>>() {
                    // Each emission builds a new adapter rather than updating the old one. An
                    // empty list hides the view with INVISIBLE, so it keeps its space in the
                    // layout.
                    override fun onNext(notices: List<Notice>) {
                        requireView().findViewById<RecyclerView>(R.id.notices_rcview).also { rcv ->
                            rcv.adapter = NoticesAdapter(context, notices).apply {
                                clickedListener = this@NoticesFragment
                            }

                            if (notices.isEmpty()) rcv.visibility = View.INVISIBLE
                            else rcv.visibility = View.VISIBLE
                        }
                    }

                    // On failure the list is hidden and the stream ends, so no later notices
                    // arrive.
                    override fun onError(e: Throwable) {
                        requireView().findViewById<RecyclerView>(R.id.notices_rcview).also { rcv ->
                            rcv.visibility = View.INVISIBLE
                        }

                        e.printStackTrace()
                    }

                    override fun onComplete() {}
                })
                .also { disposables.add(it) }
        }
    }

    /**
     * A null notice from the adapter is ignored.
     */
    override fun onClicked(notice: Notice?) {
        notice?.also { acceptedNotice ->
            showNoticeDialog(acceptedNotice)
        }
    }

    private fun showNoticeDialog(notice: Notice) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.NoticeAlertDialogStyle)).run {
            setTitle(notice.title)
            // Example: an empty extraMsg shows the body; any non-empty extraMsg replaces the body
            // entirely.
            setMessage(if (TextUtils.isEmpty(notice.extraMsg)) notice.body else notice.extraMsg)
            // The empty handler still dismisses the dialog, since AlertDialog buttons dismiss by
            // default.
            setNegativeButton(R.string.ok) { _, _ -> }
            // An empty or null extraActionable means no positive button, so the !! below only runs
            // when a value is present.
            if (!TextUtils.isEmpty(notice.extraActionable)) {
                setPositiveButton(R.string.view) { _, _ -> launchExternalWebPage(notice.extraActionable!!) }
            }

            create().show()
            // The notice is marked seen right after the dialog is shown, whichever button the user
            // later presses.
            Notice.setAsSeen(notice)
        }
    }

}
