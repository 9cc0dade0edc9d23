/*
 * Shows the list of videos for a video id passed in the fragment arguments, with native ads placed
 * among them. After the activity is created it sets the title, tracks the screen, sets up the
 * list, subscribes to the view model and then asks for videos. A non-empty result starts a request
 * for up to two native ads. When the ad loader stops loading, loadVideos merges the ads into the
 * view model's videos and hands the list to the adapter. An empty result or an error shows a
 * message instead. The fragment keeps every ad it receives and destroys them on reload and in
 * onDestroy.
 */
package com.fennelin.view.video.likers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.fennelin.R
import com.fennelin.common.Constants
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.entities.Video
import kotlinx.android.synthetic.main.fragment_video_likers.*
import timber.log.Timber
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoLikersFragment : BaseFragment() {

    private val tracking: Tracking by inject()
    private val viewModel: VideoLikersViewModel by viewModel()
    private val adapter: VideoLikersAdapter by lazy { VideoLikersAdapter() }

    /**
     * Stays 0 when there are no arguments, and getLong also returns 0 when the key is absent.
     */
    private var videoId = 0L

    private lateinit var adLoader: AdLoader
    /**
     * The fragment owns these ads and must destroy them, both before a new load and in onDestroy.
     */
    private val nativeAds: MutableList<UnifiedNativeAd> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            videoId = it.getLong(Constants.EXTRA_VIDEO_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_likers, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            (it as BaseActivity).setActionBarTitle(getString(R.string.video_likers_title))
        }
        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_video_likers))
        setupView()
        setupViewModel()
        // The request comes after setupViewModel, so the observer is already attached when results
        // arrive.
        viewModel.getVideos(videoId)
    }

    private fun setupView() {
        videosList.layoutManager = LinearLayoutManager(context)
        videosList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        videosList.adapter = adapter
    }

    private fun setupViewModel() {
        viewModel.getVideosResult.observe(this,
                success = {
                    checkVideos(it)
                },
                error = {
                    showLoadError()
                },
                loading = {
                    showProgress(it)
                }
        )
    }

    /**
     * Hiding the progress only hides the spinner; the caller decides whether the list or the
     * message is shown.
     */
    private fun showProgress(visible: Boolean) {
        if (visible) {
            loadingProgress.visible()
            videosList.gone()
            messageText.gone()
        } else {
            loadingProgress.gone()
        }
    }

    private fun showLoadError() {
        messageText.setText(R.string.fail_load_data)
        messageText.visible()
    }

    /**
     * A non-empty list is not shown yet; loadVideos later reads the videos again from the view
     * model rather than from this parameter.
     */
    private fun checkVideos(videos: List<Video>) {
        if (videos.isNotEmpty()) {
            loadNativeAds()
        } else {
            videosList.gone()
            messageText.visible()
            showProgress(false)
        }
    }

    override fun onDestroy() {
        nativeAds.forEach { it.destroy() }
        super.onDestroy()
    }

    private fun loadNativeAds() {
        // Ads from an earlier load are released before new ones come in.
        nativeAds.forEach { it.destroy() }
        nativeAds.clear()
        adLoader = AdLoader.Builder(requireContext(), getString(R.string.key_google_ads_videos_likers_native))
            .forUnifiedNativeAd {
                // This runs once per received ad, and only the callback that finds the loader idle
                // builds the list, so all ads from this request go in together.
                nativeAds.add(it)
                if (!adLoader.isLoading) {
                    loadVideos()
                }
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError?) {
                    super.onAdFailedToLoad(adError)
                    Timber.e("native load error: ${adError?.message}")
                    // A failed ad still leads to the videos being shown, with whatever ads
                    // arrived.
                    if (!adLoader.isLoading) {
                        loadVideos()
                    }
                }
            }).build()
        // Requests up to two ads in a single load.
        adLoader.loadAds(AdRequest.Builder().build(), 2)
    }

    private fun loadVideos() {
        // Ad callbacks can arrive after the fragment is detached, when its views and context are
        // no longer usable.
        if (!isAdded) {
            return
        }

        val videos: MutableList<Any> = mutableListOf()
        videos.addAll(viewModel.getVideosResult.success.value!!)

        if (nativeAds.size > 0) {
            // For example, with 10 videos and 2 ads, the first ad goes to index 2, making 11
            // items, and the second goes to index 7. The spacing counts the ads already inserted.
            val offset = 2 // initial offset
            val step = 5 // each next native ad shows with this step
            var position = offset

            for (i in 1..nativeAds.size) {
                // If the slot is past the end, position does not advance, so no later ad fits
                // either; with 2 videos, no ads are inserted at all.
                if (position < videos.size) {
                    videos.add(position, nativeAds[i - 1])
                    position += step
                }
            }
        }

        adapter.videos = videos
        // This is needed because the adapter's setter does not notify the RecyclerView.
        adapter.notifyDataSetChanged()
        videosList.visible()
        messageText.gone()
        showProgress(false)
    }

    companion object {

        /**
         * The id travels in the arguments bundle, which the framework restores when it recreates
         * the fragment, so onCreate can read it again.
         */
        fun newInstance(videoId: Long): VideoLikersFragment {
            return VideoLikersFragment().apply {
                arguments = Bundle().apply {
                    putLong(Constants.EXTRA_VIDEO_ID, videoId)
                }
            }
        }
    }
}
