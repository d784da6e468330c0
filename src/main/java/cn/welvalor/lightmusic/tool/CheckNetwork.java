/*
 * Classifies the active network's transport as "wifi", as "flow" for cellular, or as "nothing"
 * when no capabilities are reported, and derives boolean checks from that string.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.Objects;

public class CheckNetwork {

    public static String checkNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities == null) {
                return "nothing";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "flow";
            }
        }
        // Reached when the network has neither Wi-Fi nor cellular transport, or when no
        // ConnectivityManager exists; all three boolean checks then give false.
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        // True only for Wi-Fi or cellular; "nothing" and null both give false.
        return Objects.equals(checkNetworkType(context), "wifi") || Objects.equals(checkNetworkType(context), "flow");
    }

    public static boolean isWifi(Context context) {
        return Objects.equals(checkNetworkType(context), "wifi");
    }

    public static boolean isMobile(Context context) {
        return Objects.equals(checkNetworkType(context), "flow");
    }
}
