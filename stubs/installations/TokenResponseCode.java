// Stand-in for Firebase Installations' internal remote.TokenResult.ResponseCode (firebase-installations is not in the build).
package installations;

/** Outcome of a token request to the installations server. */
public enum TokenResponseCode {
    OK,
    BAD_CONFIG,
    AUTH_ERROR
}
