/*
 * Declares an empty class with no fields or methods.
 */
package com.calmelia.iotsdk.persist;

public class DbHelper {}
