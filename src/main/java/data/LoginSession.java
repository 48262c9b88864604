package data;

/**
 * Session values of a saved Mi Home login, as VelvavioActivity copies them from the stored auth data.
 */
public final class LoginSession {
    /**
     * Plain fields with no checks; fields never set stay null.
     */
    public String userId;
    public String deviceId;
    public String securityToken;
    public String serviceToken;
}
