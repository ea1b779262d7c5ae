/*
 * Builds reactive validation checks for Android form input. Text, checkbox and date/time tests
 * become Boolean streams, and withErrorMessage turns these into ValidationResult streams.
 * combineLatest then merges several of them into one verdict. areAllEntriesValid re-emits as
 * inputs change, while validateOnce takes only the first combined verdict and passes a failure to
 * a callback. Date checks read the current time once, when called.
 */
package com.pi.general.rx.validation;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.pi.general.StringFormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Arrays;

import org.joda.time.DateTime;

public class RxValidation {

    /**
     * Nothing is emitted until every source has emitted once; after that, any new value recomputes
     * the verdict from the latest value of each source.
     */
    @SafeVarargs
    public static Observable<Boolean> areAllEntriesValid(ObservableSource<Boolean>... observables) {
        return Observable.combineLatest(Arrays.asList(observables), objects -> allObjectsValid(objects));
    }

    /**
     * Each element is cast to Boolean, so the sources must emit Booleans; the result is true only
     * when every one is true.
     */
    static boolean allObjectsValid(Object[] objectArray) {
        return Stream.of(objectArray).map(object -> (Boolean) object).allMatch(isValid -> isValid);
    }

    /**
     * Only the first combined result is taken. For example, with sources valid, invalid(A),
     * invalid(B), the result is invalid with message A, and errorSubscription receives it. When
     * all are valid, a new valid result is emitted and the callback is skipped.
     */
    @SafeVarargs
    public static Single<ValidationResult> validateOnce(Consumer<ValidationResult> errorSubscription, ObservableSource<ValidationResult>... observables) {
        return Observable.combineLatest(Arrays.asList(observables), objects -> getFirstInvalidObject(objects).orElse(new ValidationResult(true)))
                .firstOrError()
                .doOnSuccess(validationResult -> { if (!validationResult.isValid) errorSubscription.accept(validationResult); });
    }

    /**
     * The array keeps the order of the sources, so the earliest-listed failure wins.
     */
    private static Optional<ValidationResult> getFirstInvalidObject(Object[] objectArray) {
        return Stream.of(objectArray).map(object -> (ValidationResult) object).filter(object -> !object.isValid).findFirst();
    }

    public static Observable<String> getTextChangesAsString(TextView view) {
        return RxTextView.textChanges(view).map(charSequence -> charSequence.toString());
    }

    public static Observable<Boolean> isFieldFilled(EditText editText) {
        return getTextChangesAsString(editText).map(string -> !string.isEmpty());
    }

    public static Observable<ValidationResult> withErrorMessage(Observable<Boolean> observable, String errorMessage){
        // A true value carries a null message; the given message is attached only to false.
        return observable.flatMap(validObservable -> Observable.just(new ValidationResult(validObservable, validObservable ? null : errorMessage)));
    }

    public static Observable<Boolean> doesFieldHaveMinLength(EditText editText, int minLength){
        // A minLength of zero or less still rejects empty text.
        return getTextChangesAsString(editText).map(string -> !string.isEmpty() && string.length() >= minLength);
    }

    public static Observable<Boolean> viewHasE164FormatPhoneNumber(EditText editText) {
        return getTextChangesAsString(editText).flatMap(phoneNumber -> isStringE164FormatPhoneNumber(phoneNumber));
    }

    public static Observable<Boolean> isStringE164FormatPhoneNumber(String phoneNumber) {
        // Null becomes an empty string before formatting. The pattern takes an optional plus, then
        // 11 to 15 digits with a non-zero first digit: +14155550123 passes, +04155550123 fails.
        return Observable.just(phoneNumber == null ? "" : phoneNumber)
                .map(string -> StringFormatUtils.formatPhoneNumberAsE164(string))
                .map(string -> !string.isEmpty() && string.matches("^\\+?[1-9]\\d{10,14}$"));
    }

    public static Observable<Boolean> isTimeAfter(DateTime dateA, DateTime dateB){
        return Observable.just(dateA.isAfter(dateB));
    }

    public static Observable<Boolean> isDateTimeAfterNow(DateTime dateTime){
        // Compares calendar days only: today or any later day counts
        return Observable.just(!dateTime.withTimeAtStartOfDay().isBefore(DateTime.now().withTimeAtStartOfDay()));
    }

    public static Observable<Boolean> isTimeAfterNow(DateTime checkTime) {
        // Any later day passes; on today, a time passes when its second of day is at or after the
        // current one, so an equal second counts.
        return Observable.just(isAfterCurrentTimeOnCurrentDate(checkTime) || isDateAfterToday(checkTime));
    }

    private static boolean isAfterCurrentTimeOnCurrentDate(DateTime checkTime) {
        return checkTime.withTimeAtStartOfDay().isEqual(DateTime.now().withTimeAtStartOfDay()) &&
                checkTime.getSecondOfDay() >= DateTime.now().getSecondOfDay();
    }

    private static boolean isDateAfterToday(DateTime checkTime) {
        return checkTime.withTimeAtStartOfDay().isAfter(DateTime.now().withTimeAtStartOfDay());
    }

    public static Observable<Boolean> isDateTimeBeforePeriodEnd(DateTime checkTime, DateTime periodTime) {
        // A null checkTime gives false instead of an exception.
        return Observable.just(checkTime != null && checkTime.isBefore(periodTime));
    }

    public static Observable<Boolean> isCheckboxChecked(CheckBox checkBox) {
        return RxCompoundButton.checkedChanges(checkBox);
    }
}
