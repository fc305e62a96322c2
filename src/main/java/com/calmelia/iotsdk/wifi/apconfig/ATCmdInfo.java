/*
 * Declares an empty public class with no fields or methods.
 */
package com.calmelia.iotsdk.wifi.apconfig;


public class ATCmdInfo {

}
