package com.google.i18n.addressinput.common;

/**
 * Stand-in for libaddressinput's problem kinds (com.google.i18n.addressinput.common; not served).
 */
public enum AddressProblemType {
    UNEXPECTED_FIELD, MISSING_REQUIRED_FIELD, UNKNOWN_VALUE, INVALID_FORMAT, MISMATCHING_VALUE
}
