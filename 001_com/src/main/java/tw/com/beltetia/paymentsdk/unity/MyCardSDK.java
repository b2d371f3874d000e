package tw.com.beltetia.paymentsdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import tw.com.beltetia.paymentsdk.PSDKActivity;

public class MyCardSDK extends UnityPlayerActivity {

	private static String GameObject;

	private static Intent intent;
	static Activity act;
	
	public static void setIsBeta(boolean isTest)
	{
		Log.e("Unity", "setIsBeta()aaaaaaaaaaa");
		intent.putExtra("isBeta", isTest);
		Log.e("Unity", "setIsBeta()bbbbbbbbbbb");
	} 
	
	public static void setParameter(String... Params)
	{
		Log.e("Unity", "MyCardSDK java- setParameter()");
		if(Params == null)
		{
			return;
		}
		
		intent.putExtra("Count", Params.length);
		
		for(int i=0; i< Params.length;i++)
		{
			intent.putExtra("Param"+i, Params[i]);
		}
	}
	
	public static void CreateWebViewTest()
	{
		Log.e("Unity", "MyCardSDK java- CreateWebViewTest()");
		act.runOnUiThread(new Runnable() {
	        public void run() {
	        	
	            WebView mainWebView = new WebView(act);
	            mainWebView.setWebViewClient(new WebViewClient());
	            mainWebView.getSettings().setJavaScriptEnabled(true);
	            act.addContentView(mainWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
	            		ViewGroup.LayoutParams.FILL_PARENT));
	        }
	    });
		
	}
	
	public static void StartPayment(String gameobject, boolean isTest, String AuthCode)
	{
		Log.e("Unity", "MyCardSDK java- StartPayment()");
		GameObject = gameobject;

		Log.e("Unity", "MyCardSDK GameObject：" + gameobject);
		
		intent.putExtra("AuthCode", AuthCode);
		intent.putExtra("isTest", isTest);
		Log.e("Unity", "MyCardSDK startActivityForResult start");
		act.startActivityForResult(intent, 9999);
		Log.e("Unity", "MyCardSDK startActivityForResult End");
	}
	
	public static void ShowDialog(final String title, final String message)
	{
		Log.e("Unity", "MyCardSDK java- ShowDialog Call");
		
		act.runOnUiThread(new Runnable() {
	        public void run() {
	        	
	        	AlertDialog.Builder ad;
		        ad = new AlertDialog.Builder(act);
		        ad.setMessage(message);
		        ad.setTitle("Server API:"+title);
		        ad.setNegativeButton("確定", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		          }
		        });

		        ad.create().show();
	        }
	    });
	}
	  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		act = this;
		
    	intent = new Intent(this, PSDKActivity.class);
    	
    	Log.e("Unity", "MyCardSDK java- onCreate");
    }
    
    @Override
    public void onStart() {
		super.onStart();
		
		Log.e("Unity", "MyCardSDK java- onStart()");
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("Unity", "MyCardSDK java- onActivityResult Call");
		Log.e("Unity", "requestCode = " + requestCode);
		Log.e("Unity", "resultCode = " + resultCode);
		
		if (requestCode == 9999)//支付請求
		{
			if(resultCode == RESULT_OK)
			{
				//從支付回來的值
				Log.e("Unity", "PaySdkResult = " + intent.getStringExtra("PaySdkResult"));
				UnityPlayer.UnitySendMessage(GameObject, "PayCompleted", intent.getStringExtra("PaySdkResult"));
			}
			else
			{
				//取消交易
				Log.e("Unity", "取消交易... ");
				UnityPlayer.UnitySendMessage(GameObject, "PayCancel", "Pay Cancel");
			}
		}
	}

    @Override
    public void onDestroy() {   
        super.onDestroy();
    }
}
