package tw.com.beltetia.sdk.libs;

import android.util.Log;

import dalvik.system.DexClassLoader;

final class ContainerClassLoader extends DexClassLoader {

	public ContainerClassLoader(PSDKApplication application,
			String apkPath, String apkParentPath,
			ClassLoader classLoader) {
		super(
				apkPath,
				application.getDir("dex", 0).getAbsolutePath(),
				apkParentPath.replace("files", "lib"),
				classLoader);

		Log.e("ContainerClassLoader", classLoader.toString());
		Log.e("路路路dexPath",apkPath+"");
		Log.e("路路路optimizedDirectory",application.getDir("dex", 0).getAbsolutePath()+"");
		Log.e("路路路soPath_lib",apkParentPath.replace("files", "lib")+"");
		
	}

}
