/*
 * Checks with a server whether a newer app build exists, shows an update prompt, downloads the
 * package to one fixed file and opens the system installer. checkVersion builds an UpdateInfo from
 * device, package and cached card data and posts it. The response listener copies the download
 * fields into instance fields that showConfirmDialog, UpdateAsyncTask and installApk read later,
 * so those steps depend on a successful response having arrived first. UpdateAsyncTask reports its
 * outcome through a status code that onPostExecute turns into a toast, the installer or a repeated
 * prompt. The stored package and the installer both use the single path from getDownloadFileName.
 */
package com.rensara.wallet.oneplus.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.model.UpdateInfo;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.task.util.NetWorkUtils;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.Md5Util;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;
import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.widget.DialogCommon;
import com.rensara.wallet.oneplus.widget.DialogProgressbar;
import com.rensara.wallet.oneplus.widget.ToastUtil;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * The update prompt is built with this object as its listener, so confirming it lands in
 * onConfirmClick and starts the download.
 */
public class VersionControl implements DialogCommon.OnViewClickListener {

    private Context context;
    /**
     * When true, a loading dialog covers the check and a toast reports an up-to-date app. The
     * prompt also always uses the plain update button, whatever installType says.
     */
    private boolean foreground = false;
    private static final String DOWNLOAD_PATH = "/snowball/wallet/oneplus/version/";
    private String downloadApkName = null;
    private String downloadUrl = null;
    /**
     * releaseNotes, installType and md5 keep these defaults until a response with status "1"
     * overwrites them.
     */
    private String releaseNotes = "";
    /**
     * Read by showConfirmDialog: 0 shows the normal dialog, 1 shows an undismissable single-button
     * dialog that comes back after install or a failed download, and 2 downloads with no dialog.
     * Any other value shows nothing in background mode.
     */
    private int installType = 0;
    private String md5 = "";
    /**
     * When false, a status "1" response still stores the download data and sets the check-version
     * flag, but no prompt appears.
     */
    private boolean showDlg = true;
    /**
     * Static, so it is shared by every instance. Each constructor resets it to false, and only a
     * completed silent download sets it to true.
     */
    public static boolean installSilent = false;

    /**
     * Only the first optional flag is read. For example, new VersionControl(ctx, false) leaves
     * showDlg true.
     */
    public VersionControl(Context context, boolean foreground, boolean... showDlg) {
        this.context = context;
        this.foreground = foreground;
        installSilent = false;
        if (showDlg != null && showDlg.length > 0) {
            this.showDlg = showDlg[0];
        }
    }

    public void checkVersion() {
        LogUtil.log(" checkVersion() foreground " + foreground);
        String appletString = "ZYT";
        String instanceStatus = null;
        // Scans the cached card list for the card with the given AID. instanceStatus becomes "ZYT"
        // plus that card's name, and the last match wins. It stays null when nothing matches or no
        // cache exists, and it is sent as null in that case.
        CardInfoList cnl = PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class,
                context);
        if (cnl != null) {
            List<CardInfo> list = cnl.getList();
            if (list != null && list.size() > 0) {
                for (CardInfo cardInfo : list) {
                    if (!ValueUtil.isEmpty(cardInfo.getAid())) {
                        if (cardInfo.getAid().equals("A00000033301010600030800005A5954")) {
                            if (cardInfo.getCard_name() != null)
                                instanceStatus = appletString + cardInfo.getCard_name();
                        }
                    } else {
                        LogUtil.log("card_list instance_id is null,no need to check   ");
                    }
                }
            }
        } else {// card_list is empty
            LogUtil.log("card_list getList is null  ");
        }

        // The request is sent only with a network connection. When offline, the stored package is
        // deleted and nothing else happens.
        if (NetWorkUtils.checkNetworkEnable(this.context)) {
            if (foreground) {
                DialogUtils.showLoadingDialog(context,
                        context.getResources().getString(R.string.version_checking));// 显示等待
            }
            LogUtil.log(" checkVersion() upload data to server ,appletString is ----> " + appletString);
            LogUtil.log(" checkVersion() upload data to server ,instance_status is ----> " + instanceStatus);

            final UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setSe_version(WalletApplication.getInstance().se_version);
            // Both entries can be null if the package lookup failed, and they are sent as they
            // are.
            String[] versionInfo = getCurrentVersionInfo();
            updateInfo.setVersion_code(versionInfo[0]);
            updateInfo.setVersion_name(versionInfo[1]);
            updateInfo.setModel(android.os.Build.MODEL);
            updateInfo.setCplc(InitParams.getCplc(context));
            updateInfo.setRom_version(android.os.Build.DISPLAY);
            updateInfo.setPackage_name(this.context.getPackageName());
            updateInfo.setApplet(appletString);
            updateInfo.setInstance_status(instanceStatus);
            updateInfo.setAndroidos("" + android.os.Build.VERSION.RELEASE);
            updateInfo.setCard_num(InitParams.getCardNumber(context));
            LogUtil.log(" checkVersion():request updateInfo is ---->" + updateInfo);

            // 调用接口检测版本
            RequestManager.getInstance().post(
                    new RequestParams.Builder()
                            .setParams(new HashMap<String, String>() {
                                {
                                    // The whole UpdateInfo goes as JSON under the single form
                                    // field "requestParam". The reply reaches
                                    // onCheckVersionResponseListener.
                                    put("requestParam", JsonUtil.getInstance().serializeObjectJson(updateInfo)
                                            .toString());
                                }
                            }).setParser(new StringParser()).setTag("versionControl")
                            .setUrl(RequestUri.URL_CHECKV2_VERSION_UPDATE).build(),
                    onCheckVersionResponseListener);
        } else {
            deleteFile();
        }
    }

    /**
     * Status "1" with a non-empty package name stores the download data and may prompt. Status "0"
     * deletes the stored package. Any other status, or a reply that doesn't parse, only closes the
     * loading dialog.
     */
    OnResponseListener<String> onCheckVersionResponseListener = new OnResponseListener<String>() {
        @Override
        public void onSuccess(String content) {
            if (foreground) {
                DialogUtils.cancleLoadingDialog();
            }
            UpdateInfo updateInfo = JsonUtil.getInstance().deSerializeString(
                    content, UpdateInfo.class);
            if (updateInfo != null) {
                if (updateInfo.getStatus().equals("1")) {
                    if (!TextUtils.isEmpty(updateInfo.getPackage_name())) {
                        downloadApkName = updateInfo.getApk_name();
                        downloadUrl = updateInfo.getDownload_url();
                        releaseNotes = updateInfo.getRelease_notes();
                        installType = updateInfo.getInstall_type();
                        md5 = updateInfo.getMd5();
                        // The flag is set before the showDlg check, so it is recorded even when no
                        // prompt is shown.
                        InitConstantParam.setCheckVersionStatus(context, true);
                        if (showDlg){
                            showConfirmDialog();
                        }
                    }
                } else if (updateInfo.getStatus().equals("0")) {// 如果没有新版本，删除版本的apk
                    deleteFile();
                    if (foreground) {
                        ToastUtil.showToast(context,
                                TextUtils.isEmpty(updateInfo.getMessage()) ? context.getResources().getString(R.string.version_newest)
                                        : updateInfo.getMessage());
                    }
                }
            }
        }

        // A failed request only closes the loading dialog and logs the error. No prompt appears
        // and any stored package is kept.
        @Override
        public void onFailure(int error, String msg) {
            if (foreground) {
                DialogUtils.cancleLoadingDialog();
            }
            LogUtil.log(VersionControl.class, "[" + error + "]" + msg);

        }
    };

    /**
     * Only a regular file is removed. Building the path may create the download directory as a
     * side effect.
     */
    private void deleteFile() {
        try {
            File file = new File(getDownloadFileName());
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取当前版本号(版本,版本号)
    private String[] getCurrentVersionInfo() {
        // Holds [versionCode as text, versionName]. If the lookup throws, both stay null and the
        // array is still returned.
        String[] version = new String[2];
        PackageManager manager = this.context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
            version[0] = info.versionCode + "";
            version[1] = info.versionName;// 版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }

    @Override
    public void onConfirmClick(View view) {
        // Starts an interactive download (autoInstall false), which shows progress and opens the
        // installer when done.
        new UpdateAsyncTask().execute();
    }

    /**
     * Cancelling only closes the prompt; the stored download data stays for a later confirm.
     */
    @Override
    public void onCancelClick(View view) {
    }

    @Override
    public void onContentClick(View view) {

    }

    /**
     * Created once per instance. Its title and content are set only at creation, so a later prompt
     * keeps the first release notes.
     */
    private DialogCommon mDialog = null;

    @Override
    public void dialogDismiss() {

    }

    private void showConfirmDialog() {
        LogUtil.log(" versionControl showConfirmDialog, foreground = " + foreground + ", installType = " + installType);
        String content = "";

        // Falls back to the generic version hint when the server sent no release notes.
        if (TextUtils.isEmpty(releaseNotes)) {
            content = context.getResources().getString(R.string.version_hint);
        } else {
            content = releaseNotes;
        }

        if (mDialog == null) {
            mDialog = new DialogCommon(context, this);
            mDialog.setTitle(R.string.about_version);
            mDialog.setContent(content);
        }

        if (foreground) {
            mDialog.setButtonConfirmText(R.string.btn_update);
            mDialog.show();
        } else {
            // In background mode, installType alone chooses between a normal prompt, a forced
            // prompt and a silent download.
            switch (installType) {
                case 0:
                    mDialog.setButtonConfirmText(R.string.btn_update);
                    mDialog.show();
                    break;
                case 1:
                    mDialog.setDialogUnableDismiss();
                    mDialog.setButonSingleVisible();
                    mDialog.setButtonSingleText(R.string.btn_update);
                    mDialog.show();
                    break;
                case 2:
                    // No dialog is shown here. The task runs with autoInstall true, so its
                    // progress dialog and toasts stay hidden and it sets installSilent when the
                    // download completes.
                    new UpdateAsyncTask(true).execute();
                    break;
            }
        }
    }

    /**
     * Downloads the package on a background thread. The status field is set from the background
     * loop and from dialog callbacks on the UI thread; the loop re-reads it on every chunk, so a
     * cancel stops the transfer after the current chunk.
     */
    public class UpdateAsyncTask extends AsyncTask<String, Integer, String> implements
            DialogProgressbar.OnViewClickListener {
        private static final int ERROR_SPACE_LIMITED = 0;
        private static final int ERROR_IOEXCEPTION = 1;
        private static final int DOWNLOADING = 2;
        private static final int CANCEL = 3;
        private static final int COMPELETE = 4;
        private DialogProgressbar dialog;
        private int downloadStatus = 0;
        private boolean autoInstall = false;

        public UpdateAsyncTask() {
            autoInstall = false;
        }

        public UpdateAsyncTask(boolean autoInstall) {
            this.autoInstall = autoInstall;
        }

        public int getDownloadStatus() {
            return downloadStatus;
        }

        public void setDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is always created, because onProgressUpdate and onPostExecute
            // use it, but it is shown only for interactive downloads. It blocks back and outside
            // taps, so only its cancel button or a dismissal stops the transfer.
            dialog = new DialogProgressbar(VersionControl.this.context, this);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            dialog.setCannotBack();
            if (!autoInstall) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedInputStream inputStream = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            InputStream is = null;
            LogUtil.log("params:" + com.elterix.net.JsonUtils.toJson(params));
            String filePath = getDownloadFileName();
            File file = new File(filePath);
            // A stored file is reused only when a non-empty expected MD5 matches it, and then the
            // network is skipped. Otherwise the file is deleted first, which always happens when
            // md5 is empty.
            if (file.exists() && file.isFile()) {
                String tempMd5 = Md5Util.Md5ByFile(file);
                LogUtil.log("versionControl tempMd5 = " + tempMd5 + ", md5 = " + md5);
                if (!TextUtils.isEmpty(md5) && (tempMd5 != null) && (tempMd5.equals(md5))) {
                    setDownloadStatus(COMPELETE);
                    return null;
                } else {
                    file.delete();
                }
            }
            try {
                setDownloadStatus(DOWNLOADING);
                try {
                    LogUtil.log("params:" + com.elterix.net.JsonUtils.toJson(params));
                    URL url = null;
                    // An explicit URL argument wins, then downloadUrl, then REQUEST_API_PREFIX
                    // plus downloadApkName. The callers in this class pass no arguments.
                    if (params == null || params.length == 0) {
                        String temp;
                        if (ValueUtil.isEmpty(downloadUrl)) {
                            temp = RequestUri.REQUEST_API_PREFIX + downloadApkName;
                        } else {
                            temp = downloadUrl;
                        }
                        LogUtil.log(" = " + temp);
                        url = new URL(temp);
                    } else {
                        LogUtil.log("request url =" + params[0]);
                        url = new URL(params[0]);
                    }
                    urlConnection = (HttpURLConnection) url.openConnection();
                    is = urlConnection.getInputStream();

                    // This is -1 when the server sends no length. The space check then passes and
                    // no progress is published. With a size of 5,000,000 and 2,000,000 bytes read,
                    // progress is 40.
                    final long size = urlConnection.getContentLength();
                    // When there isn't enough free space, the task stops with ERROR_SPACE_LIMITED
                    // before any file is opened.
                    if (size > DeviceUtil.getAvailableSize()) {
                        setDownloadStatus(ERROR_SPACE_LIMITED);
                        return null;
                    }

                    fos = new FileOutputStream(filePath, false);
                    bos = new BufferedOutputStream(fos);
                    inputStream = new BufferedInputStream(is);
                    byte[] bytes = new byte[4096];
                    int bt = 0;
                    long current = 0;
                    // Each pass writes the previous chunk and then reads the next, so the first
                    // write has zero bytes. The loop ends when read returns -1 or when a cancel
                    // moves the status off DOWNLOADING.
                    while (bt >= 0 && getDownloadStatus() == DOWNLOADING) {
                        bos.write(bytes, 0, bt);
                        bt = inputStream.read(bytes);
                        current = current + bt;
                        if (size > 0) publishProgress((int) ((current * 100) / size));
                    }
                    bos.flush();
                    // The status becomes complete only if no cancel happened; a cancelled run
                    // stays CANCEL and leaves a partial file, which the next run deletes.
                    if (getDownloadStatus() == DOWNLOADING) {
                        setDownloadStatus(COMPELETE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setDownloadStatus(ERROR_IOEXCEPTION);
                }
            } finally {
                // Errors while closing are only printed and don't change the status.
                try {
                    if (null != bos) {
                        bos.close();
                    }
                    if (null != fos) {
                        fos.close();
                    }
                    if (null != inputStream) {
                        inputStream.close();
                    }
                    if (null != is) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The hash runs after the streams are closed, so it covers the whole written file. On
            // a mismatch the file is deleted and the task reports a download error.
            if (getDownloadStatus() == COMPELETE && !matchesExpectedMd5(file)) {
                LogUtil.log("versionControl downloaded file md5 mismatch, md5 = " + md5);
                file.delete();
                setDownloadStatus(ERROR_IOEXCEPTION);
            }

            return null;
        }

        private boolean matchesExpectedMd5(File downloaded) {
            // An empty expected MD5 accepts any downloaded file.
            if (TextUtils.isEmpty(md5)) {
                return true;
            }
            String fileMd5 = Md5Util.Md5ByFile(downloaded);
            return fileMd5 != null && fileMd5.equals(md5);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the progress dialog, then acts on the final status. Toasts are suppressed for
            // silent downloads.
            dialog.cancel();
            switch (getDownloadStatus()) {
                case COMPELETE:
                    toToast(R.string.version_download_complete);
                    if (!autoInstall) {
                        installApk(context);
                    } else {
                        installSilent = true;
                    }
                    break;
                case CANCEL:
                    toToast(R.string.version_download_cancel);
                    setDialog();
                    break;
                case ERROR_IOEXCEPTION:
                    toToast(R.string.version_download_error);
                    setDialog();
                    break;
                case ERROR_SPACE_LIMITED:
                    toToast(R.string.version_download_error_no_space);
                    setDialog();
                    break;
            }
        }

        private void setDialog() {
            // Only the forced prompt (installType 1) is shown again after a failure or cancel, so
            // the user can retry.
            if (installType == 1) {
                if (mDialog != null && !mDialog.isShowing())
                    mDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is a percentage from 0 to 100, computed in doInBackground.
            dialog.setProgress(values[0]);
        }

        @Override
        public void onCancelClick(View view) {
            setDownloadStatus(CANCEL);
        }

        @Override
        public void dialogDismiss() {
            // A dismissal is turned into a cancel only while downloading, so a finished status is
            // never overwritten.
            if (getDownloadStatus() == DOWNLOADING) {
                setDownloadStatus(CANCEL);
            }
        }

        private void toToast(int stringId) {
            if (!autoInstall) {
                ToastUtil.showToast(context, context.getString(stringId));
            }
        }
    }

    /**
     * Uses external storage when it is mounted and the app cache directory otherwise, appends
     * DOWNLOAD_PATH and creates missing directories. The returned file is named "version". If an
     * exception is thrown before the prefix is set, the result is just "version".
     */
    public String getDownloadFileName() {
        String cloudrSDCardPath = "";
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                cloudrSDCardPath = Environment.getExternalStorageDirectory()
                        + DOWNLOAD_PATH;
                File file = new File(cloudrSDCardPath);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
            } else {
                cloudrSDCardPath = context.getCacheDir() + DOWNLOAD_PATH;
                File file = new File(cloudrSDCardPath);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudrSDCardPath + "version";
    }

    private void installApk(Context context) {
        // Opens the stored package with the package-archive MIME type through ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(getDownloadFileName())),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        // For installType 1, the undismissable prompt is shown again behind the installer.
        if (installType == 1) {
            showConfirmDialog();
        }
    }
}
