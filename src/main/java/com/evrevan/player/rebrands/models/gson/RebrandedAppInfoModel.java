/*
 * Gson target for the app-info document; the nested types mirror the JSON, so each Fields member
 * is filled from the key of the same name.
 */
package com.evrevan.player.rebrands.models.gson;

import java.util.List;

/**
 * The app-info document (Firestore REST JSON): each field is {"stringValue": ...},
 * {"booleanValue": ...}, {"integerValue": "..."} or {"arrayValue": {"values": [...]}}.
 */
public class RebrandedAppInfoModel {
    public Fields fields;

    public static class Fields {
        public Values menu_text_ad;
        public Values run_status;
        public Values status_message;
        public Values main_subscription_expire_time;
        public Values portals;
        public Values version_code;
        public Values update_link;
        public Values update_message;
        public Values force_update;
        public Values show_contact_info;
        public Values developer_info;
    }

    /** One Firestore value. */
    public static class Values {
        public String stringValue;
        /**
         * Primitive, so an absent booleanValue reads as false.
         */
        public boolean booleanValue;
        /**
         * A string, because Firestore's REST JSON sends integers as strings; callers parse it
         * themselves.
         */
        public String integerValue;
        public ArrayValue arrayValue;
    }

    public static class ArrayValue {
        /**
         * The items of an arrayValue, such as the entries of portals.
         */
        public List<Values> values;
    }
}
