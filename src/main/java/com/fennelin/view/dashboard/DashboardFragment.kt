/*
 * Shows the most-liked videos in a list with native ads mixed in. onActivityCreated sets up the
 * list, starts the fetch in DashboardViewModel and observes its result. A non-empty result does
 * not show the list yet: it starts an ad load, and only when the AdLoader has settled does
 * loadVideos merge the stored videos with the loaded ads and hand them to the adapter. The
 * fragment owns the ads in nativeAds and destroys them before each reload and in onDestroy.
 */
package com.fennelin.view.dashboard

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
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.visible
import com.fennelin.domain.entities.Video
import kotlinx.android.synthetic.main.fragment_dashboard.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class DashboardFragment : BaseFragment() {

    /**
     * Koin provides the view model, scoped to this fragment.
     */
    private val viewModel: DashboardViewModel by viewModel()

    private val mostLikedVideosAdapter: DashboardVideosAdapter by lazy {
        DashboardVideosAdapter()
    }

    /**
     * Holds the ads from the current load, in arrival order, which is the order they are placed in
     * the list.
     */
    private val nativeAds = mutableListOf<UnifiedNativeAd>()

    /**
     * Assigned in loadNativeAds before loadAds is called, so the ad callbacks can read isLoading.
     */
    private lateinit var adLoader: AdLoader

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as BaseActivity).setActionBarTitle(getString(R.string.menu_home))

        setupView()

        setupViewModel()
    }

    private fun setupView() {
        mostLikedVideosList.layoutManager = LinearLayoutManager(context)
        mostLikedVideosList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        mostLikedVideosList.adapter = mostLikedVideosAdapter
        mostLikedVideosList.isNestedScrollingEnabled = false

        // Starts the fetch; its result arrives through getVideosMostLikedResult, which
        // setupViewModel observes.
        viewModel.getMostLikedVideos()
    }

    private fun setupViewModel() {
        viewModel
            .getVideosMostLikedResult
            .observe(
                this,
                success = ::checkVideos,
                error = { showMostLikedVideosError() },
                loading = ::showMostLikedVideosProgress
            )
    }

    /**
     * Passing false hides only the spinner; loadVideos makes the list visible, while the error and
     * empty paths keep it hidden.
     */
    private fun showMostLikedVideosProgress(visible: Boolean) {
        if (visible) {
            loadingProgress.visible()
            mostLikedVideosList.gone()
        } else {
            loadingProgress.gone()
        }
    }

    private fun showMostLikedVideosError() {
        mostLikedVideosMessageText.setText(R.string.fail_load_data)
        mostLikedVideosMessageText.visible()
        mostLikedVideosList.gone()
    }

    /**
     * With videos, the list stays hidden until ads finish loading. With none, the no-data message
     * replaces the list and the spinner.
     */
    private fun checkVideos(videos: List<Video>) {
        if (videos.isNotEmpty()) {
            loadNativeAds()
        } else {
            mostLikedVideosList.gone()
            mostLikedVideosMessageText.setText(R.string.no_data)
            mostLikedVideosMessageText.visible()
            showMostLikedVideosProgress(false)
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
        adLoader = AdLoader.Builder(requireContext(), getString(R.string.key_google_ads_videos_most_liked_native))
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                nativeAds.add(unifiedNativeAd)

                // This callback runs once per ad. Building the list only when isLoading is false
                // means it is built once, after the whole batch has settled.
                if (!adLoader.isLoading) {
                    loadVideos()
                }
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError?) {
                    super.onAdFailedToLoad(adError)

                    Timber.e("native load error: ${adError?.message}")

                    // A failure also settles the load, so the list is still built with whatever
                    // ads arrived, possibly none.
                    if (!adLoader.isLoading) {
                        loadVideos()
                    }
                }
            }).build()

        // Requests at most two ads in one call.
        adLoader.loadAds(AdRequest.Builder().build(), 2)
    }

    private fun loadVideos() {
        // Ad callbacks can arrive after the fragment is detached; returning here keeps the views
        // from being touched then.
        if (!isAdded) return

        val list = mutableListOf<Any>()
        // This is the success value whose observer called checkVideos, which started this ad load.
        list.addAll(viewModel.getVideosMostLikedResult.success.value!!)

        // Place an ad after the second video, then after every five items
        if (nativeAds.size > 0) {
            val offset = 2
            val interval = 5
            var index = offset

            // Example with 10 videos and 2 ads: the first ad goes to index 2 (after two videos)
            // and the second to index 7, five slots later counting the first ad. Because index
            // must be below list.size, an ad is never appended at the end. With 2 videos, no ad is
            // placed; with 3 videos, only the first ad is placed.
            for (i in 1..nativeAds.size) {
                if (index < list.size) {
                    list.add(index, nativeAds[i - 1])
                    index += interval
                } else {
                    break
                }
            }
        }

        // The whole list is replaced, so notifyDataSetChanged rebinds every row.
        mostLikedVideosAdapter.videos = list
        mostLikedVideosAdapter.notifyDataSetChanged()
        mostLikedVideosList.visible()
        mostLikedVideosMessageText.gone()
        showMostLikedVideosProgress(false)
    }

}
