package com.calmelia.iotsdk.consts;

/**
 * Error kinds of the SDK's error callbacks. The codes themselves travel as ints (for example 16897
 * for an HTTP network error, 20484 for a TCP send timeout); no kind is reported as this type yet.
 */
public enum ErrorConst {
}
