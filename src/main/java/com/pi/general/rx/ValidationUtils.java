package com.pi.general.rx;

import android.widget.EditText;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Arrays;

public class ValidationUtils {

    /**
     * @param allResults each boolean representing whether or not a specific entry or field is valid
     * @return an Observable that will emit true if every boolean provided represents true input. Otherwise, it emits false.
     */
    @SafeVarargs
    @Deprecated
    public static Observable<Boolean> areAllEntriesValid(ObservableSource<Boolean>... allResults) {
        // Emits only after every source has emitted at least once, then again on every change.
        return Observable.combineLatest(
                Arrays.asList(allResults),
                areAllEntriesValid -> allObjectsValid(areAllEntriesValid)
        );
    }

    @Deprecated
    static boolean allObjectsValid(Object[] areAllEntriesValid) {
        // Each item is cast to Boolean, so a null or non-boolean value throws.
        return Stream.of(areAllEntriesValid)
                     .map(o -> (Boolean) o)
                     .allMatch(areEntriesValid -> areEntriesValid);
    }


    @Deprecated
    public static Observable<String> getTextChangesAsString(TextView textView) {
        return RxTextView
                .textChanges(textView)
                .map(CharSequence::toString);
    }

    @Deprecated
    public static Observable<Boolean> isFieldFilled(EditText editText) {
        // Any text, spaces included, counts as filled.
        return getTextChangesAsString(editText)
                .map(content -> !content.isEmpty());
    }
}
