/*
 * Plain holder whose fields mirror the account_info table's columns, one row per portal by
 * portalId; every value except portalId is text.
 */
package app.player.livetv;

/**
 * The account details player_api.php returns in user_info for a portal.
 */
public class AccountInfo {
    public long portalId;
    public String username;
    public String status;
    public String expDate;
    public String isTrial;
    public String activeConnections;
    public String createdAt;
    public String maxConnections;
    public String allowedOutputFormats;
}
