/*
 * Wraps a Firebase credential sign-in in an RxJava Observable: signIn defers the work until
 * subscription, subscribeSignIn starts the Firebase call and attaches a completion listener tied
 * to the activity, and handleSignInResult turns the finished task into either one LoginResultItem
 * built from the current user or an error. The emitter passed down the chain is the only shared
 * state, and no onComplete follows the item.
 */
package auth.rx

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import app.login.model.LoginResultItem
import app.login.model.SocialProvider
import errors.LoginException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * Nothing runs until a subscriber arrives, and each subscription starts its own sign-in.
 */
internal fun signIn(
    firebaseAuth: FirebaseAuth,
    credential: AuthCredential,
    activity: Activity?,
    platformType: SocialProvider
) = Observable.create<LoginResultItem> {
    subscribeSignIn(firebaseAuth, credential, activity, platformType, it)
}

private fun subscribeSignIn(
    firebaseAuth: FirebaseAuth,
    credential: AuthCredential,
    activity: Activity?,
    platformType: SocialProvider,
    emitter: ObservableEmitter<LoginResultItem>
) {
    firebaseAuth.signInWithCredential(credential)
        .addOnCompleteListener(activity as Activity) { task ->
            handleSignInResult(firebaseAuth, emitter, platformType, task)
        }
}

private fun handleSignInResult(
    firebaseAuth: FirebaseAuth,
    emitter: ObservableEmitter<LoginResultItem>,
    platformType: SocialProvider,
    task: Task<AuthResult>
) {
    if (task.isSuccessful) {
        val user = firebaseAuth.currentUser
        // A successful task with no current user is still reported to the subscriber as an error.
        if (user == null) LoginException("Failed to get results.").also(emitter::onError)
        else {
            // Missing name, email and photo become empty strings, so the item's text fields never
            // hold null.
            val name = (user.displayName ?: "")
            val email = (user.email ?: "")
            val uid = user.uid
            val picture = user.photoUrl?.toString() ?: ""
            val verifiedEmail = user.isEmailVerified
            LoginResultItem().apply {
                this.name = name
                this.email = email
                this.profilePicture = picture
                this.id = uid
                this.emailVerified = verifiedEmail
                // result is set to true only on this path; every failure goes to onError instead.
                this.result = true
                this.platform = platformType
            }.also(emitter::onNext)
        }
    } else {
        emitter.onError(task.exception!!)
    }
}
