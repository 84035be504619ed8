// Stand-in for the Branch SDK (referral service, not rebuilt): a session that starts without error, the referral
// credits kept here (0 until addCredits, which only tests call, stands in for credits the service grants), and the
// user identity.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

    private static final String TAG = "Branch";

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    private static Branch instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int serviceCredits;
    private int loadedCredits;
    private String identity = "";

    public static Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(final BranchUniversalReferralInitListener listener, Uri data, Activity activity) {
        Log.i(TAG, "session started, link " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always finishes with an empty object and no error, and the incoming link is only
                // logged, never resolved.
                listener.onInitFinished(new BranchUniversalObject(), new LinkProperties(), null);
            }
        });
        return true;
    }

    /**
     * Reports whether the balance changed since it was last loaded.
     */
    public void loadRewards(final BranchReferralStateChangedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean changed = serviceCredits != loadedCredits;
                loadedCredits = serviceCredits;
                listener.onStateChanged(changed, null);
            }
        });
    }

    public int getCredits() {
        return loadedCredits;
    }

    public void redeemRewards(int count) {
        int redeemed = Math.min(count, serviceCredits);
        // Applied locally and at once, with no request to the service, and the loaded balance is
        // set too, so getCredits sees it without loadRewards.
        serviceCredits -= redeemed;
        loadedCredits = serviceCredits;
        Log.i(TAG, "redeemed " + redeemed + ", credits " + serviceCredits);
    }

    public void addCredits(int count) {
        serviceCredits += count;
    }

    public void setIdentity(String userId) {
        identity = userId;
        Log.i(TAG, "identity " + userId);
    }
}
