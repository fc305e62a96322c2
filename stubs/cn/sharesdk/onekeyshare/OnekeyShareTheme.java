package cn.sharesdk.onekeyshare;

/**
 * @see OnekeyShare
 */
public enum OnekeyShareTheme {
    CLASSIC
}
