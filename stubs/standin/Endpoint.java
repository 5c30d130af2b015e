/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. One endpoint of the protocol; Backend.register maps a method name or path to it.
 */
package standin;

public interface Endpoint {

    /** Answers one request; an exception becomes a "1001" (server error) reply. */
    Reply handle(Request r) throws Exception;
}
