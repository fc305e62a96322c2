/*
 * Wraps WifiManager and ConnectivityManager in static calls that read the current Wi-Fi link
 * (SSID, BSSID, IP, gateway, broadcast address), switch Wi-Fi on or off, scan, and add or enable
 * network configs. Every public method that takes a Context returns early with null, false or -1
 * when it is null. The connect path runs connectWifi, which skips the work when already on that
 * SSID. Next, getWifiParams deletes any saved config of the same name through isApConfigExist and
 * builds a new one, and connectWifi then calls addNetwork and enableNetwork. Addresses come from
 * the platform as ints holding the first octet in the lowest byte.
 */
package com.calmelia.iotsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.util.List;

public class WiFiHelper {
    /**
     * API level 17; removeSSIDQuotes strips quotes only at or above this level.
     */
    private static final int BUILD_VERSION_JELLYBEAN = 17;

    /**
     * Cipher codes for getWifiParams; any value other than 1 or 2 is built as WPA.
     */
    public static final int WIFI_CIPHER_NOPASS   = 1;
    public static final int WIFI_CIPHER_WEP      = 2;
    public static final int WIFI_CIPHER_WPA      = 3;

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns getBSSID(), the same value as getCurrentBSSID but without the Wi-Fi-enabled check,
     * so it does not give "" when Wi-Fi is off.
     */
    public static String getBaseSSID(Context context) {
        String baseSSID;
        if(context == null) {
            return null;
        }
        WifiManager wifiManager = getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        baseSSID = wifiInfo.getBSSID();
        return baseSSID;
    }


    /**
     * @return 当前连接的WiFi SSID
     */
    public static String getCurrentSSID(Context context) {
        String ssid = null;
        if(context == null) {
            return null;
        }

        // Returns "" rather than null when Wi-Fi is off. Callers such as connectWifi call equals
        // on the result, and that relies on it not being null.
        if (!isWifiEnable(context)) {
            return "";
        }
        WifiManager wifiManager = getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ssid = wifiInfo.getSSID();
        // The platform may wrap the name in double quotes; they are stripped so callers can
        // compare plain names.
        ssid = removeSSIDQuotes(ssid);

        return ssid;
    }

    /**
     * @return 手机本机连接AP的bssid
     */
    public static String getCurrentBSSID(Context context) {
        String bssid = null;
        if (context == null) {
            return null;
        }

        // Like getCurrentSSID: null for a null context and "" when Wi-Fi is off.
        if (!isWifiEnable(context)) {
            return "";
        }
        WifiManager wifimanager = getWifiManager(context);
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        bssid = wifiinfo.getBSSID();

        return bssid;
    }

    /**
     * False for a null context or with Wi-Fi off; otherwise reports whether the current network's
     * SSID is hidden.
     */
    public static boolean isHiddenSSID(Context context) {
        boolean isHidden = false;

        if (context == null) {
            return isHidden;
        }

        if (!isWifiEnable(context)) {
            return isHidden;
        }

        WifiManager wifiManager = getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        isHidden = wifiInfo.getHiddenSSID();

        return isHidden;
    }

    public static WifiInfo getCurrentWifiInfo(Context context) {
        if(context == null) {
            return null;
        }
        WifiManager wifiManager = getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return  wifiInfo;
    }

    /**
     * Returns the first saved config whose SSID contains the current SSID, so list order decides
     * between several matches. Returns null if none matches.
     */
    public static WifiConfiguration getCurrentWifiConfig(Context context) {
        if(context != null) {
            List<WifiConfiguration> wifiConfigList = getWifiManager(context).getConfiguredNetworks();
            WifiInfo curWifiInfo = getWifiManager(context).getConnectionInfo();
            // The list is null while Wi-Fi is off.
            if (wifiConfigList == null) {
                return null;
            }
            for (WifiConfiguration configuration : wifiConfigList) {
                if (configuration.SSID.contains(curWifiInfo.getSSID())) {
                    return configuration;
                }
            }
        }
        return null;
    }

    public static boolean isWifiConnected(Context context) {
        boolean bConnected = false;

        if(context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network is checked; being online through mobile data still gives
            // false.
            NetworkInfo mWifi = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                bConnected = true;
            }
        }
        return bConnected;
    }

    public static String getCurrentIpAddressConnected(Context context) {
        if(context == null) {
            return null;
        }

        WifiManager wifiManager = getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipval = (wifiInfo.getIpAddress());
        String ip = String.format("%d.%d.%d.%d",
                (ipval & 0xff), (ipval >> 8 & 0xff),
                (ipval >> 16 & 0xff), (ipval >> 24 & 0xff));
        return ip.toString();
    }

    public static String getGatewayIpAddress(Context context) {
        if(context == null) {
            return null;
        }

        // The gateway uses the same byte order as the IP address above.
        int gatewayval = getWifiManager(context).getDhcpInfo().gateway;
        String gateway = String.format("%d.%d.%d.%d",
                (gatewayval & 0xff), (gatewayval >> 8 & 0xff),
                (gatewayval >> 16 & 0xff), (gatewayval >> 24 & 0xff));
        return gateway.toString();
    }

    public static String getBroadcastIpAddress(Context context) {
        if(context == null) {
            return null;
        }
        WifiManager wifiManager = getWifiManager(context);
        DhcpInfo myDhcpInfo = wifiManager.getDhcpInfo();
        if (myDhcpInfo == null) {
            return "255.255.255.255";
        } else {
            int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)
                    | ~myDhcpInfo.netmask;
            byte[] quads = new byte[4];
            // Shifting by k*8 takes the lowest byte first, which is the first octet, so quads end
            // up in dotted order.
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            try {
                return InetAddress.getByAddress(quads).getHostAddress();
            } catch (Exception e) {
                // fall back to the limited broadcast address
            }
        }
        return "255.255.255.255";
    }

    /**
     * connectedSSID must not be null. Below API 17 the name is returned as given; from 17 up, one
     * pair of surrounding quotes is removed.
     */
    public static String removeSSIDQuotes(String connectedSSID){
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_JELLYBEAN) {
            boolean bSSIDQuotes = connectedSSID.startsWith("\"")
                    && connectedSSID.endsWith("\"");
            if (bSSIDQuotes) { // remove the quotation
                connectedSSID = connectedSSID.substring(1,
                        connectedSSID.length() - 1);
            }
        }
        return connectedSSID;
    }

    public static boolean isWifiEnable(Context context) {
        if(context == null) {
            return false;
        }

        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * True only when Wi-Fi was off and setWifiEnabled(true) succeeded; if it was already on, this
     * gives false.
     */
    public static boolean openWifi(Context context) {
        boolean bRet = false;
        if (context == null) {
            return false;
        }

        WifiManager wifiManager = getWifiManager(context);
        if (!wifiManager.isWifiEnabled()) {
            bRet = wifiManager.setWifiEnabled(true);
        }

        return bRet;
    }

    /**
     * Mirror of openWifi: false when Wi-Fi was already off.
     */
    public static boolean closeWifi(Context context) {
        boolean bRet = false;
        if (context == null) {
            return false;
        }

        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager.isWifiEnabled()) {
            bRet = wifiManager.setWifiEnabled(false);
        }

        return bRet;
    }

    /**
     * Only requests a scan; the results show up later through getScanResults.
     */
    public static boolean startScan(Context context){
        if(context == null) {
            return false;
        }
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager.startScan();
    }

    public static List<ScanResult> getWifiScanResult(Context context){
        if(context == null) {
            return null;
        }
        // Returns whatever the last scan left, so call startScan first for fresh results.
        return getWifiManager(context).getScanResults();
    }

    /**
     * Substring match on the raw scan SSID, so "Cam" matches "Camera_01"; the first hit ends the
     * loop.
     */
    public static boolean isApScanExist(Context context, String strApSSID) {
        boolean bRet = false;
        if (context == null) {
            return false;
        }

        WifiManager wifimanager = getWifiManager(context);
        List<ScanResult> wifiList = wifimanager.getScanResults();
        if (null != wifiList) {//fix null

            for (ScanResult scanresult : wifiList) {
                if (scanresult.SSID.contains(strApSSID)) {
                    removeSSIDQuotes(scanresult.SSID);
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Returns the first saved config whose SSID equals the quoted name exactly. Returns null when
     * none matches or Wi-Fi is off.
     */
    public static WifiConfiguration isApConfigExist(Context context, String strApSSID) {
        if (context != null) {
            List<WifiConfiguration> existingConfigs = getWifiManager(context).getConfiguredNetworks();
            // The list is null while Wi-Fi is off.
            if (existingConfigs == null) {
                return null;
            }
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Saved configs store the SSID quoted; only the whole name matches.
                if (existingConfig.SSID.equals("\"" + strApSSID + "\"")) {
                    removeSSIDQuotes(existingConfig.SSID);
                    return existingConfig;
                }
            }
        }

        return null;
    }

    //返回值：-1：失败；大于等于0为netId，0表示前后连接的SSID相同
    public static int connectWifi(Context context, String strApSSID, final String strApPassword, int CipherType){

        if(context == null) {
            return -1;
        }

        WifiConfiguration wifiConfig;
        int netid = -1;

        //若将要连接的和当前已里连接的相同，则直接返回
        String strcurSSID = getCurrentSSID(context);
        // Only the whole name counts as already connected.
        if (strcurSSID.equals(strApSSID)) {
            return 0;
        }

        // With Wi-Fi off, getCurrentSSID gives "", which never equals a non-empty name, so the
        // network is still added.
        WifiManager wifiManager = getWifiManager(context);
        // getWifiParams also deletes any saved config with the same SSID, so addNetwork stores a
        // fresh one.
        wifiConfig = getWifiParams(context, strApSSID, strApPassword, CipherType);
        netid = wifiManager.addNetwork(wifiConfig);
        // Passing true disables other networks so the device tries this one. A false from
        // enableNetwork turns the result into -1.
        boolean bres = wifiManager.enableNetwork(netid, true);
        if(!bres)
            netid = -1;

        return netid;
    }

    /**
     * Enables the saved config by its networkId. Returns false without calling enableNetwork when
     * the current SSID contains the config's SSID.
     */
    public static boolean connectWifi(Context context, WifiConfiguration wifiConfiguration){
        boolean bRet = false;

        if(context == null || wifiConfiguration == null) {
            return bRet;
        }

        String strApSSID = wifiConfiguration.SSID;
        String strcurSSID = getCurrentSSID(context);
        if(!strcurSSID.contains(strApSSID)) {
            WifiManager wifiManager = getWifiManager(context);
            bRet = wifiManager.enableNetwork(wifiConfiguration.networkId , true);
        }

        return bRet;
    }

    public static boolean disconnectWifi(Context context, int netId){
        // Negative ids, such as the -1 that connectWifi returns on failure, are rejected before
        // reaching disableNetwork.
        if(context == null || netId<0) {
            return false;
        }

        WifiManager wifiManager = getWifiManager(context);
        return wifiManager.disableNetwork(netId);
    }

    /**
     * Builds a config that is not saved yet, with the side effect of removing any saved config of
     * the same SSID. A null SSID gives null.
     */
    public static WifiConfiguration getWifiParams(Context context, String strApSSID, String strApPassword, int CipherType) {
        WifiConfiguration configuration = null;

        if (context == null || strApSSID == null) {
            return configuration;
        }

        configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();

        // A saved config with this SSID is removed first, so the new config does
        // not duplicate it.
        WifiConfiguration tempConfig = isApConfigExist(context, strApSSID);
        if (tempConfig != null) {
            getWifiManager(context).removeNetwork(tempConfig.networkId);
        }

        // No password means an open network, whatever CipherType was passed.
        if(strApPassword == null){
            CipherType = WIFI_CIPHER_NOPASS;
        }
        // SSID and keys are wrapped in double quotes, the form WifiConfiguration uses for
        // plain-text values.
        configuration.SSID = "\"" + strApSSID + "\"";
        switch (CipherType) {
            case WIFI_CIPHER_NOPASS:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            // WEP puts the key in slot 0 and uses shared-key authentication, all the listed group
            // ciphers and no key management.
            case WIFI_CIPHER_WEP:
                configuration.hiddenSSID = true;
                configuration.wepKeys[0] = "\"" + strApPassword + "\"";
                configuration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP104);
                configuration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
                break;
            // Any other CipherType, for example 0 or 4, falls through to WPA-PSK with TKIP and
            // CCMP.
            case WIFI_CIPHER_WPA:
            default:
                configuration.preSharedKey = "\"" + strApPassword + "\"";
                configuration.hiddenSSID = true;
                configuration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.status = WifiConfiguration.Status.ENABLED;
                break;
        }

        return configuration;
    }
}
