package com.prinorel.core.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.norlazo.models.OnDemandItem
import com.prinorel.core.R
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.models.view_models.PodcastsViewModel
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.PodCastItem
import com.prinorel.core.ui.adapters.PodcastAdapter
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.firePodCastAction
import com.prinorel.core.utils.isPodCastPlaying
import kotlinx.android.synthetic.main.fragment_podcasts.view.*

/**
 * Shows the podcasts of one feed URL in a RecyclerView using a [PodcastAdapter],
 * with a mini player for the podcast that is playing.
 */
class PodcastFragment : BaseMenuFragment(),
        PodcastAdapter.PodCastClickedListener, PodcastMiniPlayerFragment.PodcastMiniPlayerListener {

    private var adapter: PodcastAdapter? = null
    // Null when the fragment was created without arguments; the observer then finds no entry for
    // it and the list stays empty.
    private var podcastUrl: String? = null
    private var miniPodcastPlayerFrag: PodcastMiniPlayerFragment? = null

    /**
     * Retrieve the feed URL passed to the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        podcastUrl = arguments?.getString(ARGS_OUT_PODCAST_URL)
        // A mini player restored with this fragment (after a rotation) is taken over, so its close
        // reaches this fragment and no second one is added over it.
        miniPodcastPlayerFrag = childFragmentManager.findFragmentByTag(PODCAST_MINI_FRAG) as PodcastMiniPlayerFragment?
        miniPodcastPlayerFrag?.listener = this
    }

    /**
     * Inflate the fragment layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_podcasts, container, false)
    }

    /**
     * Setting up the list view and observing the podcasts in this method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list starts empty; content arrives later through the podcasts observer.
        requireView().podcast_list_rcv.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = PodcastAdapter(this@PodcastFragment.context, listOf()).also {
                this@PodcastFragment.adapter = it
                it.clickedListener = this@PodcastFragment
            }
        }

        // Scoped to this fragment, so each PodcastFragment gets its own PodcastsViewModel
        // instance.
        val viewModel = ViewModelProvider(this).get(PodcastsViewModel::class.java)

        viewModel.podcasts.observe(viewLifecycleOwner, object : Observer<HashMap<String, PodCastItem>?>
        {
            override fun onChanged(t: HashMap<String, PodCastItem>?) {
                // The map holds every feed keyed by URL; only the entry for this fragment's feed
                // is shown, and updates for other feeds are ignored.
                t?.get(podcastUrl)?.let {
                    requireView().podcast_list_rcv.visibility = View.VISIBLE
                    // Runs before updateContent so the selection index is already set when the
                    // adapter gets the new list.
                    checkForActiveContent(it.content)
                    (requireView().podcast_list_rcv.adapter as PodcastAdapter)
                            .updateContent(it.content)

                }
            }
        })
    }

    private fun checkForActiveContent(podCasts: List<Podcast>?)
    {
        val playerState = PlayerStateService.getValue()

        if(playerState != null && isPodCastPlaying(playerState))
        {
            // Matching is by parsed Uri, not by string, so the stream URL and the player state's
            // Uri compare in the same form.
            val activeSelectionInd = podCasts?.indexOfFirst { playerState.podCastUri == Uri.parse(it.streamUrl) }
            activeSelectionInd?.let {
                (requireView().podcast_list_rcv.adapter as PodcastAdapter).currentSelectionInd = it
                // Guards the -1 from indexOfFirst, so the mini player opens only for a podcast
                // present in this feed.
                if(it >= 0 && it < podCasts!!.size){
                    showMiniPodCastPlayer(podCasts[it])
                }
            }
        }
    }

    /**
     * Callback indicating that a [Podcast] from within the recycler view was clicked.
     */
    override fun onClicked(podcast: Podcast?) {
        podcast?.let {
            // Set before the play action so the cast side already knows the podcast when playback
            // starts.
            ChromeCastPlayerService.setPodCastToCast(it)
            firePodCastAction(PlayerAction.Play,it)
            showMiniPodCastPlayer(it)
        }
    }

    private fun showMiniPodCastPlayer(podcast: Podcast) {
        // A mini player already on screen is rebound rather than replaced, so at most one is ever
        // added by this fragment.
        miniPodcastPlayerFrag?.let {
            it.bindPodcast(podcast)
            return
        }
        miniPodcastPlayerFrag = PodcastMiniPlayerFragment.newInstance(podcast)
        // The listener is a plain field, not saved in the arguments, so it has to be set on each
        // new instance.
        miniPodcastPlayerFrag?.listener = this
        childFragmentManager.beginTransaction()
                .add(R.id.podcast_list_container_rl, miniPodcastPlayerFrag!!, PODCAST_MINI_FRAG)
                .commitNow()
    }

    override fun hideMiniPlayer() {
        miniPodcastPlayerFrag?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
        // Cleared even when no mini player exists, so the next show always creates a fresh one.
        miniPodcastPlayerFrag = null
        // Clears the cast target set in onClicked once the mini player is closed.
        ChromeCastPlayerService.setPodCastToCast(null)
    }

    companion object {
        private const val PODCAST_MINI_FRAG = "PODCAST_MINI_FRAG"
        private const val ARGS_OUT_PODCAST_URL = "ARGS_OUT_PODCAST_URL"

        /**
         * Use this factory method to create a new instance of [PodcastFragment], which is used
         * to load the list of podcasts of the item's feed URL.
         */
        fun newInstance(onDemandItem: OnDemandItem): PodcastFragment {
            val fragment =
                PodcastFragment()
            fragment.arguments = Bundle().apply {
                // The feed URL is the key looked up in the podcasts map on each update.
                putString(ARGS_OUT_PODCAST_URL, onDemandItem.feedURL)
            }
            return fragment
        }
    }
}
