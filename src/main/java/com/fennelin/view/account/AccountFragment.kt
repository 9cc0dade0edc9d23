/*
 * Shows the Firebase user's profile or a sign-in button, and runs Google sign-in and sign-out for
 * it. The sign-in button starts Google's sign-in activity; onActivityResult takes the Google ID
 * token from the result and signInOnFirebase exchanges it for a Firebase session. On success
 * AccountViewModel.registerLogin records the user, and the fragment observes loginResult to toggle
 * the progress bar, track a "login" event and redraw the profile, or show an error. Sign-out goes
 * through viewModel.logout, and only on its success are the Google client and Firebase signed out.
 * The googleSignInClient is built in setupView before setupViewModel registers the logout observer
 * that uses it.
 */
package com.fennelin.view.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import kotlinx.android.synthetic.main.fragment_account.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class AccountFragment : BaseFragment() {

    private val viewModel by viewModel<AccountViewModel>()
    private val tracking by inject<Tracking>()

    private val auth = FirebaseAuth.getInstance()
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Request code checked in onActivityResult so that only the result of the activity started by
     * signInButton is handled here.
     */
    private val rcSignIn = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_account, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).setActionBarTitle(getString(R.string.options_account))
        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_account))
        // setupView must run first: it builds googleSignInClient, which the logout success handler
        // registered in setupViewModel calls.
        setupView()
        setupViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == rcSignIn) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled; that
                // case is only logged.
                val account = task.getResult(ApiException::class.java)
                Timber.d("Google sign in succeeded: ${account!!.id}")
                // The ID token is present because setupGoogleClient requested one with
                // requestIdToken.
                signInOnFirebase(account.idToken!!)
            } catch (e: ApiException) {
                Timber.e("Google sign in failed: ${e.statusCode}")
            }
        }
    }

    private fun setupView() {
        setupGoogleClient()
        loadUser()
        signInButton.setOnClickListener {
            val intent = googleSignInClient.signInIntent
            startActivityForResult(intent, rcSignIn)
        }
        signOutButton.setOnClickListener {
            viewModel.logout()
        }
    }

    private fun setupViewModel() {
        // The three handlers receive loading changes, success and error in that order.
        viewModel.loginResult.observe(this, { loading ->
            showLoading(loading)
        }, {
            val params = mapOf("method" to "Google")
            tracking.trackEvent("login", params)
            loadUser()
        }, {
            showSignInError()
        })
        // Both sessions are ended before loadUser, so auth.currentUser is null and the signed-out
        // layout is shown.
        viewModel.logoutResult.observe(this, success = {
            googleSignInClient.signOut()
            auth.signOut()
            loadUser()
        })
    }

    private fun setupGoogleClient() {
        // Requesting an ID token for the web client id makes the returned account carry the token
        // that signInOnFirebase turns into a Firebase credential.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.key_google_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(requireContext(), options)
    }

    private fun loadUser() {
        // Resets to the signed-out layout first, so repeated calls after login or logout always
        // leave exactly one of the two layouts showing.
        userImage.gone()
        userText.gone()
        emailText.gone()
        signOutButton.gone()
        signInButton.visible()
        auth.currentUser?.let { firebaseUser ->
            Glide.with(this)
                .load(firebaseUser.photoUrl)
                .circleCrop()
                .into(userImage)
            userText.text = firebaseUser.displayName
            emailText.text = firebaseUser.email
            userImage.visible()
            userText.visible()
            emailText.visible()
            signOutButton.visible()
            signInButton.gone()
        }
    }

    private fun signInOnFirebase(idToken: String) {
        // Only the ID token is used; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Timber.d("signInWithCredential succeeded")
                    // Firebase sign-in is done here; the result of recording the user reaches the
                    // UI through loginResult.
                    viewModel.registerLogin(auth.currentUser!!)
                } else {
                    Timber.e("signInWithCredential failed: ${task.exception}")
                    Snackbar.make(requireView(), R.string.account_login_error, Snackbar.LENGTH_SHORT).show()
                }
            }
    }

    private fun showLoading(visible: Boolean) {
        // The progress bar and the sign-in button are never shown together.
        if (visible) {
            loadingProgress.visible()
            signInButton.gone()
        } else {
            loadingProgress.gone()
            signInButton.visible()
        }
    }

    private fun showSignInError() {
        Snackbar.make(requireView(), R.string.account_login_error, Snackbar.LENGTH_SHORT).show()
    }

}
