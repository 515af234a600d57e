/*
 * Filters the events or tournaments of a results response by composable conditions and delivers
 * the matches through an RxJava Single. A subclass supplies query(), which passes the shared
 * restriction to the resolved response. The raw-response overload of performOn resolves a response
 * once and reuses that resolution for later queries on the same object, through a static weak
 * cache. Restrictions are built with the static and/or/not combinators and with the id, name and
 * comparison bases, which subclasses extend with a single accessor. The work runs synchronously on
 * the subscribing thread when the Single is subscribed, not when performOn is called.
 */
package com.meldalor.sdk.results.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.results.exception.MalformedConditionException;
import com.meldalor.sdk.results.response.ResultsResponse;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractQuery<T> {

    /** Caches resolved responses per raw response. */
    private static final WeakHashMap<ResultsResponse, ResolvedResultsResponse> resolvedResponses = new WeakHashMap<>();

    @NonNull
    protected final Restriction<T> restriction;

    public AbstractQuery(@NonNull Restriction<T> restriction) {
        this.restriction = restriction;
    }

    /**
     * Returns a cold Single: nothing is resolved or filtered until subscription, and each
     * subscription repeats the filter. The lookup and put run under the map lock, so two
     * concurrent subscriptions on one new response resolve it only once.
     */
    public Single<List<T>> performOn(@NonNull final ResultsResponse response) {
        return new Single<List<T>>() {
            @Override
            protected void subscribeActual(SingleObserver<? super List<T>> observer) {
                // The disposable does nothing, so disposing cannot stop the synchronous query that
                // is already under way.
                observer.onSubscribe(Disposables.empty());
                final List<T> result;
                try {
                    ResolvedResultsResponse resolvedResponse;
                    synchronized (resolvedResponses) {
                        resolvedResponse = resolvedResponses.get(response);
                        if (resolvedResponse == null) {
                            resolvedResponse = response.resolve();
                            resolvedResponses.put(response, resolvedResponse);
                        }
                    }
                    // Any exception from resolving or from a restriction, such as
                    // MalformedConditionException, goes to onError. onSuccess sits outside the
                    // try, so a failure in the observer's own callback is not reported as a query
                    // error.
                    result = query(resolvedResponse);
                } catch (Exception e) {
                    observer.onError(e);
                    return;
                }
                observer.onSuccess(result);
            }
        };
    }

    /**
     * Bypasses the cache and filters this exact object. Because the caller may keep merging into
     * it, each subscription sees the state the response has at that moment.
     */
    public Single<List<T>> performOn(@NonNull final ResolvedResultsResponse response) {
        return new Single<List<T>>() {
            @Override
            protected void subscribeActual(SingleObserver<? super List<T>> observer) {
                observer.onSubscribe(Disposables.empty());
                final List<T> result;
                try {
                    result = query(response);
                } catch (Exception e) {
                    observer.onError(e);
                    return;
                }
                observer.onSuccess(result);
            }
        };
    }

    /**
     * Needs at least one restriction, so an empty conjunction cannot be built. The members are
     * evaluated in argument order.
     */
    @SafeVarargs
    public static <T> Restriction<T> and(@NonNull Restriction<T> restriction, Restriction<T>... restrictions) {
        return CompositeRestriction.and(restriction, restrictions);
    }

    @SafeVarargs
    public static <T> Restriction<T> or(@NonNull Restriction<T> restriction, Restriction<T>... restrictions) {
        return CompositeRestriction.or(restriction, restrictions);
    }

    /**
     * Inverts the result of the wrapped restriction, so not(not(r)) behaves like r.
     */
    public static <T> Restriction<T> not(@NonNull Restriction<T> restriction) {
        return new NotRestriction<>(restriction);
    }

    /**
     * Important! All target matching objects should be available in the provided
     * {@link ResultsResponse} as tournaments reference events via ids only unlike
     * other objects that reference each other concretely.
     */
    protected abstract List<T> query(ResolvedResultsResponse response);

    public enum MatchingMode {
        /** Case-insensitive substring. */
        CONTAINS,

        /** Full string equality. */
        EXACTLY
    }

    public enum ComparisonOperator {
        /** Less than. */
        LT,

        /** Less than or equal to. */
        LE,

        /** Equal to. */
        EQ,

        /** Greater than or equal to. */
        GE,

        /** Greater than. */
        GT
    }

    public interface Restriction<T> {
        boolean isSatisfied(T possibleMatch);
    }

    /**
     * Holds exactly one of three shapes: an AND list, an OR list or a single wrapped restriction.
     * The static factories fill only one list. Any other combination is detected on each
     * evaluation and throws MalformedConditionException.
     */
    protected static class CompositeRestriction<T> implements Restriction<T> {

        @Nullable
        private List<Restriction<T>> and;

        @Nullable
        private List<Restriction<T>> or;

        @Nullable
        private Restriction<T> restriction;

        /**
         * Puts the required first restriction ahead of the varargs and keeps the argument order,
         * which becomes the evaluation order.
         */
        @NonNull
        private static <T> List<Restriction<T>> collect(
                @NonNull Restriction<T> restriction, Restriction<T>... restrictions
        ) {
            final List<Restriction<T>> result = new ArrayList<>();
            result.add(restriction);
            Collections.addAll(result, restrictions);
            return result;
        }

        public static <T> CompositeRestriction and(
                @NonNull Restriction<T> restriction, Restriction<T>... restrictions
        ) {
            final CompositeRestriction result = new CompositeRestriction<T>();
            result.and = collect(restriction, restrictions);
            return result;
        }

        public static <T> CompositeRestriction or(
                @NonNull Restriction<T> restriction, Restriction<T>... restrictions
        ) {
            final CompositeRestriction result = new CompositeRestriction<T>();
            result.or = collect(restriction, restrictions);
            return result;
        }

        @Override
        public final boolean isSatisfied(T possibleMatch) {
            final boolean result;

            // Once a member fails, current stays false and && stops calling the rest. For example,
            // with members giving [true, false, true], the third is never called and the result is
            // false.
            if (and != null && or == null && restriction == null) {
                boolean current = true;
                for (Restriction<T> restriction : and) {
                    if (current && restriction.isSatisfied(possibleMatch)) {
                        current = true;
                    } else {
                        current = false;
                    }
                }
                result = current;
            } else if (and == null && or != null && restriction == null) {
                // Mirrors the AND case: after the first satisfied member, the !current test skips
                // the remaining calls. Members giving [false, true, false] yield true without the
                // third being called.
                boolean current = false;
                for (Restriction<T> restriction : or) {
                    if (!current && !restriction.isSatisfied(possibleMatch)) {
                        current = false;
                    } else {
                        current = true;
                    }
                }
                result = current;
            } else if (and == null && or == null && restriction != null) {
                result = restriction.isSatisfied(possibleMatch);
            } else {
                throw new MalformedConditionException("Exactly one non-null parameter is expected");
            }

            return result;
        }
    }

    protected static final class NotRestriction<T> implements Restriction<T> {

        private final Restriction<T> restriction;

        public NotRestriction(@NonNull Restriction<T> restriction) {
            this.restriction = restriction;
        }

        @Override
        public boolean isSatisfied(T possibleMatch) {
            return !restriction.isSatisfied(possibleMatch);
        }
    }

    /**
     * Compares a long read from each candidate against a fixed bound using the chosen operator.
     * For example, with GE and 1000, a value of 1000 matches and 999 does not.
     */
    protected static abstract class ComparisonRestriction<T> implements Restriction<T> {

        private final long compareWith;

        @NonNull
        private final ComparisonOperator operator;

        public ComparisonRestriction(@NonNull ComparisonOperator operator, long compareWith) {
            this.operator = operator;
            this.compareWith = compareWith;
        }

        public abstract long getComparableNumeric(T possibleMatch);

        @Override
        public boolean isSatisfied(T possibleMatch) {
            final boolean result;
            switch (operator) {
                case LT:
                    result = getComparableNumeric(possibleMatch) < compareWith;
                    break;
                case LE:
                    result = getComparableNumeric(possibleMatch) <= compareWith;
                    break;
                case EQ:
                    result = getComparableNumeric(possibleMatch) == compareWith;
                    break;
                case GE:
                    result = getComparableNumeric(possibleMatch) >= compareWith;
                    break;
                case GT:
                    result = getComparableNumeric(possibleMatch) > compareWith;
                    break;
                default:
                    throw new MalformedConditionException("Unsupported comparison operator: " + operator);
            }
            return result;
        }
    }

    /**
     * Matches a candidate's name against a fixed string. A null or empty name matches only when
     * the search string is empty too.
     */
    protected static abstract class NameRestriction<T> implements Restriction<T> {

        @NonNull
        private final MatchingMode matchingMode;

        @NonNull
        private final String substring;

        public NameRestriction(@NonNull MatchingMode matchingMode, @NonNull String substring) {
            this.matchingMode = matchingMode;
            this.substring = substring;
        }

        abstract String getName(T possibleMatch);

        @Override
        public boolean isSatisfied(T possibleMatch) {
            final boolean result;
            final String name = getName(possibleMatch);
            if (TextUtils.isEmpty(name)) {
                result = TextUtils.isEmpty(substring);
            } else {
                switch (matchingMode) {
                    case CONTAINS:
                        // Ignore case.
                        Pattern pattern = Pattern.compile(Pattern.quote(substring), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(name);
                        result = matcher.find();
                        break;
                    // This mode also ignores case, so "real madrid" equals "Real Madrid". An empty
                    // search string never equals a non-empty name, while CONTAINS with an empty
                    // string matches any name.
                    case EXACTLY:
                        result = name.equalsIgnoreCase(substring);
                        break;
                    default:
                        throw new IllegalArgumentException("Matching mode not specified");
                }
            }

            return result;
        }
    }

    /**
     * Matches only when the id returned by getId equals the target exactly.
     */
    protected static abstract class IdRestriction<T> implements Restriction<T> {

        private final long targetId;

        public IdRestriction(long targetId) {
            this.targetId = targetId;
        }

        abstract long getId(T possibleMatch);

        @Override
        public boolean isSatisfied(T possibleMatch) {
            return getId(possibleMatch) == targetId;
        }
    }
}
