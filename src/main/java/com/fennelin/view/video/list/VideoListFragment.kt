/*
 * Shows the user's videos in a list, loading them through VideoListViewModel when the activity is
 * created and again whenever the parent back stack empties. Row actions from the adapter open the
 * likers or edit screens or ask to confirm a delete, and the add button opens the add screen; each
 * screen is pushed over frameContainer onto the back stack. Both result streams of the view model
 * drive the same progress toggle, while their success and error values lead to the list, an empty
 * message, a reload or an error dialog. A successful delete reloads the whole list rather than
 * removing the row locally.
 */
package com.fennelin.view.video.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.entities.Video
import com.fennelin.view.video.add.VideoAddFragment
import com.fennelin.view.video.edit.VideoEditFragment
import com.fennelin.view.video.likers.VideoLikersFragment
import kotlinx.android.synthetic.main.fragment_video_list.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoListFragment : BaseFragment() {

  private val tracking: Tracking by inject()
  private val viewModel: VideoListViewModel by viewModel()
  /**
   * Created once on first use and reused; its row listener is set in setupView.
   */
  private val adapter: VideoListAdapter by lazy { VideoListAdapter() }
  /**
   * Kept so onDestroyView removes the same listener instance that setupView added.
   */
  private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_video_list, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setTitle()
    tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_video_list))
    // setupView runs before setupViewModel so the list and adapter are set up before any result
    // callback touches them.
    setupView()
    setupViewModel()
    viewModel.getVideos()
  }

  private fun setupView() {
    videosList.layoutManager = LinearLayoutManager(context)
    videosList.adapter = adapter

    adapter.listener = object : VideoListAdapter.Listener {
      override fun onSubsClick(video: Video) {
        openFragment(VideoLikersFragment.newInstance(video.id))
      }

      override fun onEditClick(video: Video) {
        openFragment(VideoEditFragment.newInstance(video))
      }

      override fun onDeleteClick(video: Video) {
        showConfirmDelete(video)
      }
    }

    addVideoButton.setOnClickListener { openFragment(VideoAddFragment()) }

    // The back stack empties only once every screen opened by openFragment is popped. The title is
    // then restored and the list is reloaded so changes made there appear. The listener is removed
    // with the view.
    parentFragmentManager.addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener {
      if (parentFragmentManager.backStackEntryCount == 0) {
        setTitle()
        viewModel.getVideos()
      }
    }.also { backStackListener = it })
  }

  override fun onDestroyView() {
    backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
    super.onDestroyView()
  }

  /**
   * Both streams share showProgress, so a delete shows the spinner, and the reload that follows a
   * successful delete shows it again.
   */
  private fun setupViewModel() {
    viewModel.getVideosResult.observe(
      this,
      success = ::loadVideos,
      error = { showLoadError() },
      loading = { showProgress(it) }
    )
    viewModel.deleteVideoResult.observe(
      this,
      success = { viewModel.getVideos() },
      error = { showDeleteError() },
      loading = { showProgress(it) }
    )
  }

  private fun setTitle() {
    activity?.let {
      (it as BaseActivity).setActionBarTitle(getString(R.string.menu_my_videos))
    }
  }

  /**
   * The screen is added rather than replacing this one, so this fragment stays underneath, and
   * addToBackStack makes popping back to zero entries trigger the listener in setupView.
   */
  private fun openFragment(fragment: Fragment) {
    parentFragmentManager.beginTransaction().apply {
      add(R.id.frameContainer, fragment, fragment.id.toString())
      addToBackStack(null)
      commit()
    }
  }

  /**
   * Showing progress hides both the list and the message, but hiding it only removes the spinner;
   * loadVideos or an error handler decides what becomes visible next.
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
   * For an empty result the adapter keeps its previous videos, but the list is hidden and the
   * empty message is shown instead.
   */
  private fun loadVideos(videos: List<Video>) {
    if (videos.isNotEmpty()) {
      adapter.videos = videos
      adapter.notifyDataSetChanged()
      videosList.visible()
      messageText.gone()
    } else {
      videosList.gone()
      messageText.setText(R.string.video_list_empty)
      messageText.visible()
    }
  }

  /**
   * Only the positive button calls deleteVideo; the negative button just closes the dialog.
   */
  private fun showConfirmDelete(video: Video) {
    val dialog = AlertDialog.Builder(requireContext())
    dialog.setTitle(R.string.attention)
    dialog.setMessage(R.string.video_list_delete_confirmation)
    dialog.setPositiveButton(R.string.ok) { _, _ -> viewModel.deleteVideo(video) }
    dialog.setNegativeButton(R.string.cancel) { _, _ -> }
    dialog.show()
  }

  private fun showDeleteError() {
    // The list is shown again because showProgress(true) hid it, and a failed delete triggers no
    // reload.
    videosList.visible()
    val dialog = AlertDialog.Builder(requireContext())
    dialog.setTitle(R.string.attention)
    dialog.setMessage(R.string.video_list_delete_error)
    dialog.setPositiveButton(R.string.ok) { _, _ -> }
    dialog.show()
  }
}
