/*
 * Shows one video at a time from the view model's list, always taking the first element as the
 * current video, and lets the user skip it or, after opening it on YouTube, confirm a like. Button
 * listeners call into the view model, and the results come back through the streams observed in
 * setupViewModel, which show progress, render the head of the list or show an error dialog. The
 * youtubeOpened flag gates confirmation and is cleared whenever the current video leaves the list.
 * Interstitial ads are requested after runs of skips or likes, and closing an ad resets the view
 * model's counters.
 */
package com.fennelin.view.video.discover

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import com.fennelin.common.helpers.VideoHelper
import com.fennelin.view.video.interest.VideoInterestFragment
import com.fennelin.view.video.like.VideoLikeDialogFragment
import kotlin.random.Random
import kotlinx.android.synthetic.main.fragment_video_discover.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class VideoDiscoverFragment : BaseFragment() {

    private val tracking by inject<Tracking>()

    private val viewModel by viewModel<VideoDiscoverViewModel>()

    /**
     * Set by openOnYoutube and cleared after a successful skip or a confirmed like, so it always
     * refers to the current head of the list.
     */
    private var youtubeOpened = false

    /**
     * Created in setupAds from onCreate, which runs before any button listener can call
     * showInterstitialAd.
     */
    private lateinit var interstitialAd: InterstitialAd

    /**
     * Kept so onDestroyView removes the same listener instance that setupView registered; it stays
     * null until setupView runs.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupAds()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_video_discover, container, false)
    }

    /**
     * Views and observers are set up before getVideos so that the first result is rendered by the
     * observers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle()
        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_video_discover))
        setupView()
        setupViewModel()
        viewModel.getVideos()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_video_discover, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_interests) {
            openFragment(VideoInterestFragment())
        }
        // Super is always called, so its return value is used even when the interests item was
        // handled.
        return super.onOptionsItemSelected(item)
    }

    private fun setupView() {
        openYoutubeButton.paintFlags = openYoutubeButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        openYoutubeButton.setOnClickListener { openOnYoutube() }
        skipButton.setOnClickListener {
            // The upper bound is exclusive, so the threshold is 2 or 3. For example, with
            // skipsInRow at 2 and a threshold of 3 the video is skipped; with a threshold of 2 an
            // ad is requested instead and the video stays.
            val random = Random.nextInt(2, 4)
            if (viewModel.skipsInRow >= random) {
                Timber.i("Show interstitial by skips")
                showInterstitialAd()
            } else {
                viewModel.skipVideo()
            }
        }
        confirmButton.setOnClickListener {
            // Confirming requires a prior visit to YouTube for this video; otherwise a warning
            // offers to open it.
            if (youtubeOpened) {
                openSubscriptionDialog()
            } else {
                showYoutubeOpenedWarning()
            }
        }
        val fragmentManager = parentFragmentManager
        // Fragments opened from here are added on top of this one. When the back stack empties,
        // this screen is visible again, so its title is restored and the videos are reloaded to
        // reflect any interest changes. The listener is removed with the view.
        fragmentManager.addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener {
            if (fragmentManager.backStackEntryCount == 0) {
                setTitle()
                viewModel.getVideos()
            }
        }.also { backStackListener = it })
    }

    override fun onDestroyView() {
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    private fun setupViewModel() {
        // Arguments: owner, loading, success, error
        viewModel.getVideosResult
            .observe(
                this,
                {
                    showProgress(it)
                },
                {
                    loadVideo()
                },
                {
                    showGetVideosError()
                }
            )
        viewModel.skipVideoResult
            .observe(
                this,
                {
                    showProgress(it)
                },
                {
                    // The title is read from the head of the list before popVideoFromList removes
                    // it, so the event names the skipped video.
                    val params = mapOf("item_name" to viewModel.getVideosResult.success.value!!.first().title)
                    tracking.trackEvent("skip_video", params)
                    youtubeOpened = false
                    viewModel.popVideoFromList()
                },
                {
                    showSkipError()
                }
            )
    }

    private fun setTitle() {
        // The cast assumes the host activity extends BaseActivity; any other host throws
        // ClassCastException.
        if (activity != null) {
            (activity as BaseActivity).setActionBarTitle(getString(R.string.menu_discover))
        }
    }

    private fun openFragment(fragment: Fragment) {
        // The fragment is added rather than replaced, so this view stays underneath, and the back
        // stack entry lets the listener in setupView react when it is popped.
        parentFragmentManager.beginTransaction()
            .add(R.id.frameContainer, fragment, fragment.id.toString())
            .addToBackStack(null)
            .commit()
    }

    private fun showProgress(show: Boolean) {
        // Hiding the spinner does not bring back the other views; loadVideo restores them on
        // success.
        if (show) {
            loadingProgress.visible()
            videoContainer.gone()
            skipButton.gone()
            confirmButton.gone()
            messageText.gone()
        } else {
            loadingProgress.gone()
        }
    }

    private fun showGetVideosError() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.attention)
        builder.setMessage(R.string.video_discover_get_error)
        builder.setPositiveButton(R.string.ok) { dialog, which -> }
        builder.show()
    }

    private fun loadVideo() {
        // The value is only read from the success callback, where it is non-null; an empty list
        // switches to the message text.
        val videos = viewModel.getVideosResult.success.value!!
        if (videos.isEmpty()) {
            videoContainer.gone()
            skipButton.gone()
            confirmButton.gone()
            messageText.visible()
            messageText.setText(R.string.video_discover_empty)
        } else {
            videoContainer.visible()
            skipButton.visible()
            confirmButton.visible()

            // Only the head is displayed; openOnYoutube, openSubscriptionDialog and skip tracking
            // all read this same first element.
            val video = videos.first()
            Glide.with(requireContext()).load(video.imageUrl).into(videoImage)
            nameText.text = video.title
            categoryText.text = video.category.name
        }
    }

    private fun showSkipError() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.attention)
        builder.setMessage(R.string.video_discover_skip_error)
        builder.setPositiveButton(R.string.ok) { dialog, which -> }
        builder.show()
    }

    private fun openOnYoutube() {
        val video = viewModel.getVideosResult.success.value!!.first()
        VideoHelper.openOnYoutube(requireContext(), video.externalId)
        youtubeOpened = true
    }

    private fun openSubscriptionDialog() {
        val video = viewModel.getVideosResult.success.value!!.first()
        val dialog = VideoLikeDialogFragment.newInstance(video)
        dialog.listener = object : VideoLikeDialogFragment.Listener {
            override fun onConfirm() {
                youtubeOpened = false
                // The counter is incremented and the video popped before the threshold check, so
                // the like always takes effect whether or not an ad follows.
                viewModel.likesInRow++
                viewModel.popVideoFromList()

                // The threshold is 3 or 4; with likesInRow at 3 an ad is requested only if the
                // draw is 3.
                val random = Random.nextInt(3, 5)
                if (viewModel.likesInRow >= random) {
                    Timber.i("Show interstitial by likes")
                    showInterstitialAd()
                }
            }
        }
        dialog.show(parentFragmentManager, "subscriptionDialog")
    }

    private fun showYoutubeOpenedWarning() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.attention)
            .setMessage(R.string.video_discover_youtube_opened_warning)
            .setCancelable(false)
            .setPositiveButton(R.string.video_discover_open_video) { dialog, which ->
                openOnYoutube()
            }
            .setNegativeButton(R.string.cancel) { dialog, which -> }
        builder.create().show()
    }

    private fun setupAds() {
        // requireContext is valid in onCreate because the fragment is already attached.
        interstitialAd = InterstitialAd(requireContext())
        interstitialAd.adUnitId = getString(R.string.key_google_ads_discover_videos_interstitial)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Timber.d("Failed to load ad $errorCode")
                // A failed load requests another ad right away through showInterstitialAd.
                showInterstitialAd()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // The ad is shown as soon as it loads, so calling showInterstitialAd both requests
                // and displays it.
                interstitialAd.show()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // Counters are reset only when an ad closes; if no ad is ever shown, skipsInRow
                // and likesInRow keep growing and the threshold checks stay true.
                viewModel.resetCounters()
            }
        }
    }

    private fun showInterstitialAd() {
        // Each call builds a new request; display happens later in onAdLoaded.
        interstitialAd.loadAd(AdRequest.Builder().build())
    }
}
