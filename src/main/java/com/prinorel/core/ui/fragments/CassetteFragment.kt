/*
 * Shows the most recent song's title and artist on a cassette face and spins the cassette reels
 * while the radio plays. Everything is wired in onViewCreated: one observer copies the first
 * recent song into the two text views, and a second observer turns the reel animation on or off
 * and blanks the text when playback is not active. A one-shot pre-draw listener then offsets both
 * text views horizontally, using the measured size of the face image. The reel animation is
 * created after both observers are registered, but LiveData only delivers once the view lifecycle
 * is started, which happens after onViewCreated returns.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerStateViewModel
import com.prinorel.core.models.view_models.RecentSongsViewModel
import com.prinorel.core.utils.isRadioPlaying

class CassetteFragment() : BaseMenuFragment() {

               /**
                * Assigned in onViewCreated and dereferenced with !! by the playback observer, so
                * it must stay assigned before that method returns.
                */
               private var mAnimRotate: RotationAnimation? = null


    companion object {
        /** Fragment class factory. */
        fun newInstance(): CassetteFragment =
            CassetteFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cassette, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up to track song metadata
        val recentSongsModel = ViewModelProvider(this).get(RecentSongsViewModel::class.java)
        // Only the first entry of the list is shown; a null or empty list leaves whatever text is
        // already displayed.
        recentSongsModel.recentSongs.observe(viewLifecycleOwner, Observer { recentSongs ->
            recentSongs?.firstOrNull()?.let { recentSong ->
                val songTitle: TextView = requireView().findViewById(R.id.song_title)
                songTitle.text = recentSong.title
                val songArtist: TextView = requireView().findViewById(R.id.song_artist)
                songArtist.text = recentSong.artist
            }
        })

        // Set up to track playback state
        val playerStateModel = ViewModelProvider(this).get(PlayerStateViewModel::class.java)
        playerStateModel.state.observe(viewLifecycleOwner, Observer { playerState ->
            playerState?.let { pstate ->
                if (isRadioPlaying(pstate)) {
                    mAnimRotate!!.setAnimationEnabled(true)
                } else {
                    // Stopping also clears both labels, so a song that arrives later only
                    // reappears once the recent songs list emits again.
                    mAnimRotate!!.setAnimationEnabled(false)
                    val songTitle: TextView = requireView().findViewById(R.id.song_title)
                    songTitle.text = ""
                    val songArtist: TextView = requireView().findViewById(R.id.song_artist)
                    songArtist.text = ""
                }
            }
        })


        // Set up cassette rotation animation
        mAnimRotate = RotationAnimation(
                requireView().findViewById<ImageView>(R.id.cassette_big),
                requireView().findViewById<ImageView>(R.id.cassette_small)
        )

        // set starting position of song title and artist name text
        val face: ImageView = requireView().findViewById(R.id.cassette_face)
        // The listener removes itself on its first call, so the offsets are computed once, after
        // measurement gives the face and text views real sizes.
        face.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                face.getViewTreeObserver().removeOnPreDrawListener(this)
                val songTitle: TextView = requireView().findViewById(R.id.song_title)
                // Worked example: a face 1000 px wide and a title 40 px tall give -335 + 20 = -315
                // px; the artist uses 0.28, giving -280 plus half its own height. The half height
                // uses integer division, so a 41 px height adds 20.
                songTitle.translationX = (-requireView().findViewById<ImageView>(R.id.cassette_face).measuredWidth * 0.335f) +
                        requireView().findViewById<TextView>(R.id.song_title).measuredHeight / 2
                val songArtist: TextView = requireView().findViewById(R.id.song_artist)
                songArtist.translationX = (-requireView().findViewById<ImageView>(R.id.cassette_face).measuredWidth * 0.28f) +
                        requireView().findViewById<TextView>(R.id.song_artist).measuredHeight / 2
                // Returning false cancels this drawing pass so the first drawn frame already has
                // the new offsets.
                return false
            }
        })
    }

}
