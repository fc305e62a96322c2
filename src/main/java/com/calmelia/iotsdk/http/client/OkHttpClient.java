/*
 * Empty public class in the client package, with no fields, methods or superclass.
 */
package com.calmelia.iotsdk.http.client;

public class OkHttpClient {
}
