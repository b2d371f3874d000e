package tw.com.beltetia.sdk.libs;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class PSDKApplication extends Application {

	public final String TAG = "PSDKApplication";
	public int sdkVersion = 3;
	public String dataSchema;
	public int wvResult;

	private String apkPath;
	private Resources apkResources;
	private Resources.Theme apkTheme;
	private ClassLoader originalClassLoader;
	private ClassLoader newClassLoader;
	private static Object containerLoader;
	private static Object savedParentLoader;
	private static boolean packageReady = true;
	private Object delegate;
	private AssetManager apkAssets;
	private Context baseContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		baseContext = base;
	}

	@Override
	public String getPackageName() {
		if (!packageReady) {
			return "";
		}
		return super.getBaseContext().getPackageName();
	}

	@Override
	public synchronized void onCreate() {
		Log.e("MyCardSDK", "PSDKApplication.onCreate()");
		super.onCreate();
		packageReady = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (delegate != null) {
			try {
				final Method method = delegate.getClass().getDeclaredMethod("onConfigurationChanged", Configuration.class);
				method.invoke(delegate, newConfig);
			} catch (Exception e) {
				Log.e("MyCardSDK", "PSDKApplication.onLowMemory()", e);
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (delegate != null) {
			try {
				final Method method = delegate.getClass().getDeclaredMethod("onLowMemory");
				method.invoke(delegate);
				return;
			} catch (Exception e) {
				Log.w("MyCardSDK", "onLowMemory()", e);
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (delegate != null) {
			try {
				final Method method = delegate.getClass().getDeclaredMethod("onTerminate");
				method.invoke(delegate);
			} catch (Exception e) {
				Log.e("MyCardSDK", "PSDKApplication.onTerminate()", e);
			}
		}
	}

	public void LoadApk() {
		Log.e("MyCardSDK", "PSDKApplication.LoadApk()");
		if (getExternalFilesDir(null) != null) {
			apkPath = new File(getExternalFilesDir(null), "PaymentApp.apk").getAbsolutePath();
		} else if (getFilesDir() != null) {
			apkPath = new File(getFilesDir(), "PaymentApp.apk").getAbsolutePath();
		}
		try {
			Log.e("MyCardSDK", "PSDKApplication : getClassLoader() = "
					+ getClassLoader().toString());
			Log.e("MyCardSDK", "PSDKApplication : getClass().getClassLoader() = "
					+ getClass().getClassLoader().toString());

			originalClassLoader = getClass().getClassLoader();
			final FieldReflector<ClassLoader> classLoaderFieldReflector = new FieldReflector<ClassLoader>(
					originalClassLoader, "parent");

			if (containerLoader == null) {
				containerLoader = new ContainerClassLoader(
						this,
						apkPath,
						this.baseContext.getFilesDir().getAbsolutePath(),
						classLoaderFieldReflector.getValue());
			}
			savedParentLoader = classLoaderFieldReflector.getValue();
			classLoaderFieldReflector.setValue((ClassLoader) containerLoader);
			newClassLoader = classLoaderFieldReflector.getValue();

			loadResources();
		} catch (Exception ext) {
			Log.e("MyCardSDK", "PSDKApplication : " + ext.toString());
		}
	}

	public void RemoveApk() {
		Log.e("MyCardSDK", "PSDKApplication.RemoveApk()");
		Log.e("MyCardSDK", "移除APK加載資料，替換回App原始資料");
		try {
			new FieldReflector<Object>(originalClassLoader, "parent").setValue(savedParentLoader);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("MyCardSDK", "PSDKApplication.RemoveApk : " + e.toString());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			Log.e("MyCardSDK", "PSDKApplication.RemoveApk : " + e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e("MyCardSDK", "PSDKApplication.RemoveApk : " + e.toString());
		}
		newClassLoader = null;
		apkAssets = null;
	}

	protected void loadResources() {
		try {
			Log.e("MyCardSDK", "PSDKApplication.loadResources()");

			final AssetManager assetManager = AssetManager.class.newInstance();
			final Method addAssetPath = assetManager.getClass().getMethod("addAssetPath",
					new Class[] { String.class });
			addAssetPath.invoke(assetManager, new Object[] { apkPath });
			apkAssets = assetManager;

			if (apkResources == null) {
				apkResources = new Resources(apkAssets, getResources().getDisplayMetrics(), getResources()
						.getConfiguration());
			}
			apkTheme = apkResources.newTheme();
			apkTheme.applyStyle(android.R.style.Theme_Light_NoTitleBar_Fullscreen, true);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public ClassLoader getClassLoader() {
		if (originalClassLoader == null) {
			Log.e("MyCardSDK", "PSDKApplication : super.getClassLoader()");
			return super.getClassLoader();
		} else {
			Log.e("MyCardSDK", "PSDKApplication : "
					+ ((newClassLoader == null) ? "Oldloader" : "newloader"));
			return newClassLoader == null ? originalClassLoader : newClassLoader;
		}
	}

	@Override
	public AssetManager getAssets() {
		return apkAssets == null ? super.getAssets() : apkAssets;
	}

	@Override
	public Resources getResources() {
		return apkResources == null || apkAssets == null ? super.getResources()
				: apkResources;
	}

	@Override
	public Resources.Theme getTheme() {
		return apkTheme == null ? super.getTheme() : apkTheme;
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
