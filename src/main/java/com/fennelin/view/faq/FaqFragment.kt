/*
 * Hosts the FAQ screen. In onActivityCreated it sets the action bar title, reports the screen to
 * Tracking, attaches FaqAdapter to the list, subscribes to FaqViewModel.getFaqResult, and then
 * requests the data. The results come back through that subscription: a success list goes to
 * loadFaq, an error shows a toast, and the loading flag shows or hides the progress bar.
 */
package com.fennelin.view.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.entities.Faq
import kotlinx.android.synthetic.main.fragment_faq.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FaqFragment : BaseFragment() {

    private val tracking: Tracking by inject()

    private val viewModel: FaqViewModel by viewModel()
    /**
     * Created lazily once per fragment instance, so setupView attaches the same adapter that
     * loadFaq later fills.
     */
    private val adapter: FaqAdapter by lazy { FaqAdapter() }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).setActionBarTitle(getString(R.string.menu_how_it_works))
        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_faq))
        setupView()
        setupViewModel()
        // This runs on every onActivityCreated, so a recreated fragment issues a new request even
        // when the view model already holds a result.
        viewModel.getFaq()
    }

    private fun setupView() {
        faqList.layoutManager = LinearLayoutManager(context)
        faqList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        faqList.adapter = adapter
    }

    private fun setupViewModel() {
        // The fragment is the lifecycle owner here, and the loading callback receives the flag
        // that FaqViewModel sets to true and then false around the request.
        viewModel.getFaqResult.observe(this,
            success = { loadFaq(it) },
            error = { showFaqError() },
            loading = { showProgress(it) }
        )
    }

    private fun showProgress(visible: Boolean) {
        loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showFaqError() {
        Toast.makeText(activity, R.string.fail_load_data, Toast.LENGTH_SHORT).show()
    }

    /**
     * The whole list is replaced and fully redrawn, and each row collapses again because bind
     * hides its answer.
     */
    private fun loadFaq(faq: List<Faq>) {
        adapter.faq = faq
        adapter.notifyDataSetChanged()
    }
}
