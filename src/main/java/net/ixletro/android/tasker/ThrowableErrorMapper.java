/*
 * Maps any Throwable to a Single that succeeds with a SimpleResultError wrapping it. Used with
 * onErrorResumeNext so that timeouts and other failures reach subscribers as error results, not
 * stream errors.
 */
package net.ixletro.android.tasker;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

import com.joaomgcd.taskerm.util.SimpleResultError;

final class ThrowableErrorMapper<T, R> implements Function {
    public static final ThrowableErrorMapper INSTANCE = new ThrowableErrorMapper();

    public final Single<SimpleResultError> toError(Throwable th) {
        Intrinsics.checkParameterIsNotNull(th, "it");
        // Single.just makes this mapping itself always succeed.
        return Single.just(new SimpleResultError(th));
    }

    @Override
    public Object apply(Object obj) {
        return toError((Throwable) obj);
    }


}
