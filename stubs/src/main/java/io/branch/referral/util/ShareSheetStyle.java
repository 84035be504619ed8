// Stand-in for the Branch SDK's share sheet style (referral service, not rebuilt): the texts of the share.
package io.branch.referral.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.branch.referral.SharingHelper;

public class ShareSheetStyle {

    public final String messageTitle;
    public final String messageBody;
    public String sharingTitle;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    /**
     * Ignored here, as are the other style setters except setSharingTitle, while the real style
     * sets up Branch's own share dialog.
     */
    public ShareSheetStyle setCopyUrlStyle(Drawable icon, String label, String message) {
        return this;
    }

    public ShareSheetStyle setMoreOptionStyle(Drawable icon, String label) {
        return this;
    }

    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH option) {
        return this;
    }

    public ShareSheetStyle setAsFullWidthStyle(boolean fullWidth) {
        return this;
    }

    public ShareSheetStyle setSharingTitle(String title) {
        this.sharingTitle = title;
        return this;
    }
}
