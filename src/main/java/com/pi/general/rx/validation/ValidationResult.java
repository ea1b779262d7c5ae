/*
 * Holds one validation outcome: a validity flag and a message, which stays null under the
 * one-argument constructor.
 */
package com.pi.general.rx.validation;

public class ValidationResult {
    public Boolean isValid;
    public String message;

    public ValidationResult(Boolean isValid, String message) {
        this.isValid = isValid;
        this.message = message;
    }

    public ValidationResult(Boolean isValid) {
        this(isValid, null);
    }
}
