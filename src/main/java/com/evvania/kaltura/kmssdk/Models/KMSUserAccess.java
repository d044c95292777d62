/*
 * Holds what the current user may do, parsed from a JSON object by initWithJson: login state,
 * upload, channel, comment and delete permissions, plus the user's id, display name, role and a
 * status code. Permission checks go through the getters, and posting comments counts as allowed
 * only when the user is also logged in.
 */
package com.evvania.kaltura.kmssdk.Models;

import org.json.JSONObject;

public class KMSUserAccess extends KMSBaseModel {
    private static final String JSON_USER_LOGGED_IN = "userLoggedIn";
    private static final String JSON_UPLOAD_ALLOWED = "uploadAllowed";
    private static final String JSON_CHANNELS_ALLOWED = "channelsAllowed";
    private static final String JSON_USER_ID = "userId";
    private static final String JSON_USER_DISPLAY_NAME = "userDisplayName";
    private static final String JSON_USER_ROLE = "userRole";
    private static final String JSON_IS_USER_ALLOWED_TO_POST_COMMENTS = "postCommentsAllowed";
    private static final String JSON_STATUS = "status";
    private static final String JSON_DELETE_RECORDED_CONTENT = "deleteRecordedContent";

    private boolean isUserLoggedIn;
    private boolean isChannelsAllowed;
    private boolean isUploadAllowed;
    private String userRole;
    private String userId;
    private String userDisplayName;
    private boolean isUserAllowedToPostComments;
    private int status;
    private boolean deleteRecordedContent;

    @Override
    public void initWithJson(JSONObject json) {
        // optBoolean gives false for a missing key or a value it cannot read as a boolean, so each
        // permission defaults to denied.
        isUserLoggedIn = json.optBoolean(JSON_USER_LOGGED_IN);
        isUploadAllowed = json.optBoolean(JSON_UPLOAD_ALLOWED);
        isChannelsAllowed = json.optBoolean(JSON_CHANNELS_ALLOWED);
        // Missing text keys give empty strings rather than null.
        userId = json.optString(JSON_USER_ID);
        userDisplayName = json.optString(JSON_USER_DISPLAY_NAME);
        userRole = json.optString(JSON_USER_ROLE);
        isUserAllowedToPostComments = json.optBoolean(JSON_IS_USER_ALLOWED_TO_POST_COMMENTS);
        deleteRecordedContent = json.optBoolean(JSON_DELETE_RECORDED_CONTENT, false);
        // Unlike the other fields, a missing status defaults to 1 rather than 0.
        status = json.optInt(JSON_STATUS, 1);
    }

    ////////////////////////////////////////////////////////////////////////
    // Getters


    public boolean isUserLoggedIn() {
        return isUserLoggedIn;
    }

    public boolean isChannelsAllowed() {
        return isChannelsAllowed;
    }

    public boolean isUploadAllowed() {
        return isUploadAllowed;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Leaves out status, the comment permission and deleteRecordedContent.
        return "KMSUserAccess{" +
                "isUserLoggedIn=" + isUserLoggedIn +
                ", isChannelsAllowed=" + isChannelsAllowed +
                ", isUploadAllowed=" + isUploadAllowed +
                ", userRole='" + userRole + '\'' +
                ", userId='" + userId + '\'' +
                ", userDisplayName='" + userDisplayName + '\'' +
                '}';
    }

    /**
     * Combines the stored flag with login state, so a payload with postCommentsAllowed true but
     * userLoggedIn false still yields false.
     */
    public boolean isUserAllowedToPostComments() {
        return isUserAllowedToPostComments && isUserLoggedIn();
    }

    /**
     * Returned as parsed, with no login check, and false when the key was missing.
     */
    public boolean isDeleteRecordedContent() {
        return deleteRecordedContent;
    }
}
