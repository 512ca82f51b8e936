/*
 * Ensures the game's expansion OBB files are present before play, using the Play expansion
 * downloader library and reporting to native code. initialize runs a check on the UI thread.
 * Expected sizes and hash strings come from a raw JSON resource, and matching main and optional
 * patch files in the library's save directory are accepted only when their size and ZIP comment
 * match. When that check fails, the download service is started and a client stub is created;
 * activity resume and stop connect and disconnect it, and the service's state and progress
 * callbacks go to the native notify methods. Parsed JSON and found paths are cached on the single
 * shared instance.
 */
package com.zalvera.robinson.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.zalvera.robinson.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.telvovex.integrations.BaseIntegration;

public class DownloaderClientImpl implements IDownloaderClient {

    private static final String TAG = "DownloaderClient";
    /**
     * True while the activity is between onActivityResume and onActivityStop, so a stub created
     * later can connect at once.
     */
    private boolean StubRequiresRegister = false;
    /**
     * Implemented in native code; these report completion, progress, state and fatal errors back
     * to the game.
     */
    protected static native void notifyDownloadComplete();
    protected static native void notifyDownloadProgress(int total, int progress);
    protected static native void notifyDownloadState(int state, String stateDescription);
    protected static native void showFatalAlert(String error);

    /**
     * Lazily created single instance; every static entry point goes through GetInstance, so cached
     * data and the stub are shared.
     */
    private static DownloaderClientImpl _instance = null;

    /**
     * Created only on the download path; null until then, so resume and stop skip it.
     */
    private IStub ClientStub;
    /**
     * Proxy set in onServiceConnected; the cellular dialog buttons call it, so they depend on the
     * service having connected.
     */
    private IDownloaderService DownloaderService;

    /**
     * Parsed once from the raw resource and then reused.
     */
    private XAPKData SavedXAPKData;
    /**
     * Verified main and patch paths; only a non-null search result is stored, so a failed search
     * is retried on the next call.
     */
    private String[] FoundFiles = null;
    /**
     * Built on first need, then only shown or dismissed.
     */
    Dialog permissionUseCellular = null;

    public static DownloaderClientImpl GetInstance() {
        if(_instance == null) {
            _instance = new DownloaderClientImpl();
        }
        return _instance;
    }

    /**
     * Reads in 256-byte chunks until read returns 0 or -1, decoding each chunk separately with the
     * platform default charset. Closing the buffered wrapper also closes ins.
     */
    public static final String ReadStreamToString(InputStream ins)throws IOException {
        BufferedInputStream reader = new BufferedInputStream(ins);
        byte[] b = new byte[256];
        int byteReaded = 0;
        StringBuilder result = new StringBuilder();
        while(0 < (byteReaded = reader.read(b, 0, b.length) ) )
            result.append( new String(b, 0, byteReaded) );
        reader.close();
        return result.toString();
    }

    /**
     * Text of the raw resource named apkexp; it stays empty when ResourceUtils gives no positive
     * id.
     */
    private String getFileData()throws IOException, Resources.NotFoundException{
        int rid = ResourceUtils.raw("apkexp");
        String file_data = "";
        if(rid > 0) {
            Resources rc = BaseIntegration.getContext().getResources();
            file_data = ReadStreamToString(rc.openRawResource( rid ) );
        }
        return file_data;
    }

    /**
     * Expects a required XAPKMain object and an optional XAPKPatch object. A missing main makes
     * getJSONObject throw; a missing patch leaves patch null.
     */
    private XAPKData getXAPKInfo()throws IOException, Resources.NotFoundException, JSONException{
        if(SavedXAPKData != null)
            return SavedXAPKData;
        JSONObject obj = new JSONObject(getFileData());
        SavedXAPKData = new XAPKData(obj.getJSONObject("XAPKMain"), obj.optJSONObject("XAPKPatch"));
        return SavedXAPKData;
    }

    /**
     * Connects an existing stub to the current activity and records that the activity is resumed.
     */
    public static void onActivityResume() {
        if(GetInstance().ClientStub != null) {
            GetInstance().ClientStub.connect(BaseIntegration.getActivity());
        }
        GetInstance().StubRequiresRegister = true;
    }

    public static void onActivityStop() {
        if(GetInstance().ClientStub != null) {
            GetInstance().ClientStub.disconnect(BaseIntegration.getActivity());
        }
        GetInstance().StubRequiresRegister = false;
    }

    public static void initialize() {
        GetInstance().initializeExpansionFiles();
    }

    /**
     * Runs on the UI thread. If the files already verify, completion is reported at once;
     * otherwise it arrives later through onDownloadStateChanged. Any failure is logged and shown
     * through the native fatal alert.
     */
    private void initializeExpansionFiles() {
        final Activity act = BaseIntegration.getActivity();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(validateExpansionFiles())
                        downloadComplete();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to start the game", e);
                    DownloaderClientImpl.showFatalAlert(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Compares the four bytes of memblk at start with cc; start must leave four readable bytes.
     */
    private static boolean compare4CC(byte[] memblk, int start, byte[] cc) {
        return memblk[start + 0] == cc[0] && memblk[start + 1] == cc[1] && memblk[start + 2] == cc[2] && memblk[start + 3] == cc[3];
    }

    /**
     * Finds the ZIP end-of-central-directory record in the tail buffer and returns the comment
     * after its fixed 22-byte part, or null when no signature is found. The position 62 bytes
     * before the end is tried first, which leaves exactly 40 comment bytes. Otherwise the scan
     * runs backwards from the last place a full record fits, so the last signature in the buffer
     * wins.
     */
    private static String readZipComment(byte[] buf, int filelen) throws Exception {
        byte[] EOCD_SIG = {
            0x50, 0x4b, 0x05, 0x06
        };
        int eocdPos = filelen;
        if(compare4CC(buf, filelen - 42 - 20, EOCD_SIG)) {
            eocdPos = filelen - 42 - 20;
        }
        else {
            for(int pos = filelen - 22; pos >= 0; pos--)
                if(compare4CC(buf, pos, EOCD_SIG)) {
                    eocdPos = pos;
                    break;
                }
        }
        if(eocdPos >= filelen)
            return null;
        // The ZIP record stores the comment length little-endian in its bytes at offsets 20 and
        // 21.
        int commentLen = buf[eocdPos + 20] + (buf[eocdPos + 21] << 8);
        // Bytes actually left after the record; for example, filelen 256 and eocdPos 194 give
        // realLen 40.
        int realLen = filelen - eocdPos - 22;
        Log.v("DownloaderClient", "ZIP comment found at buffer position " + (eocdPos + 22) + " with len=" + String.valueOf(commentLen));
        // A shorter stated length is widened so the comment runs to the buffer end. A longer one
        // makes the String constructor throw, which the caller treats as a failed check.
        if(commentLen < realLen) {
            Log.w("DownloaderClient", "WARNING! ZIP comment size mismatch: directory says len is " + commentLen + ", but file ends after " + realLen + " bytes!");
            commentLen = realLen;
        }
        return new String(buf, eocdPos + 22, commentLen);
    }


    /**
     * Accepts f only when its length equals size exactly and the comment read from its last 256
     * bytes (or the whole file if smaller) equals hashcode. Any exception counts as a mismatch.
     */
    private boolean checkExpFileIsCorrect(File f, long size, String hashcode) {
        try {
            FileInputStream fir = null;
            final long flen = f.length();
            if(flen != size)
                return false;
            final int bsz = (int)(flen > 256? 256 : flen);
            byte[] buffer = new byte[bsz];
            try {
                fir = new FileInputStream(f);
                // Skips ahead so that the buffer receives the file's tail, where the ZIP comment
                // sits.
                fir.skip(flen - bsz);
                fir.read(buffer, 0, bsz);
            }finally{
                fir.close();
            }
            final String comment = readZipComment(buffer, bsz);
            if(comment == null || !comment.equals(hashcode))
                return false;
        } catch (Exception e) {
            Log.e("DownloaderClient", "ObbFile check failed: " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Returns the absolute path of the first file whose name is prefix, a dot, anything, then
     * .obb, and which passes checkExpFileIsCorrect. For example, prefix main matches
     * main.12.pkg.obb. listFiles order is undefined, so with several valid files any of them may
     * win. Errors are logged and give null.
     */
    private String FindObbFile(File dir, final String prefix, long size, String hashCode) throws IOException {
        try {
            File[] files;
            files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.matches(prefix + "\\..*?\\.obb");
                }
            });
            for (File mf : files) {
                if(checkExpFileIsCorrect(mf, size, hashCode)) {
                    return mf.getAbsolutePath();
                }
            }
            return null;
        } catch (Exception e) {
            Log.e("DownloaderClient", "ObbFile find failed: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns only the main path, or the main then the patch path when the JSON lists a patch.
     * Returns null when the save directory is missing or any required file fails to verify.
     */
    private String[] getExpansionFileNames() throws IOException, JSONException {
        XAPKData file = getXAPKInfo();
        Activity act = BaseIntegration.getActivity();
        boolean isPatch = file.patch != null;

        // Directory where the downloader library keeps this app's expansion files.
        String path = Helpers.getSaveFilePath(act);
        Log.v("DownloaderClient", "Serching for OBB files in " + path);
        File dir = new File(path);
        if(dir == null || !dir.isDirectory()) {
            return null;
        }

        String main_path = FindObbFile(dir, "main", file.main.size, file.main.hashCode);
        String patch_path = null;
        if(main_path == null) { // no main file
            return null;
        }
        // A listed patch is required; if it is absent, the whole lookup fails.
        if(isPatch) {
            patch_path = FindObbFile(dir, "patch", file.patch.size, file.patch.hashCode);
            if(patch_path == null) { // no patch file
                return null;
            }
        }
        if(main_path != null) {
            Log.v("DownloaderClient", "Found main : " + main_path);
        }
        if(patch_path != null) {
            Log.v("DownloaderClient", "Found patch : " + patch_path);
        }
        return isPatch ? new String[] {main_path, patch_path} : new String[] {main_path};
    }

    /**
     * Answers from FoundFiles when an earlier search succeeded; otherwise it searches and caches
     * only a non-null result.
     */
    public static String[] getExpansionFileFullPath()throws IOException, JSONException {
        String list[] = null;
        if(GetInstance().FoundFiles != null) {
            list = GetInstance().FoundFiles;
        }
        else {
            list = GetInstance().getExpansionFileNames();
            if(list != null)
                GetInstance().FoundFiles = list;
        }
        return list;
    }

    private void downloadComplete() {
        notifyDownloadComplete();
    }

    /**
     * Also fills FoundFiles, sharing the result with getExpansionFileFullPath. Returns true only
     * when the main path and, if a patch is listed, the patch path are present.
     */
    protected boolean expansionFilesDelivered() throws IOException, JSONException {
        Log.v("DownloaderClient", "Checking downloaded files");
        XAPKData file = getXAPKInfo();
        boolean ret;
        boolean isPatch = file.patch != null;
        if(FoundFiles == null)
            FoundFiles = getExpansionFileNames();
        ret = FoundFiles != null && FoundFiles[0] != null;
        if(ret && isPatch) {
            ret &= FoundFiles[1] != null;
        }
        if(!ret) {
            Log.v("DownloaderClient", "Check failed!");
        }
        return ret;
    }

    /**
     * Any exception is logged and reported as false, so the declared exceptions never reach
     * callers from here.
     */
    public static boolean isFilesUpToDate() throws IOException, JSONException {
        try {
            if(GetInstance().expansionFilesDelivered()) {
                Log.d(TAG, "-- CheckFiles = true");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to check files", e);
        }
        Log.d(TAG, "-- CheckFiles = false");
        return false;
    }

    // Attempt to download the expansion file - if it's not already there,
    // return true if we're done here (no file needs to be downloaded)
    private boolean validateExpansionFiles() throws Exception {
        // If the files are missing, the service is started with a PendingIntent that brings this
        // activity's class back to the front, clearing activities above it.
        boolean dele = expansionFilesDelivered();
        if (!dele) {
            Activity act = BaseIntegration.getActivity();
            Intent notifierIntent = new Intent(act, act.getClass());
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(act,
                    0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Start the download service.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    act, pendingIntent, RobinsonDownloaderService.class);
            // NO_DOWNLOAD_REQUIRED means the library considers the files present, so this counts
            // as delivered.
            dele = startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        if (!dele) {
            // Expansion files weren't delivered.  If the download is already
            // running, attach the client stub.
            ClientStub = DownloaderClientMarshaller.CreateStub(this, RobinsonDownloaderService.class);
            // Resume may have happened before the stub existed, so this connects now instead of
            // waiting for the next resume.
            if(StubRequiresRegister) onActivityResume();
            Log.d(TAG, "-- Download started  ");
        }
        return dele;
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.d(TAG, "-- ServiceConnected");
        // Wraps the service messenger and gives the service the stub's messenger so state and
        // progress updates come back here. ClientStub is already set because connection only
        // follows stub creation.
        DownloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        DownloaderService.onClientUpdated(ClientStub.getMessenger());
    }

    // Helper Functions
    private void askPermissionUseCellular() {
        // The positive button allows cellular use and continues; the negative button only asks the
        // service to continue, keeping the current flags.
        if (permissionUseCellular == null) {
            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(BaseIntegration.getActivity());

            String strMessage;
            String strYes;
            String strRetry;
            try{
                strMessage = BaseIntegration.getContext().getResources().getString(ResourceUtils.string("download_use_cellular_text"));
                strYes = BaseIntegration.getContext().getResources().getString(ResourceUtils.string("alert_dlc_download"));
                strRetry = BaseIntegration.getContext().getResources().getString(ResourceUtils.string("alert_dlc_retry"));
            }
            catch (Exception e)
            {
                // If the string resources are missing, built-in English text is used.
                Log.w("ROBINSON","Wi-Fi is not available now. Download via cellular network." , e);
                strMessage = "Use cellular for download?";
                strYes = "Download";
                strRetry = "Try Again";
            }
            alertDialog.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                    DownloaderService.requestContinueDownload();
                }
            });
            alertDialog.setNegativeButton(strRetry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloaderService.requestContinueDownload();
                }
            });

            alertDialog.setTitle("Robinson");
            alertDialog.setMessage(strMessage);
            permissionUseCellular = alertDialog.create();
        }

        permissionUseCellular.show();
    }

    private void hidePermissionUseCellular() {
        if (null != permissionUseCellular)
            permissionUseCellular.dismiss();
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Each state is mapped to its library string, handled, then always forwarded to native
        // code, STATE_COMPLETED included after downloadComplete.
        String stateDescription = BaseIntegration.getActivity().getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        switch(newState) {
            // Every paused state tied to the network or Wi-Fi shows the cellular prompt.
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                askPermissionUseCellular();
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                // A running download means the prompt, if shown, is no longer needed.
                hidePermissionUseCellular();
                break;
            case IDownloaderClient.STATE_COMPLETED:
                Log.d(TAG, "Download complete");
                downloadComplete();
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            default:
                Log.i(TAG, "Download state changed: (" + newState + ")" + stateDescription);
        }
        notifyDownloadState(newState, stateDescription);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Log.d(TAG, "-- DownloadProgress  "+progress.mOverallProgress+"/"+progress.mOverallTotal);
        // The native call takes the total before the progress; the casts narrow the library's long
        // byte counts to int.
        notifyDownloadProgress((int)progress.mOverallTotal, (int)progress.mOverallProgress);
    }

    /**
     * Expected expansion file data from the JSON: main always, patch only when listed.
     */
    private class XAPKData {
        public final XAPKInfo main;
        public final XAPKInfo patch;

        /**
         * size and hashCode are compared with the file on disk. Each key is required, and a
         * missing one throws JSONException.
         */
        public class XAPKInfo {
            public final long size;
            public final int versionCode;
            public final String hashCode;
            public XAPKInfo(JSONObject data) throws JSONException {
                size		= data.getLong("size");
                versionCode	= data.getInt("versionCode");
                hashCode 	= data.getString("hashCode");
            }
        }

        public XAPKData(JSONObject main, JSONObject patch) throws JSONException {
            this.main 	= new XAPKInfo(main);
            this.patch	= patch != null ? new XAPKInfo(patch) : null;
        }
    }
}
