/*
 * Adapts Fuel requests to RxJava Singles: toStringSingle decodes the body as UTF-8 text through
 * toResultSingle, which runs the request on subscription and emits Fuel's Result, so HTTP failures
 * arrive as a failed Result value, not through onError.
 */
package auth.rx

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.result.Result
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlin.text.Charsets

internal fun Request.toStringSingle(): Single<Result<String, FuelError>> =
            this.toResultSingle(StringDeserializer(Charsets.UTF_8))

internal fun <T : Any> Request.toResultSingle(deserializable: Deserializable<T>): Single<Result<T, FuelError>> =
            Single.create { subscribeResult(this, deserializable, it) }

private fun <T : Any> subscribeResult(
    request: Request,
    deserializable: Deserializable<T>,
    emitter: SingleEmitter<Result<T, FuelError>>
) {
    // response returns a triple of request, response and result, and only the third part is
    // emitted.
    emitter.onSuccess(request.response(deserializable).third)
    emitter.setCancellable { request.tryCancel() }
}
