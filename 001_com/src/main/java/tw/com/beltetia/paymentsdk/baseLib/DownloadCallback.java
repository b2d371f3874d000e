package tw.com.beltetia.paymentsdk.baseLib;

/**
 * Receives, on the main thread, the outcome of a module download or version check.
 */
public interface DownloadCallback {

    /**
     * The payment module is on the device and can be loaded.
     */
    void DownLoadFinish();

    /**
     * The payment module could not be downloaded.
     */
    void DownLoadFailure(String message);

    /**
     * The version code of the payment module on the server, or -1 when it could not be checked.
     */
    void DoSyncResult(int code);
}
