package cn.sharesdk.framework;

/**
 * Stand-in for the share service's platform type (see ShareSDK); the in-tree share customizer
 * only names it and its parameters.
 */
public class Platform {

    public static class ShareParams {
    }
}
