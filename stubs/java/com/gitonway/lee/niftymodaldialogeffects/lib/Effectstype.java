package com.gitonway.lee.niftymodaldialogeffects.lib;

/**
 * REPLACEMENT for the dialog library's effect list (the served niftydialogeffects 1.0.0 lacks
 * what the app calls): only the effects that the app uses.
 */
public enum Effectstype {
    /** flips in around the vertical axis */
    Fliph,
    /** grows in from the middle */
    ModalIn
}
