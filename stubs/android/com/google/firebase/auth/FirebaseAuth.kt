// Stand-in for Firebase Auth: a Google credential signs in the user that its id token names, and
// that user is shared by every instance in the process until signOut().
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import org.json.JSONObject

class FirebaseUser(val uid: String, val displayName: String?, val email: String?, val photoUrl: Uri?)

class AuthCredential(val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}

class FirebaseAuth private constructor() {
    val currentUser: FirebaseUser?
        get() = signedInUser

    fun signOut() {
        signedInUser = null
    }

    /**
     * Completes at once with the user itself, whereas Firebase signs in asynchronously and yields
     * an AuthResult that holds the user.
     */
    fun signInWithCredential(credential: AuthCredential): Task<FirebaseUser> {
        return try {
            val claims = JSONObject(String(Base64.decode(credential.idToken, Base64.NO_WRAP)))
            val user = FirebaseUser(
                claims.getString("sub"),
                claims.optString("name", null),
                claims.optString("email", null),
                claims.optString("picture", null)?.let { Uri.parse(it) }
            )
            signedInUser = user
            Task.forResult(user)
        } catch (exception: Exception) {
            Task.forException(exception)
        }
    }

    companion object {
        private var signedInUser: FirebaseUser? = null

        @JvmStatic
        fun getInstance() = FirebaseAuth()
    }
}
