/*
 * The HTTP verbs RestClient accepts; name() is sent as the request method.
 */
package talneTia.android.network;

public enum RequestMethod {
	GET, POST
}
