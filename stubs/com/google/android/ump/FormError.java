// Stand-in for the consent SDK class FormError: lets the project's code run (no real ads).
// The stand-ins never fail, so none is ever made.
package com.google.android.ump;

public class FormError {

    private FormError() {
    }
}
