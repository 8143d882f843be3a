/*
 * Lists verses from BibleVersesViewModel in a RecyclerView and shares a tapped verse's image
 * together with its HTML-stripped content and title. The list starts with an empty adapter, and
 * each LiveData emission replaces it. A tap goes from onClicked to shareVerse, which needs
 * WRITE_EXTERNAL_STORAGE. When that permission is missing, the verse is held in verseToShare and
 * the permission is requested. onRequestPermissionsResult retries the share if the permission is
 * granted and shows a toast if it is not.
 */
package com.prinorel.core.ui.fragments

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.prinorel.core.R
import com.prinorel.core.models.view_models.BibleVersesViewModel
import com.prinorel.core.network.responses.bible_verse.Verse
import com.prinorel.core.ui.adapters.BibleVerseAdapter
import com.prinorel.core.utils.isPermissionGranted
import com.prinorel.core.utils.shareImage
import com.prinorel.core.utils.stripHtml
import kotlinx.android.synthetic.main.fragment_bible_verses.view.*
import java.lang.ref.WeakReference

class BibleVersesFragment : BaseMenuFragment(), BibleVerseAdapter.VerseClickedListener {

    /**
     * Holds the verse that is waiting for the permission result; a later tap overwrites it.
     */
    private var verseToShare: Verse? = null
    private lateinit var versesViewModel: BibleVersesViewModel

    /**
     * WRITE_EXTERNAL is the request code sent with the permission request and matched in
     * onRequestPermissionsResult.
     */
    companion object {

        // Permissions
        val WRITE_EXTERNAL = 100

        fun newInstance(): BibleVersesFragment {
            return BibleVersesFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bible_verses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().bible_verses_list_rcv.setHasFixedSize(true)

        requireView().bible_verses_list_rcv.layoutManager = LinearLayoutManager(requireView().bible_verses_list_rcv.context)
        // Gives the list an empty adapter until the view model emits.
        requireView().bible_verses_list_rcv.adapter = BibleVerseAdapter(context, listOf())

        // Scoped to this fragment, so the view model and its verses outlive a recreated view.
        versesViewModel = ViewModelProvider(this).get(BibleVersesViewModel::class.java)

        versesViewModel.bibleVerses.observe(viewLifecycleOwner, {
            // Each item height is set to two thirds of the list's measured height, e.g. a 900px
            // list gives 594px items; posting waits for the list's layout, as verses the view model
            // already holds (after a rotation) come before it.
            view.post {
                view.bible_verses_list_rcv.adapter = BibleVerseAdapter(context, it.verses, (view.bible_verses_list_rcv.measuredHeight.toDouble() * 0.66).toInt()).apply {
                    // Each emission builds a new adapter, so the click listener has to be attached
                    // again every time.
                    clickedListener = this@BibleVersesFragment
                }
                view.bible_verses_list_rcv.visibility = View.VISIBLE
            }
        })
    }

    override fun onClicked(verse: Verse?) {
        shareVerse(verse)
    }

    /**
     * The permission check runs first; after that, a null verse or a verse with no image shares
     * nothing.
     */
    private fun shareVerse(verse: Verse?) {
        if (checkIfPermissionGranted()) {
            verse?.let {
                verse.image?.let {
                    shareImage(WeakReference(context), it.src, stripHtml(verse.content), stripHtml(verse.title))
                }
            }
        } else {
            verseToShare = verse
        }
    }

    /**
     * Returns true only when an activity is attached and the permission is held. If an activity is
     * attached but the permission is missing, it starts a request and returns false. With no
     * activity it returns false without a request.
     */
    private fun checkIfPermissionGranted(): Boolean {
        activity?.let {
            val perm = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (isPermissionGranted(it, perm))
                return true

            requestPermissions(arrayOf(perm), WRITE_EXTERNAL)
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == WRITE_EXTERNAL) {
            // An empty grantResults means the request was interrupted, and that is treated as a
            // denial; on a grant, the held verse goes through shareVerse again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                shareVerse(verseToShare)
            else
                Toast.makeText(activity, "You need to grant permissions to share verses.", Toast.LENGTH_SHORT).show()
        }
    }
}
