package com.pi.general.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.animation.Animation;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Base fragment that tracks its validation state and can set up the action bar.
 */
public abstract class AbstractBaseRxFragment<A extends RxAppCompatActivity> extends RxFragment {
	/**
	 * Created in onCreate and starts at false, so isFragmentValid before onCreate throws on the
	 * null subject.
	 */
	public BehaviorSubject<Boolean> fragmentValidationSubject;
	public static boolean disableFragmentAnimations = false;
	public boolean shouldOverrideActionBar = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentValidationSubject = BehaviorSubject.createDefault(false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Subscribed on each start and disposed by the matching lifecycle event, so restarts
		// resubscribe.
		setupValidationObservable()
				.compose(bindToLifecycle())
				.subscribe(isValid -> handleValidationChange(isValid),
						   throwable -> Timber.e(throwable));

	}

	@Override
	public void onResume() {
		super.onResume();

		A activity = getParentActivity();

		// Assumes the fragment is attached; a null activity throws here when
		// shouldOverrideActionBar is set.
		if (shouldOverrideActionBar && activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().setTitle(getFragmentTitle(activity));

			// The up button shows only when at least one back stack entry exists.
			boolean shouldEnableUpButton = activity.getSupportFragmentManager()
					.getBackStackEntryCount() >= 1;
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(shouldEnableUpButton);
		}
	}

	protected abstract String getFragmentTitle(Context context);


	/**
	 * Final so subclasses react through onValidationChange and the subject always receives the
	 * value.
	 */
	final void handleValidationChange(Boolean isValid) {
		fragmentValidationSubject.onNext(isValid);    // send a message on a general channel in case anyone wants to manage the next...
		onValidationChange( isValid);                 // specify, so no one else needs to call super (but can handle it differently)
	}

	protected void onValidationChange(boolean isValid) {

	}

	/**
	 * DEVELOPER NOTE: If you need to check isFragmentValid from your class, keep in mind you can do
	 * that <p></p>using the {@link #onValidationChange(boolean)onValidationChange(boolean)} as if it were
	 * <p></p> a @Overriden function, or simply use an external check from your class
	 *
	 * @return An observable that emits true if the fragment itself is valid.
	 */
	protected Observable<Boolean> setupValidationObservable() {
		// Default is always valid; subclasses override to supply their own rule.
		return Observable.just(true);
	}

	public boolean isFragmentValid() {
		return fragmentValidationSubject.getValue();
	}

	public final String getFragmentTag() {
		// The tag is the class name, so two instances of the same class share it.
		return getClass().getName();
	}

	/**
	 * A shortcut method to avoid casting every time.
	 *
	 * @return the parent activity or null if it doesn't exist
	 */
	@SuppressWarnings("unchecked")
	public A getParentActivity() {
		return (A) getActivity();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if (disableFragmentAnimations) {
			// A zero-length empty animation skips transitions while the static flag is set, for
			// every fragment.
			Animation a = new Animation() {};
			a.setDuration(0);
			return a;
		}

		return super.onCreateAnimation(transit, enter, nextAnim);
	}
}
