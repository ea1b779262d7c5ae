/*
 * Builds Completables that set a view's visibility when subscribed. Coordinator runs one or more
 * of them and holds back their completion by a fixed delay. Completion is then delivered on the
 * Android main thread.
 */
package com.pi.general.rx;

import android.view.View;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class RxManagedAnimation {
    private final View view;
    /**
     * A null value means build leaves visibility unchanged.
     */
    private Integer visibility;

    public RxManagedAnimation(View view) {
        this.view = view;
    }

    public RxManagedAnimation setVisibility(int visibility) {
        this.visibility = visibility;

        return this;
    }

    public Completable build() {
        // The action is deferred, so the view changes only when the Completable is subscribed, not
        // when build is called.
        return Completable.fromAction(() -> {
            if (visibility != null) {
                view.setVisibility(visibility);
            }
        });
    }

    public static class Coordinator {
        private static final int ANIMATION_DURATION = 300;

        public static Completable animateTogether(Completable... animations) {
            // All merged actions run when subscribed; only the completion signal is delayed 300 ms
            // and moved to the main thread, and an error is not delayed.
            return Completable
                    .mergeArray(animations)
                    .delay(ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        public static Completable animate(Completable animation) {
            return animation
                    .delay(ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
