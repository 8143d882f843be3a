/*
 * Lists recently played songs in a vertical RecyclerView. The list first gets an adapter over an
 * empty list. The fragment-scoped RecentSongsViewModel is then observed with the view lifecycle,
 * and each emission replaces the adapter with a new one built from the delivered list.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prinorel.core.R
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.models.view_models.RecentSongsViewModel
import com.prinorel.core.ui.adapters.RecentSongsAdapter

class RecentSongsFragment : BaseMenuFragment() {

    private lateinit var songsViewModel: RecentSongsViewModel

    companion object {
        fun newInstance(): RecentSongsFragment {
            return RecentSongsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_recent_songs,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //RV
        val songListRcv = requireView().findViewById<RecyclerView>(R.id.song_list_rcv)
        // The adapter's contents do not change the RecyclerView's own size, which lets it skip
        // relayout of itself when items change.
        songListRcv.setHasFixedSize(true)
        songListRcv.layoutManager = LinearLayoutManager(songListRcv.context)
        requireView().findViewById<RecyclerView>(R.id.song_list_rcv).adapter = RecentSongsAdapter(context, emptyList())



        // Get a new or existing ViewModel from the ViewModelProvider.
        songsViewModel = ViewModelProvider(this).get(RecentSongsViewModel::class.java)

        // Create the observer which updates the UI.
        val recentSongsObserver = object : Observer<List<RecentSong>?> {
            // Each emission builds a fresh adapter, so the whole list is rebound; a null list is
            // passed to the adapter unchanged.
            override fun onChanged(songs: List<RecentSong>?) {
                // Update UI
                requireView().findViewById<RecyclerView>(R.id.song_list_rcv).adapter = RecentSongsAdapter(context, songs)
            }

        }

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and the observer
        // does not reach a destroyed view.
        songsViewModel.recentSongs.observe(viewLifecycleOwner, recentSongsObserver)
    }
}
