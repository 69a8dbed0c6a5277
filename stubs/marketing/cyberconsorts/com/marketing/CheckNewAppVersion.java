/*
 * Stand-in for an app-store version checker (the app would ask the store for the latest published
 * version; the store cannot be reached here). Written from its only caller, SplashScreen: it reads
 * the installed version from the PackageManager, knows of no newer one, and reports
 * hasNewVersion() == false on the UI thread, so the splash screen always goes on.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class CheckNewAppVersion extends AsyncTask<Void, Void, CheckNewAppVersion.Result> {

    public static interface ITaskComplete {
        void onTaskComplete(Result result);
    }

    private final Context context;
    private ITaskComplete listener;

    public CheckNewAppVersion(Activity activity) {
        this.context = activity;
    }

    public CheckNewAppVersion setOnTaskCompleteListener(ITaskComplete listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected Result doInBackground(Void... params) {
        int oldVersionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            oldVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CheckNewAppVersion", "" + e.getMessage());
        }
        // No store to ask: the newest version known is the installed one.
        return new Result(context, oldVersionCode, oldVersionCode);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onTaskComplete(result);
        }
    }

    public static class Result {
        private final Context context;
        private final int oldVersionCode;
        private final int newVersionCode;

        Result(Context context, int oldVersionCode, int newVersionCode) {
            this.context = context;
            this.oldVersionCode = oldVersionCode;
            this.newVersionCode = newVersionCode;
        }

        public boolean hasNewVersion() {
            return newVersionCode > oldVersionCode;
        }

        public int getNewVersionCode() {
            return newVersionCode;
        }

        public int getOldVersionCode() {
            return oldVersionCode;
        }

        /** Opens the app's store page. */
        public void openUpdateLink() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("CheckNewAppVersion", "No store app: " + e.getMessage());
            }
        }
    }
}
