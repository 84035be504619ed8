// Stand-in for the Branch SDK's sharing options (referral service, not rebuilt).
package io.branch.referral;

public class SharingHelper {

    public enum SHARE_WITH {
        FACEBOOK,
        EMAIL,
        MESSAGE,
        WHATS_APP,
        FACEBOOK_MESSENGER,
        HANGOUT
    }
}
