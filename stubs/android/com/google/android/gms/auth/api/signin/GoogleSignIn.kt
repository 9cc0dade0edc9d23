// Stand-in for Google Sign-In. Google's account chooser is not here: the sign-in intent stands for
// it, and whoever answers it gives back a result Intent naming the account with the extras "id",
// "displayName", "email" and "photoUrl" (none when cancelled). The account's id token carries
// those claims, Base64-encoded JSON, as a real id token carries them in a JWT.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import org.json.JSONObject

class GoogleSignInOptions private constructor() {
    /**
     * This builder ignores every option given to it, whereas the real one records the server
     * client id and the email scope.
     */
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this

        fun requestEmail() = this

        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInAccount(val id: String, val idToken: String)

class GoogleSignInClient {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    /**
     * Does nothing here; the real signOut clears the cached account and returns a Task.
     */
    fun signOut() {}
}

object GoogleSignIn {
    /** Status code of a sign-in that the user cancelled. */
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra("id") ?: return Task.forException(ApiException(SIGN_IN_CANCELLED))
        val claims = JSONObject()
            .put("sub", id)
            .put("name", data.getStringExtra("displayName"))
            .put("email", data.getStringExtra("email"))
            .put("picture", data.getStringExtra("photoUrl"))
        val idToken = Base64.encodeToString(claims.toString().toByteArray(), Base64.NO_WRAP)
        return Task.forResult(GoogleSignInAccount(id, idToken))
    }
}
