/*
 * Plain mutable holder for a user id, token and session key.
 */
package app.auth;

public class AuthInfo {

    public String userId;

    public String token;
    
    public String sessionKey;
}
