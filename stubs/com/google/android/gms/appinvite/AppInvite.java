/*
 * Stand-in for Google Play services' AppInvite. The invitation server is stood in for by two
 * lists the host can read: the ids reported as installed and the ids reported as converted.
 */
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppInvite {
    public static final Api API = new Api("AppInvite.API");

    /** Host hook: invitation ids passed to updateInvitationOnInstall, in call order. */
    public static final List<String> INSTALLED_INVITATION_IDS = new CopyOnWriteArrayList<>();
    /** Host hook: invitation ids passed to convertInvitation, in call order. */
    public static final List<String> CONVERTED_INVITATION_IDS = new CopyOnWriteArrayList<>();

    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }

    public static final class AppInviteApi {
        private AppInviteApi() {
        }

        public PendingResult<Status> updateInvitationOnInstall(GoogleApiClient client, String invitationId) {
            INSTALLED_INVITATION_IDS.add(invitationId);
            return new PendingResult<>(Status.SUCCESS);
        }

        public PendingResult<Status> convertInvitation(GoogleApiClient client, String invitationId) {
            CONVERTED_INVITATION_IDS.add(invitationId);
            return new PendingResult<>(Status.SUCCESS);
        }
    }
}
