package com.cynovio.android.indicator.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.cynovio.android.CoreManager;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * IndicatorCollector 가 읽는 지표 항목의 값 공급자들
 */
public final class DataProviders {

    public static final DataProvider SDK_VERSION = context -> CynoVioSdk.getSdkVersion();

    public static final DataProvider PROJECT_ID = context -> CoreManager.getInstance().getProjectId();

    public static final DataProvider DEVICE_MODEL = context -> DeviceInfo.getDeviceModel();

    public static final DataProvider MANUFACTURER = context -> Build.MANUFACTURER;

    public static final DataProvider SCREEN_RESOLUTION = context -> {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    };

    public static final DataProvider PLATFORM = context -> DeviceInfo.getOsName();

    public static final DataProvider PLATFORM_VERSION = context -> DeviceInfo.getOsVersion();

    public static final DataProvider APP_VERSION = ApplicationInfo::getVersionName;

    public static final DataProvider APP_IDENTIFIER = ApplicationInfo::getPackageName;

    public static final DataProvider NETWORK_TYPE = context -> {
        switch (NetworkManager.getType(context)) {
            case 1:
                return "WIFI";
            case 0:
                return "MOBILE";
            default:
                return null;
        }
    };

    public static final DataProvider IP = context -> {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    };

    public static final DataProvider ANDROID_ID = DeviceInfo::getAndroidId;

    /** 광고 ID 는 Google Play 서비스가 있어야 읽을 수 있으므로 값이 없다. */
    public static final DataProvider ADID = context -> null;

    public static final DataProvider SETUP_ID = context -> CoreManager.getInstance().getInstallationId(context);

    public static final DataProvider INIT_ID = context -> CoreManager.getInstance().getSessionId();

    public static final DataProvider ACTIVITY_ID = context -> CoreManager.getInstance().getRunId();

    public static final DataProvider USER_ID = context -> CoreManager.getInstance().getUserId();

    public static final DataProvider CARRIER = TelephonyInfo::getNetworkOperatorName;

    public static final DataProvider CARRIER_CODE = TelephonyInfo::getSimOperator;

    public static final DataProvider DEVICE_COUNTRY_CODE = context -> LocaleUtil.getCountry();

    public static final DataProvider USIM_COUNTRY_CODE = TelephonyInfo::getSimCountryIso;

    public static final DataProvider LANGUAGE_CODE = context -> Locale.getDefault().getLanguage();

    /** 시스템 패키지를 뺀 설치된 앱의 패키지 이름 목록 */
    public static final DataProvider APP_DETAIL = context -> {
        List<String> systemPackages = Arrays.asList(SystemPackageList.getSystemPackageNames());
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (!systemPackages.contains(info.packageName)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    };

    public static final DataProvider MAC_ADDRESS = context -> {
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] address = wlan != null ? wlan.getHardwareAddress() : null;
        if (address == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : address) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    };

    public static final DataProvider BLUETOOTH_LIST = context -> {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            names.add(device.getName());
        }
        return names;
    };

    private DataProviders() {
    }
}
