/*
 * Static wrappers that forward each call unchanged to the matching CharSequence, CompletableFuture
 * or LocationManager method, adding no logic.
 */
package kotlin

import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Consumer
import java.util.function.Supplier
import java.util.stream.IntStream

/** A class with backported versions of methods. */
public object ApiBackport {

    @JvmStatic
    public fun charsStream(sequence: CharSequence): IntStream {
        // Yields UTF-16 char values, so a surrogate pair gives two ints; codePointsStream merges
        // such a pair into one.
        return sequence.chars()
    }

    @JvmStatic
    public fun <T : kotlin.Any?> supplyAsync(supplier: Supplier<T>): CompletableFuture<T> {
        // With no executor given, the supplier runs on the future's default async executor.
        return CompletableFuture.supplyAsync(supplier)
    }

    @JvmStatic
    public fun <T : kotlin.Any?> thenAcceptFuture(
        completableFuture: CompletableFuture<T>,
        consumer: Consumer<in T>,
    ): CompletableFuture<Void> {
        // The returned future completes with null after the consumer runs, or exceptionally if the
        // source future failed.
        return completableFuture.thenAccept(consumer)
    }

    @JvmStatic
    public fun getCurrentLocation(
        locationManager: LocationManager,
        provider: String,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        consumer: Consumer<Location?>,
    ) {
        // The consumer receives a single Location or null, run on the given executor.
        locationManager.getCurrentLocation(provider, cancellationSignal, executor, consumer)
    }

    @JvmStatic
    public fun codePointsStream(sequence: CharSequence): IntStream {
        return sequence.codePoints()
    }
}
