// Stand-in for Firebase Installations' internal remote.TokenResult (firebase-installations is not in the build).
package installations;

/** An installation auth token, its expiration time and the server's response code. */
public final class TokenResult {
    public final String token;
    public final Long tokenExpirationTimestamp;
    public final TokenResponseCode responseCode;

    public TokenResult(String token, Long tokenExpirationTimestamp, TokenResponseCode responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }
}
