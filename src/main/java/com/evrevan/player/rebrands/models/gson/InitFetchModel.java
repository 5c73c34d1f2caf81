/*
 * Gson target for the init_fetch document, holding the update and notification values. Each
 * field's name must match its JSON key, and a key missing from the response leaves its field null.
 */
package com.evrevan.player.rebrands.models.gson;

/**
 * The init_fetch document (Firestore REST JSON), with values as in RebrandedAppInfoModel.
 */
public class InitFetchModel {
    public Fields fields;

    public static class Fields {
        public RebrandedAppInfoModel.Values version_code;
        public RebrandedAppInfoModel.Values force_update;
        public RebrandedAppInfoModel.Values update_link;
        public RebrandedAppInfoModel.Values update_message;
        public RebrandedAppInfoModel.Values notification_title;
        public RebrandedAppInfoModel.Values notification_description;
        public RebrandedAppInfoModel.Values notification_code;
        public RebrandedAppInfoModel.Values show_notification;
    }
}
