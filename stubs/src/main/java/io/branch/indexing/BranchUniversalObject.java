// Stand-in for the Branch SDK's content object (referral service, not rebuilt): showing the share sheet starts an
// Android share (ACTION_SEND chooser) of a link made from the object's and the link properties' values.
package io.branch.indexing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC,
        PRIVATE
    }

    private String canonicalIdentifier = "";
    private String title = "";

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Ignored, like the image URL and the indexing mode.
     */
    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener listener) {
        // Built locally on a placeholder host, not generated by the Branch service.
        String link = "https://link.invalid/" + canonicalIdentifier + "?title=" + Uri.encode(title) + "&"
                + linkProperties.toQuery();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, style.messageTitle);
        send.putExtra(Intent.EXTRA_TEXT, style.messageBody + link);
        activity.startActivity(Intent.createChooser(send, style.sharingTitle));
        // Launch is the only callback, and dismissal and the share response never arrive.
        listener.onShareLinkDialogLaunched();
    }
}
