/*
 * Shows the options screen, sets the host's action bar title and opens the account or language
 * screen when the matching entry is tapped. Each screen is added with a back-stack entry on the
 * parent fragment manager, so Back pops it and this screen shows again underneath.
 */
package com.fennelin.view.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.view.account.AccountFragment
import com.fennelin.view.language.LanguageFragment
import kotlinx.android.synthetic.main.fragment_options.*

/**
 * The account and language screens are stacked above it in frameContainer.
 */
class OptionsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_options, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).setActionBarTitle(getString(R.string.menu_options))
        // A fresh fragment instance is built on every tap.
        accountText.setOnClickListener { openFragment(AccountFragment()) }
        languageText.setOnClickListener { openFragment(LanguageFragment()) }
    }

    private fun openFragment(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .add(R.id.frameContainer, fragment, fragment.id.toString())
            .addToBackStack(null)
            .commit()
    }
}
