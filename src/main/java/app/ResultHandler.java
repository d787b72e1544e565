/*
 * Adapts the LoginCallback's single two-argument result into one of two Kotlin function callbacks
 * given at construction, so Kotlin callers can pass separate lambdas for success and failure.
 */
package app;

import callbacks.LoginCallback;
import errors.LoginException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.login.model.LoginResultItem;

public final class ResultHandler implements LoginCallback {
    public final Function1<LoginResultItem, Unit> onSuccess;
    public final Function1<Throwable, Unit> onFailure;

    public ResultHandler(Function1<? super LoginResultItem, Unit> onSuccess,
                      Function1<? super Throwable, Unit> onFailure) {
        this.onSuccess = (Function1<LoginResultItem, Unit>) onSuccess;
        this.onFailure = (Function1<Throwable, Unit>) onFailure;
    }

    @Override
    public final void onResult(LoginResultItem resultItem, Throwable loginError) {
        // Success needs a non-null item and no error; an item that comes with an error counts as
        // failure, and a missing item with no error is turned into a LoginException, so onFailure
        // never receives null.
        if (resultItem != null && loginError == null) {
            this.onSuccess.invoke(resultItem);
        } else {
            if (loginError == null) {
                loginError = new LoginException("Unknown error");
            }
            this.onFailure.invoke(loginError);
        }
    }
}
