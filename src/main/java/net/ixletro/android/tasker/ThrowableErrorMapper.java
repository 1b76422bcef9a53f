package net.ixletro.android.tasker;

import b.a.d.g;
import b.a.l_2;

import c.f.b.k;

import com.joaomgcd.taskerm.util.SimpleResultError;

/**
 * Wraps any throwable in a SimpleResultError that holds it, so the original cause stays available.
 */
final class ThrowableErrorMapper<T, R> implements g {
    public static final ThrowableErrorMapper INSTANCE = new ThrowableErrorMapper();

    public final l_2<SimpleResultError> toError(Throwable th) {
        k.b(th, "it");
        return l_2.a(new SimpleResultError(th));
    }

    @Override
    public Object apply(Object obj) {
        return toError((Throwable) obj);
    }


}
